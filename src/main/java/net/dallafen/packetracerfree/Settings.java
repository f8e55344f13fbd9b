/*
 * Shows the preference screen from preferences_main and keeps the summary of the auto-update
 * interval in step with the stored settings. While the screen is resumed it listens for changes to
 * shared preferences: a change to the auto-update switch or to its interval refreshes the summary
 * and calls ServiceUtility.startAutoUpdateManager. The sound preference is limited to notification
 * ringtones, and its change listener only logs the stored sound value. The key constants are
 * public, so other classes can read the same stored settings.
 */
package net.dallafen.packetracerfree;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import net.dallafen.packetracerfree.service.ServiceUtility;

public class Settings extends SherlockPreferenceActivity {
	public static String TAG = Settings.class.getSimpleName();
	public static final String KEY_MARS = "preferences_mars";
	public static final String KEY_QUERYLANGUAGE = "preferences_querylanguage";
	public static final String KEY_PROXY = "preferences_httpproxy";
	public static final String KEY_AUTO_UPDATE = "preferences_auto_update";
	public static final String KEY_AUTO_UPDATE_INTERVAL = "preferences_auto_update_interval";
	/**
	 * The interval and sound keys must name preferences in preferences_main, because onCreate and
	 * updateAutoScanInterval use what findPreference returns without a null check.
	 */
	public static final String KEY_AUTO_UPDATE_SOUND = "alerts_ringtone";
	public static final String KEY_SHAKE_UPDATE = "preferences_shake_update";
	public static final String KEY_AUTO_UPDATE_VIBRATE = "preferences_auto_update_vibrate";
	public static final String KEY_AUTO_UPDATE_NOTDISTURB = "preferences_notdisturbme";
	public static final String KEY_AUTO_UPDATE_SHOWNOTI = "preferences_auto_update_shownoti";
	
	private Preference mAutoScanIntervalPreference;
	RingtonePreference mAutoUpdateSoundPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_main);

		PreferenceScreen preferenceScreen = getPreferenceScreen();
		mAutoScanIntervalPreference = preferenceScreen
				.findPreference(KEY_AUTO_UPDATE_INTERVAL);

		mAutoUpdateSoundPreference = (RingtonePreference) preferenceScreen
		.findPreference(KEY_AUTO_UPDATE_SOUND);

		// Limits the ringtone picker to notification sounds.
		mAutoUpdateSoundPreference.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
		mAutoUpdateSoundPreference.setOnPreferenceChangeListener(mOnPreferenceChangeListener); 

		// Sets the summary once at start, since the shared-preference listener only reacts to
		// later changes.
		updateAutoScanInterval();
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with registering in onResume, so changes are only observed
		// while the screen is in front.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(
						mOnSharedPreferenceChangeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen()
				.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(
						mOnSharedPreferenceChangeListener);
	}

	private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {

			// Only the switch and the interval trigger work; every other key is ignored, and both
			// of these cases refresh the summary and reschedule in the same way.
			if (key.equals(KEY_AUTO_UPDATE)) {
				updateAutoScanInterval();
				ServiceUtility.startAutoUpdateManager(Settings.this);

			} else if (key.equals(KEY_AUTO_UPDATE_INTERVAL)) {
				updateAutoScanInterval();
				ServiceUtility.startAutoUpdateManager(Settings.this);
			}
		}
	};
	
    /**
     * Returning true lets the new sound value be saved; the only extra work is the logging in
     * updateAutoUpdateSound.
     */
    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener(){
    	@Override
		public boolean onPreferenceChange(Preference preference , Object newValue){
    		
    		updateAutoUpdateSound();
			return true;
    	}
    };
	
	/**
	 * Picks the interval summary from the stored settings: when auto update is off it shows the
	 * "off" text; otherwise it matches the stored value against the preferences_value resources
	 * and shows the entry text with the same suffix, so a value equal to preferences_value_2_hours
	 * shows preferences_entry_2_hours.
	 */
	private void updateAutoScanInterval() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Resources resources = getResources();

		if (prefs.getBoolean(KEY_AUTO_UPDATE, false)) {
			// An unset interval reads as an empty string, which matches no value and falls through
			// to the final else.
			String currentValue = prefs.getString(KEY_AUTO_UPDATE_INTERVAL, "");

			if (currentValue.equals(resources
					.getString(R.string.preferences_value_30_minutes))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_30_minutes));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_1_hour))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_1_hour));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_2_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_2_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_3_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_3_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_4_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_4_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_5_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_5_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_6_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_6_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_7_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_7_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_8_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_8_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_9_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_9_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_10_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_10_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_11_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_11_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_12_hours))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_12_hours));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_1_day))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_1_day));
			} else if (currentValue.equals(resources
					.getString(R.string.preferences_value_2_days))) {
				mAutoScanIntervalPreference.setSummary(resources
						.getString(R.string.preferences_entry_2_days));
			} else {
				// Any unmatched value, including the empty default, shows the 3-hour entry.
				mAutoScanIntervalPreference
						.setSummary(resources
								.getString(R.string.preferences_entry_3_hours));
			}
		} else {

			// While auto update is off, the stored interval is not looked at.
			mAutoScanIntervalPreference
					.setSummary(resources
							.getString(R.string.preferences_auto_update_interval_summary_off));
		}
	}

	private void updateAutoUpdateSound() {
		// Reads the stored sound string, empty when none is set, and only logs it at verbose
		// level.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		String soundUri = prefs.getString(KEY_AUTO_UPDATE_SOUND, "");
		
		Log.v(TAG, "sound: "+soundUri);
		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button closes this screen, just like Back.
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
