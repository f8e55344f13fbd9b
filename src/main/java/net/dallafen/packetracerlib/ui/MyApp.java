package net.dallafen.packetracerlib.ui;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context for code that has none at hand, such as
 * PreConfig and HttpHelper.
 */
public class MyApp extends Application {

	private static Context context = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	/**
	 * Null until the application has been created.
	 */
	public static Context getContext() {
		return context;
	}
}
