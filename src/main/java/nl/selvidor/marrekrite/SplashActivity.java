package nl.selvidor.marrekrite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: refreshes the saved server data, then opens the map. Without a connection the
 * answers are null and the data kept at an earlier start is used.
 */
public class SplashActivity extends Activity implements CallBackListener {
	private static final String[] URLS = { C.URL_CONTENT, C.URL_LANDINGPOINTS, C.URL_SELLINGPOINTS,
			C.URL_BICYCLEPOINTS, C.URL_DIRTWATERPOINTS, C.URL_WINTERREST };
	private int waiting = URLS.length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		for (String url : URLS) {
			C.executeAsyncTask(new GetDataFromInternetTask(url, this));
		}
	}

	@Override
	public void onDataComplete(String uri, String data) {
		if (data != null) {
			C.settings.put(uri, data);
		}
		// Answers arrive on the UI thread, so the counter needs no locking.
		if (--waiting == 0) {
			C.validateData();
			startService(new Intent(this, LocationService.class));
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
