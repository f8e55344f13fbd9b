/*
 * Turns XML reply strings into Packet arrays, Event lists and single Validation or Back objects.
 * Most parse methods follow one path: mask entities with enfilter, drop any text before the XML
 * declaration, encode to bytes with XML_ENCODE, build a DOM with the no-op entity resolver, then
 * find a root tag and read the first matching element for each field through
 * getCharacterDataFromElement. Masked text fields go through defilter and then unescapeXml, while
 * numeric fields go straight to Integer or Long parsing. Every method shares the static UKEY and
 * XML_ENCODE fields, and enfilter and defilter must see the same UKEY for masked text to be
 * restored.
 */
package net.dallafen.packetracerlib.xml;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dallafen.packetracerlib.data.Back;
import net.dallafen.packetracerlib.data.Event;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Validation;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.PacketHelper;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Parses the service's XML replies into data objects. Most parsers mask the five predefined
 * entities before parsing and unmask them per field, so text keeps its escaped form until unescapeXml turns
 * it into characters.
 */
public class XMLHandler {

    /**
     * Tag for every Log call in this class; it is the class's simple name.
     */
    public static final String TAG = XMLHandler.class.getSimpleName();
    /**
     * Used both to turn the string into bytes and to read those bytes back through an
     * InputStreamReader. Because a character stream is handed to the parser, the encoding named in
     * the XML declaration has no effect on decoding.
     */
    public static String XML_ENCODE = "UTF-8";

    /**
     * Marker that enfilter and defilter wrap around entity names. It is public and not final, and
     * it is used as a regular expression in defilter, so a new value must contain no regex
     * metacharacters and must not change between masking and unmasking.
     */
    public static String UKEY = "=/=";

