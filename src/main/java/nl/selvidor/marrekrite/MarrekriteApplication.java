/*
 * Initializes C with the application context when the process starts.
 */
package nl.selvidor.marrekrite;

import android.app.Application;

public class MarrekriteApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        C.init(this);

        C.log("app starting...");
    }
}
