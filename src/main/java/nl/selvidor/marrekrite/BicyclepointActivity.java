/*
 * Shows one bicycle junction, picked by its index in C.bicyclepoints from the "data" intent extra,
 * with its name and coordinates. One button closes the screen and another opens the selling point
 * list.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BicyclepointActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bicyclepoint);
		
		C.validateData();
		
		// Without the "data" extra the index defaults to 0, the first junction.
		Bicyclepoint item = C.bicyclepoints.get( this.getIntent().getIntExtra("data", 0) );
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(C.fonts[1]);
		title.setText("Fietsknooppunt "+item.name);
		
		TextView lat = (TextView) findViewById(R.id.lat);
		lat.setText("Latitude "+item.coord.latitude);
		
		TextView lon = (TextView) findViewById(R.id.lon);
		lon.setText("Longitude "+item.coord.longitude);
	}

	/**
	 * Takes a View so it can act as a click handler; finishing returns to the previous screen.
	 */
	public void goBack(View v) {
		this.finish();
	}
	
	public void onListClick(View v) {
		Intent i = new Intent(this, SellingpointsActivity.class);
		this.startActivity(i);
	}
}
