package nl.selvidor.marrekrite;

/**
 * App and device details sent with every log line; filled by ExceptionHandler.register.
 */
public class G {
	public static String APP_PACKAGE;
	public static String APP_VERSION;
	public static String PHONE_MODEL;
	public static String ANDROID_VERSION;
}
