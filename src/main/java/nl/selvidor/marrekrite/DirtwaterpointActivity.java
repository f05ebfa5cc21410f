/*
 * Shows one dirty-water point, picked by its index in C.dirtwaterpoints from the "data" intent
 * extra, which defaults to 0. It fills the name, address, place and phone fields and picks an
 * image that shows which services the point offers.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DirtwaterpointActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dirtwaterpoint);
		
		C.validateData();
		
		Dirtwaterpoint item = C.dirtwaterpoints.get( this.getIntent().getIntExtra("data", 0) );
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(C.fonts[1]);
		title.setText(item.name);

		{
			TextView adres   = (TextView) findViewById(R.id.adres);
			adres.setText( item.adres );
			
			TextView plaats   = (TextView) findViewById(R.id.plaats);
			plaats.setText( item.plaats );
		}
		
		{
			TextView telefoon= (TextView) findViewById(R.id.telefoon);
			telefoon.setText( item.telefoon );
		}
		
		// The image follows the flags: dw0 for neither, dw1 for vuilwater only, dw2 for bilge
		// only; the last check overrides dw2 with dw3 when both are set.
		int drawableId=R.drawable.dw0;
		if(item.vuilwater) drawableId = R.drawable.dw1;
		if(item.bilge)     drawableId = R.drawable.dw2;
		if(item.vuilwater&&item.bilge) drawableId = R.drawable.dw3;
		( (ImageView) findViewById(R.id.type)).setImageResource( drawableId );
	}

	public void goBack(View v) {
		this.finish();
	}
}
