/*
 * onCreate applies the subclass's title, puts the menu fragment behind the content and enables
 * Home, which onOptionsItemSelected turns into a menu toggle.
 */
package net.dallafen.packetracerfree.ui;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import net.dallafen.packetracerfree.R;

/**
 * A screen with the sliding menu (HomeSlidingListFragment) behind its content; Home toggles the menu.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	/**
	 * Android instantiates activities with no arguments, so each subclass needs a no-argument
	 * constructor that calls this one.
	 */
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(mTitleRes);

		// The behind view must be set first so that the menu_frame container exists for the
		// replace.
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new HomeSlidingListFragment()).commit();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getSlidingMenu().toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
