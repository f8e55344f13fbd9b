/*
 * Converts packet data between objects and text, runs single packet database operations, and turns
 * status codes and timestamps into display values. Parameter arrays are joined with a "</>"
 * separator. Events and packet backups are written as XML, and incoming XML is trimmed and handed
 * to XMLHandler. Each database method opens a new PacketsDbAdapter, makes one or more calls, and
 * closes the adapter in a finally block, ignoring any error from close. All of them except restore
 * return a fallback on any exception (an empty array, null, 0 or false) after logging and showing
 * a long toast. The remaining helpers choose icons and messages and decide whether a status change
 * should be reported or a packet refreshed.
 */
package net.dallafen.packetracerlib.utils;

import android.content.Context;
import android.util.Log;

import java.text.MessageFormat;
import java.util.List;

import net.dallafen.packetracerlib.R;
import net.dallafen.packetracerlib.data.Back;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Event;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Status;
import net.dallafen.packetracerlib.data.Validation;
import net.dallafen.packetracerlib.db.PacketsDbAdapter;
import net.dallafen.packetracerlib.xml.XMLHandler;

import org.apache.commons.codec.binary.Base64;

/** 
 * Packet Helper Class
 * 
 */
public class PacketHelper {
	/**
	 * Log tag shared by every Log call in this class.
	 */
	public static final String TAG = PacketHelper.class.getSimpleName();

	/**
	 * Joins the values with "</>" and adds no separator after the last one, so {"a","b"} becomes
	 * "a</>b", a single value stays as it is, and an empty array gives "". A value must not
	 * contain "</>" itself if it is to come back unchanged from decodeData4Params.
	 */
	public static String encodeData4Params(String[] params) {
		StringBuffer strParams = new StringBuffer();
		int size = params.length;
		for(int i = 0; i < size; i++) {
			if(i == size - 1) {
				strParams.append(params[i]);
			} else {
				strParams.append(params[i]).append("</>");
			}
		}
		return strParams.toString();
	}
	/**
	 * Inverse of encodeData4Params. String.split drops trailing empty strings, so "a</>" decodes
	 * to {"a"}, and an encoded {"a",""} comes back with only one element.
	 */
	public static String[] decodeData4Params(String strParams) {
		String[] params = {};
		// This check is needed because "".split(...) would return {""}. With it, an empty input
		// gives a zero-length array, and text without the separator becomes a one-element array.
		if (strParams.indexOf("</>") >= 0 ) {
			params = strParams.split("\\</>");
		} else if (! strParams.equals("")) {
			params = new String[1];
			params[0] = strParams;
		}
		return params;
	}
	public static String[] decodeData4RawParams(String strParams) {
		// Base64-decodes the text and then splits it. This reverses the <p> field written by
		// encodeBackFromPackets. Both the byte conversion and the string conversion use the
		// platform default charset.
		return PacketHelper.decodeData4Params(new String(Base64.decodeBase64(strParams.getBytes())));
	}

	/**
	 * Writes the events in list order, each as datestr, location and desc tags with XML-escaped
	 * text. An empty list gives "<events></events>". decodeData4Events parses this format back
	 * through XMLHandler.
	 */
	public static String encodeData4Events(List<Event> events) {
		StringBuffer strParams = new StringBuffer();
		strParams.append("<events>");
		for(int i = 0; i < events.size(); i++) {
			strParams.append("<event>");
			Event event = events.get(i);
			strParams.append("<datestr>").append(XMLHandler.escapeXml(event.getDatestr())).append("</datestr>");
			strParams.append("<location>").append(XMLHandler.escapeXml(event.getLocation())).append("</location>");
			strParams.append("<desc>").append(XMLHandler.escapeXml(event.getDesc())).append("</desc>");
			strParams.append("</event>");
		}
		strParams.append("</events>");
		return strParams.toString();
	}

	public static List<Event> decodeData4Events(String strParams) {
		return XMLHandler.parseEventXML(strParams);
	}

	/**
	 * The decode methods trim surrounding whitespace, such as a trailing newline in a response
	 * body, before XMLHandler parses the text.
	 */
	public static Packet[] decodeData4Packet(Context context, String strParams) {
		return XMLHandler.parsePacketXML(context, strParams.trim());
	}

	public static Validation decodeData4Validation(Context context, String strParams) {
		return XMLHandler.parseValidationXML(context, strParams.trim());
	}

