/*
 * Hosts a map fragment inside this RelativeLayout and passes the ready GoogleMap, after basic
 * setup, to a LoadedListener. The constructor adds MyMapFragment with this view's own id as
 * container, so the view has to be in the activity's layout by the time the transaction runs.
 * dispatchTouchEvent tracks whether a touch is in progress, and the camera listener uses that flag
 * to report only changes made while touching. setupTileProvider can replace the base map with 256
 * px tiles fetched through a proxy and kept as files in the cache directory.
 */
package nl.selvidor.marrekrite;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MapView extends RelativeLayout implements OnMapReadyCallback {
    private SupportMapFragment fragment;

    private Context ctx;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on this view.
     */
    private Boolean mMapIsTouched = false;

    public MapView(FragmentActivity parent)
    {
        super(parent);

        // The fragment is added to the container with this id, which is this view itself.
        setId(2);

        ctx = parent;

        fragment = new MyMapFragment();
        FragmentTransaction fragmentTransaction = parent.getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(getId(), fragment);
        fragmentTransaction.commit();

        // onMapReady runs once the map exists; listeners set before then are the ones it sees.
        fragment.getMapAsync(this);
    }

    public interface LoadedListener {
        void onLoaded(GoogleMap map);
    }

    private LoadedListener onloadedlistener = null;
    public void setOnLoadedListener(LoadedListener listener) {
        onloadedlistener = listener;
    }

    public interface CameraChangedByUserListener {
        void onCameraChange(GoogleMap map);
    }

    private CameraChangedByUserListener oncamerachangedbyuserlistener = null;
    public void setOnCameraChangedByUserListener(CameraChangedByUserListener listener) { oncamerachangedbyuserlistener = listener; }

    private void setupMap(final GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.setOnInfoWindowClickListener(null);

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition camPos) {
                C.d(camPos.zoom + "");
                // Zoom is capped at 17 by moving back to the same target; e.g. a pinch to 18.5
                // jumps to 17, and that move fires this listener again with zoom 17, which passes
                // the check.
                if (camPos.zoom > 17) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(camPos.target, 17));
                }

                // Only changes seen while a touch is in progress are reported, so camera moves
                // made by code while the screen is untouched are not passed on.
                if (oncamerachangedbyuserlistener != null && mMapIsTouched) {
                    oncamerachangedbyuserlistener.onCameraChange(map);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared without masking, so a second finger's pointer events carry index
        // bits, match no case, and the flag follows the first finger.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMapIsTouched = false;
                break;
        }
        // The event is always passed on, so the map still receives every gesture.
        return super.dispatchTouchEvent(ev);
    }

    private void setupTileProvider(final GoogleMap map) {
        // MAP_TYPE_NONE hides the base map, leaving only the overlay tiles.
        map.setMapType(GoogleMap.MAP_TYPE_NONE);

        final TileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(final int x, final int y, final int zoom) {
                // The tile path is built in zoom/x/y order.
                final String s = String.format(Locale.US, "http://tiles.example/proxy_cache.php?http://tile.openstreetmap.org/%d/%d/%d.png", zoom, x, y);
                URL url = null;
                try {
                    url = new URL(s);
                } catch (final MalformedURLException e) {
                    // A malformed URL here could only come from the fixed format string, not from
                    // the tile numbers.
                    throw new AssertionError(e);
                }
                return url;
            }
        };

        // Serves tiles from the cache directory, downloading missing ones first
        final TileProvider tileProviderCache = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(final int x, final int y, final int zoom) {

                URL url = null;

                // Cache file name, e.g. zoom 12, x 2100, y 1350 gives 12_2100_1350.png.
                String s = zoom + "_" + x + "_" + y + ".png";

                try {

                    File file = new File(ctx.getCacheDir(), s);

                    // An empty file counts as missing, so a tile whose download returned nothing
                    // is fetched again next time.
                    if ((file.exists()) && (file.length() > 0)) {
                        url = file.toURI().toURL();
                    } else {

                        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));

                        // The download runs synchronously on the thread asking for the tile; a
                        // null tile leaves an empty file and a null URL.
                        Tile t = tileProvider.getTile(x, y, zoom);
                        if (t != null) {
                            os.write(t.data);
                        }
                        os.flush();
                        os.close();

                        if (t != null) {
                            url = file.toURI().toURL();
                        }
                    }
                } catch (Exception e) {
                    // Any failure leaves url null, which UrlTileProvider treats as no tile.
                    e.printStackTrace();
                }

                return url;
            }
        };

        // Add the caching tile provider to the map
        map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProviderCache));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Setup runs before the listener, so the listener can override these settings.
        setupMap(map);

        if (onloadedlistener != null) {
            onloadedlistener.onLoaded(map);
        }
    }
}
