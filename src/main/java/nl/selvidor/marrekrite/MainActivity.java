/*
 * Runs the app's single map screen: it builds the toolbar, map and bottom menu in code, places the
 * points of interest held in C on a Google map, and reacts to menu and marker taps. Menu taps flip
 * bits in the shared C.filter or show and hide markers by the class of the data object each marker
 * maps to, while marker taps open a detail screen for that object. Own location arrives by
 * broadcast from LocationService while the activity is resumed. A repeating handler task polls the
 * dirtwater boat position once a second while that boat is followed. A two-count latch holds back
 * the map padding until both the first layout pass and the map are ready.
 */
package nl.selvidor.marrekrite;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Acts as listener for both info window taps and marker taps, and both are routed into
 * handleMarkerClick.
 */
public class MainActivity extends FragmentActivity implements OnInfoWindowClickListener, OnMarkerClickListener {
	/**
	 * Request code passed to the Play services error dialog; onActivityResult matches on it to
	 * finish the screen when the user cancels.
	 */
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	/**
	 * Set when dirtwater following starts so that the first boat fix zooms to 15; it is cleared
	 * after that fix so later fixes only pan.
	 */
	protected static boolean firstTimeToFollowTheBoat;
	/**
	 * Pause between winter rest areas queued to the UI thread in createMapLayers.
	 */
	private static int WAIT_A_LITTLE_BIT = 1; // ms
	private RelativeLayout main;
	private ToolbarView toolbar;
	private MenuView menu;
	private MapView mapView;
	private GoogleMap map;

	/**
	 * One builder is reused for every marker this class creates; each use overwrites position,
	 * icon and title, and fields that are not set again carry over from the previous use.
	 */
	private MarkerOptions markerOptions = new MarkerOptions();
	/**
	 * Maps each placed point-of-interest marker to its data object; menu filters and marker taps
	 * look objects up here and branch on the object's simple class name. The boat and own-location
	 * markers are not put in it.
	 */
	private HashMap<Marker, Object> markers = new HashMap<Marker, Object>();

	/**
	 * Stays null until the first location broadcast, which is how the receiver tells the first fix
	 * from later ones.
	 */
	public LatLng mLastKnownLocation = null;
	
	/**
	 * Counted down once by the first global layout of main and once in onMapLoaded;
	 * initOnLoadHandler waits on it before reading the toolbar height.
	 */
	final CountDownLatch viewsAndMapLoaded = new CountDownLatch(2);
	/**
	 * Initial camera target, and the starting position of the boat and own-location markers before
	 * real fixes arrive.
	 */
	private static final LatLng Friesland = new LatLng(53.1576452, 5.6365209);

	/**
	 * Only one target is followed at a time; switching to one target deselects the other target's
	 * button.
	 */
	public FOLLOWING	mFollow = FOLLOWING.NOTHING;
	private MenuButton	mButtonMe;
	private MenuButton	mButtonDirtwater;
	private Marker 		mDirtwaterMarker;
	private Marker 		mMyLocationMarker;
	
	private Runnable	taskFollowDirtwater;
	private Handler		handlerFollowDirtwater;
	private MenuButton	mButtonMyVacations;
	/**
	 * Internet state seen at the last onResume; it starts true so the first offline resume shows
	 * the alert, and a later return online triggers the restart.
	 */
	private boolean		mInternetState = true;

	/**
	 * Alpha given to disabled buttons; enabled ones get 1.0.
	 */
	private static float	ALPHA_DISABLED = 0.2f;

	public enum FOLLOWING {
			NOTHING, ME, DIRTWATERBOAT
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Store the context
		C.context = this;

		C.validateData();
		// Make sure app is always in Dutch!!!
		Locale locale = new Locale("nl");
		// Setting both the default locale and the resources configuration makes resource lookups
		// and formatting in this process use Dutch regardless of the device setting.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		// View ids used only for the RelativeLayout rules below: the map and the submenu are
		// placed ABOVE the menu by ID_MENU.
		int ID_TOOLBAR = 1;
		int ID_MENU = 2;

		// Started before any view exists; its thread blocks on the latch, so it reads toolbar and
		// map only after both have been set.
		initOnLoadHandler();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		main = new RelativeLayout(this);
		main.setLayoutParams(layoutParams);
		setContentView(main);
		main.setId(C.getUniqueId());

