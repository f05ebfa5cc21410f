/*
 * Shows one walking node's name, latitude and longitude. The node is chosen by the integer "data"
 * extra, used as an index into C.walkingpoints, and the screen reuses the activity_bicyclepoint
 * layout. The list button opens the selling points screen.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class WalkingpointActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bicyclepoint);

        // Make sure our singleton data is valid.
        C.validateData();

        // A missing extra defaults to index 0. An index outside the list makes get throw, so
        // callers must pass a valid position.
        Walkingpoint item = C.walkingpoints.get(getIntent().getIntExtra("data", 0));

        TextView tv;

        tv = (TextView) findViewById(R.id.title);
        tv.setTypeface(C.fonts[1]);
        tv.setText("Wandelknooppunt " + item.name );

        tv = (TextView) findViewById(R.id.lat);
        tv.setText("Latitude " + item.coord.latitude);

        tv = (TextView) findViewById(R.id.lon);
        tv.setText("Longitude " + item.coord.longitude);
    }

    public void goBack (View view) {
        finish();
    }

    // This method opens the selling points list page
    public void onListClick( View view )
    {
        Intent viewIntent = new Intent( this, SellingpointsActivity.class );
        startActivity( viewIntent );
    }
}
