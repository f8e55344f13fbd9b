/*
 * Feeds hand-written service replies through PacketHelper's decoders and checks each field that
 * comes out. It covers packet lists with their events, backup replies, validation replies with an
 * image and a session, and the packet backup that encodeBackFromPackets writes. Entities in text
 * are decoded, and text before the XML prolog or whitespace around the root is tolerated. A
 * missing or non-numeric required field makes the whole decode return null. The last test
 * round-trips the params and events encodings and XMLHandler's escape helpers.
 */
package net.dallafen.packetracerlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.dallafen.packetracerlib.data.Back;
import net.dallafen.packetracerlib.data.Event;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Validation;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.packetracerlib.xml.XMLHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service's replies parsed through PacketHelper and XMLHandler, and the encodings stored or sent. */
@RunWith(RobolectricTestRunner.class)
public class XMLHandlerTest {
	/**
	 * The Robolectric application, set again by setUp before each test and passed to every
	 * decoder.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds one package element; status and rsid go in as given so a test can pass non-numbers,
	 * and laststatus and url carry entities to check decoding.
	 */
	private static String pkg(String status, String rsid, String events) {
		return "<package><status>" + status + "</status><rsid>" + rsid + "</rsid>"
				+ "<laststatus>Zugestellt &amp; quittiert</laststatus><datestr>2024-03-01 10:00</datestr>"
				+ "<location>Berlin</location><date>1709283600000</date>"
				+ "<url>http://carrier.example/t?a=1&amp;b=2</url><events>" + events + "</events></package>";
	}

	/**
	 * One event whose location and description hold escaped markup; decoding must turn &lt;, &gt;
	 * and &amp; back into characters.
	 */
	private static final String EVENT = "<event><datestr>2024-02-28</datestr><location>K&lt;1&gt;</location>"
			+ "<desc>&lt;b&gt;Tom &amp; Jerry&lt;/b&gt;</desc></event>";

	@Test
	public void packagesWithEvents() {
		// The reply has stray text before the prolog and a trailing newline, and both packages are
		// still found; the second event has an empty location.
		String xml = "junk before\n<?xml version=\"1.0\" encoding=\"UTF-8\"?><packages>"
				+ pkg("204", "7", EVENT + "<event><datestr>d2</datestr><location></location><desc>x</desc></event>")
				+ pkg("201", "8", "") + "</packages>\n";
		Packet[] packets = PacketHelper.decodeData4Packet(context, xml);
		assertEquals(2, packets.length);
		Packet p = packets[0];
		assertEquals(204, p.getStatus());
		assertEquals(7, p.getRsId());
		// &amp; in the reply becomes a plain & in the decoded text.
		assertEquals("Zugestellt & quittiert", p.getLastStatus());
		assertEquals("2024-03-01 10:00", p.getLastDateStr());
		assertEquals("Berlin", p.getLocation());
		// The date element is read as a long, 1709283600000 here, not parsed from datestr.
		assertEquals(1709283600000L, p.getLastDate());
		// Decoding &amp; restores the url's query string, so both parameters survive.
		assertEquals("http://carrier.example/t?a=1&b=2", p.getNativeUrl());
		assertEquals(2, p.getEventList().size());
		Event e = p.getEventList().get(0);
		assertEquals("2024-02-28", e.getDatestr());
		// event texts are decoded like the packet's own, as PacketInfo shows them right away
		assertEquals("K<1>", e.getLocation());
		assertEquals("<b>Tom & Jerry</b>", e.getDesc());
		// An empty element decodes to an empty string, not null.
		assertEquals("", p.getEventList().get(1).getLocation());
		assertEquals(8, packets[1].getRsId());
		// An empty events element gives an empty list.
		assertEquals(0, packets[1].getEventList().size());

		// A packages root with no children gives a zero-length array, which callers can tell apart
		// from the null of a failed decode.
		assertEquals(0, PacketHelper.decodeData4Packet(context, "<packages></packages>").length);
	}

	@Test
	public void badPackagesGiveNull() {
		// A status of "ok" is not a number, so the whole reply is rejected as null rather than one
		// packet being skipped.
		assertNull(PacketHelper.decodeData4Packet(context, "<packages>" + pkg("ok", "1", "") + "</packages>"));
		// A root other than packages gives null, and so does text that is not XML.
		assertNull(PacketHelper.decodeData4Packet(context, "<other/>"));
		assertNull(PacketHelper.decodeData4Packet(context, "not xml"));
		// a missing <url> is an error, not an empty field
		assertNull(PacketHelper.decodeData4Packet(context, "<packages>" + pkg("200", "1", "").replace("<url>http://carrier.example/t?a=1&amp;b=2</url>", "") + "</packages>"));
	}

	@Test
	public void backupReply() {
		// Whitespace before the prolog and after the root is accepted.
		Back back = PacketHelper.decodeData4Back(context, "  <?xml version=\"1.0\"?><backup><code>108</code>"
				+ "<modified>1700000000000</modified><name>Alice &amp; Bob</name><raw>QUJD</raw>"
				+ "<username>al&lt;i&gt;ce</username><uid>1001</uid></backup>  ");
		assertEquals(108, back.getCode());
		assertEquals(1700000000000L, back.getModified());
		assertEquals("Alice & Bob", back.getName());
		// raw comes back exactly as sent, not Base64-decoded.
		assertEquals("QUJD", back.getRawdata());
		assertEquals("al<i>ce", back.getUsername());
		assertEquals(1001, back.getUid());

		// A reply with only a code, or with an empty code, decodes to null rather than to a
		// partial Back.
		assertNull(PacketHelper.decodeData4Back(context, "<backup><code>108</code></backup>"));
		assertNull(PacketHelper.decodeData4Back(context, "<backup><code></code><modified>1</modified><name/><raw/><username/><uid>1</uid></backup>"));
	}

