/*
 * Holds the app's process-wide state and helpers as static members: the loaded point lists and web
 * content, map marker icons, tracking settings and a small persisted key/value store. init must
 * run first, because settings, toasts, dialogs, notifications, dp2px, icon caching and
 * haveInternet all read the static context it sets. init then restores the recording mode from
 * settings and builds the marker icons. Log output goes to logcat through pr, and through _log to
 * a server on a background thread when mLogging is on and a network is up. The HTTP helpers block
 * the calling thread until the response has been read.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class C {
	/**
	 * String.format fills the three %d slots in argument order, following the tile server's
	 * zoom/x/y path layout.
	 */
	public static final String OPEN_STREET_MAP_URL_FORMAT = "http://tiles.backend.example/proxy_cache.php?http://tile.openstreetmap.org/%d/%d/%d.png";

	/**
	 * Holds exactly two typefaces, both loaded by init; it is null until then.
	 */
	public static Typeface[] fonts;

	/**
	 * Gates only the d methods; pr and log write to logcat regardless.
	 */
	static public boolean DEBUG = true;
	static public String TAG = "Marrekrite";
	static public String TEL_DRAINTANKBOAT = "tel:0600000000";
	static public boolean trackMyLocation = false;

	// marker filters
	static public int BICYCLE = 1;
	/**
	 * Each flag is a distinct power of two, so flags can be combined with | in filter and tested
	 * with &; for example LANDINGPOINT | WALKING is 144.
	 */
	static public int CONTAINER = 2;
	static public int CAMPING = 4;
	static public int MARBOEI = 8;
	static public int LANDINGPOINT = 16;
	static public int BICYCLEPOINT = 32;
	static public int VANBOORD = 64;
	static public int WALKING = 128;

	/**
	 * Starts with only the landing-point flag set.
	 */
	static public int filter = LANDINGPOINT;
	/**
	 * validateData treats an empty landingpoints list as the sign that these shared lists need
	 * reloading from saved data.
	 */
	static public List<Landingpoint> landingpoints = new ArrayList<Landingpoint>();
	static public List<Sellingpoint> sellingpoints = new ArrayList<Sellingpoint>();
	static public List<Bicyclepoint> bicyclepoints = new ArrayList<Bicyclepoint>();
	static public List<Walkingpoint> walkingpoints = new ArrayList<Walkingpoint>();
	static public List<Dirtwaterpoint> dirtwaterpoints = new ArrayList<Dirtwaterpoint>();
	static public List<WinterrestArea> winterrestarea = new ArrayList<WinterrestArea>();
	/**
	 * Keyed by the title that showContent and showContentFriesland look up.
	 */
	static public Map<String, WebContent> content = new HashMap<String, WebContent>();
	/**
	 * cacheBitmaps gives both arrays twelve slots; it fills icons 0, 1 and 3 to 11 and extraIcons
	 * 1, and leaves every other slot null.
	 */
	static public BitmapDescriptor[] icons;
	static public BitmapDescriptor[] extraIcons;

	final static public String SETTINGS = "settings";
	/**
	 * Stays empty until init reads the Android ID; _log sends it as the device field.
	 */
	static public String DEVICE_ID = "";

	/**
	 * Set once by the first init call and kept for the life of the process.
	 */
	static public Context context = null;

	static public boolean insideWinterrestarea = false;

	/**
	 * Key/value settings kept as one serialized Storage object in the cache directory, loaded
	 * lazily on the first get or put. Each put rewrites the whole file.
	 */
	public static class settings {
		/**
		 * Null until the first get or put triggers load.
		 */
		private static Storage data = null;

		/**
		 * A cast of null succeeds, so the instanceof test is what catches a file that deserialized
		 * to null; that case, a missing file and any read or cast exception all fall through to a
		 * fresh, empty Storage, so data is non-null after load.
		 */
		private static void load() {
			File sf = new File(context.getCacheDir(), SETTINGS);
			if (sf.exists()) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(sf);
					ObjectInputStream is = new ObjectInputStream(fis);
					data = (Storage) is.readObject();
					is.close();
					fis.close();
					if (data instanceof Storage) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			data = new Storage();
		}

		/**
		 * Opens with append set to false, so the file is replaced by the current map. It needs
		 * context to be set.
		 */
		public static void commit() {
			try {
				FileOutputStream fos = new FileOutputStream(
						new File(context.getCacheDir(), SETTINGS), false);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(data);
				os.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static String get(String key) {
			return get(key, null);
		}

		/**
		 * Returns the given default when the key is absent; for example, get("recording", "0")
		 * yields "0" on first run.
		 */
		public static String get(String key, String value) {
			if (data == null) {
				load();
			}
			if (data == null) {
				return value;
			}
			if (data.containsKey(key)) {
				return data.get(key);
			}
			return value;
		}

		/**
		 * Persists immediately through commit. The returned flag does not report whether the write
		 * succeeded.
		 */
		public static Boolean put(String key, String value) {
			if (data == null) {
				load();
			}
			if (data == null) {
				return false;
			}
			data.put(key, value);
			commit();
			return true;
		}
	}

	/**
	 * The null check makes repeated calls, for example from each activity's onCreate, no-ops, so
	 * the Context passed first is the one kept.
	 */
	public static void init(Context context) {
		if (C.context == null) {
			ExceptionHandler.register(context);
			C.context = context;

			DEVICE_ID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			fonts = new Typeface[2];
			fonts[0] = Typeface.createFromAsset(context.getAssets(),
					"fonts/Frutiger LT 67 Bold Condensed.ttf");
			fonts[1] = Typeface.createFromAsset(context.getAssets(),
					"fonts/FrutigerCondensedBQ-Black.otf");

			// setRecordingMode also broadcasts, posts a notification and rewrites the setting, so
			// it relies on context having been assigned above.
			String s = settings.get("recording");
			if (s != null && s.equals("1")) {
				setRecordingMode(true);
			}
			// Runs last because it needs context for Play Services and resources.
			cacheBitmaps();
		}
	}

	/**
	 * Only landingpoints is checked; the other lists are reloaded only as a side effect of
	 * loadSavedData.
	 */
	public static void validateData() {
		if (landingpoints.size() == 0) {
			log("DataLoader.loadSavedData()");
			DataLoader.loadSavedData();
		}
	}

	public static void pr(boolean message) {
		pr(message ? "TRUE" : "FALSE");
	}

	public static void pr(int message) {
		pr("" + message);
	}

	/**
	 * Class, method and line are taken from the frame at a fixed stack depth of 3. Which frame
	 * that is depends on how many calls lie between pr and the code that logged, so a call through
	 * a wrapper such as d may report the wrapper.
	 */
	public static void pr(String... message) {
		String callerClassName = Thread.currentThread().getStackTrace()[3]
				.getClassName();
		callerClassName = callerClassName.substring(callerClassName
				.lastIndexOf(".") + 1);
		String callerMethodName = Thread.currentThread().getStackTrace()[3]
				.getMethodName();
		int line = Thread.currentThread().getStackTrace()[3].getLineNumber();

		// Several messages are joined with a carriage return into one log entry.
		String joined = TextUtils.join("\r", message);
		Log.i(TAG, callerClassName + "." + callerMethodName + ":" + line + ": "
				+ joined);
	}

	/**
	 * Logs an empty message, so only the caller location is printed.
	 */
	public static void d() {
		if (DEBUG) {
			pr("");
		}
	}

	public static void d(String message) {
		if (DEBUG) {
			pr(message);
		}
	}

	/**
	 * Sends an empty entry to the server only and writes nothing to logcat.
	 */
	public static void log() {
		_log("", false);
	}

	public static void log(String message) {
		pr(message);
		_log(message, false);
	}

	/**
	 * Goes only to the server, with the mail flag set to 1; nothing is written to logcat.
	 */
	public static void error(String message) {
		_log(message, true);
	}

	/**
	 * Does nothing when the server has turned logging off through updateSettings or when no
	 * network is active. The stack is captured on the calling thread, before the worker starts,
	 * because inside the worker it would show the worker's own frames.
	 */
	static private void _log(final String message, final Boolean mail) {
		
		if (mLogging &&  haveInternet()) {

			// Frames before index 4 are dropped, and element 0 of what remains is reported as the
			// origin of the entry.
			final StackTraceElement[] stackTrace = Arrays.copyOfRange(
					Thread.currentThread().getStackTrace(), 4, Thread
							.currentThread().getStackTrace().length);

			final StackTraceElement element = stackTrace[0];
			final String className = element.getClassName();
			final String classNameRaw = className.substring(className
					.lastIndexOf(".") + 1);
			final String method = element.getMethodName();
			final String line = element.getLineNumber() + "";
			// Each entry gets its own new thread; a failed send is only printed and never retried.
			new Thread(new Runnable() {
				public void run() {
					try {
						ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("message", message));
						// now() runs inside the worker, so this is the time of sending, formatted
						// by date.
						params.add(new BasicNameValuePair("timestamp", now()));
						params.add(new BasicNameValuePair("mail", mail ? "1"
								: "0"));
						params.add(new BasicNameValuePair("classname",
								classNameRaw));
						params.add(new BasicNameValuePair("method", method));
						params.add(new BasicNameValuePair("line", line));
						params.add(new BasicNameValuePair("package_name",
								G.APP_PACKAGE));
						params.add(new BasicNameValuePair("package_version",
								G.APP_VERSION));
						params.add(new BasicNameValuePair("phone_model",
								G.PHONE_MODEL));
						params.add(new BasicNameValuePair("android_version",
								G.ANDROID_VERSION));
						params.add(new BasicNameValuePair("device", DEVICE_ID));
						params.add(new BasicNameValuePair("stacktrace",
								stackTraceToString(stackTrace)));

						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost("https://data.backend.example/app/index.php?cmd=0");
						httpPost.setEntity(new UrlEncodedFormEntity(params,
								"UTF-8"));
						httpClient.execute(httpPost);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
	}


	/**
	 * Uses the static context from init, as the dialogs below do.
	 */
	public static void toast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void alert(String title, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", listener).show();
	}

	public static void alert(String title, String message) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// The listener does nothing; the dialog closes on its own when the button is
					// pressed.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Both buttons call the same handler, which must tell Ja (yes) from Nee (no) by the which
	 * argument.
	 */
	public static void confirm(String title, String message,
			DialogInterface.OnClickListener handler) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message)
				.setPositiveButton("Ja", handler)
				.setNegativeButton("Nee", handler).show();
	}

	/**
	 * A null title cancels notification id instead of posting one. Every posted notification opens
	 * MainActivity with the extra mode set to 1; request code 0 with FLAG_UPDATE_CURRENT makes all
	 * of them share one PendingIntent.
	 */
	public static void notification(int id, int flags, String title, String message,
			int icon_id) {
		if (title != null) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("mode", 1);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap largeIcon = BitmapFactory.decodeResource(
					context.getResources(), icon_id);

			Notification notification = new NotificationCompat.Builder(
					context)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(icon_id)
					.setLargeIcon(largeIcon)
					.setContentIntent(pendingIntent).setAutoCancel(true)
					.build();
			// This assignment replaces the builder's flags rather than adding to them, so the
			// auto-cancel flag from setAutoCancel is kept only if the caller passes it;
			// setRecordingMode passes FLAG_NO_CLEAR alone.
			notification.flags = flags;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, notification);
		} else {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);
		}
	}

	/**
	 * The cast truncates toward zero, so 1.9 dp is converted as 1 dp.
	 */
	public static int dp2px(double dp) {
		return dp2px((int) dp);
	}

	/**
	 * applyDimension multiplies by the display density and the result is rounded; at density 1.5,
	 * 7 dp gives 10.5, which rounds to 11 px.
	 */
	public static int dp2px(int dp) {
		int px = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
		return px;
	}

	/**
	 * Starts at 0, so the first id handed out is 1; ids are unique only within the running
	 * process.
	 */
	static AtomicInteger seq = new AtomicInteger(0);

	public static int getUniqueId() {
		return seq.incrementAndGet();
	}

	/**
	 * Despite its name, this sends a POST with no body. It does not check haveInternet, reads the
	 * response in chunks of 8000 bytes, decodes it as UTF-8 and returns null on any exception.
	 */
	static String get(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpResponse response = httpClient.execute(httpPost);
			InputStream is = response.getEntity().getContent();

			ByteArrayOutputStream content = new ByteArrayOutputStream();
			int size;
			byte[] buffer = new byte[8000];
			while ((size = is.read(buffer)) >= 0) {
				content.write(buffer, 0, size);
			}
			is.close();
			return content.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null both when no network is active and when the request throws, so callers cannot
	 * tell these cases apart.
	 */
	static String post(String url, List<NameValuePair> data) {
		String content = null;
		if (haveInternet()) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				content = EntityUtils.toString(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Crops the header image to the view's aspect ratio and keeps its right edge. The listener
	 * stays registered, so it runs on every layout pass and always crops from the original bitmap
	 * captured here, never from the one it sets.
	 */
	public static void FryslanHeader(Activity activity) {
		final ImageView iv = (ImageView) activity.findViewById(R.id.header_image);
		BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
		final Bitmap bitmap = drawable.getBitmap();
		final Rect imageRect = new Rect(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		iv.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect viewRect = new Rect(0, 0, iv.getWidth(), iv.getHeight());
						C.d(viewRect.toString() + " en " + imageRect.toString());
						// The height is 0 before the first layout, and skipping that pass avoids a
						// division by zero in the crop width.
						if (viewRect.height() != 0) {
							if (!(viewRect.width() == imageRect.width() && viewRect
									.height() == imageRect.height())) {
								// Source width equals view width times image height divided by
								// view height; for a 1000x200 image in a 500x200 view that is 500,
								// so the right half (x from 500 to 1000) is drawn.
								Rect bmpRect = new Rect(imageRect.width()
										- (viewRect.width() * imageRect.height())
										/ viewRect.height(), 0, imageRect.width(),
										imageRect.height());
								Bitmap canvasBitmap = Bitmap.createBitmap(
										viewRect.width(), viewRect.height(),
										Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(canvasBitmap);
								canvas.drawBitmap(bitmap, bmpRect, viewRect,
										new Paint());
								iv.setImageBitmap(canvasBitmap);
							}
						}
					}
				});
	}

	/**
	 * Takes the plain arithmetic mean of the latitudes and of the longitudes; (52, 5) and (54, 7)
	 * give (53, 6). An empty list divides 0 by 0 and yields NaN coordinates.
	 */
	public static LatLng centroid(List<LatLng> list) {
		double x = 0;
		double y = 0;
		for (LatLng latLng : list) {
			x += latLng.latitude;
			y += latLng.longitude;
		}
		return new LatLng(x / list.size(), y / list.size());
	}

	private static String stackTraceToString(StackTraceElement[] stackTrace) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : stackTrace) {
			sb.append(element.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * A new formatter per call means the logging threads share no formatter state. The default
	 * time zone and locale apply.
	 */
	public static String date(long now) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return format.format(now);
	}

	public static String now() {
		return date(System.currentTimeMillis());
	}

	/**
	 * On a miss it reloads the saved data once and retries; if the title is still missing, it logs
	 * and reports an error. The activity is passed a two-element array of title and contents under
	 * "content", and the calling activity is pushed onto mActivityStack before the new one starts.
	 */
	public static void showContent(Activity activity, String title) {
		WebContent c = content.get(title);
		if (c == null) {
			DataLoader.loadSavedData();
			c = content.get(title);
			if (c == null) {
				pr("No content for tag: " + title);
				error("No content for " + title);
				return;
			}
		}
		String[] parameters = new String[] { c.title, c.contents };
		Intent intent = new Intent(activity, WebContentActivity.class);
		intent.putExtra("content", parameters);
		mActivityStack.push(activity);
		activity.startActivity(intent);
	}

	/**
	 * Follows the same steps as showContent but opens WebContentFrieslandActivity.
	 */
	public static void showContentFriesland(Activity activity, String title) {
		WebContent c = content.get(title);
		// A miss triggers one reload of the saved data before giving up, as in showContent.
		if (c == null) {
			DataLoader.loadSavedData();
			c = content.get(title);
			if (c == null) {
				pr("No content for tag: " + title);
				error("No content for " + title);
				return;
			}
		}
		String[] parameters = new String[] { c.title, c.contents };
		Intent intent = new Intent(activity, WebContentFrieslandActivity.class);
		intent.putExtra("content", parameters);
		mActivityStack.push(activity);
		activity.startActivity(intent);
	}

	/**
	 * From Honeycomb on, execute runs tasks one at a time, so the thread pool is named explicitly
	 * to let tasks run in parallel; older versions already run them in a pool.
	 */
	static public <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask,
			T... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			asyncTask.execute(params);
		}
	}

	/**
	 * Turns drawable resources into map marker descriptors at fixed slots. Most icons are halved
	 * in each dimension, the bicycle and walking icons keep their size, and the location dot is
	 * divided by 2.5.
	 */
	static private void cacheBitmaps() {
		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context.getApplicationContext());
		// Without Play Services the maps are not initialised, and icons and extraIcons stay null.
		if (errorCode == ConnectionResult.SUCCESS) {
			MapsInitializer.initialize(context);

			icons = new BitmapDescriptor[12];

			extraIcons = new BitmapDescriptor[12];

			// Any exception outside the dw loop abandons every slot that comes after it in this
			// block.
			try {
				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.lp_a);
				Bitmap b = bd.getBitmap();
				b = Bitmap.createScaledBitmap(b, b.getWidth() / 2,
						b.getHeight() / 2, false);
				icons[0] = BitmapDescriptorFactory.fromBitmap(b);

				bd = (BitmapDrawable) context.getResources().getDrawable(
						R.drawable.lp_b);
				b = bd.getBitmap();
				b = Bitmap.createScaledBitmap(b, b.getWidth() / 2,
						b.getHeight() / 2, false);
				icons[1] = BitmapDescriptorFactory.fromBitmap(b);

				bd = (BitmapDrawable) context.getResources().getDrawable(
						R.drawable.sell);
				b = bd.getBitmap();
				b = Bitmap.createScaledBitmap(b, b.getWidth() / 2,
						b.getHeight() / 2, false);
				icons[3] = BitmapDescriptorFactory.fromBitmap(b);

				bd = (BitmapDrawable) context.getResources().getDrawable(
						R.drawable.icon_dirtwaterboat);
				b = bd.getBitmap();
				b = Bitmap.createScaledBitmap(b, b.getWidth() / 2,
						b.getHeight() / 2, false);
				icons[4] = BitmapDescriptorFactory.fromBitmap(b);

				bd = (BitmapDrawable) context.getResources().getDrawable(
						R.drawable.duck);
				b = bd.getBitmap();
				b = Bitmap.createScaledBitmap(b, b.getWidth() / 2,
						b.getHeight() / 2, false);
				icons[5] = BitmapDescriptorFactory.fromBitmap(b);

				bd = (BitmapDrawable) context.getResources().getDrawable(
						R.drawable.bicycle);
				b = bd.getBitmap();
				b = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(),
						false);
				icons[6] = BitmapDescriptorFactory.fromBitmap(b);

				bd = (BitmapDrawable) context.getResources().getDrawable(
						R.drawable.walking);
				b = bd.getBitmap();
				b = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(),
						false);
				extraIcons[1] = BitmapDescriptorFactory.fromBitmap(b);

				// The dw0 to dw3 resources are looked up by field name through reflection into
				// slots 7 to 10; a missing resource skips only its own slot.
				for (int i : new int[] { 0, 1, 2, 3 }) {
					try {
						int id = R.drawable.class.getField("dw" + i).getInt(
								null);
						BitmapDrawable bild = (BitmapDrawable) context
								.getResources().getDrawable(id);
						Bitmap bild2 = bild.getBitmap();
						bild2 = Bitmap.createScaledBitmap(bild2,
								bild2.getWidth() / 2, bild2.getHeight() / 2,
								false);
						icons[7 + i] = BitmapDescriptorFactory.fromBitmap(bild2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// puntje voor weergave van eigen locatie
				bd = (BitmapDrawable) context.getResources().getDrawable(
						R.drawable.icon_my_location);
				b = bd.getBitmap();
				// The cast truncates, so a 75-pixel width becomes 30.
				b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() / 2.5),
						(int) (b.getHeight() / 2.5), false);
				icons[11] = BitmapDescriptorFactory.fromBitmap(b);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	static public boolean logged_in = false;
	static public boolean mRecordMyTracks = false;

	/**
	 * Stores the choice, tells the location service to start or stop recording through a broadcast
	 * carrying a cmd extra, and then posts a notification the user cannot clear or cancels it.
	 * Called from init, it writes back the value it just read.
	 */
	static public void setRecordingMode(Boolean enabled) {
		mRecordMyTracks = enabled;
		d("recording: " + enabled.toString());
		settings.put("recording", mRecordMyTracks ? "1" : "0");

		Intent intent = new Intent(LocationService.BROADCAST_ACTION_SRV);
		intent.putExtra("cmd", mRecordMyTracks ? C.CMD_START_RECORDING
				: C.CMD_STOP_RECORDING);
		context.sendBroadcast(intent);

		if (mRecordMyTracks) {
			notification(C.NOTIFICATION_TRACKING, Notification.FLAG_NO_CLEAR,
					"Route bijhouden", "Uw route wordt bijgehouden.",
					R.drawable.icon_tracking);
		} else {
			notification(C.NOTIFICATION_TRACKING, 0, null, null, 0);
		}

	}

	/**
	 * Notification ids passed to notification, which uses the same id to post and to cancel.
	 */
	static public final int NOTIFICATION_TRACKING = 1;
	static public final int NOTIFICATION_RESTAREA = 2;

	static public int user_id = 0;

	// server url's
	final public static String URL_CONTENT = "https://data.backend.example/app/index.php?cmd=4";
	/**
	 * All endpoints share one script and differ only in the cmd query value; the bicycle-points
	 * address also adds W=1.
	 */
	final public static String URL_DRAINTANKBOAT = "https://data.backend.example/app/index.php?cmd=3";
	final public static String URL_LANDINGPOINTS = "https://data.backend.example/app/index.php?cmd=1";
	final public static String URL_SELLINGPOINTS = "https://data.backend.example/app/index.php?cmd=2";
	final public static String URL_WINTERREST = "https://data.backend.example/app/index.php?cmd=7";
	final public static String URL_TRACK = "https://data.backend.example/app/index.php?cmd=10";
	final public static String URL_UPLOAD = "https://data.backend.example/app/index.php?cmd=5";
	final public static String URL_UPLOAD2 = "https://data.backend.example/app/index.php?cmd=9";
	final public static String URL_DIRTWATERPOINTS = "https://data.backend.example/app/index.php?cmd=8";
	final public static String URL_BICYCLEPOINTS = "https://data.backend.example/app/index.php?cmd=13&W=1";
	final public static String URL_WALKINGPOINTS = "https://data.backend.example/app/index.php?cmd=22";
	final public static String URL_LOGIN = "https://data.backend.example/app/index.php?cmd=11";
	final public static String URL_PASSWORD_FORGOTTEN = "https://data.backend.example/app/index.php?cmd=12";
	final public static String URL_REGISTER = "https://data.backend.example/app/index.php?cmd=14";
	final public static String URL_INIT = "https://data.backend.example/app/index.php?cmd=15";

	final public static String URL_SET_VACATION = "https://data.backend.example/app/index.php?cmd=18";
	final public static String URL_GET_VACATIONS = "https://data.backend.example/app/index.php?cmd=17";
	final public static String URL_DEL_VACATION = "https://data.backend.example/app/index.php?cmd=19";
	final public static String URL_CHECK_VACATION = "https://data.backend.example/app/index.php?cmd=16";

	// tracking data variables
	static public int tracking_locations_maximum = 5;
	/**
	 * These are defaults until updateSettings overwrites them from the server's JSON.
	 */
	static public int tracking_locations_minimum = 30;
	static public int tracking_locations_priority = 102; // Priority.PRIORITY_BALANCED_POWER_ACCURACY
	static public int tracking_locations_meters = 20;
	static public int tracking_locations_timer = 3000;
	static public int tracking_locations_limit = 100;

	/**
	 * showContent and showContentFriesland push the calling activity here before starting the
	 * content activity.
	 */
	static public Stack<Activity> mActivityStack = new Stack<Activity>();

	/**
	 * On by default; updateSettings can switch server logging off.
	 */
	static public boolean mLogging = true;
	
	
	/**
	 * Values sent in the cmd extra of the broadcast to LocationService.
	 */
	public static final int CMD_UPDATE_TIMERS = 0;
	public static final int CMD_SEND_LAST_KNOWN_LOCATION = 1;
	public static final int CMD_START_RECORDING = 2;
	public static final int CMD_STOP_RECORDING = 3;

	/**
	 * Expects settings.general.logging and settings.android with six integer keys. Fields are read
	 * in order, so a missing key stops the update there; if "meters" is absent, logging, maximum,
	 * minimum and priority change while meters, timer and limit keep their old values.
	 */
	public static void updateSettings(JSONObject data) {
		try {
			mLogging = data.getJSONObject("settings").getJSONObject("general").getBoolean("logging");			
			JSONObject android_data = data.getJSONObject("settings").getJSONObject("android");
			tracking_locations_maximum = android_data.getInt("maximum");
			tracking_locations_minimum = android_data.getInt("minimum");
			tracking_locations_priority = android_data.getInt("priority");
			tracking_locations_meters = android_data.getInt("meters");
			tracking_locations_timer = android_data.getInt("timer");
			tracking_locations_limit = android_data.getInt("limit");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Check of een internet verbinding is.
	 */
	public static Boolean haveInternet() {
		// Before init there is no context, so the answer is false. A connection that is still
		// being set up counts as available, so a request made right after may still fail.
		if (null == C.context) {
			return false;
		}

		ConnectivityManager conMan = (ConnectivityManager) C.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == conMan) {
			return false;
		}

		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (null == netInfo) {
			return false;
		}
		if (netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * For example, "é" comes back as the two characters "Ã©". If the encoding were unsupported,
	 * the input would be returned unchanged.
	 */
	public static String toUTF8(String input) {
		try {
			// Each char of the result holds one byte of the UTF-8 encoding.
			input = new String(input.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return input;
	}
	
	/**
	 * Before Honeycomb, a zero-length animation that stays applied afterward stands in for
	 * setAlpha. It replaces any animation already running on the view.
	 */
	public static void setAlpha(View view, float alpha){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		} else {
			view.setAlpha(alpha);
		}	
	}
}
