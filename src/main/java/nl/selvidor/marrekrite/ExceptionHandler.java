package nl.selvidor.marrekrite;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler {

	/**
	 * Fills G and reports uncaught exceptions through C.error before the previous handler gets
	 * them.
	 */
	public static void register(Context context) {
		G.APP_PACKAGE = context.getPackageName();
		try {
			G.APP_VERSION = context.getPackageManager().getPackageInfo(G.APP_PACKAGE, 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		G.PHONE_MODEL = Build.MODEL;
		G.ANDROID_VERSION = Build.VERSION.RELEASE;

		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// printStackTrace writes the exception's string first, then its frames.
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				C.error(sw.toString());
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
