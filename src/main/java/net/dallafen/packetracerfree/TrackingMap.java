/*
 * Shows a parcel's tracking events as markers and a route on a Google map. onCreate loads the
 * packet by the id in the intent, drops repeated consecutive locations, prepares the map and the
 * my-location overlay, then updateOverlay starts a chain of EventMapTask geocoding tasks, one per
 * event in order. Each result adds a marker and a point to pathBuf, then starts the task for the
 * next event, and after the last event the collected points are drawn as route segments. The map
 * view and overlay lists are static, so the static methods updateRouteOverlay and updatePosition
 * act on the map of the instance created most recently. onPause cancels the running task and
 * onResume restarts the chain at nextEvent.
 */
package net.dallafen.packetracerfree;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import net.dallafen.packetracerlib.data.DataSet;
import net.dallafen.packetracerlib.data.Event;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.map.EventItemizedOverlay;
import net.dallafen.packetracerlib.map.LocationLL;
import net.dallafen.packetracerlib.map.LocationTask;
import net.dallafen.packetracerlib.map.PathOverlay;
import net.dallafen.packetracerlib.map.UserLocationListener;
import net.dallafen.packetracerlib.map.UserMyLocationOverlay;
import net.dallafen.packetracerlib.preference.PreConfig;
import net.dallafen.packetracerlib.utils.PacketHelper;

public class TrackingMap extends SherlockMapActivity {
	private static final String TAG = TrackingMap.class.getSimpleName();

	private MyLocationOverlay _myLocationOverlay;

	private UserLocationListener _locationListener = new UserLocationListener();

	private LocationManager _locationManager;

	private static MapView _mapView;

	/**
	 * Replaced in onCreate by the map view's own overlay list, so adding to or removing from it
	 * changes what the map draws.
	 */
	private static List<Overlay> _mapOverlays = new ArrayList<Overlay>();

	/**
	 * Route segments currently on the map, kept so a rebuild can remove exactly them before adding
	 * new ones.
	 */
	private static List<PathOverlay> pathOverlay = new ArrayList<PathOverlay>();

	private static EventItemizedOverlay _itemizedOverlay;

	private EventMapTask _eventMapTask = new EventMapTask();

	private static Drawable _drawable;

	private static Context _context;

	private Bundle mBundle;

	private ProgressDialog mProgressDialog;

	private static final int DIALOG_LOADING = 0;

	Packet packet = null;

	List<Event> events = null;

	/**
	 * Makes the map move only once per chain, to the first event's position.
	 */
	private boolean hasMoveCenter = false;

	// Index of the first event whose geocoding result has not come back yet
	private int nextEvent = 0;

