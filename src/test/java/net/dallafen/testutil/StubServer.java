package net.dallafen.testutil;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.dallafen.packetracerlib.utils.HttpHelper;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in servers of stubs/server (StandInServer, in the default package, so reached by
 * reflection) in-process on a free loopback port, over a temporary copy of their data files, and
 * routes the app's HTTP through it (http.proxyHost / http.proxyPort). Use it in try-with-resources
 * or close it in @After: close stops the server and clears the proxy settings.
 */
public final class StubServer implements Closeable {
	private static final String[] FILES = { "shipments.txt", "users.txt", "settings.properties" };

	private final Object server;
	private final HttpServer http;
	private final Path dir;

	private StubServer(Path dir) throws Exception {
		this.dir = dir;
		Class<?> c = Class.forName("StandInServer");
		server = c.getConstructor(Path.class).newInstance(dir);
		http = (HttpServer) c.getMethod("start", InetSocketAddress.class).invoke(server,
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	/** Starts a server over fresh copies of the data files; call it inside a Robolectric test. */
	public static StubServer start() throws Exception {
		Path dir = Files.createTempDirectory("stand-in");
		for (String f : FILES) {
			Files.copy(Paths.get("stubs/server", f), dir.resolve(f));
		}
		StubServer s = new StubServer(dir);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		HttpHelper.initInstance(RuntimeEnvironment.getApplication());
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The folder holding this server's copies of the data files. */
	public Path dataDir() {
		return dir;
	}

	/** The code drawn in the captcha of an open session (the session of a valid document). */
	public String captchaCode(String session) throws Exception {
		return (String) server.getClass().getMethod("captchaCode", String.class).invoke(server, session);
	}

	/**
	 * Moves a shipment to a new status with a new newest event, which becomes its last status,
	 * date ("yyyy-MM-dd HH:mm") and location.
	 */
	public void advance(int company, String number, int status, String date, String location, String desc)
			throws IOException {
		Path file = dir.resolve("shipments.txt");
		List<String> out = new ArrayList<String>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].trim().equals("ship") && f[1].trim().equals("" + company) && f[2].trim().equals(number)) {
				f[3] = "" + status;
				out.add(String.join("|", f));
				out.add("event|" + date + "|" + location + "|" + desc);
			} else {
				out.add(line);
			}
		}
		Files.write(file, out, StandardCharsets.UTF_8);
	}

	/** Sets the version the update check reports. */
	public void setUpdateVersion(String version) throws IOException {
		Files.write(dir.resolve("settings.properties"), ("update.version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void close() {
		http.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		for (String f : FILES) {
			dir.resolve(f).toFile().delete();
		}
		dir.toFile().delete();
	}
}