	public static Back decodeData4Back(Context context, String strParams) {
		return XMLHandler.parseBackXML(context, strParams.trim());
	}
	
	/**
	 * Parses a raw backup document into packets; compare encodeBackFromPackets, which produces the
	 * <pks> form.
	 */
	public static Packet[] decodeRawData4Back(Context context, String strParams) {
		return XMLHandler.parseRawBackXML(context, strParams.trim());
	}
	
	/**
	 * Builds a <pks> document with one <pk> element per packet, in array order. An empty array
	 * gives "<pks></pks>".
	 */
	public static String encodeBackFromPackets(Context context, Packet[] packets) {
		StringBuffer data = new StringBuffer();
		data.append("<pks>");
		for(int i = 0; i < packets.length; i++){
			data.append("<pk>");
			// Company and status are written as plain integers, while note and number go through
			// XMLHandler.escapeXml.
			data.append("<c>"+packets[i].getCompany()+"</c>");
			data.append("<n>"+XMLHandler.escapeXml(packets[i].getNote())+"</n>");
			data.append("<i>"+XMLHandler.escapeXml(packets[i].getNumber())+"</i>");
			data.append("<s>"+packets[i].getStatus()+"</s>");
			// The boolean load-event flag is written as 1 or 0.
			data.append("<l>"+(packets[i].getLoadEvent() ? 1 : 0)+"</l>");
			// The params are joined with encodeData4Params and then Base64-encoded. This keeps the
			// separator and any markup characters inside the values from breaking the XML;
			// decodeData4RawParams reverses both steps.
			data.append("<p>"+new String(Base64.encodeBase64(PacketHelper.encodeData4Params(packets[i].getParams()).getBytes()))+"</p>");
			data.append("</pk>");
		}
		data.append("</pks>");
		return data.toString();
	}
	
	public static Packet[] decodeBackForPackets(Context context, String strParams) {
		return null;
	}

	/**
	 * getPacketList
	 * @param context
	 * @param limit
	 * @param sort
	 * @return
	 */
	public static Packet[] getPacketList(Context context, int limit,int sort) {
		Packet[] packets;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			// Passes true as the first fetchAll argument, where getPacketListNotDelivered passes
			// false. limit and sort are passed through unchanged.
			packets = packetsDbAdapter.fetchAll(true, limit, sort);
		} catch(Exception error) {
			// On failure this returns an empty array rather than null, so callers can iterate over
			// the result without a null check.
			packets = new Packet[0];

			Log.e(TAG, "getPacketList: " + error.toString());
			AlertFactory.ToastLong(context, "getPacketList: " + error.toString());
		} finally {
			// The adapter is closed whether the fetch succeeded or not. An exception from close is
			// swallowed so that it does not replace the result already chosen. The methods below
			// repeat this pattern.
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return packets;
	}

