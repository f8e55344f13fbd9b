/*
 * A single shared instance keeps a context only for reading the proxy preference. get and post
 * both go through open, which chooses the route and sets timeouts, and then through reply, which
 * checks the status and hands back the body stream.
 */
package net.dallafen.packetracerlib.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.ui.MyApp;

/**
 * Sends the app's HTTP requests and hands back the reply body. Any reply other than 200 throws.
 * With the proxy preference ticked the requests go through the HTTP proxy named by the
 * http.proxyHost and http.proxyPort settings; otherwise the platform's default routing is used.
 */
public class HttpHelper {
	public static final String TAG = HttpHelper.class.getSimpleName();

	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 60000;

	/**
	 * getInstance creates this lazily from MyApp.getContext, which is null before the application
	 * is created; a null context only skips the proxy check.
	 */
	private static HttpHelper instance = null;

	private Context context;

	private HttpHelper(Context context) {
		this.context = context;
	}

	public static void initInstance(Context context) {
		instance = new HttpHelper(context);
	}

	public static HttpHelper getInstance() {
		if (instance == null) {
			initInstance(MyApp.getContext());
		}
		return instance;
	}

	public InputStream get(String url) throws IOException {
		HttpURLConnection conn = open(url);
		return reply(conn);
	}

	public InputStream post(String url, byte[] body) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// This sends the body with a Content-Length header and without buffering, and it must be
		// set before getOutputStream.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return reply(conn);
	}

	/** Posts one form field. */
	public InputStream post(String url, String name, String value) throws IOException {
		// Both name and value are URL-encoded, so name "q" and value "a b" become "q=a+b".
		return post(url, (URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
	}

	private HttpURLConnection open(String url) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn;
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0 && context != null
				&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Const.KEY_PROXY, false)) {
			// The port defaults to 80 when none is set.
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
		} else {
			conn = (HttpURLConnection) u.openConnection();
		}
		// The limits are 20 s to connect and 60 s per read; going past either throws
		// SocketTimeoutException, which is an IOException.
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private InputStream reply(HttpURLConnection conn) throws IOException {
		// This call performs the request. A 404 disconnects and throws "HTTP 404 from <url>",
		// while on 200 the caller owns the returned stream and must close it.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		return conn.getInputStream();
	}
}
