/*
 * Shows one landing point, picked by its index in C.landingpoints from the "data" intent extra,
 * which defaults to 0. The title is the locatie text and name shows as the landing point number.
 * Camping, container and shore connection each get a tick or cross icon.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class LandingpointActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landingpoint);
		
		C.validateData();
		
		Landingpoint item = C.landingpoints.get( this.getIntent().getIntExtra("data", 0) );
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(C.fonts[1]);
		title.setText(item.locatie);
		
		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		subtitle.setText("Soort: "+item.soort);
		
		Drawable dv = getResources().getDrawable(R.drawable.v);
		Drawable dx = getResources().getDrawable(R.drawable.x);

		// setCompoundDrawables uses the bounds as they are, so without these 30 by 30 bounds the
		// icons would have no size.
		dv.setBounds( 0, 0, 30, 30 );
		dx.setBounds( 0, 0, 30, 30 );
		
		( (TextView) findViewById(R.id.landingpoint_number)).setText( item.name );
		( (TextView) findViewById(R.id.landingpoint_camping)).setCompoundDrawables( item.kamperen ? dv : dx, null, null, null );
		( (TextView) findViewById(R.id.landingpoint_container)).setCompoundDrawables( item.container ? dv : dx, null, null, null );
		( (TextView) findViewById(R.id.landingpoint_bank)).setCompoundDrawables( item.walverbinding ? dv : dx, null, null, null );
	}

	/**
	 * Takes a View so it can serve as a click handler; finishing returns to the previous screen.
	 */
	public void goBack(View v) {
		this.finish();
	}
}
