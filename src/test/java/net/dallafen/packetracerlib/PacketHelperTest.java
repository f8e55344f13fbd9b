package net.dallafen.packetracerlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Event;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.utils.PacketHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Packets stored, listed, searched, changed and restored through PacketHelper, and its status rules. */
@RunWith(RobolectricTestRunner.class)
public class PacketHelperTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Config.EDITION = Const.EDITION_FREE;
	}

	private static Packet packet(int company, String number, String note, int status) {
		Packet p = new Packet();
		p.setCompany(company);
		p.setNumber(number);
		p.setNote(note);
		p.setStatus(status);
		return p;
	}

	private static String notes(Packet[] packets) {
		StringBuilder sb = new StringBuilder();
		for (Packet p : packets) {
			sb.append(p.getNote());
		}
		return sb.toString();
	}

	private static String numbers(Packet[] packets) {
		StringBuilder sb = new StringBuilder();
		for (Packet p : packets) {
			sb.append(p.getNumber()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void storeListSearchUpdateAndDelete() {
		Packet first = packet(Company.UPS, "1Z999AA1", "b", 204);
		first.setParams(new String[] { "x", "y" });
		first.setLoadEvent(true);
		List<Event> events = new ArrayList<Event>();
		Event e = new Event();
		e.setDatestr("2024-01-02");
		e.setLocation("Köln <Hub>");
		e.setDesc("Tom & Jerry's \"box\"");
		events.add(e);
		first.setEventList(events);
		long id = PacketHelper.addPacket(first, context);
		assertTrue(id > 0);
		PacketHelper.addPacket(packet(Company.DPD, "0123456", "a", 200), context);
		PacketHelper.addPacket(packet(Company.GLS, "ZZ77", "c", 201), context);
		assertEquals(3, PacketHelper.getPacketsCount(context));

		// the stored packet comes back whole, its events and params through their encodings
		Packet back = PacketHelper.getPacket(context, id);
		assertEquals("1Z999AA1", back.getNumber());
		assertArrayEquals(new String[] { "x", "y" }, back.getParams());
		assertTrue(back.getLoadEvent());
		assertTrue(back.getCreated() > 0);
		assertEquals("Köln <Hub>", back.getEventList().get(0).getLocation());
		assertEquals("Tom & Jerry's \"box\"", back.getEventList().get(0).getDesc());

		assertEquals("bac", notes(PacketHelper.getPacketList(context, 0, Const.SORT_DATEASC)));
		assertEquals("cab", notes(PacketHelper.getPacketList(context, 0, Const.SORT_DATEDESC)));
		assertEquals("acb", notes(PacketHelper.getPacketList(context, 0, Const.SORT_STATUSASC)));
		assertEquals("bca", notes(PacketHelper.getPacketList(context, 0, Const.SORT_STATUSDESC)));
		assertEquals("abc", notes(PacketHelper.getPacketList(context, 0, Const.SORT_NOTEASC)));
		assertEquals("cba", notes(PacketHelper.getPacketList(context, 0, Const.SORT_NOTEDESC)));
		assertEquals("ba", notes(PacketHelper.getPacketList(context, 2, Const.SORT_DATEASC)));
		// the delivered one (204) is not listed for updating
		assertEquals("ac", notes(PacketHelper.getPacketListNotDelivered(context)));

		// search matches number or note, case-insensitively, and binds the keyword
		assertEquals("1Z999AA1", numbers(PacketHelper.searchPacketList(context, 0, "z999", 0)));
		assertEquals("ZZ77", numbers(PacketHelper.searchPacketList(context, 0, "c", 0)));
		assertEquals(0, PacketHelper.searchPacketList(context, 0, "x' OR '1'='1", 0).length);

		back.setNote("renamed");
		back.setStatus(207);
		assertTrue(PacketHelper.updatePacket(back, context));
		Packet changed = PacketHelper.getPacket(context, id);
		assertEquals("renamed", changed.getNote());
		assertEquals(207, changed.getStatus());
		assertEquals(back.getCreated(), changed.getCreated());

		assertTrue(PacketHelper.deletePacket(changed, context));
		assertFalse(PacketHelper.deletePacket(changed, context));
		assertEquals(2, PacketHelper.getPacketsCount(context));
		assertTrue(PacketHelper.deletePackets(context));
		assertEquals(0, PacketHelper.getPacketList(context, 0, 0).length);
	}

	@Test
	public void freeEditionCapsListsAndBackup() {
		for (int i = 0; i < Const.LIMIT_PACKET_COUNT + 2; i++) {
			PacketHelper.addPacket(packet(Company.UPS, "N" + i, "n" + i, 200), context);
		}
		assertEquals(Const.LIMIT_PACKET_COUNT, PacketHelper.getPacketListNotDelivered(context).length);
		assertEquals(Const.LIMIT_PACKET_COUNT, PacketHelper.getPacketList4Backup(context).length);
	}

	@Test
	public void restoreSkipsDuplicatesAndKeepsTheFreeLimit() {
		PacketHelper.addPacket(packet(Company.UPS, "AB1", "kept", 200), context);
		Packet[] backup = {
				packet(Company.UPS, "ab1", "duplicate", 200),
				packet(Company.DPD, "AB1", "other carrier", 200),
				packet(9999, "X1", "unknown carrier", 200),
				packet(Company.GLS, "G1", "second new", 200),
				packet(Company.GLS, "G2", "past the limit", 200) };
		PacketHelper.restore(context, backup);
		assertEquals("keptother carriersecond new", notes(PacketHelper.getPacketList(context, 0, 0)));

		// into an empty store: the first LIMIT_PACKET_COUNT known carriers
		PacketHelper.deletePackets(context);
		PacketHelper.restore(context, backup);
		assertEquals("duplicateother carriersecond new", notes(PacketHelper.getPacketList(context, 0, 0)));
	}

	@Test
	public void hasNewStatusBranches() {
		assertTrue(PacketHelper.hasNewStatus(200, 204, false, false, false));
		assertTrue(PacketHelper.hasNewStatus(204, 107, false, false, false));
		assertFalse(PacketHelper.hasNewStatus(200, 103, false, false, false));
		assertTrue(PacketHelper.hasNewStatus(200, 103, true, false, false));
		assertTrue(PacketHelper.hasNewStatus(103, 103, true, false, false));
		assertFalse(PacketHelper.hasNewStatus(101, 103, true, false, false));
		assertTrue(PacketHelper.hasNewStatus(201, 106, false, false, false));
		assertTrue(PacketHelper.hasNewStatus(201, 202, false, false, false));
		assertFalse(PacketHelper.hasNewStatus(202, 202, false, false, false));
		assertTrue(PacketHelper.hasNewStatus(202, 202, true, false, false));
		assertTrue(PacketHelper.hasNewStatus(202, 202, false, true, false));
		assertFalse(PacketHelper.hasNewStatus(202, 202, false, true, true));
	}

	private String ago(long millis) {
		return PacketHelper.getLastUpdateTime(context, System.currentTimeMillis() - millis);
	}

	private String format(int res, String n) {
		return MessageFormat.format(context.getString(res), n);
	}

	@Test
	public void lastUpdateTimeBranches() {
		long min = 60 * 1000L, hour = 60 * min, day = 24 * hour;
		assertEquals(context.getString(R.string.message_packet_update_notyet),
				PacketHelper.getLastUpdateTime(context, 0));
		assertEquals(format(R.string.message_packet_update_minuteago, "1"), ago(30 * 1000L));
		assertEquals(format(R.string.message_packet_update_minutesago, "2"), ago(150 * 1000L));
		assertEquals(format(R.string.message_packet_update_hourago, "1"), ago(90 * min));
		assertEquals(format(R.string.message_packet_update_hoursago, "5"), ago(5 * hour + 10 * min));
		assertEquals(format(R.string.message_packet_update_dayago, "1"), ago(30 * hour));
		assertEquals(format(R.string.message_packet_update_daysago, "3"), ago(3 * day + 12 * hour));

		assertEquals("1", PacketHelper.getCreatedDays(0));
		assertEquals("5", PacketHelper.getCreatedDays(System.currentTimeMillis() - 5 * day - 17 * hour));
		assertEquals("N", PacketHelper.getCreatedDays(System.currentTimeMillis() - 100 * day));
	}

	@Test
	public void lastStatusTextAndUpdateNeed() {
		Packet p = packet(Company.UPS, "1", "n", 201);
		p.setLastStatus("In transit");
		p.setLocation("Hub");
		assertEquals("In transit (Hub)", PacketHelper.getLastStatus(context, p, true));
		assertEquals("In transit", PacketHelper.getLastStatus(context, p, false));
		p.setStatus(103);
		p.setLastStatus("");
		assertEquals(context.getString(R.string.message_status_CompanyNotFound), PacketHelper.getLastStatus(context, p, true));
		p.setStatus(299);
		assertEquals("", PacketHelper.getLastStatus(context, p, true));

		assertFalse(PacketHelper.isNeedUpdate(204));
		assertFalse(PacketHelper.isNeedUpdate(221));
		assertTrue(PacketHelper.isNeedUpdate(201));
		assertTrue(PacketHelper.isNeedUpdate(105));
		assertEquals(R.drawable.status_4, PacketHelper.getIconId(204));
		assertEquals(R.drawable.status_9, PacketHelper.getIconId(221));
		assertEquals(R.drawable.status__3, PacketHelper.getIconId(106));
		assertEquals(R.drawable.status__5, PacketHelper.getIconId(210));
	}
}
