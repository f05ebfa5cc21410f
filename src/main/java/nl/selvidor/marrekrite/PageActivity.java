/*
 * Base activity for content pages: onCreate runs C.validateData before a subclass builds its
 * views, and both setTitle overloads write into the layout's R.id.title TextView using the first
 * font in C.fonts, so a layout with that view must already be set.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PageActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		C.validateData();
	}

	/**
	 * Takes a View so a layout can bind it through android:onClick.
	 */
	public void goBack(View view) {
		finish();
	}

	public void setTitle(String title) {
		TextView tv;
		tv = (TextView) findViewById(R.id.title);
		tv.setTypeface(C.fonts[0]);
		tv.setText(title);
	}

	public void setTitle(String title, int textSize) {
		TextView tv;
		tv = (TextView) findViewById(R.id.title);
		tv.setTypeface(C.fonts[0]);
		tv.setText(title);
		tv.setTextSize(textSize);
	}
}