	/**
	 * Collects "lon,lat " entries in event order, in degrees; an event at 52500000/13400000
	 * microdegrees appends "13.4,52.5 ".
	 */
	StringBuffer pathBuf = new StringBuffer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_map);
		_context = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mProgressDialog = new ProgressDialog(this);
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.containsKey("KEY_RSID")) {
				int rsid = mBundle.getInt("KEY_RSID");
				packet = PacketHelper.getPacket(_context, rsid);
				events = packet.getEventList();
				// With no events but a known packet location, a single event is built from the
				// packet's last status so the map still shows one marker.
				if (events.size() == 0) {
					if (packet.getLocation().length() > 0) {
						Event event = new Event();
						event.setLocation(packet.getLocation());
						event.setDatestr(packet.getLastDateStr());
						event.setDesc(packet.getLastStatus());
						events.add(event);
					}

				} else {
					// Skip consecutive events at the same location
					String lastLocation = "";
					// A new list is built so the packet's own list is left intact; an event is
					// kept only when its location differs from the one just before it, so
					// locations A, A, B, A give A, B, A.
					events = new ArrayList<Event>();
					int j = packet.getEventList().size();
					for (int i = 0; i < j; i++) {
						if (!lastLocation.equals(packet.getEventList().get(i)
								.getLocation()))
							events.add(packet.getEventList().get(i));
						lastLocation = packet.getEventList().get(i)
								.getLocation();
					}

				}

			}
		}
		setTitle(packet.getNote());
		if (_locationManager == null) {
			_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// Must run before the next line, because setupLocation assigns _mapView.
		setupLocation();

		_mapOverlays = _mapView.getOverlays();
		_drawable = getResources().getDrawable(R.drawable.map_marker);
		_itemizedOverlay = new EventItemizedOverlay(_drawable, _context);

		initializeOverlays();
		updateOverlay();
		// Only when no position has been stored (latitude 0) does the map center on the device's
		// position.
		if (PreConfig.getInstance().getLocation().getLastlat() == 0)
			updateNativePosition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Resets the path and the centering flag, swaps in a fresh marker overlay, and starts
	 * geocoding event 0; the index is passed as a string and comes back as data.getSynPointer().
	 * With no events nothing happens.
	 */
	public void updateOverlay() {
		if (events.size() > 0) {
			pathBuf = new StringBuffer();
			hasMoveCenter = false;
			_mapOverlays.remove(_itemizedOverlay);
			_itemizedOverlay = new EventItemizedOverlay(_drawable, _context);
			Event event = events.get(0);
			_eventMapTask.execute(LocationTask.FLAG_QUERY_GEOCODE + "",
					event.getLocation(), 0 + "", _context);
		} 
	}

	/**
	 * N points give N-1 segments, each joining a point to the next; "13.4,52.5 13.5,52.6" yields
	 * one segment. An empty path leaves the current route in place.
	 */
	public static void updateRouteOverlay(String path) {
		if (path.length() != 0) {
			_mapOverlays.removeAll(pathOverlay);
			pathOverlay.clear();
			// Path is a space separated list of "lon,lat" pairs
			String points[] = path.split(" ");
			points[0].split(",");
			int cl = Color.rgb(174, 21, 32);
			for (int i = 0; i < points.length - 1; i++) {
				String path1[] = points[i].split(",");
				// GeoPoint takes latitude first, so index 1 is read first; degrees are multiplied
				// by 1E6 and truncated to integer microdegrees.
				GeoPoint gp1 = new GeoPoint((int) (Double
						.parseDouble(path1[1]) * 1E6), (int) (Double
						.parseDouble(path1[0]) * 1E6));
				path1 = points[i + 1].split(",");
				GeoPoint gp2 = new GeoPoint((int) (Double
						.parseDouble(path1[1]) * 1E6), (int) (Double
						.parseDouble(path1[0]) * 1E6));
				pathOverlay.add(new PathOverlay(gp1, gp2, PathOverlay.MODE_PATH,
						cl));
			}
			_mapOverlays.addAll(pathOverlay);			
		}
	}

	private void setupLocation() {

		_mapView = (MapView) findViewById(R.id.mapview);
		_mapView.setBuiltInZoomControls(true);

		// Zoom to a specific level
		_mapView.getController().setZoom(12);
		_mapView.setStreetView(true);

		// Center on the last stored location
		_mapView.getController().setCenter(
				new GeoPoint(PreConfig.getInstance().getLocation().getLastlat(),
						PreConfig.getInstance().getLocation().getLastlon()));

	}

	/**
	 * The overlay is created once and reused if this runs again.
	 */
	private void initializeOverlays() {

		// We want to show user position so create myLocation overlay and add to
		// _mapOverlays
		if (_myLocationOverlay == null) {
			_myLocationOverlay = new UserMyLocationOverlay(this, _mapView);
		}
		_mapOverlays.add(_myLocationOverlay);

	}

	/**
	 * Takes a position from the listener first, then the last known GPS fix, then the stored
	 * position converted from microdegrees to degrees, centers the map there and turns on
	 * my-location tracking.
	 */
	private void updateNativePosition() {

		// Get latest available location
		Location location = _locationListener.getLocation();

		// No latest location, reasonable default
		if (location == null) {
			location = _locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location == null){
				location = new Location(LocationManager.GPS_PROVIDER);
				location.setTime(SystemClock.currentThreadTimeMillis());
				location.setLatitude(PreConfig.getInstance().getLocation().getLastlat() / 1E6);
				location.setLongitude(PreConfig.getInstance().getLocation().getLastlon() / 1E6);
			}
		}

		// Update overlay

		GeoPoint geoPoint = new GeoPoint(
				(int) (location.getLatitude() * 1E6), 
				(int) (location.getLongitude() * 1E6));

		_mapView.getController().setCenter(geoPoint);
		_mapView.invalidate();

		if (!_myLocationOverlay.isMyLocationEnabled()) {
			_myLocationOverlay.enableMyLocation();
			Log.i(TAG, "myLocationEnabled");
		} else
			Log.i(TAG, "myLocationIsEnabled");
	}
	

	/**
	 * Expects microdegrees; postInvalidate lets this be called from off the UI thread.
	 */
	public static void updatePosition(int lat, int lon) {
		GeoPoint geoPoint = new GeoPoint(lat, lon);
		_mapView.getController().animateTo(geoPoint);
		_mapView.postInvalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The superclass handles the key first, then Back always finishes the activity.
		final boolean retVal = super.onKeyDown(keyCode,
				event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return (retVal);
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, " onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, " onResume");

		if (_locationManager == null) {
			_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		// Register for updates again and re-enable my location, both undone in onPause
		_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _locationListener);
		// _myLocationOverlay is set in onCreate, which runs before the first onResume.
		_myLocationOverlay.enableMyLocation();

		// Geocodes again the event whose task onPause cancelled, so the chain goes on
		if (_eventMapTask.isCancelled() && nextEvent < events.size()) {
			_eventMapTask = new EventMapTask();
			_eventMapTask.execute(LocationTask.FLAG_QUERY_GEOCODE + "",
					events.get(nextEvent).getLocation(), nextEvent + "", _context);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, TAG + " onPause");

		// De-register for updates
		_locationManager.removeUpdates(_locationListener);

		if (_myLocationOverlay != null) {
			_myLocationOverlay.disableMyLocation();
		}
		Log.w(TAG, _mapView.getMapCenter().getLongitudeE6() + " "
				+ _mapView.getMapCenter().getLatitudeE6());
		// Stops the geocoding chain when the screen leaves the foreground. onResume starts it
		// again.
		_eventMapTask.cancel(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	// Geocodes the events one after another, chaining a new task for each
	class EventMapTask extends LocationTask {
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_LOADING);
		}

		@Override
		protected void onPostExecute(DataSet data) {
			// Stored before any other step so that a pause after this point resumes at the
			// following event.
			nextEvent = data.getSynPointer() + 1;
			LocationLL locationll = data.getLocation();
			// An event that cannot be geocoded gets no marker and no route point, but the chain
			// still moves on.
			if (locationll != null) {
				events.get(data.getSynPointer())
						.setLocationLL(locationll);

				_itemizedOverlay.addOverlay(
						new OverlayItem(new GeoPoint(locationll.getLastlat(),
								locationll.getLastlon()), events.get(
								data.getSynPointer()).getDatestr(), events.get(
								data.getSynPointer()).getDesc()),
						events.get(data.getSynPointer()));
				_mapOverlays.add(_itemizedOverlay);
				// Only the result for event 0 moves the map; later events keep the view where it
				// is.
				if (!hasMoveCenter && data.getSynPointer() == 0) {
					updatePosition(locationll.getLastlat(),
							locationll.getLastlon());	
					hasMoveCenter = true;
				}
				pathBuf.append((locationll.getLastlon() / 1E6))
						.append(",")
						.append(locationll.getLastlat() / 1E6)
						.append(" ");
				}
			// Reaching the last index ends the chain: the route is drawn from the collected points
			// and the dialog is closed.
			if (data.getSynPointer() >= (events.size()-1)) {
				updateRouteOverlay(pathBuf.toString().trim());
				mProgressDialog.dismiss();
			} else {
					Event event = events.get(data.getSynPointer() + 1);
					// The finishing task is cancelled and a fresh task is created, since a task
					// object runs only once.
					_eventMapTask.cancel(true);
					_eventMapTask = null;
					_eventMapTask = new EventMapTask();
					_eventMapTask.execute(LocationTask.FLAG_QUERY_GEOCODE
								+ "", event.getLocation(),
								 (data.getSynPointer() + 1) + "", _context);

			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING:
			mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog.setMessage(getText(R.string.message_packetlist_synchronizing));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
			break;
		}
		return dialog;
	}
}