    // Resolves every external entity to empty content so nothing is loaded from outside the document.
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // An empty source makes any external DTD or entity resolve to nothing instead of being
            // fetched.
            return new InputSource(new StringReader(""));
        }
    };


    /**
     * Expects a packages element holding package elements, each with status, rsid, laststatus,
     * datestr, location, date, url and an events block. Returns null on any failure, so callers
     * must check for null.
     */
    public static Packet[] parsePacketXML(Context ctx, String data) {
        InputStream is = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            // Masking runs over the whole reply, markup included, so entities inside attribute
            // values are masked too.
            String ndata = enfilter(data);
            // Skips anything before the declaration, so "junk<?xml ...?><packages>" is parsed from
            // "<?xml". Text without a declaration is kept whole.
            if (ndata.indexOf("<?xml") >= 0) {
                ndata = ndata.substring(ndata.indexOf("<?xml"));
            }

            is = new ByteArrayInputStream(ndata.getBytes(XML_ENCODE));

            // The reader decodes with the same charset that produced the bytes, so the text
            // reaches the parser unchanged.
            InputSource source = new InputSource(new InputStreamReader(is, XML_ENCODE));

            // Malformed XML throws here and ends in the catch block below, which returns null.
            Document dom = builder.parse(source);
            NodeList nlroot = dom.getElementsByTagName("packages");
            // A reply with no packages element gives a null item, and the next line then throws,
            // so the method returns null.
            Element elPackets= (Element) nlroot.item(0);

            // getElementsByTagName searches all descendants in document order, so item(0) for
            // datestr or location below would match an event's field if the package's own field
            // came after its events block.
            NodeList nlPacket= elPackets.getElementsByTagName("package");

            int countAll = nlPacket.getLength();

            Log.v(TAG, "packets count all:" + countAll);

            // The array is sized to the exact count, so a packages element with no package
            // children yields an empty array, not null.
            Packet[] packets = new Packet[countAll];

            for (int i = 0; i < countAll; i++) {
                packets[i] = new Packet();
                Element elPacket = (Element) nlPacket.item(i);

                NodeList nl = elPacket.getElementsByTagName("status");
                Element el = (Element) nl.item(0);
                // An empty status gives "" and parseInt throws, and a missing status makes the
                // helper throw; either way one bad field discards every packet.
                packets[i].setStatus(Integer.parseInt(getCharacterDataFromElement(el)));

                nl = elPacket.getElementsByTagName("rsid");
                el = (Element) nl.item(0);
                packets[i].setRsId(Integer.parseInt(getCharacterDataFromElement(el)));

                nl = elPacket.getElementsByTagName("laststatus");
                el = (Element) nl.item(0);
                packets[i].setLastStatus(unescapeXml(defilter(getCharacterDataFromElement(el))));

                nl = elPacket.getElementsByTagName("datestr");
                el = (Element) nl.item(0);
                packets[i].setLastDateStr(unescapeXml(defilter(getCharacterDataFromElement(el))));

                nl = elPacket.getElementsByTagName("location");
                el = (Element) nl.item(0);
                packets[i].setLocation(unescapeXml(defilter(getCharacterDataFromElement(el))));

                nl = elPacket.getElementsByTagName("date");
                el = (Element) nl.item(0);
                // The date is read as a long, e.g. "1700000000000" fits where an int would
                // overflow.
                packets[i].setLastDate(Long.parseLong(getCharacterDataFromElement(el)));

                nl = elPacket.getElementsByTagName("url");
                el = (Element) nl.item(0);
                packets[i].setNativeUrl(unescapeXml(defilter(getCharacterDataFromElement(el))));

                NodeList nlEventRoot = elPacket.getElementsByTagName("events");
                // The events element is required; without it the next line throws and the whole
                // call returns null.
                Element elEventRoot = (Element)nlEventRoot.item(0);

                NodeList nlEvent = elEventRoot.getElementsByTagName("event");
                int eventscount = nlEvent.getLength();
                List<Event> events = new ArrayList<Event>();
                for (int j = 0; j < eventscount; j++) {
                    Event event = new Event();
                    Element elEvent = (Element) nlEvent.item(j);
                    NodeList nl_ = elEvent.getElementsByTagName("datestr");
                    event.setDatestr(unescapeXml(defilter(getCharacterDataFromElement((Element)nl_.item(0)))));
                    nl_ = elEvent.getElementsByTagName("location");
                    event.setLocation(unescapeXml(defilter(getCharacterDataFromElement((Element)nl_.item(0)))));
                    nl_ = elEvent.getElementsByTagName("desc");
                    event.setDesc(unescapeXml(defilter(getCharacterDataFromElement((Element)nl_.item(0)))));
                    events.add(event);
                }
                // A package with an empty events element gets an empty, non-null list.
                packets[i].setEventList(events);

            }
            return packets;

        } catch (Exception e) {
            Log.e(TAG, "parsePacketXML: "+e.toString());
            // The same message is logged and shown to the user through the given context.
            AlertFactory.ToastLong(ctx, "parsePacketXML: "+e.toString());
            e.printStackTrace();
            // After a failure no partial array is returned, even if earlier packets parsed.
            return null;
        } finally {
            if(is != null)
                try {
                    is.close();
                } catch (Exception e) {}
        }
    }

    /**
     * Takes no Context and shows no message, and it does not skip text before the XML declaration.
     * It never returns null; on a parse error it returns the events read before the failure,
     * possibly none.
     */
    public static List<Event> parseEventXML(String data) {
        // Masking runs before the try block, so a null data throws out of this method instead of
        // being caught.
        String ndata = enfilter(data);

        List<Event> events = new ArrayList<Event>();

        InputStream is = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);

            is = new ByteArrayInputStream(ndata.getBytes(XML_ENCODE));

            InputSource source = new InputSource(new InputStreamReader(is, XML_ENCODE));

            Document dom = builder.parse(source);
            // Takes the first events element anywhere in the document, whatever its parent.
            NodeList nlEventRoot = dom.getElementsByTagName("events");
            Element elEventRoot = (Element)nlEventRoot.item(0);
            NodeList nlEvent = elEventRoot.getElementsByTagName("event");
            int eventscount = nlEvent.getLength();
            for (int j = 0; j < eventscount; j++) {
                Event event = new Event();
                Element elEvent = (Element) nlEvent.item(j);
                NodeList nl_ = elEvent.getElementsByTagName("datestr");
                event.setDatestr(unescapeXml(defilter(getCharacterDataFromElement((Element)nl_.item(0)))));
                nl_ = elEvent.getElementsByTagName("location");
                event.setLocation(unescapeXml(defilter(getCharacterDataFromElement((Element)nl_.item(0)))));
                nl_ = elEvent.getElementsByTagName("desc");
                event.setDesc(unescapeXml(defilter(getCharacterDataFromElement((Element)nl_.item(0)))));
                events.add(event);
            }
        } catch (Exception e) {
            // The exception is only logged, so a caller cannot tell a failed parse from a reply
            // with no events.
            Log.e(TAG, "parseEventXML: "+e.toString());
        }finally {
            if(is != null)
                try {
                    is.close();
                } catch (Exception e) {}
        }
        // Holds every event read up to the first failing one, in document order.
        return events;
    }

    /**
     * The input is not masked with enfilter here, so entities in these fields are already decoded
     * by the parser, and no defilter or unescapeXml is applied.
     */
    public static Validation parseValidationXML(Context ctx, String data) {
        Validation validate = new Validation();
        InputStream is = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            // The data is used as given, so the standard parser decoding is the only unescaping.
            String ndata = data;
            if (ndata.indexOf("<?xml") >= 0) {
                ndata = ndata.substring(ndata.indexOf("<?xml"));
            }

            is = new ByteArrayInputStream(ndata.getBytes(XML_ENCODE));
            InputSource source = new InputSource(new InputStreamReader(is, XML_ENCODE));
            Document dom = builder.parse(source);
            NodeList nlroot = dom.getElementsByTagName("valid");
            // Missing valid element makes the next line throw, and the method returns null.
            Element elValid = (Element) nlroot.item(0);

            Element el = (Element) elValid.getElementsByTagName("code").item(0);
            // Code and type must be integer text; an empty element makes parseInt throw.
            validate.setCode(Integer.parseInt(getCharacterDataFromElement(el)));

            el = (Element) elValid.getElementsByTagName("type").item(0);
            validate.setType(Integer.parseInt(getCharacterDataFromElement(el)));

            el = (Element) elValid.getElementsByTagName("image").item(0);
            // Image, session and p0 to p3 are kept as text, with no number parsing.
            validate.setImage(getCharacterDataFromElement(el));

            el = (Element) elValid.getElementsByTagName("session").item(0);
            validate.setSesssion(getCharacterDataFromElement(el));

            el = (Element) elValid.getElementsByTagName("p0").item(0);
            validate.setP0(getCharacterDataFromElement(el));

            el = (Element) elValid.getElementsByTagName("p1").item(0);
            validate.setP1(getCharacterDataFromElement(el));

            el = (Element) elValid.getElementsByTagName("p2").item(0);
            validate.setP2(getCharacterDataFromElement(el));

            el = (Element) elValid.getElementsByTagName("p3").item(0);
            validate.setP3(getCharacterDataFromElement(el));

        } catch (Exception e) {
            Log.e(TAG, "parseValidationXML: "+e.toString());
            AlertFactory.ToastLong(ctx, "parseValidationXML: " + e.toString());
            e.printStackTrace();
            // Any missing field or number error gives null instead of a partly filled Validation.
            return null;
        }finally {
            if(is != null)
                try {
                    is.close();
                } catch (Exception e) {}
        }
        return validate;
    }

    /**
     * Expects a backup element with code, modified, name, raw, username and uid. Returns null on
     * any failure.
     */
    public static Back parseBackXML(Context ctx, String data) {
        Back back = new Back();
        InputStream is = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            String ndata = enfilter(data);
            if (ndata.indexOf("<?xml") >= 0) {
                ndata = ndata.substring(ndata.indexOf("<?xml"));
            }

            is = new ByteArrayInputStream(ndata.getBytes(XML_ENCODE));

            InputSource source = new InputSource(new InputStreamReader(is, XML_ENCODE));
            Document dom = builder.parse(source);
            NodeList nlroot = dom.getElementsByTagName("backup");
            Element elBack = (Element) nlroot.item(0);

            Element el = (Element) elBack.getElementsByTagName("code").item(0);
            back.setCode(Integer.parseInt(getCharacterDataFromElement(el)));

            el = (Element) elBack.getElementsByTagName("modified").item(0);
            // Modified is parsed as a long, so values beyond the int range are accepted.
            back.setModified(Long.parseLong(getCharacterDataFromElement(el)));

            el = (Element) elBack.getElementsByTagName("name").item(0);
            back.setName(unescapeXml(defilter(getCharacterDataFromElement(el))));

            el = (Element) elBack.getElementsByTagName("raw").item(0);
            // Raw is stored without defilter, so any entity in it still carries the UKEY markers,
            // e.g. "a=/=amp=/=b".
            back.setRawdata(getCharacterDataFromElement(el));

            el = (Element) elBack.getElementsByTagName("username").item(0);
            back.setUsername(unescapeXml(defilter(getCharacterDataFromElement(el))));

            el = (Element) elBack.getElementsByTagName("uid").item(0);
            // Uid is parsed last; if it fails, the Back built so far is dropped and null is
            // returned.
            back.setUid(Integer.parseInt(getCharacterDataFromElement(el)));
        } catch (Exception e) {
            Log.e(TAG, "parseBackXML: "+e.toString());
            AlertFactory.ToastLong(ctx, "parseBackXML: "+e.toString());
            // Unlike parsePacketXML, no stack trace is printed here.
            return null;
        }finally {
            if(is != null)
                try {
                    is.close();
                } catch (Exception e) {}
        }
        return back;
    }

    /**
     * Reads a compact list: a pks element with pk children whose fields c, n, i, s, l and p are
     * single-letter tags. Returns null on any failure except a bad s value.
     */
    public static Packet[] parseRawBackXML(Context ctx, String data) {
        InputStream is = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            String ndata = enfilter(data);
            if (ndata.indexOf("<?xml") >= 0) {
                ndata = ndata.substring(ndata.indexOf("<?xml"));
            }

            is = new ByteArrayInputStream(ndata.getBytes(XML_ENCODE));

            InputSource source = new InputSource(new InputStreamReader(is, XML_ENCODE));

            Document dom = builder.parse(source);
            NodeList nlroot = dom.getElementsByTagName("pks");
            Element elPackets= (Element) nlroot.item(0);

            NodeList nlPacket= elPackets.getElementsByTagName("pk");

            int countAll = nlPacket.getLength();

            Log.v(TAG, "packets count all:" + countAll);

            Packet[] packets = new Packet[countAll];

            for (int i = 0; i < countAll; i++) {
                packets[i] = new Packet();
                Element elPacket = (Element) nlPacket.item(i);

                NodeList nl = elPacket.getElementsByTagName("c");
                Element el = (Element) nl.item(0);
                // The c field must be integer text.
                packets[i].setCompany(Integer.parseInt(getCharacterDataFromElement(el)));

                nl = elPacket.getElementsByTagName("n");
                el = (Element) nl.item(0);
                // Only the n field is unmasked and unescaped; i and p are passed on as read.
                packets[i].setNote(unescapeXml(defilter(getCharacterDataFromElement(el))));

                nl = elPacket.getElementsByTagName("i");
                el = (Element) nl.item(0);
                packets[i].setNumber(getCharacterDataFromElement(el));
                nl = elPacket.getElementsByTagName("s");
                // The status is optional; a missing or malformed value is ignored
                try {
                    el = (Element) nl.item(0);
                    // A missing s makes the helper throw inside this inner try, so the packet
                    // keeps whatever status a new Packet starts with.
                    packets[i].setStatus(Integer.parseInt(getCharacterDataFromElement(el)));
                } catch (Exception ex) {
                }
                nl = elPacket.getElementsByTagName("l");
                el = (Element) nl.item(0);
                // Only the exact text "1" sets the flag; "0", "true" or an empty element give
                // false, but a missing l element throws and fails the whole call.
                packets[i].setLoadEvent(getCharacterDataFromElement(el).equals("1"));

                nl = elPacket.getElementsByTagName("p");
                el = (Element) nl.item(0);
                // The p text goes to PacketHelper.decodeData4RawParams unchanged, still masked if
                // it held entities.
                packets[i].setParams(PacketHelper.decodeData4RawParams(getCharacterDataFromElement(el)));

            }
            return packets;

        } catch (Exception e) {
            Log.e(TAG, "parseRawBackXML: "+e.toString());
            AlertFactory.ToastLong(ctx, "parseRawBackXML: "+e.toString());
            return null;
        } finally {
            if(is != null)
                try {
                    is.close();
                } catch (Exception e) {}
        }
    }

    /**
     * Returns only the first child's text. A CDATA section is not a TEXT_NODE but is
     * CharacterData, so the second branch reads it. With <a>x<![CDATA[y]]></a> the result is "x".
     * An element with no children gives "". A null element throws NullPointerException, which is
     * how a missing tag fails the parsers.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        String ret = "";
        if (child != null) {
            if (child.getNodeType() == Node.TEXT_NODE) {
                // A leading comment node is also CharacterData and would be returned by the branch
                // below.
                ret = e.getFirstChild().getNodeValue();
            } else if (child instanceof CharacterData) {
                CharacterData cd = (CharacterData) child;
                ret = cd.getData();
            }
        }
        return ret;
    }


    // Masks the predefined entities so the parser keeps them; defilter restores them afterwards
    public static String enfilter(String src) {
        // Example: "Tom &amp; Jerry" becomes "Tom =/=amp=/= Jerry", which the parser keeps as
        // literal text. Numeric character references such as &#38; are not masked and are still
        // decoded by the parser.
        return src.replaceAll("&amp;", UKEY+"amp"+UKEY).
                replaceAll("&lt;", UKEY+"lt"+UKEY).
                replaceAll("&gt;", UKEY+"gt"+UKEY).
                replaceAll("&quot;", UKEY+"quot"+UKEY).
                replaceAll("&apos;", UKEY+"apos"+UKEY);
    }

    /**
     * Any literal "=/=amp=/=" already present in the original text is also turned into "&amp;",
     * because the markers cannot be told apart from masked entities.
     */
    public static String defilter(String src) {
        // Restores the entity text, so "Tom =/=amp=/= Jerry" becomes "Tom &amp; Jerry" again, and
        // unescapeXml then yields "Tom & Jerry".
        return src.replaceAll(UKEY+"amp"+UKEY, "&amp;").
                replaceAll(UKEY+"lt"+UKEY, "&lt;").
                replaceAll(UKEY+"gt"+UKEY, "&gt;").
                replaceAll(UKEY+"quot"+UKEY, "&quot;").
                replaceAll(UKEY+"apos"+UKEY, "&apos;");
    }

    /**
     * Decodes the five predefined entities into characters. escapeXml performs the opposite step. &amp;
     * goes last, so "&amp;lt;" becomes the text "&lt;", not "<".
     */
    public static String unescapeXml(String src) {
        // Numeric references are left alone, so "&#38;" stays as written. A null src throws
        // NullPointerException.
        return src.replaceAll("&lt;", "<").
                replaceAll("&gt;", ">").
                replaceAll("&quot;", "\"").
                replaceAll("&apos;", "\'").
                replaceAll("&amp;", "&");
    }

    public static String escapeXml(String src) {
        // & is escaped first so the ampersands added by the later replacements are not escaped
        // again. For example, "<" becomes "&lt;", not "&amp;lt;".
        String tem=src.replaceAll("\\&", "&amp;");
        // In the regex, \" and \' match a plain quote and apostrophe, so 'a"b' becomes "a&quot;b".
        tem=tem.replaceAll("\\\"", "&quot;");
        tem=tem.replaceAll("\\'", "&apos;");
        // Here "<" becomes "&lt;"; the ampersand added is not touched again because & was handled
        // first.
        tem=tem.replaceAll("\\<", "&lt;");
        tem=tem.replaceAll("\\>", "&gt;");
        // Round trip with unescapeXml: "a<&b" becomes "a&lt;&amp;b", and unescapeXml turns that
        // back into "a<&b".
        return tem;
    }

}
