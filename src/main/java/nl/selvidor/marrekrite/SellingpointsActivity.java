/*
 * Lists C.sellingpoints with fast scrolling and opens SellingpointActivity for a tapped row,
 * passing the row's position as the "data" extra.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SellingpointsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellingpoints);
		
		C.validateData();
		
		ListView list = (ListView) findViewById(R.id.list);
		// The adapter sorts C.sellingpoints in place, so a list position is also the index there.
		list.setAdapter(new ArrayAdapterItem(this, R.layout.row_sellingpoint, C.sellingpoints));
		// Fast scroll uses the letter sections that ArrayAdapterItem provides.
		list.setFastScrollEnabled(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(SellingpointsActivity.this, SellingpointActivity.class);
				// The position only fits while C.sellingpoints keeps the order the adapter gave
				// it.
				i.putExtra("data", position);
				startActivity(i);
			}
		});
	}

	public void goBack(View v) {
		this.finish();
	}
}
