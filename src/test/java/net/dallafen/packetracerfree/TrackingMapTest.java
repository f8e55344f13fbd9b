/*
 * Robolectric tests for TrackingMap, reached from PacketInfo's map button once the parcel's status
 * has been updated from StubServer. The Places shadow replaces Geocoder's name lookup with a fixed
 * table and can be held shut by a latch, so a test can pause the activity while geocoding waits.
 * The tests read the MapView's overlays to count event markers and path segments and check the map
 * centre. They also feed positions through the shadowed LocationManager and use the Streams
 * resources to check that drawing a marker bubble closes the raw streams it opens.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.packetracerfree.PacketInfoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.map.*;
import net.dallafen.packetracerlib.preference.PreConfig;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.testutil.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** TrackingMap, opened from PacketInfo's map button after an update from the tracking stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackingMapTest.Places.class)
public class TrackingMapTest {
	/** The host's geocoder: answers the places of the shipments the stand-in knows. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Maps each place name to latitude and longitude in degrees. The Cologne entry matches
		 * COLOGNE below in microdegrees: 50.94 × 1,000,000 = 50940000. A name not in the table,
		 * such as "Nowhere", gets no address.
		 */
		static final Map<String, double[]> AT = Map.of("Cologne, DE", new double[] { 50.94, 6.96 },
				"Amsterdam, NL", new double[] { 52.37, 4.9 }, "Berlin", new double[] { 52.52, 13.405 },
				"Leipzig hub", new double[] { 51.34, 12.37 });

		/** Places are answered once this is open. */
		static CountDownLatch open = new CountDownLatch(0);

		/**
		 * Waits on the latch, then returns one address for a known name and an empty list for any
		 * other. Because the latch is static it is shared between tests: a count of 0 lets await
		 * return at once, and a test that swaps in a count of 1 holds every lookup until it counts
		 * down.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			try {
				open.await();
			} catch (InterruptedException e) {
			}
			List<Address> found = new ArrayList<Address>();
			if (AT.containsKey(name)) {
				Address a = new Address(Locale.US);
				a.setLatitude(AT.get(name)[0]);
				a.setLongitude(AT.get(name)[1]);
				found.add(a);
			}
			return found;
		}
	}

	/** Resources that count the raw streams opened and not yet closed. */
	static class Streams extends Resources {
		/**
		 * Raised by each openRawResource and lowered by each close of the returned wrapper, so a
		 * value of 0 after drawing means every opened stream was closed.
		 */
		int open;

		/**
		 * Shares the assets, metrics and configuration of the given resources, so ids resolve to
		 * the same content.
		 */
		Streams(Resources r) {
			super(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration());
		}

		@Override
		public InputStream openRawResource(int id) {
			open++;
			return new FilterInputStream(super.openRawResource(id)) {
				@Override
				public void close() throws IOException {
					open--;
					super.close();
				}
			};
		}
	}

	static final GeoPoint COLOGNE = new GeoPoint(50940000, 6960000);
	StubServer server;

	/**
	 * Each test gets its own StubServer. Clearing the static PreConfig.instance keeps an instance
	 * built in one test from reaching the next, since the first test reads
	 * PreConfig.getInstance().
	 */
	@Before
	public void start() throws Exception {
		server = StubServer.start();
		PreConfig.instance = null;
	}

	@After
	public void stop() {
		server.close();
	}

	/**
	 * Builds TrackingMap from the intent that press returns for PacketInfo's map button, then
	 * calls settle before handing back the controller.
	 */
	static ActivityController<TrackingMap> map(PacketInfo info) throws Exception {
		ActivityController<TrackingMap> c = Robolectric.buildActivity(TrackingMap.class,
				press(info, R.id.btn_map)).setup();
		settle();
		return c;
	}

	static MapView view(TrackingMap map) {
		return (MapView) map.findViewById(R.id.mapview);
	}

	/**
	 * The LinkedHashSet drops an overlay listed more than once and keeps first-seen order, so
	 * get(0) is the first overlay of the asked type.
	 */
	static <T> List<T> all(TrackingMap map, Class<T> type) {
		Set<T> found = new LinkedHashSet<T>();
		for (Overlay o : view(map).getOverlays())
			if (type.isInstance(o))
				found.add(type.cast(o));
		return new ArrayList<T>(found);
	}

	/**
	 * Builds a GPS Location with 20 m accuracy, stamped with both the current wall-clock time and
	 * the current elapsed realtime.
	 */
	static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void mapMarksJoinsAndCentresTheEventsAndShowsOwnPosition() throws Exception {
		TrackingMap map = map(openUpdated(Company.UPS, UPS, "Shoes")).get();
		MapView mv = view(map);
		// Cologne, Cologne, Amsterdam: the repeat collapses into one marker
		EventItemizedOverlay markers = all(map, EventItemizedOverlay.class).get(0);
		assertEquals(2, markers.size());
		assertEquals(1, all(map, PathOverlay.class).size());
		// The first event's place, Cologne, centres the map.
		assertEquals(COLOGNE, mv.getMapCenter());

		UserMyLocationOverlay me = all(map, UserMyLocationOverlay.class).get(0);
		assertTrue(me.isMyLocationEnabled());
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// The simulated position 48.1, 11.5 must show up in microdegrees twice: as
		// GeoPoint(48100000, 11500000) on the overlay and as 48100000 in the stored last latitude.
		shadowOf(lm).simulateLocation(fix(48.1, 11.5));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(new GeoPoint(48100000, 11500000), me.getMyLocation());
		assertEquals(48100000, PreConfig.getInstance().getLocation().getLastlat());

		// a tap just above the Cologne pin opens its bubble with the event's date
		Point pin = mv.getProjection().toPixels(COLOGNE, null);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pin.x, pin.y - 5, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pin.x, pin.y - 5, 0));
		// A 480×800 bitmap canvas records drawn text, so the first text event of this draw shows
		// what the open bubble prints.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		markers.draw(canvas, mv, false);
		assertEquals("2024-05-03 07:40", shadowOf(canvas).getDrawnTextEvent(0).text);

		// each draw of the bubble closes the stream of its background
		Streams res = new Streams(map.getResources());
		EventItemizedOverlay own = new EventItemizedOverlay(map.getResources().getDrawable(R.drawable.map_marker),
				new ContextWrapper(map) {
					@Override
					public Resources getResources() {
						return res;
					}
				});
		// A fresh overlay built on the counting resources is given the first marker and event,
		// tapped just above the pin and drawn twice; afterwards no raw stream may be left open.
		own.addOverlay(markers.getItem(0), map.events.get(0));
		own.onTap(mv.getProjection().fromPixels(pin.x, pin.y - 5), mv);
		own.draw(canvas, mv, false);
		own.draw(canvas, mv, false);
		assertEquals(0, res.open);
	}

	@Test
	public void secondParcelsMapDrawsOnlyItsOwnPath() throws Exception {
		// The first map is opened and left in place. The second parcel's map must still show one
		// path, so no segment from the first map reaches it.
		map(openUpdated(Company.UPS, UPS, "Shoes"));
		TrackingMap second = map(openUpdated(Company.DHL_Germany, DHL, "Books")).get();
		assertEquals(1, all(second, PathOverlay.class).size());
	}

	@Test
	public void resumeListensAgainAndShowsOwnPosition() throws Exception {
		add(Company.UPS, UPS, "Shoes");
		ActivityController<TrackingMap> c = map(open(UPS));
		LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
		// After pause and resume, a UserLocationListener must be registered again and my-location
		// must still be on.
		c.pause().resume();
		boolean listens = false;
		for (LocationListener l : shadowOf(lm).getLocationUpdateListeners())
			listens |= l instanceof UserLocationListener;
		assertTrue(listens);
		assertTrue(all(c.get(), UserMyLocationOverlay.class).get(0).isMyLocationEnabled());
	}

	@Test
	public void pauseWhileGeocodingGoesOnAtResume() throws Exception {
		PacketInfo info = openUpdated(Company.UPS, UPS, "Shoes");
		Places.open = new CountDownLatch(1); // no place comes back before the pause
		ActivityController<TrackingMap> c = Robolectric.buildActivity(TrackingMap.class,
				press(info, R.id.btn_map)).setup();
		// Pause and resume happen while every lookup is blocked; only then is the latch opened,
		// and the full set of markers and paths must still appear.
		c.pause().resume();
		Places.open.countDown();
		settle();
		assertEquals(2, all(c.get(), EventItemizedOverlay.class).get(0).size());
		assertEquals(1, all(c.get(), PathOverlay.class).size());
	}

	@Test
	public void onlyRunsOfRepeatsCollapseAndUnknownPlacesLeaveNoPoint() throws Exception {
		// Two more events are added: a second Amsterdam, which repeats a place but not the one
		// just before it, and Nowhere, which the geocoder cannot find.
		server.advance(Company.UPS, UPS, 201, "2024-05-04 08:00", "Amsterdam, NL", "Returned");
		server.advance(Company.UPS, UPS, 201, "2024-05-05 08:00", "Nowhere", "Lost");
		TrackingMap map = map(openUpdated(Company.UPS, UPS, "Shoes")).get();
		// Nowhere, Amsterdam, Cologne, Cologne, Amsterdam: three points found, two segments
		EventItemizedOverlay markers = all(map, EventItemizedOverlay.class).get(0);
		// Amsterdam gives two markers because its events are not adjacent; only the two adjacent
		// Cologne events merge.
		assertEquals(3, markers.size());
		assertEquals(2, all(map, PathOverlay.class).size());
		// only the first event centres the map, and it was not found
		for (int i = 0; i < 3; i++)
			assertNotEquals(markers.getItem(i).getPoint(), view(map).getMapCenter());
	}

	@Test
	public void withoutHistoryTheLastLocationIsTheOnlyMarker() throws Exception {
		// The parcel is stored with only company and number, then updated once. Its map must show
		// a single marker at Cologne and no path.
		Packet p = new Packet();
		p.setCompany(Company.UPS);
		p.setNumber(UPS);
		PacketHelper.addPacket(p, RuntimeEnvironment.getApplication());
		PacketInfo info = open(UPS);
		info.findViewById(R.id.btn_updatestatus).performClick();
		settle();
		TrackingMap map = map(info).get();
		assertEquals(1, all(map, EventItemizedOverlay.class).get(0).size());
		assertTrue(all(map, PathOverlay.class).isEmpty());
		assertEquals(COLOGNE, view(map).getMapCenter());
	}
}