		// The listener removes itself on its first call so layout counts the latch down exactly
		// once; the older removal method is used below API 16.
		ViewTreeObserver vto = main.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					main.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				viewsAndMapLoaded.countDown();
			}
		});

		toolbar = new ToolbarView(this);
		toolbar.setId(ID_TOOLBAR);
		
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		toolbar.setLayoutParams(layoutParams1);
		main.addView(toolbar);

		mapView = new MapView(this);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The map fills the space above the bottom menu, and the toolbar is drawn over its top,
		// which is why the map later gets a top padding equal to the toolbar height.
		layoutParams2.addRule(RelativeLayout.ABOVE, ID_MENU);
		mapView.setLayoutParams(layoutParams2);
		main.addView(mapView);

		mapView.setOnLoadedListener(new MapView.LoadedListener() {
			@Override
			public void onLoaded(GoogleMap googleMap) {
				onMapLoaded(googleMap);
			}
		});
		
		// The toolbar is added before the map but raised above it so it overlaps the map's top
		// edge.
		toolbar.bringToFront();

		menu = new MenuView(this);
		menu.setId(ID_MENU);
		menu.setOnClickHandler(onMenuClick);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.toolbar_height));
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menu.setLayoutParams(layoutParams3);
		menu.setBackgroundResource(R.color.background);
		main.addView(menu);

		// The submenu panel sits above the menu, 10dp taller than the toolbar height with a -10dp
		// bottom margin, so it reaches 10dp down over the menu bar; it starts hidden.
		RelativeLayout submenu = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, C.dp2px(10)+(int) getResources().getDimension(R.dimen.toolbar_height));
		layoutParams4.addRule(RelativeLayout.ABOVE, ID_MENU);
		layoutParams4.setMargins(0, 0, 0, C.dp2px(-10));
		submenu.setLayoutParams(layoutParams4);
		submenu.setBackgroundResource(R.drawable.submenu_bg);
		submenu.setVisibility(View.GONE);
		main.addView(submenu);
		menu.submenuHolder = submenu;

		// Submenu buttons are matched in onMenuClick by their tag against these string ids, so a
		// new entry needs a matching case there.
		MenuButton item = menu.addItem(R.string.menu_aanlegplaatsen, R.drawable.menu_aanlegplaatsen_a, R.drawable.menu_aanlegplaatsen_b);
		// Only this entry starts selected, and landing-point markers are the only point markers
		// added visible in createMapLayers.
		item.addItem(R.string.submenu_aanlegplaatsen, R.drawable.submenu_walverbinding_a, R.drawable.submenu_walverbinding_b, 1).setSelected(true);
		item.addItem(R.string.submenu_marboei, R.drawable.submenu_marboei_a, R.drawable.submenu_marboei_b, 2);
		item.addItem(R.string.submenu_vanboord, R.drawable.submenu_vanboord_a, R.drawable.submenu_vanboord_b, 2);
		item.addItem(R.string.submenu_container, R.drawable.submenu_container_a, R.drawable.submenu_container_b, 2);
		item.addItem(R.string.submenu_kamperen, R.drawable.submenu_kamperen_a, R.drawable.submenu_kamperen_b, 2);
		item.addItem(R.string.submenu_marboei_info, R.drawable.submenu_info_a, R.drawable.submenu_info_b);
		item.addItem(R.string.submenu_close, R.drawable.icon_close1, R.drawable.icon_close1);

		item = menu.addItem(R.string.menu_knooppunten, R.drawable.menu_knooppunten_a, R.drawable.menu_knooppunten_b);
		item.addItem(R.string.submenu_fietsknooppunt, R.drawable.submenu_fiets_a, R.drawable.submenu_fiets_b, 1);
		item.addItem(R.string.submenu_wandelknooppunt, R.drawable.submenu_wandelknooppunt_a, R.drawable.submenu_wandelknooppunt_b, 1);
		item.addItem(R.string.submenu_fietsknooppunt_info, R.drawable.submenu_info_a, R.drawable.submenu_info_b);
		item.addItem(R.string.submenu_close, R.drawable.icon_close1, R.drawable.icon_close1);

		item = menu.addItem(R.string.menu_vuilwaterboot, R.drawable.menu_vuilwater_a, R.drawable.menu_vuilwater_b);
		// Kept so that selecting my location can deselect the boat button.
		mButtonDirtwater = item.addItem(R.string.submenu_vuilwater_locatie, R.drawable.submenu_vuilwaterboot_a, R.drawable.submenu_vuilwaterboot_b, 1);
		// The call entry is offered only with a ready SIM.
		if (isTelephonyEnabled()) {
			item.addItem(R.string.submenu_vuilwater_aanroepen, R.drawable.icon_call, R.drawable.icon_call);
		}
		item.addItem(R.string.submenu_vuilwater_innamestations, R.drawable.submenu_vuilwaterboot_innamestations_a, R.drawable.submenu_vuilwaterboot_innamestations_b, 1);
		item.addItem(R.string.submenu_vuilwater_meer, R.drawable.submenu_info_a, R.drawable.submenu_info_b);
		item.addItem(R.string.submenu_close, R.drawable.icon_close1, R.drawable.icon_close1);

		item = menu.addItem(R.string.menu_wimpel, R.drawable.menu_wimpel_a, R.drawable.menu_wimpel_b);
		item.addItem(R.string.submenu_verkoop_punten, R.drawable.submenu_verkooppunten_a, R.drawable.submenu_verkooppunten_b, 1);
		item.addItem(R.string.submenu_verkoop_info, R.drawable.submenu_info_a, R.drawable.submenu_info_b);
		item.addItem(R.string.submenu_close, R.drawable.icon_close1, R.drawable.icon_close1);

		// Without winter rest areas, the winter info entry lives under the "meer" menu; with
		// areas, they get their own top-level menu with info and report entries.
		if (C.winterrestarea.size() == 0) {
			item = menu.addItem(R.string.menu_meer, R.drawable.menu_meer_a, R.drawable.menu_meer_b);
			item.addItem(R.string.submenu_schademelden, R.drawable.submenu_meldingmaken_a, R.drawable.submenu_meldingmaken_b);
			item.addItem(R.string.submenu_winterrustgebieden, R.drawable.submenu_info_a, R.drawable.submenu_info_b);
			item.addItem(R.string.submenu_regels, R.drawable.submenu_afmeerregels_a, R.drawable.submenu_afmeerregels_b);
			item.addItem(R.string.submenu_veiligheid, R.drawable.submenu_veiligheid_a, R.drawable.submenu_veiligheid_b);
			item.addItem(R.string.submenu_about, R.drawable.submenu_about_a, R.drawable.submenu_about_b);
			item.addItem(R.string.submenu_close, R.drawable.icon_close1, R.drawable.icon_close1);
		} else {
			item = menu.addItem(R.string.menu_winterrustgebieden, R.drawable.menu_winterrust_a, R.drawable.menu_winterrust_b);
			item.addItem(R.string.submenu_rust_info, R.drawable.submenu_info_a, R.drawable.submenu_info_b);
			item.addItem(R.string.submenu_rust_melding, R.drawable.submenu_meldingmaken_a, R.drawable.submenu_meldingmaken_b);
			item.addItem(R.string.submenu_close, R.drawable.icon_close1, R.drawable.icon_close1);

			item = menu.addItem(R.string.menu_meer, R.drawable.menu_meer_a, R.drawable.menu_meer_b);
			item.addItem(R.string.submenu_schademelden, R.drawable.submenu_schademelden_a, R.drawable.submenu_schademelden_b);
			item.addItem(R.string.submenu_regels, R.drawable.submenu_afmeerregels_a, R.drawable.submenu_afmeerregels_b);
			item.addItem(R.string.submenu_veiligheid, R.drawable.submenu_veiligheid_a, R.drawable.submenu_veiligheid_b);
			item.addItem(R.string.submenu_about, R.drawable.submenu_about_a, R.drawable.submenu_about_b);
			item.addItem(R.string.submenu_close, R.drawable.icon_close1, R.drawable.icon_close1);
		}
		
		if (mButtonMe != null) {
			mButtonMe.setEnabled(false);
			mButtonMe.setAlpha(ALPHA_DISABLED);
		}

		menu.start();

		// Runs on handlerFollowDirtwater's thread. While the boat is followed, it starts a network
		// thread for the current position and reposts itself after 1000 ms. Once mFollow changes,
		// the next run neither fetches nor reposts, which ends the loop.
		taskFollowDirtwater = new Runnable() {
			@Override
			public void run() {
				if (mFollow == FOLLOWING.DIRTWATERBOAT) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The response must be JSON with numeric lat and lon; any failure
								// in fetching or parsing is printed, and the next tick simply
								// tries again.
								JSONObject json = new JSONObject(C.get("https://data.tracker.example/app/index.php?cmd=3"));
								final LatLng location = new LatLng(json.getDouble("lat"), json.getDouble("lon"));
								// Marker and camera changes are posted back to the UI thread
								// because this code runs on the fetch thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mDirtwaterMarker.setPosition(location);
										mDirtwaterMarker.setVisible(true);
										// The first fix after following starts zooms to 15; later
										// fixes pan at the current zoom.
										if (firstTimeToFollowTheBoat) {
											goToLocation(location, 15);
											firstTimeToFollowTheBoat = false;
										} else {
											goToLocation(location);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					handlerFollowDirtwater.postDelayed(this, 1000);
				}
			}
		};

		// A no-argument Handler binds to the thread running onCreate, the UI thread, so the follow
		// task runs there.
		handlerFollowDirtwater = new Handler();
	}

	/**
	 * Handles every submenu tap by switching on the button's tag to toggle a filter or open
	 * content. Afterwards, if C.filter changed, it recomputes landing-point visibility.
	 */
	private MenuView.OnButtonClickListener onMenuClick = new MenuView.OnButtonClickListener() {
		@Override
		public void onClick(MenuButton item) {
			// Saved so the landing-point pass at the end runs only when a case flipped a filter
			// bit.
			int oldfilter = C.filter;
			List<MenuButton> items = item.menu.items;
			switch ((Integer)item.getTag()) {
			// Eerste menu item:
			case R.string.submenu_aanlegplaatsen:
				// XOR toggles the bit, so a second tap undoes the first.
				C.filter ^= C.LANDINGPOINT;
				float alpha = ALPHA_DISABLED;
				Boolean enabled = false;
				if (item.getSelected()) {
					alpha = 1.0f;
					enabled = true;
				}
				// Dims and disables the entries at positions 1 to 4 of the list holding this
				// button while the landing-point entry is off, and restores them when it is on.
				items.get(1).setAlpha(alpha);
				items.get(1).setEnabled(enabled);
				items.get(2).setAlpha(alpha);
				items.get(2).setEnabled(enabled);
				items.get(3).setAlpha(alpha);
				items.get(3).setEnabled(enabled);
				items.get(4).setAlpha(alpha);
				items.get(4).setEnabled(enabled);
				break;
			case R.string.submenu_fiets:
				C.filter ^= C.BICYCLE;
				break;
			case R.string.submenu_wandel:
				C.filter ^= C.WALKING;
				break;
			case R.string.submenu_container:
				C.filter ^= C.CONTAINER;
				break;
			case R.string.submenu_kamperen:
				C.filter ^= C.CAMPING;
				break;
			case R.string.submenu_vanboord:
				C.filter ^= C.VANBOORD;
				break;
			case R.string.submenu_marboei:
				C.filter ^= C.MARBOEI;
				break;
			case R.string.submenu_marboei_info:
				// Info entries act as one-shot actions: they are deselected at once so they never
				// stay lit.
				item.setSelected(false);
				C.showContent(MainActivity.this, "info_marboei");
				break;
			case R.string.submenu_fietsknooppunt:
				// The knooppunt, dirtwater-station and selling-point entries show or hide all
				// markers of one class to match the button's new selected state, and leave
				// C.filter alone.
				for(Entry<Marker, Object> m : markers.entrySet()) {
					Object o = m.getValue();
					if (o.getClass().getSimpleName().equals("Bicyclepoint")) {
						m.getKey().setVisible(item.getSelected());
					}
				}
				break;
			case R.string.submenu_fietsknooppunt_info:
				item.setSelected(false);
				C.showContent(MainActivity.this, "info_fiets");
				break;
			case R.string.submenu_wandelknooppunt:
				for(Entry<Marker, Object> m : markers.entrySet()) {
					Object o = m.getValue();
					if (o.getClass().getSimpleName().equals("Walkingpoint")) {
						m.getKey().setVisible(item.getSelected());
					}
				}
				break;
			case R.string.submenu_mijn_locatie:
				// Toggles following of own position. Switching on with a known fix deselects the
				// boat button and zooms to 15; otherwise this button is deselected.
				mFollow = (mFollow == FOLLOWING.ME) ? FOLLOWING.NOTHING : FOLLOWING.ME;
				if (mFollow == FOLLOWING.ME && mLastKnownLocation != null) {
					mButtonDirtwater.setSelected(false);
					goToLocation(mLastKnownLocation, 15);
				} else {
					item.setSelected(false);
				}
				break;
			case R.string.submenu_mijn_meer:
				item.setSelected(false);
				C.showContent(MainActivity.this, "info_route");
				break;
			case R.string.submenu_vuilwater_locatie:
				// Starting to follow the boat deselects my-location, arms the first-fix zoom and
				// schedules the first poll after 1000 ms. Stopping hides the boat marker, and the
				// pending poll ends itself because mFollow changed.
				mFollow = (mFollow == FOLLOWING.DIRTWATERBOAT) ? FOLLOWING.NOTHING : FOLLOWING.DIRTWATERBOAT;
				if (mFollow == FOLLOWING.DIRTWATERBOAT) {
					if (mButtonMe != null) {
						mButtonMe.setSelected(false);
					}
					firstTimeToFollowTheBoat = true;
					handlerFollowDirtwater.postDelayed(taskFollowDirtwater, 1000);
				} else {
					mDirtwaterMarker.setVisible(false);
				}
				break;
			case R.string.submenu_vuilwater_aanroepen:
				item.setSelected(false);
				// ACTION_DIAL opens the dialer with the number filled in without placing the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse(C.TEL_DRAINTANKBOAT));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
				break;
			case R.string.submenu_vuilwater_meer:
				item.setSelected(false);
				C.showContent(MainActivity.this, "res/drawable/icon_vuilwaterboot.png");
				break;
			case R.string.submenu_vuilwater_innamestations:
				for(Entry<Marker, Object> m : markers.entrySet()) {
					Object o = m.getValue();
					if (o.getClass().getSimpleName().equals("Dirtwaterpoint")) {
						m.getKey().setVisible(item.getSelected());
					}
				}
				break;
			case R.string.submenu_verkoop_punten:
				for(Entry<Marker, Object> m : markers.entrySet()) {
					Object o = m.getValue();
					if (o.getClass().getSimpleName().equals("Sellingpoint")) {
						m.getKey().setVisible(item.getSelected());
					}
				}
				break;
			case R.string.submenu_verkoop_info:
				item.setSelected(false);
				C.showContent(MainActivity.this, "res/drawable/icon_info.png");
				break;
			case R.string.submenu_winterrustgebieden:
			case R.string.submenu_rust_info:
				item.setSelected(false);
				C.showContentFriesland(MainActivity.this, "res/drawable/icon_frl_more.png");
				break;
			case R.string.submenu_rust_melding:
				Intent i = new Intent(MainActivity.this, ReportDisturbanceActivity.class);
				startActivity(i);
				break;
			case R.string.submenu_schademelden:
				i = new Intent(MainActivity.this, SchadeMeldenActivity.class);
				startActivity(i);
				item.setSelected(false);
				break;
			case R.string.submenu_regels:
				item.setSelected(false);
				C.showContent(MainActivity.this, "res/drawable/icon_afmeerregels.png");
				break;
			case R.string.submenu_veiligheid:
				item.setSelected(false);
				C.showContent(MainActivity.this, "res/drawable/icon_veiligheid.png");
				break;
			case R.string.submenu_about:
				item.setSelected(false);
				C.showContent(MainActivity.this, "res/drawable/icon_about.png");
				break;
			}
			// Landing points are shown only when the top-level bit is set, and then every further
			// set bit is a required feature. For example, with LANDINGPOINT and BICYCLE set, a
			// point whose fietsknooppunt is false is hidden, while one with it true stays visible
			// unless another set bit excludes it.
			if (C.filter != oldfilter) {
				for(Entry<Marker, Object> m : markers.entrySet()) {
					Object o = m.getValue();
					if (o.getClass().getSimpleName().equals("Landingpoint")) {
						if ((C.filter & C.LANDINGPOINT) == 0) {	// Hide them all if top level is not set!
							m.getKey().setVisible(false);
						} else {
							m.getKey().setVisible(true);
							if ((C.filter & C.BICYCLE) != 0 && !((Landingpoint)o).fietsknooppunt) {
								m.getKey().setVisible(false);
							}
							if ((C.filter & C.WALKING) != 0 && !((Landingpoint)o).wandelknooppunt) {
								m.getKey().setVisible(false);
							}
							if ((C.filter & C.CONTAINER) != 0 && !((Landingpoint)o).container) {
								m.getKey().setVisible(false);
							}
							if ((C.filter & C.CAMPING) != 0 && !((Landingpoint)o).kamperen) {
								m.getKey().setVisible(false);
							}
							if ((C.filter & C.VANBOORD) != 0 && !((Landingpoint)o).walverbinding) {
								m.getKey().setVisible(false);
							}
							if ((C.filter & C.MARBOEI) != 0 && !((Landingpoint)o).boei) {
								m.getKey().setVisible(false);
							}
						}
					}
				}
			}
		}
	};

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    C.d("onResume");
	    
	    // Only with Play services present does this register for location broadcasts and ask
	    // LocationService to resend its last known location, so the map gets a position without
	    // waiting for a new fix.
	    if (checkPlayServices()) {
	    	registerReceiver(receiver, new IntentFilter(LocationService.BROADCAST_ACTION_APP));
	    	// Read by onPause to decide whether there is a receiver to unregister.
	    	isReceiverRegistered = true;
			Intent intent1 = new Intent(LocationService.BROADCAST_ACTION_SRV);
			intent1.putExtra("cmd", C.CMD_SEND_LAST_KNOWN_LOCATION);
			C.context.sendBroadcast(intent1);
	    }
	    
	    if (mButtonMyVacations != null) {
	    	mButtonMyVacations.setEnabled(C.logged_in);
	    	mButtonMyVacations.setAlpha(C.logged_in ? 1.0f : ALPHA_DISABLED);
	    }
	    
	    toolbar.updateControls();
	    
	    // The offline alert is shown once per loss of connection. When the connection returns
	    // after a loss, SplashActivity is scheduled with AlarmManager 100 ms ahead and the process
	    // exits, so the app starts again from the splash screen.
	    if (!C.haveInternet()) {
	    	if (mInternetState) {
	    		C.alert("Geen internet verbinding", "Let op: Er kunnen op dit moment geen gegevens opgehaald of weggeschreven worden.");
	    		mInternetState = false;
	    	}
	    } else
	    if (!mInternetState) {
	    	mInternetState = true;
	    	// Oops. We have to restart!
	    	Intent mStartActivity = new Intent(this, SplashActivity.class);
	    	int mPendingIntentId = 123456;
	    	// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request id and
	    	// target.
	    	PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
	    			PendingIntent.FLAG_CANCEL_CURRENT);
	    	AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    	mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
	    	System.exit(0);
	    }
	}

	protected void onPause() {
		super.onPause();
		// Guarded by the flag because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (isReceiverRegistered) {
			unregisterReceiver(receiver);
			isReceiverRegistered = false;
		}
	}
	
    /**
     * Go to the specified location
     * 
     * @param	location an LatLng object containing the location to go to
     */
    private void goToLocation(LatLng location) {
    	// Pans at the current zoom; used for follow updates after the first fix.
    	CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(location);
	    if (cameraUpdate != null) {
	    	map.animateCamera(cameraUpdate);
	    } else {
	    	C.log("cameraUpdate == null");
	    }
    }
    
    /**
     * Go to the specified location using an explicit zoom factor
     * 
     * @param	location an LatLng object containing the location to go to
     * @param	zoom the zoom factor to apply
     */
    public void goToLocation(LatLng location, int zoom) {
        // Does nothing until onMapLoaded has set map, or when location is null.
        if (map!=null && location!=null) {
        	CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, zoom);
    	    if (cameraUpdate != null) {
    	    	map.animateCamera(cameraUpdate);
    	    } else {
    	    	C.log("cameraUpdate == null");
    	    }
        }
    }

    private void onMapLoaded(GoogleMap map) {
    	this.map = map;
    	// The camera starts on Friesland at zoom 10 until a location arrives.
    	map.animateCamera(CameraUpdateFactory.newLatLngZoom(Friesland, 10.0f));
    	map.setOnInfoWindowClickListener(this);
    	map.setOnMarkerClickListener(this);
    	mapView.setOnCameraChangedByUserListener( new MapView.CameraChangedByUserListener() {
			@Override
			public void onCameraChange(GoogleMap gmap) {
			}
    	});

    	// This is the second of the two countdowns on viewsAndMapLoaded; the first comes from
    	// the global layout listener.
    	viewsAndMapLoaded.countDown();

    	// Create all the layers
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper runs createMapLayers after this callback returns rather than
        // inside it.
        handler.post(new Runnable(){
            @Override
            public void run() {
            	createMapLayers();
            }
        });
    }
    
    /**
     * Needs map to be set by onMapLoaded. Adds the boat and own-location markers hidden, then one
     * marker per data object; only landing points start visible, and the rest stay hidden until
     * their submenu entry is selected.
     */
    private void createMapLayers() {
    	// Dirtwater boat location
    	mDirtwaterMarker = map.addMarker(markerOptions.position(Friesland).icon(C.icons[4]).title("Vuilwaterboot").flat(true));
    	mDirtwaterMarker.setVisible(false);

    	// Own location marker
    	mMyLocationMarker = map.addMarker(markerOptions.position(Friesland).icon(C.icons[11]).title("Eigen positie").flat(true));
    	mMyLocationMarker.setVisible(false);
	    
    	// Landing points
	    for (Landingpoint item : C.landingpoints) {
			// Each marker is keyed to its object so that handleMarkerClick and the filters can
			// find it.
			markers.put(map.addMarker(item.marker), item);
	    }
	    
	    // Selling points
	    for (Sellingpoint item : C.sellingpoints) {
			Marker m = map.addMarker(item.marker);
			m.setVisible(false);
			markers.put(m, item);
	    }
	    
	    // Bicycle points
	    for (Bicyclepoint item : C.bicyclepoints) {
			Marker m = map.addMarker(item.marker);
			m.setVisible(false);
			markers.put(m, item);
  	    }
	    
	    // Walking points
	    for (Walkingpoint item : C.walkingpoints) {
			Marker m = map.addMarker(item.marker);
			m.setVisible(false);
			markers.put(m, item);
  	    }
	    
	    // Dirtwater points
	    for (Dirtwaterpoint item : C.dirtwaterpoints) {
			Marker m = map.addMarker(item.marker);
			m.setVisible(false);
			markers.put(m, item);
	    }
	    
	    // Winterrust areas, added one by one from a background task
		new AsyncTask<Void, Integer, Void>(){
		    @Override
		    protected Void doInBackground(Void... params) {
			    for (final WinterrestArea item : C.winterrestarea) {
			    	if (item.type == WinterrestAreaType.AREA) {
				    	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The marker sits on the centroid of the polygon's points and
								// carries the area name as its snippet; it is stored back on the
								// item and in markers so taps reach handleMarkerClick.
								item.marker = map.addMarker(markerOptions
											.title("Winterrustgebied")
											.position(C.centroid(item.polygon.getPoints()))
											.snippet(item.name)
											.icon(C.icons[5])
											.flat(true)
										);
								map.addPolygon(item.polygon);
				    			markers.put(item.marker, item);
							}
				    	});
				    	try {
				    		Thread.sleep(WAIT_A_LITTLE_BIT);
				    	} catch (InterruptedException e) {
				    	}
			    	}
			    }
			    return null;
		    }
		}.execute((Void)null);
    }
    
	@Override
	public void onInfoWindowClick(Marker m) {
		handleMarkerClick(m);
	}

	@Override
	public boolean onMarkerClick(Marker m) {
		// Returning true marks the tap as handled, so the map skips its default info window and
		// camera move; false lets the default run.
		return handleMarkerClick(m);
	}
	
	private boolean handleMarkerClick(Marker m) {
		// Markers not in the map, such as the boat and own-location markers, give null and fall
		// through to false.
		Object o = markers.get(m);
		if (o != null) {
			String c = o.getClass().getSimpleName();
			if (c.equals("Landingpoint")) {
				Intent i = new Intent(this, LandingpointActivity.class);
				// The detail screen gets the object's index in its list in C as the data extra;
				// indexOf compares with equals and returns -1 when the object is not in that list.
				i.putExtra("data", C.landingpoints.indexOf(o));
				startActivity(i);
				return true;
			} else
				if (c.equals("Sellingpoint")) {
					Intent i = new Intent(this, SellingpointActivity.class);
					i.putExtra("data", C.sellingpoints.indexOf(o));
					startActivity(i);
					return true;
				} else
					if (c.equals("Bicyclepoint")) {
						Intent i = new Intent(this, BicyclepointActivity.class);
						i.putExtra("data", C.bicyclepoints.indexOf(o));
						startActivity(i);
						return true;
					} else
						if (c.equals("Walkingpoint")) {
							Intent i = new Intent(this, WalkingpointActivity.class);
							i.putExtra("data", C.walkingpoints.indexOf(o));
							startActivity(i);
							return true;
						} else
							if (c.equals("Dirtwaterpoint")) {
								Intent i = new Intent(this, DirtwaterpointActivity.class);
								i.putExtra("data", C.dirtwaterpoints.indexOf(o));
								startActivity(i);
								return true;
							} else {
								if (c.equals("WinterrestArea")) {
									C.showContentFriesland(this, "res/drawable/icon_frl_more.png");
									return true;
								} else {
									// Any other class is passed to C.pr, and the tap is left to
									// the map's default handling.
									C.pr(c);
								}
							}
		}
		return false;
	}
	
    private boolean isTelephonyEnabled(){
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The call menu item is offered only when the SIM is ready.
        return telephonymanager != null && telephonymanager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If 
     * it doesn't, display a dialog that allows users to download the APK from 
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices() {
        // A status other than SUCCESS shows the Play services fix dialog when recoverable, whose
        // result returns to onActivityResult, and a toast otherwise. Either way it returns false,
        // so onResume skips the location setup.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
                showErrorDialog(status);
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    private void showErrorDialog(int code) {
        GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                // Cancelling the Play services dialog closes this screen; other request codes go
                // to the superclass.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                    finish();   
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When all views are loaded and the map is loaded also the toolbar
     * gets its size. Only then we can set the padding according to the 
     * toolbar size.
     */
    protected void initOnLoadHandler() {
        /**
         * Wait for views and the map to be loaded before we can tell the map
         * what padding to use.
         */
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When both threads are ready we can update the padding property
                try {
                    // Blocks this helper thread, not the UI thread, until both the layout and the
                    // map have counted down; the padding is then applied on the UI thread, where
                    // views may be read.
                    viewsAndMapLoaded.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A top padding equal to the toolbar height keeps the map controls and
                        // camera centering clear of the toolbar drawn over the map.
                        map.setPadding(0, toolbar.getHeight(), 0, 0);
                    }
                });
            }
        }).start();
    }

	private boolean isReceiverRegistered = false;
	/**
	 * Receives location broadcasts while resumed. The first fix zooms to 15, and later fixes pan
	 * only while following ME; every fix moves and shows the own-location marker. Missing lat or
	 * lon extras read as 0.0.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				LatLng ll = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lon"));
				if (mLastKnownLocation == null) {
			    	if (mButtonMe != null) {
			    		mButtonMe.setEnabled(true);
			    		mButtonMe.setAlpha(1.0f);
			    	}
					goToLocation(ll, 15);
				} else {
					if (mFollow == FOLLOWING.ME) {
						goToLocation(ll);
					}
				}
				mLastKnownLocation = ll;
				if (mMyLocationMarker != null) {
					mMyLocationMarker.setPosition(ll);
					mMyLocationMarker.setVisible(true);
				}
			}
		}
	};
}
