/*
 * Background geocoder: takes a place name and returns a DataSet carrying the caller's sync value
 * and, when a match is found, the first match as a LocationLL. Params are a type code string, the
 * name, an integer string and a Context. searchType starts as geocode and is only ever set to
 * geocode, so every call runs that branch.
 */
package net.dallafen.packetracerlib.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import net.dallafen.packetracerlib.data.DataSet;

public class LocationTask extends AsyncTask<Object, Void, DataSet> {

	private static final String TAG = LocationTask.class.getSimpleName();

	public static int FLAG_QUERY_GEOCODE = 0;
	public static int FLAG_QUERY_GEOCODEREVERSE = 1;
	public static int FLAG_QUERY_ROUTE = 2;

	@Override
	protected DataSet doInBackground(Object... params) {

		DataSet retData = null;
		int searchType = FLAG_QUERY_GEOCODE;
		if (params.length == 4) {
			if (FLAG_QUERY_GEOCODE == Integer.parseInt((String) params[0])) {
				searchType = FLAG_QUERY_GEOCODE;
			}
		}

		if (searchType == FLAG_QUERY_GEOCODE) {
			DataSet location = new DataSet();
			retData = location;

			// params[2] must be a numeric String, or the cast or the parse throws.
			location.setSynPointer(Integer.parseInt((String) params[2]));

			Geocoder geocoder = new Geocoder((Context) params[3]);

			try {
				List<Address> addresses = geocoder.getFromLocationName(
						((String) params[1]), 1);
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					LocationLL loc = new LocationLL();
					// Degrees times 1E6, truncated to int: 12.5 becomes 12500000.
					loc.setLastlonlat((int) (address.getLongitude() * 1E6),
							(int) (address.getLatitude() * 1E6));
					location.setLocation(loc);
				}

			} catch (IOException e) {
				// With no match or an IOException, the DataSet is still returned, without a
				// location.
				Log.e(TAG, e.getMessage());
			}
		}

		return retData;
	}
}