	@Test
	public void backupOfPacketsRoundTrip() {
		Packet a = new Packet();
		a.setCompany(6);
		a.setNumber("1Z999");
		// The note holds every character that escapeXml replaces, so the round trip checks how the
		// stored text is escaped.
		a.setNote("Mum's \"gift\" & <toys>");
		a.setStatus(204);
		a.setLoadEvent(true);
		a.setParams(new String[] { "p1", "p&2" });
		// Packet b sets neither loadEvent nor params, so it shows the defaults a decoded packet
		// gets.
		Packet b = new Packet();
		b.setCompany(35);
		b.setNumber("EA1");
		String pks = PacketHelper.encodeBackFromPackets(context, new Packet[] { a, b });

		Packet[] back = PacketHelper.decodeRawData4Back(context, pks);
		assertEquals(2, back.length);
		assertEquals(6, back[0].getCompany());
		assertEquals("Mum's \"gift\" & <toys>", back[0].getNote());
		assertEquals(204, back[0].getStatus());
		assertTrue(back[0].getLoadEvent());
		assertArrayEquals(new String[] { "p1", "p&2" }, back[0].getParams());
		assertEquals("EA1", back[1].getNumber());
		assertFalse(back[1].getLoadEvent());
		// Params left unset come back as an empty array, not null.
		assertEquals(0, back[1].getParams().length);

		// the status is optional; a missing one leaves the new packet's default
		Packet[] noStatus = PacketHelper.decodeRawData4Back(context, "<pks><pk><c>3</c><n>x</n><i>9</i><l>0</l><p></p></pk></pks>");
		// Compared with a new Packet's status rather than a fixed number, so the check holds
		// whatever default Packet uses.
		assertEquals(new Packet().getStatus(), noStatus[0].getStatus());
		// A non-numeric value in c makes decodeRawData4Back return null for the whole backup.
		assertNull(PacketHelper.decodeRawData4Back(context, "<pks><pk><c>x</c></pk></pks>"));
	}

	@Test
	public void validationReply() {
		// A full validation reply; p2 is left empty to check that an empty element reads as an
		// empty string.
		Validation v = PacketHelper.decodeData4Validation(context, "<?xml version=\"1.0\"?><valid><code>301</code><type>2</type>"
				+ "<image>iVBORw0=</image><session>S&amp;1</session><p0>a</p0><p1>b</p1><p2></p2><p3>d</p3></valid>");
		assertEquals(301, v.getCode());
		assertEquals(2, v.getType());
		assertEquals("iVBORw0=", v.getImage());
		// &amp; in the session is decoded like any other text.
		assertEquals("S&1", v.getSesssion());
		assertEquals("a", v.getP0());
		assertEquals("b", v.getP1());
		assertEquals("", v.getP2());
		assertEquals("d", v.getP3());
		// A code alone is not enough, so the decoder returns null.
		assertNull(PacketHelper.decodeData4Validation(context, "<valid><code>301</code></valid>"));

		// isResponseValidation takes only the reply text, no context, and tells a validation reply
		// from a packages reply.
		assertTrue(PacketHelper.isResponseValidation("<valid><session>1</session></valid>"));
		assertFalse(PacketHelper.isResponseValidation("<packages></packages>"));
	}

	@Test
	public void paramsAndEventsRoundTrip() {
		String[] params = { "x", "", "y z" };
		// Params are joined with "</>" between them, so "x", "", "y z" gives "x" + "</>" + "" +
		// "</>" + "y z"; the empty param still takes its separator, which lets the round trip keep
		// all three elements.
		assertEquals("x</></>y z", PacketHelper.encodeData4Params(params));
		assertArrayEquals(params, PacketHelper.decodeData4Params(PacketHelper.encodeData4Params(params)));
		assertEquals("", PacketHelper.encodeData4Params(new String[0]));
		// The empty string decodes to no params rather than to one empty param, so an empty array
		// survives the round trip.
		assertEquals(0, PacketHelper.decodeData4Params("").length);
		// Text with no separator is a single param.
		assertArrayEquals(new String[] { "one" }, PacketHelper.decodeData4Params("one"));

		List<Event> events = new ArrayList<Event>();
		// An empty list still encodes to the bare events wrapper.
		assertEquals("<events></events>", PacketHelper.encodeData4Events(events));
		for (String s : new String[] { "a & b", "<i>'q'</i>" }) {
			Event e = new Event();
			e.setDatestr(s);
			e.setLocation("L" + s);
			e.setDesc("D" + s);
			events.add(e);
		}
		// Dates, locations and descriptions containing &, < and quotes come back unchanged after
		// encoding and decoding.
		List<Event> back = PacketHelper.decodeData4Events(PacketHelper.encodeData4Events(events));
		assertEquals(2, back.size());
		assertEquals("a & b", back.get(0).getDatestr());
		assertEquals("L<i>'q'</i>", back.get(1).getLocation());
		assertEquals("D<i>'q'</i>", back.get(1).getDesc());
		// broken data gives an empty list, not null
		assertEquals(0, PacketHelper.decodeData4Events("<events><event>").size());

		// escapeXml replaces all five XML special characters, writing the quotes as &quot; and
		// &apos;, and unescapeXml reverses it exactly.
		assertEquals("a &amp; &lt;b&gt; &quot;c&quot; &apos;d&apos;", XMLHandler.escapeXml("a & <b> \"c\" 'd'"));
		assertEquals("a & <b> \"c\" 'd'", XMLHandler.unescapeXml(XMLHandler.escapeXml("a & <b> \"c\" 'd'")));
	}
}
