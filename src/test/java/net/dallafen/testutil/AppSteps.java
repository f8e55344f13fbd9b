package net.dallafen.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import net.dallafen.packetracerfree.PacketList;
import net.dallafen.packetracerfree.R;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Status;
import net.dallafen.packetracerlib.utils.PacketHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the app tests share. */
public final class AppSteps {
	/** Stores a parcel through PacketHelper.addPacket; returns its rsid. */
	public static long store(int company, String number, String note, int status) {
		Packet p = new Packet();
		p.setCompany(company);
		p.setNumber(number);
		p.setNote(note);
		p.setStatus(status);
		return PacketHelper.addPacket(p, RuntimeEnvironment.getApplication());
	}

	/** Stores a parcel with the status a new one starts at. */
	public static long store(int company, String number, String note) {
		return store(company, number, note, Status.Filiale);
	}

	/** PacketList, its sliding menu (rows long) opened and row tapped; returns the intent the tap sent. */
	public static Intent menuRow(int row, int rows) {
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		list.getSlidingMenu().toggle();
		ListView menu = ((ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		assertEquals(rows, menu.getCount());
		menu.performItemClick(null, row, row);
		assertFalse(list.getSlidingMenu().isMenuShowing());
		return shadowOf(list).getNextStartedActivity();
	}

	/** Idles the main looper until done (at most 20 s), while workers finish. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		for (shadowOf(Looper.getMainLooper()).idle(); !done.getAsBoolean(); shadowOf(Looper.getMainLooper()).idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
