/*
 * Runs as a started, unbound service that connects to the fused location provider, filters each
 * incoming fix and sends accepted fixes to the app as broadcasts, to an optional track buffer and
 * to a winter rest area check. MyLocationListener holds the buffer as JSON arrays and uploads it
 * on a background thread when it grows too large, when a fix is too long after the last upload, on
 * each timer tick, on a route mode change, on low memory and on destroy. The upload reply goes to
 * C.updateSettings and then to updateTimers, which applies changed request values and reschedules
 * the timer. Commands arrive through a receiver that onStart registers once.
 */
package nl.selvidor.marrekrite;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Action the receiver listens on; the int extra "cmd" selects what it does.
     */
    public static final String BROADCAST_ACTION_SRV = "Mijn Marrekrite location update - Service";
    /**
     * Action of the broadcasts sent to the app, limited to this package, carrying "lat" and "lon"
     * doubles.
     */
    public static final String BROADCAST_ACTION_APP = "Mijn Marrekrite location update - App";

    /**
     * Best fix accepted so far by isBetterLocation; null until the first fix, and set back to null
     * in one branch of setRouteMode so that the next fix is accepted no matter its age or
     * accuracy.
     */
    public Location mCurrentLocation = null;

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;

    private MyLocationListener mLocationListener;

    /**
     * Makes onStart connect and register the receiver only once; onDestroy unregisters only when
     * it is set, because unregistering a receiver that was never registered throws.
     */
    private boolean mStarted = false;

    /**
     * Periodic upload timer, created by updateTimers and cancelled and replaced whenever the timer
     * period changes.
     */
    private Timer mTimer = null;

    @Override
    public void onCreate() {

        C.log("LocationService.onCreate");

        super.onCreate();

        C.init(getBaseContext());

        user.defaults();
        user.init();

        // Sent as the "vendor" field of every upload.
        C.DEVICE_ID = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The listener must exist before buildGoogleApiClient runs, because createLocationRequest
        // calls updateTimers, whose timer task calls mLocationListener.sendData with a delay of 0.
        mLocationListener = new MyLocationListener();

        buildGoogleApiClient();
    }

    @Override
    public void onDestroy() {

        C.log("LocationService.onDestroy");

        // Buffered positions are flushed first; sendData posts on its own thread and is not
        // awaited here.
        mLocationListener.sendData();

        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mStarted) {
            unregisterReceiver(receiver);
        }
        // Updates can only be removed through a connected client; disconnect is called in either
        // case.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        mGoogleApiClient.disconnect();

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        C.log("LocationService.onLowMemory");

        mLocationListener.sendData();

        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        C.log("LocationService.onStart");

        if (!mStarted) {

            mStarted = true;

            mGoogleApiClient.connect();

            registerReceiver(receiver, new IntentFilter(BROADCAST_ACTION_SRV));

            // connect() may finish later; onConnected then reads the last location.
            if (mGoogleApiClient.isConnected()) {
                mLocationListener.onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
            }
        }
    }

    /**
     * Intents without extras are ignored; when "cmd" is missing, getInt returns 0.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int cmd = bundle.getInt("cmd");
                C.d("receive cmd " + cmd);
                switch (cmd) {
                    // update the location request and timer settings
                    case C.CMD_UPDATE_TIMERS:
                        if (bundle.containsKey("displacement")) {
                            C.d("updating displacement: " + bundle.getInt("displacement"));
                            // Only the displacement comes from the intent; updateTimers reads
                            // every other value from C and compares it with the copy it last
                            // applied.
                            C.tracking_locations_meters = bundle.getInt("displacement");
                        }
                        updateTimers();
                        break;
                    // broadcast the current location to the app
                    case C.CMD_SEND_LAST_KNOWN_LOCATION:
                        // Before the first accepted fix there is nothing to send, so no reply goes
                        // out.
                        if (mCurrentLocation != null) {
                            Intent i = new Intent(
                                    BROADCAST_ACTION_APP);
                            i.setPackage(getPackageName());
                            i.putExtra("lat", mCurrentLocation.getLatitude());
                            i.putExtra("lon", mCurrentLocation.getLongitude());
                            sendBroadcast(i);
                        }
                        break;
                    // route mode changes
                    case C.CMD_START_RECORDING:
                    case C.CMD_STOP_RECORDING:
                        // The command value itself becomes the mode marker written to the track
                        // buffer.
                        mLocationListener.setRouteMode(cmd);
                        break;
                }
            }
        }
    };

    /**
     * Receives fixes from the fused provider and owns the track buffer "positions", whose entries
     * are [seconds, longitude, latitude] fixes or [seconds, mode] markers; the upload thread and
     * the callers that add entries synchronize on this listener.
     */
    public class MyLocationListener implements LocationListener {

        /**
         * Age gap in milliseconds (120000) beyond which isBetterLocation decides on time alone.
         */
        private static final int TWO_MINUTES = 1000 * 60 * 2;
        private JSONArray positions = new JSONArray();
        /**
         * Time in seconds of the last entry removed after an upload; starting at 0 means the first
         * recorded fix already exceeds the timer check in recordData and triggers an upload.
         */
        private long mPrevTime = 0;

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {

                C.log("onLocationChanged: " + loc.toString());

                if (isBetterLocation(loc, mCurrentLocation)) {
                    mCurrentLocation = loc;

                    if (C.mRecordMyTracks) {
                        recordData(loc);
                    }

                    checkData(new LatLng(loc.getLatitude(), loc.getLongitude()));

                    Intent intent = new Intent(
                            BROADCAST_ACTION_APP);
                    intent.setPackage(getPackageName());
                    intent.putExtra("lat", loc.getLatitude());
                    intent.putExtra("lon", loc.getLongitude());
                    sendBroadcast(intent);


                } else {
                    C.log(loc.toString());
                }
            }
        }

        /**
         * Returns at once on an empty buffer; otherwise a new thread posts vendor, id and the
         * whole buffer serialized as a JSON array.
         */
        private void sendData() {

            if (this.positions.length() == 0) {
                return;
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    List<NameValuePair> data = new ArrayList<NameValuePair>();
                    data.add(new BasicNameValuePair("vendor", C.DEVICE_ID));
                    data.add(new BasicNameValuePair("id", C.user_id + ""));
                    int sent;
                    // The count "sent" is taken together with the serialized text, so afterwards
                    // only those entries are removed; entries added later sit at index sent or
                    // above.
                    synchronized (MyLocationListener.this) {
                        sent = positions.length();
                        data.add(new BasicNameValuePair("data", positions.toString()));
                    }
                    String result = C.post("https://data.example/app/index.php?cmd=10", data);
                    // A null result leaves the buffer untouched, so the same entries go out again
                    // with the next upload.
                    if (result != null) {
                        JSONObject r;
                        try {
                            r = new JSONObject(result);

                            // The reply can change intervals, displacement or the timer period;
                            // updateTimers applies whatever differs.
                            C.updateSettings(r);

                            updateTimers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Trimming happens whenever a result came back, even if parsing it threw
                        // above.
                        synchronized (MyLocationListener.this) {
                            if (sent > 0) {
                                try {
                                    // Element 0 of every entry, whether fix or marker, is its time
                                    // in seconds; recordData compares new fixes against it.
                                    mPrevTime = ((JSONArray) positions.get(sent - 1)).getLong(0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Positions recorded during the upload stay for the next one.
                                JSONArray rest = new JSONArray();
                                // E.g. with sent = 5 and two fixes added during the post,
                                // positions has 7 entries; indices 5 and 6 are copied and the
                                // first five dropped.
                                for (int i = sent; i < positions.length(); i++) {
                                    rest.put(positions.opt(i));
                                }
                                positions = rest;
                            }
                        }
                    }
                }
            }).start();
        }

        private void recordData(Location loc) {

            C.log("Locationservice.recordData");

            try {

                JSONArray pos = new JSONArray();
                // getTime is in milliseconds; entries store whole seconds.
                final long time = loc.getTime() / 1000;

                pos.put(time);
                pos.put(loc.getLongitude());
                pos.put(loc.getLatitude());

                synchronized (this) {
                    this.positions.put(pos);
                }

                // Uploads when the buffer holds more than C.tracking_locations_limit entries, or
                // when this fix is more than C.tracking_locations_timer seconds after mPrevTime;
                // e.g. with a 300 s timer and mPrevTime 1000, a fix at 1301 triggers, one at 1300
                // does not.
                if ((this.positions.length() > C.tracking_locations_limit) || ((time - C.tracking_locations_timer) > this.mPrevTime)) {
                    sendData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only BORDER areas count, and the first polygon containing the point ends the scan. A
         * notification is raised only on the change from outside to inside; leaving just clears
         * the flag, so entering again notifies again.
         */
        private void checkData(LatLng latlng) {

            // With no areas loaded, the previous inside flag is left as it was.
            if (C.winterrestarea.size() == 0)
                return;

            boolean insideWinterrestarea = false;
            for (WinterrestArea item : C.winterrestarea) {
                if (item.type == WinterrestAreaType.BORDER) {
                    if (PolyUtil.containsLocation(latlng, item.polygon.getPoints(),
                            item.polygon.isGeodesic())) {
                        insideWinterrestarea = true;
                        break;
                    }
                }
            }

            if (insideWinterrestarea != C.insideWinterrestarea) {
                C.insideWinterrestarea = insideWinterrestarea;

                if (C.insideWinterrestarea) {
                    C.notification(C.NOTIFICATION_RESTAREA, 0, "Winterrustgebied",
                            "U nadert een winterrustgebied. Klik hier voor meer informatie.",
                            R.drawable.ic_launcher);
                }
            }
        }

        /**
         * Determines whether one Location reading is better than the current
         * Location fix
         *
         * @param location            The new Location that you want to evaluate
         * @param currentBestLocation The current Location fix, to which you want to compare
         *                            the new one
         */
        protected boolean isBetterLocation(Location location,
                                           Location currentBestLocation) {

            boolean isBetter = false;

            // A first fix is always accepted.
            if (currentBestLocation == null) {
                return true;
            }

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // More than two minutes newer is always better
            if (isSignificantlyNewer) {
                return true;
                // More than two minutes older is always worse
            } else if (isSignificantlyOlder) {
                return false;
            }

            // Check whether the new location fix is more or less accurate
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                    .getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            // Accuracy is a radius in meters, so larger is worse; the cast truncates toward zero,
            // so a difference under 1 m counts as neither better nor worse.
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            // Check if the old and new location are from the same provider
            boolean isFromSameProvider = isSameProvider(location.getProvider(),
                    currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and
            // accuracy
            if (isMoreAccurate) {
                isBetter = true;
            } else if (isNewer && !isLessAccurate) {
                isBetter = true;
            } else if (isNewer && !isSignificantlyLessAccurate
                    && isFromSameProvider) {
                isBetter = true;
            }

            // E.g. a fix 30 s newer from the same provider and 150 m less accurate passes the
            // third rule, while one 250 m less accurate or from another provider fails; an older
            // fix within two minutes wins only by being more accurate.
            return isBetter;
        }

        /**
         * Checks whether two providers are the same
         */
        private boolean isSameProvider(String provider1, String provider2) {
            // Two null providers count as the same.
            if (provider1 == null) {
                return provider2 == null;
            }
            return provider1.equals(provider2);
        }

        /**
         * Appends a [seconds, mode] marker and uploads at once. When recording with an empty
         * buffer, the current fix is buffered first so the marker follows a position, and
         * mCurrentLocation is cleared so the next fix is accepted.
         */
        public void setRouteMode(int mode) {

            if (C.mRecordMyTracks && mCurrentLocation != null && positions.length() == 0) {

                Location l = mCurrentLocation;
                mCurrentLocation = null;

                recordData(l);

            }

            // Markers use the device clock, whereas fix entries use the fix's own time.
            long time = System.currentTimeMillis() / 1000;
            JSONArray pos = new JSONArray();

            pos.put(time);
            pos.put(mode);

            synchronized (this) {
                this.positions.put(pos);
            }

            sendData();
        }
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // mGoogleApiClient is assigned before this call because updateTimers calls isConnected on
        // it.
        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // All cached copies start at -1, so this first call treats every value in C as changed,
        // unless that value is itself -1, and starts the timer.
        updateTimers();
    }

    protected void startLocationUpdates() {
        C.d("LocationService.startLocationUpdates");
        // Runs from onConnected: the last known fix is fed in first (null is ignored by
        // onLocationChanged), then the listener is subscribed with the current request.
        mLocationListener.onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
    }

    protected void stopLocationUpdates() {
        C.d("LocationService.stopLocationUpdates");
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
    }

    /**
     * Copies of the C values last applied to mLocationRequest and the timer; -1 means not applied
     * yet.
     */
    private int tracking_locations_meters = -1;
    private int tracking_locations_minimum = -1;
    private int tracking_locations_maximum = -1;
    private int tracking_locations_priority = -1;
    private int tracking_locations_timer = -1;

    /**
     * Synchronized because it is called from onCreate, from the receiver and from the upload
     * thread after a reply.
     */
    public synchronized void updateTimers() {

        boolean changed = false;

        if (tracking_locations_meters != C.tracking_locations_meters) {
            C.d("LocationService.updateTimers: setSmallestDisplacement(" + C.tracking_locations_meters + ")");
            tracking_locations_meters = C.tracking_locations_meters;
            // Smallest displacement is in meters; fixes closer than this to the previous one are
            // not delivered.
            mLocationRequest.setSmallestDisplacement(C.tracking_locations_meters);
            changed = true;
        }

        if (tracking_locations_minimum != C.tracking_locations_minimum) {
            C.d("LocationService.updateTimers: setInterval(" + C.tracking_locations_minimum + ")");
            tracking_locations_minimum = C.tracking_locations_minimum;
            // The C value is passed straight through as milliseconds.
            mLocationRequest.setInterval(C.tracking_locations_minimum);
            changed = true;
        }

        if (tracking_locations_maximum != C.tracking_locations_maximum) {
            C.d("LocationService.updateTimers: setFastestInterval(" + C.tracking_locations_maximum + ")");
            tracking_locations_maximum = C.tracking_locations_maximum;
            mLocationRequest.setFastestInterval(C.tracking_locations_maximum);
            changed = true;
        }

        if (tracking_locations_priority != C.tracking_locations_priority) {
            C.d("LocationService.updateTimers: setPriority(" + C.tracking_locations_priority + ")");
            tracking_locations_priority = C.tracking_locations_priority;
            try {
                // Only this setter is guarded, since setPriority throws IllegalArgumentException
                // for a value that is not a LocationRequest priority constant; the cached copy is
                // already updated, so the same value is not tried again.
                mLocationRequest.setPriority(C.tracking_locations_priority);
                changed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tracking_locations_timer != C.tracking_locations_timer) {
            C.d("LocationService.updateTimers: changeTimer(" + C.tracking_locations_timer + ")");

            tracking_locations_timer = C.tracking_locations_timer;

            if (mTimer != null) {
                mTimer.cancel();
            }

            mTimer = new Timer();

            // A delay of 0 uploads right away; the period is the value in seconds times 1000, e.g.
            // 60 gives 60000 ms, and a value of 0 or less makes scheduleAtFixedRate throw.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mLocationListener.sendData();
                }
            }, 0, C.tracking_locations_timer*1000);
        }

        // A changed request takes effect only when it is requested again.
        if (changed && mGoogleApiClient.isConnected()) {
            // Requesting again with the same listener replaces its earlier request; callbacks are
            // delivered on the main looper.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                    mLocationListener, Looper.getMainLooper());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other components reach the service only through broadcasts.
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        C.log("LocationService.onConnected");
        // Updates start only once the connection requested in onStart is made.
        startLocationUpdates();
    }

    public void onDisconnected() {
        C.log("LocationService.onConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        C.log("LocationService.onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        C.log("LocationService.onConnectionSuspended");
    }
}
