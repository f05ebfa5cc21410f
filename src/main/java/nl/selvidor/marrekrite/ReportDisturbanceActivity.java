/*
 * Posts the typed text, with C.DEVICE_ID and C.user_id, to url from a background thread. Back on
 * the UI thread it shows a toast, and it closes the screen only when C.post answered with
 * something other than null.
 */
package nl.selvidor.marrekrite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Report form; SchadeMeldenActivity reuses it with its own title and upload url.
 */
public class ReportDisturbanceActivity extends PageActivity {
	/**
	 * Subclass constructors overwrite both fields before onCreate reads title and before send
	 * reads url.
	 */
	protected String title = "Verstoring melden";
	protected String url = C.URL_UPLOAD2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		setTitle(title);
	}

	public void send(View v) {
		// The text is read on the UI thread, before the background thread starts.
		final String message = ((EditText) findViewById(R.id.report)).getText().toString();
		// Network calls are not allowed on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("message", message));
				pairs.add(new BasicNameValuePair("device", C.DEVICE_ID));
				pairs.add(new BasicNameValuePair("id", "" + C.user_id));
				// Any non-null answer counts as sent; its content is not looked at.
				final boolean sent = C.post(url, pairs) != null;
				runOnUiThread(new Runnable() {
					public void run() {
						C.toast(sent ? "Uw melding is verstuurd." : "Uw melding kon niet worden verstuurd.");
						if (sent) {
							finish();
						}
					}
				});
			}
		}).start();
	}
}
