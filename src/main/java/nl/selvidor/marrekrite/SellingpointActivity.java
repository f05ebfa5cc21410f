/*
 * Shows one selling point, picked by the "data" int extra as an index into C.sellingpoints. Its
 * name is the title, in C.fonts[1], with its address lines below.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SellingpointActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellingpoint);
		
		C.validateData();
		
		// A missing extra gives index 0; an index outside the list fails.
		Sellingpoint item = C.sellingpoints.get( this.getIntent().getIntExtra("data", 0) );
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(C.fonts[1]);
		title.setText(item.name);
		
		( (TextView) findViewById(R.id.address)).setText( item.address );
		( (TextView) findViewById(R.id.zipcode)).setText( item.zipcode );
		( (TextView) findViewById(R.id.city)).setText( item.city );
	}

	public void goBack(View v) {
		this.finish();
	}
}
