/*
 * Runs a cold start once: one stored parcel, the launch intent resolved to Splash, and the splash
 * delay run off on the main looper. PacketList is then built from the intent Splash started; it
 * must show exactly that parcel's note and open its sliding menu.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.testutil.AppSteps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a user does: the manifest's launcher activity, then PacketList after the
 * splash delay. `mvn -B test -Dtest=StartTest` is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenPacketList() {
		Application app = RuntimeEnvironment.getApplication();
		// A single parcel, so the list count is exactly 1.
		store(Company.DHL, "1234567890", "Books", Status.Received);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Splash both finishes and starts PacketList once the looper has run past its delay.
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(PacketList.class.getName(), next.getComponent().getClassName());

		PacketList list = Robolectric.buildActivity(PacketList.class, next).setup().get();
		ListView packets = (ListView) list.findViewById(R.id.id_list);
		assertEquals(1, packets.getCount());
		// Child views exist only after populating, so getChildAt(0) needs this first.
		shadowOf(packets).populateItems();
		TextView note = (TextView) packets.getChildAt(0).findViewById(R.id.packet_item_note);
		assertEquals("Books", note.getText().toString());
		list.getSlidingMenu().toggle();
		assertTrue(list.getSlidingMenu().isMenuShowing());
	}
}