	/**
	 * searchPacketList
	 * @param context
	 * @param limit
	 * @param sort
	 * @return
	 */
	public static Packet[] searchPacketList(Context context, int limit,String keyword, int sort) {
		Packet[] packets;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			// The keyword goes to fetchSearch unchanged. How it is matched depends on the adapter.
			packets = packetsDbAdapter.fetchSearch(keyword, limit, sort);
		} catch(Exception error) {
			packets = new Packet[0];

			Log.e(TAG, "searchPacketList: " + error.toString());
			AlertFactory.ToastLong(context, "searchPacketList: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return packets;
	}	
	/**
	 * getPacketListNotDelivered
	 * @param context
	 * @return
	 */
	public static Packet[] getPacketListNotDelivered(Context context) {
		Packet[] packets;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);
			// Registered users get a limit of 0, and everyone else gets Const.LIMIT_PACKET_COUNT.
			// getPacketList4Backup and restore use the same choice. Results are sorted by
			// Const.SORT_DATEASC.
			packets = packetsDbAdapter.fetchAll(false, CommonFunc.isRegister(context) ? 0 : Const.LIMIT_PACKET_COUNT, Const.SORT_DATEASC);
		} catch(Exception error) {
			packets = new Packet[0];

			Log.e(TAG, "getPacketListNotDelivered: " + error.toString());
			AlertFactory.ToastLong(context, "getPacketListNotDelivered: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return packets;
	}
	public static Packet[] getPacketList4Backup(Context context) {
		Packet[] packets;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);
			packets = packetsDbAdapter.fetchBackup(CommonFunc.isRegister(context) ? 0 : Const.LIMIT_PACKET_COUNT);
		} catch(Exception error) {
			packets = new Packet[0];

			Log.e(TAG, "getPacketList4Backup: " + error.toString());
			AlertFactory.ToastLong(context, "getPacketList4Backup: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return packets;
	}
	/**
	 * getPacket
	 * @param context
	 * @param rsid
	 * @return
	 */
	public static Packet getPacket(Context context, long rsid) {
		Packet packet;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			// The result is null when the fetch throws, so callers must check it before use.
			packet = packetsDbAdapter.fetchPacket(rsid);

		} catch (Exception error) {
			packet = null;

			Log.e(TAG, "getPacket: " + error.toString());
			AlertFactory.ToastLong(context, "getPacket: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return packet;
	}
	/**
	 * addPacket
	 * @param packet
	 * @param context
	 * @return
	 */
	public static long addPacket(Packet packet, Context context) {
		long id;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);
			// Returns the id reported by insertData, or 0 when an exception is caught.
			id = packetsDbAdapter.insertData(packet);
		} catch (Exception error) {
			id = 0;
			Log.e(TAG, "addPacket: " + error.toString());
			AlertFactory.ToastLong(context, "addPacket: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return id;
	}
	/**
	 * updatePacket
	 * @param packet
	 * @param context
	 * @return
	 */
	public static boolean updatePacket(Packet packet, Context context){
		boolean suc;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			suc = packetsDbAdapter.updateData(packet);
		} catch (Exception error) {
			suc = false;
			Log.e(TAG, "updatePacket: " + error.toString());
			AlertFactory.ToastLong(context, "updatePacket: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return suc;
	}
	/**
	 * updatePacketInfo
	 * @param packet
	 * @param context
	 * @return
	 */
	public static boolean updatePacketInfo(Packet packet, Context context){
		boolean suc;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			suc = packetsDbAdapter.updatePacketInfo(packet);
		} catch (Exception error) {
			suc = false;
			Log.v(TAG, "updatePacketInfo: " + error.toString());
			AlertFactory.ToastLong(context, "updatePacketInfo: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return suc;
	}
	/**
	 * updatePacketInfoLastUpdateTime
	 * @param packet
	 * @param context
	 * @return
	 */
	public static boolean updatePacketInfoLastUpdateTime(Packet packet, Context context){
		boolean suc;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);
			suc = packetsDbAdapter.updatePacketInfoLastUpdateTime(packet);
		} catch (Exception error) {
			suc = false;
			Log.v(TAG, "updatePacketInfoLastUpdateTime: " + error.toString());
			AlertFactory.ToastLong(context, "updatePacketInfoLastUpdateTime: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return suc;
	}
	/**
	 * updatePacketInfoUrl
	 * @param packet
	 * @param context
	 * @return
	 */
	public static boolean updatePacketInfoUrl(Packet packet, Context context){
		boolean suc;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			suc = packetsDbAdapter.updatePacketInfoUrl(packet);
		} catch (Exception error) {
			suc = false;
			Log.v(TAG, "updatePacketInfoUrl: " + error.toString());
			AlertFactory.ToastLong(context, "updatePacketInfoUrl: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return suc;
	}
	/**
	 * deletePacket
	 * @param packet
	 * @param context
	 * @return
	 */
	public static boolean deletePacket(Packet packet, Context context) {
		boolean suc;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			// The delete is keyed only by the packet's rsId; no other field is used.
			suc = packetsDbAdapter.deleteData(packet.getRsId());
		} catch (Exception error) {
			suc = false;
			Log.v(TAG, "deletePacket: " + error.toString());
			AlertFactory.ToastLong(context, "deletePacket: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return suc;
	}
	/**
	 * delete all Packets
	 * @param context
	 * @return
	 */
	public static boolean deletePackets(Context context) {
		boolean suc;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			// Removes all packet rows through clearData. The result is false only when clearData
			// reports false or throws.
			suc = packetsDbAdapter.clearData();
		} catch (Exception error) {
			suc = false;
			Log.v(TAG, "deletePackets: " + error.toString());
			AlertFactory.ToastLong(context, "deletePackets: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return suc;
	}
	/**
	 *  get Total Count of Packets
	 * @param context
	 * @return
	 */
	public static int getPacketsCount(Context context) {
		int cnt = 0;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			// Returns 0 both for an empty table and after a failure, so the two cases cannot be
			// told apart from the result alone.
			cnt = packetsDbAdapter.getDataCount();
		} catch (Exception error) {
			cnt = 0;
			Log.v(TAG, "deletePackets: " + error.toString());
			AlertFactory.ToastLong(context, "deletePackets: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return cnt;
	}
	/**
	 * updatePacketStatus
	 * @param packet
	 * @param context
	 * @return
	 */
	public static boolean updatePacketStatus(Packet packet, Context context) {
		boolean suc;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			packetsDbAdapter = new PacketsDbAdapter(context);

			suc = packetsDbAdapter.updatePacketStatus(packet);
		} catch (Exception error) {
			suc = false;
			Log.v(TAG, "updatePacketStatus: " + error.toString());
			AlertFactory.ToastLong(context, "updatePacketStatus: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
		return suc;
	}
	/**
	 * Restore the backup data
	 * @param context
	 * @param newpackets
	 */
	public static void restore(Context context, Packet[] newpackets) {
		// Merges backup packets into the database. Existing rows are read first and are never
		// changed. Only new packets are inserted, and unregistered users are held to a cap.
		Packet[] packets;
		boolean isnew = true;
		PacketsDbAdapter packetsDbAdapter = null;
		try {
			int countnew = 0;
			boolean isregister = CommonFunc.isRegister(context);
			// When registered, limitcnt is 0, but isregister short-circuits every cap check below,
			// so the 0 never blocks an insert.
			int limitcnt = isregister ? 0 : Const.LIMIT_PACKET_COUNT;
			packetsDbAdapter = new PacketsDbAdapter(context);
			packets = packetsDbAdapter.fetchAll(true, limitcnt, Const.SORT_DATEASC);

			// With an empty database there is nothing to match against, so backup packets are
			// inserted in order until the cap is reached.
			if(packets.length == 0) {
				for(int i = 0;i<newpackets.length; i++) {
					if(isregister || countnew < limitcnt) {
						// Skips packets whose company index is not below Company.count(). Skipped
						// packets do not count toward the cap.
						if(newpackets[i].getCompany() < Company.getInstance(context).count()) {
							packetsDbAdapter.insertData(newpackets[i]);
							countnew ++ ;
						}
					} else {
						// Once the cap is reached, the remaining backup packets are not examined.
						break;
					}
				}
			} else {
				for(int i = 0; i< newpackets.length; i++) {
					// Reset for each backup packet. It stays true unless some stored packet
					// matches.
					isnew = true;
					for (int j = 0; j < packets.length; j ++ ) {
						// A stored packet counts as the same when the company is equal and the
						// number matches ignoring case, so "ab12" matches "AB12". The loop keeps
						// scanning after a match, but only the flag matters.
						if(newpackets[i].getCompany() == packets[j].getCompany() && newpackets[i].getNumber().equalsIgnoreCase(packets[j].getNumber())) {
							isnew = false;
						}
					}
					if(isnew) {
						// The cap counts stored packets plus those inserted so far. If the cap
						// were 3 with 2 stored packets, one new packet would be added and the next
						// new one would end the loop.
						if(isregister || packets.length + countnew < limitcnt) {
							if(newpackets[i].getCompany() < Company.getInstance(context).count()) {
								packetsDbAdapter.insertData(newpackets[i]);
								countnew ++;
							}
						} else {
							break;
						}
					}
				}
			}
		} catch(Exception error) {
			Log.e(TAG, "getPacketList: " + error.toString());
			AlertFactory.ToastLong(context, "getPacketList: " + error.toString());
		} finally {
			try {
				if(packetsDbAdapter!=null){
					packetsDbAdapter.close();
				}
			} catch(Exception error) {
			}
		}
	}
	/**
	 *  get text for the Last update Date Time
	 * @param context
	 * @param lastdate
	 * @return
	 */
	public static String getLastUpdateTime(Context context, long lastdate) {
		String date = "";
		long currenttime = System.currentTimeMillis();
		long diff = currenttime - lastdate;
		// A timestamp of 0 means the packet was never updated, and this is checked before any
		// elapsed-time bucket.
		if(lastdate == 0) {
			date = context.getString(R.string.message_packet_update_notyet);
		} else if( diff <= 1*60*1000) {
			date = MessageFormat.format(context.getString(R.string.message_packet_update_minuteago), "1");
		} else if( diff > 1*60*1000 && diff <= 60*60*1000) {
			// In this branch diff is at most 3,600,000, so casting before the division is safe.
			// For example, 150,000 ms gives 2 minutes, and exactly one hour gives 60 minutes.
			date = MessageFormat.format(context.getString(R.string.message_packet_update_minutesago), ((int)diff/(60*1000))+"");
		} else if( diff > 60*60*1000 && diff < 2*60*60*1000) {
			// Strictly between one and two hours, for example 5,400,000 ms (90 minutes), shows the
			// singular one-hour message.
			date = MessageFormat.format(context.getString(R.string.message_packet_update_hourago), "1");
		} else if( diff >= 2*60*60*1000 && diff <= 24*60*60*1000) {
			// From two hours up to and including 24 hours, whole hours are truncated, so 9,000,000
			// ms gives 2 and exactly 86,400,000 ms gives 24.
			date = MessageFormat.format(context.getString(R.string.message_packet_update_hoursago), ((int)(diff/(60*60*1000)))+"");
		} else if( diff > 24*60*60*1000 && diff < 2*24*60*60*1000) {
			date = MessageFormat.format(context.getString(R.string.message_packet_update_dayago), "1");
		} else {
			// Past two days, whole days are truncated, so 200,000,000 ms gives 2. Counts are
			// passed as strings, so MessageFormat applies no locale number formatting.
			date = MessageFormat.format(context.getString(R.string.message_packet_update_daysago), ((int)(diff/(24*60*60*1000)))+"");
		}
		return date;
	}
	/**
	 * get Days since Creation
	 * @param created
	 * @return
	 */
	public static String getCreatedDays(long created) {
		// Returns whole days since creation as text. A missing or non-positive timestamp and
		// anything under 48 hours both give "1", so the value jumps from "1" to "2" at two days.
		// For example, 3.5 days gives "3", and more than 99 days gives "N".
		int result = 1;
		long currenttime = System.currentTimeMillis();
		long diff = currenttime - created;
		if(created <= 0) {
			result = 1;
		} else if( diff < 2*24*60*60*1000) {
			result = 1;
		} else {
			result = ((int)(diff/(24*60*60*1000)));
		}
		return result > 99 ? "N" : result + "";
	}
	/**
	 *  get Resource Id of Status Icon
	 * @param status
	 * @return
	 */
	public static int getIconId(int status) {
		// The initial value is never returned because the switch has a default. Statuses without
		// their own case, such as HttpError and Unknown, fall to status__5. Several error codes
		// share one icon.
		int iconid = R.drawable.icon;
		switch(status) {
		case Status.Filiale:{
			iconid = R.drawable.status_0;
			break;
		}
		case Status.Transport:{
			iconid = R.drawable.status_1;
			break;
		}
		case Status.Process:{
			iconid = R.drawable.status_2;
			break;
		}
		case Status.Packstation:{
			iconid = R.drawable.status_3;
			break;
		}
		case Status.Received:{
			iconid = R.drawable.status_4;
			break;
		}
		case Status.DeliveryException:{
			iconid = R.drawable.status_5;
			break;
		}
		case Status.ParcelInCustoms:{
			iconid = R.drawable.status_6;
			break;
		}
		case Status.Retour:{
			iconid = R.drawable.status_7;
			break;
		}
		case Status.OnlyContact:{
			iconid = R.drawable.status_8;
			break;
		}
		case Status.MarkedAsDone:{
			iconid = R.drawable.status_9;
			break;
		}
		case Status.CompanyError:{//Company Error
			iconid = R.drawable.status__2;
			break;
		}
		case Status.CompanyCaptchaFail:{//Captcha Fail
			iconid = R.drawable.status__2;
			break;
		}
		case Status.CompanyNotFound:{//Company Not Found
			iconid = R.drawable.status__3;
			break;
		}
		case Status.CompanyIDInvalid:{//Invalid Company Number
			iconid = R.drawable.status__3;
			break;
		}
		case Status.InternalError:{//InternalError
			iconid = R.drawable.status__5;
			break;
		}
		case Status.InvalidApikey:{//Invalid Api Key
			iconid = R.drawable.status__5;
			break;
		}
		default:{
			iconid = R.drawable.status__5;
			break;
		}
		}
		return iconid;
	}
	/**
	 * whether Status has Updated
	 * @param old
	 * @param now
	 * @param firstLogin
	 * @param delivered
	 * @param same
	 * @return
	 */
	public static boolean hasNewStatus(int old,int now, boolean firstLogin, boolean delivered, boolean same) {
		boolean ret = false;
		// A packet moving from Filiale to any code numerically above it, up to and including
		// Other, counts as new, and so does InvalidApikey whatever the old status.
		if((old == Status.Filiale && now > Status.Filiale && now <= Status.Other) || now == Status.InvalidApikey) {
			ret = true;
		} else {
			Log.v(TAG, old+"/"+now);
			// For these error codes, news is reported only on firstLogin, either when the same
			// error repeats or when the packet came from Filiale. Otherwise errors stay silent.
			if (now == Status.CompanyError || now == Status.CompanyNotFound || now == Status.InternalError ||
					now == Status.CompanyCaptchaFail || now == Status.HttpError || now == Status.Unknown) {
				if((now == old && firstLogin) || (firstLogin  && old == Status.Filiale)) {
					ret = true;
				}
			} else {
                // For all other codes, any change counts as news. An unchanged status counts only
                // on firstLogin, or when delivered is true and same is false.
                if(now != old){
				ret = true;
                }else{
                    if(firstLogin || (delivered && !same)){
    					ret = true;
                    }
                }
			}
		}
		return ret;
	}
	/**
     * 
     * @param context
     * @param packet
     * @param flagLocation
     * @return
     */
    public static String getLastStatus(Context context, Packet packet, boolean flagLocation) {
        String laststatus = "";
        // Codes from Filiale up to but not including Other are normal statuses, and their stored
        // text is used, with the location appended when flagLocation is set and the location is
        // non-empty; for example "Sorted" with "Hub" gives "Sorted (Hub)".
        if(packet.getStatus() >= Status.Filiale && packet.getStatus() < Status.Other){
            laststatus = packet.getLastStatus();
            if(flagLocation && ! packet.getLocation().equals("")) {
                laststatus = laststatus + " (" + packet.getLocation() + ")";
            }
        } else{
            // For codes outside that range, stored text wins when it is non-empty. Otherwise a
            // localized message is chosen per error code, and a code with no case here leaves the
            // result as "".
            if(packet.getLastStatus().length() == 0){
                switch(packet.getStatus()) {
                case Status.InternalError: {
                    laststatus = context.getString(R.string.message_status_InternalError);
                    break;
                }
                case Status.InvalidApikey: {
                    laststatus = context.getString(R.string.message_status_InvalidApiKey);
                    break;
                }
                case Status.HttpError: {
                    laststatus = context.getString(R.string.message_status_HttpError);
                    break;
                }
                case Status.CompanyCaptchaFail: {
                    laststatus = context.getString(R.string.message_status_CaptchaFail);
                    break;
                }
                case Status.CompanyError: {
                    laststatus = context.getString(R.string.message_status_CompanyError);
                    break;
                }
                case Status.Unknown: {
                    laststatus = context.getString(R.string.message_status_Unknown);
                    break;
                }
                case Status.CompanyNotFound: {
                    laststatus = context.getString(R.string.message_status_CompanyNotFound);
                    break;
                }
                case Status.CompanyIDInvalid: {
                    laststatus = context.getString(R.string.message_status_CompanyIDInvalid);
                    break;
                }
                }
            }else{
                laststatus = packet.getLastStatus();
            }
        }
        return laststatus;
    }
    /**
     * 
     * @param laststatus
     * @param location
     * @return
     */
    public static String getLastStatus(String laststatus, String location) {
    	// Formats like the location step of the other overload but without any status check.
    	// location must be non-null, and an empty location leaves the text unchanged.
    	String status = laststatus;
        if(!location.equals("")) {
        	status = status + " (" + location + ")";
        }
        return status;
    }
	
	/**
	 * isResponseValidation
	 * @param response
	 * @return
	 */
	public static boolean isResponseValidation(String response){
		// This is a plain substring test: both words must appear anywhere in the response. Because
		// "invalid" contains "valid", a response containing "invalid" and "session" also returns
		// true.
		return (response.indexOf("valid") >= 0 && response.indexOf("session") >= 0);
	}
	/**
	 * isNeedUpdate
	 * @param status
	 * @return
	 */
	public static boolean isNeedUpdate(int status){
		// Only Received, Retour, OnlyContact and MarkedAsDone stop further updates. Every other
		// code, including error codes, returns true.
		return status != Status.Received && 
		status != Status.Retour && 
		status != Status.OnlyContact && 
		status != Status.MarkedAsDone;
	}	
}
