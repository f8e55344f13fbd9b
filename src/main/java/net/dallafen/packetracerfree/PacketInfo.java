/*
 * Shows one tracked parcel's details and event history and lets the user act on it. Stored packets
 * are loaded on a background thread by refreshBegin, or fetched over the network by SynTask. Both
 * end by messaging mHandler, which dismisses the loading dialog and calls refresh to fill the
 * header views and the history list. The field packet is the shared state that every action reads
 * (edit, browser, map, mark, SMS, share, delete). Swipe gestures retarget it to the neighbouring
 * entry of PacketList.packets. Actions come from the action bar menu, the sliding panel's buttons
 * or recognised gestures, and all of them depend on the views and the gesture library that
 * onCreate sets up.
 */
package net.dallafen.packetracerfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.DataSet;
import net.dallafen.packetracerlib.data.Event;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Status;
import net.dallafen.packetracerlib.data.Validation;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.CommonFunc;
import net.dallafen.packetracerlib.utils.HttpTask;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.packetracerlib.utils.QueryHelper;

import org.miscwidgets.interpolator.BounceInterpolator;
import org.miscwidgets.interpolator.EasingType;
import org.miscwidgets.widget.Panel;

/**
 * The activity is its own listener for gestures on the overlay and for open/close events of the
 * sliding panel; both panel callbacks are empty.
 */
public class PacketInfo extends SherlockActivity implements
		GestureOverlayView.OnGesturePerformedListener, Panel.OnPanelListener {

	public static String TAG = PacketInfo.class.getSimpleName();

	/**
	 * Stays null until a load finishes; refresh and most actions dereference it directly, and only
	 * doInfoSms and doInfoShare check it for null first.
	 */
	Packet packet = null;
	/**
	 * Holds this activity so the anonymous listeners, the loader thread and SynTask can pass it to
	 * helpers that need a Context.
	 */
	Context context;

	GestureLibrary gestureLib;
	ViewAnimator animator;
	Animation slideInLeft;
	Animation slideInRight;
	Animation slideOutLeft;
	Animation slideOutRight;

	Panel panel;
	private ProgressDialog mProgressDialog;
	private TextView number;
	private TextView note;
	private TextView statusdate;
	private TextView status;
	private TextView lastlocation;
	private ImageView deleteButton;
	private ImageView browserButton;
	private ImageView shareButton;
	private ImageView editButton;
	private ImageView mapButton;
	private ImageView markButton;
	private ImageView smsButton;
	private ImageView updateButton;
	/**
	 * Swipe handlers write the new rsId back into these extras, so they keep naming the packet
	 * currently shown.
	 */
	private Bundle mBundle;
	private HistoryAdapter historyAdapter = null;

	/**
	 * refresh replaces this reference with the packet's own event list rather than copying into
	 * it; the adapter reads the field through the enclosing instance, so notifyDataSetChanged is
	 * enough to show the new list.
	 */
	private List<Event> eventList = new ArrayList<Event>();

	ListView list;
	ImageView ivfox;

	/**
	 * At most one status query is kept: synchronize and onActivityResult cancel the previous task
	 * before starting a new one.
	 */
	SynTask syntask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_info);

		// Built once and handed out by onCreateDialog for DIALOG_LOADING, so mHandler can dismiss
		// the same instance that showDialog displayed.
		mProgressDialog = new ProgressDialog(this);

		context = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		this.setTitle("");
		
		ivfox = (ImageView) findViewById(R.id.id_info_customadv);
		// Tapping the promotional image opens a fixed external link through an ACTION_VIEW intent.
		ivfox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://affiliate.example/l/35/2482"));
				startActivity(i);
			}
		});
		
		// When showAd returns false, both the ad container and the promotional image are hidden
		// and no ad request is made.
		if (CommonFunc.showAd(this) == false) {
			ViewGroup adinc = (ViewGroup) findViewById(R.id.id_ad);
			adinc.setVisibility(View.GONE);
			
			ivfox.setVisibility(View.GONE);
		} else {
			boolean failyoumi = false;
			boolean failadmob = false;

			
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Any exception while configuring or loading the AdView is caught and only recorded in
			// failadmob, so ad problems do not stop the screen from being built.
			try {
				
				AdView adview = (AdView) findViewById(R.id.id_ad);
				adview.setLayoutParams(params);

				adview.setVisibility(View.VISIBLE);

				AdRequest adRequest = new AdRequest.Builder().build();
				adview.loadAd(adRequest);
				
			} catch (Exception e) {
				failadmob = true;
			}

			if (failyoumi && failadmob) {
				finish();
			}
		}
		
		// Panel
		panel = (Panel) findViewById(R.id.rightPanel);
		panel.setOnPanelListener(this);
		panel.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));
		note = (TextView) findViewById(R.id.id_info_note);
		number = (TextView) findViewById(R.id.id_info_number);
		statusdate = (TextView) findViewById(R.id.id_info_laststatusdate);
		lastlocation = (TextView) findViewById(R.id.id_info_lastlocation);
		status = (TextView) findViewById(R.id.id_info_laststatus);

		// Each panel button first closes the panel with animation and then runs the same doInfo
		// method as the matching menu item.
		deleteButton = (ImageView) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(deleteButtonListener);
		browserButton = (ImageView) findViewById(R.id.btn_browser);
		browserButton.setOnClickListener(browserButtonListener);
		editButton = (ImageView) findViewById(R.id.btn_edit);
		editButton.setOnClickListener(editButtonListener);
		updateButton = (ImageView) findViewById(R.id.btn_updatestatus);
		updateButton.setOnClickListener(updateButtonListener);
		smsButton = (ImageView) findViewById(R.id.btn_sms);
		smsButton.setOnClickListener(smsButtonListener);
		shareButton = (ImageView) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(shareButtonListener);
		mapButton = (ImageView) findViewById(R.id.btn_map);
		mapButton.setOnClickListener(mapButtonListener);
		markButton = (ImageView) findViewById(R.id.btn_mark);
		markButton.setOnClickListener(markButtonListener);

		historyAdapter = new HistoryAdapter(this);
		list = (ListView) findViewById(R.id.listhistory);
		list.setAdapter(historyAdapter);
		
		mBundle = this.getIntent().getExtras();
		// With extras present, the packet is loaded off the UI thread; refreshBegin shows the
		// loading dialog and refresh later fills every view, including the history list.
		if (mBundle != null) {
			if (mBundle.containsKey("KEY_RSID")) {
				int rsid = mBundle.getInt("KEY_RSID");
				refreshBegin(rsid);
			}
		} else {
			int rsid = this.getIntent().getIntExtra("KEY_RSID", 0);
			// Only a positive id triggers this synchronous load, which fills the header fields
			// directly but does not touch the history list.
			if (rsid > 0) {
				packet = PacketHelper.getPacket(this, rsid);
				note.setText(packet.getNote());
				number.setText(packet.getNumber());
				statusdate.setText(packet.getLastDateStr());
				lastlocation.setText(packet.getLocation());
				status.setText(packet.getLastStatus());
	
				if (packet.getNativeUrl().length() <= 0) {
					browserButton.setEnabled(false);
				}
			}
		}

		// The gesture set comes from a raw resource; if it cannot be loaded the activity closes,
		// because onGesturePerformed relies on gestureLib.
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!gestureLib.load()) {
			finish();
		}

		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.id_info_gov);
		gestures.addOnGesturePerformedListener(this);
		// Strokes not yet recognised as gestures are drawn transparent, so ordinary touches on the
		// overlay leave no visible trail.
		gestures.setUncertainGestureColor(Color.TRANSPARENT);

		animator = (ViewAnimator) this.findViewById(R.id.animator);
		// The four slide animations are loaded once and swapped into the animator according to the
		// swipe direction.
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.i_slide_in_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.i_slide_in_right);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.i_slide_out_left);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.i_slide_out_right);
		
	}

	/**
	 * Shows the loading dialog, reads the packet from storage on a new thread, and then messages
	 * mHandler so that the views are updated on the UI thread and not from the worker.
	 */
	private void refreshBegin(final int rsid) {
		showDialog(Const.DIALOG_LOADING);
		Thread t = new Thread() {
			@Override
			public void run() {
				Packet loaded = PacketHelper.getPacket(context, rsid);
				// A later swipe has already moved packet to another rsId; this older load must not
				// overwrite it.
				if (packet == null || packet.getRsId() == rsid) {
					packet = loaded;
				}
				// The message code is irrelevant here: the handler reacts to any message in the
				// same way.
				mHandler.sendEmptyMessage(Const.CODE_NONE);
			}
		};
		t.start();
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs where views may be
	 * touched. Every message, whatever its code, dismisses the loading dialog and redraws from
	 * packet.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			refresh();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading from storage picks up changes made while another screen was in front, such as
		// an edit in PacketCompile; only the note and number views are rewritten here.
		if (packet != null) {
			packet = PacketHelper.getPacket(this, packet.getRsId());

			note.setText(packet.getNote());
			number.setText(packet.getNumber());
		}else{
			// With no packet yet, this loads it from the extras without updating any view.
			mBundle = this.getIntent().getExtras();
			if (mBundle != null) {
				if (mBundle.containsKey("KEY_RSID")) {
					int rsid = mBundle.getInt("KEY_RSID");
					packet = PacketHelper.getPacket(context, rsid);
				}
			}
		}
	}
	
	/**
	 * onPreExecute shows the loading dialog; onPostExecute runs on the UI thread with the HTTP
	 * result.
	 */
	class SynTask extends HttpTask {
		@Override
		protected void onPreExecute() {
			showDialog(Const.DIALOG_LOADING);
		};

		@Override
		protected void onPostExecute(DataSet dataset) {
			int code = dataset.getCode();
			String content = dataset.getConent();
			if(content != null) {
				// When the response asks for a validation step, ValidateDialog receives the
				// response content; its answer returns to onActivityResult under
				// ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE.
				if (PacketHelper.isResponseValidation(content)) {
					Intent intent = new Intent(context, ValidateDialog.class);
					Bundle mBundle = new Bundle();
					mBundle.putInt("KEY_COMPANY", packet.getCompany());
					mBundle.putLong("KEY_RSID", packet.getRsId());
					mBundle.putString("KEY_CONTENT", content);
					intent.putExtras(mBundle);
					startActivityForResult(intent, Const.ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE);
				} else {
					parseContent(dataset.getConent());
				}
			}
			// The handler is signalled even when content is null, so the loading dialog is always
			// dismissed and the views are redrawn from the current packet.
			mHandler.sendEmptyMessage(code);
		}
	}

	/**
	 * Carriers that need validation go to ValidateDialog before any query, without response
	 * content. Other carriers are queried directly in Validation_Check mode.
	 */
	private void synchronize(Packet packet) {
		if (Company.needValidate(packet.getCompany())) {
			Intent intent = new Intent(this, ValidateDialog.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("KEY_COMPANY", packet.getCompany());
			mBundle.putLong("KEY_RSID", packet.getRsId());
			intent.putExtras(mBundle);
			startActivityForResult(intent, Const.ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE);
		} else {
			if (syntask != null) {
				syntask.cancel(true);
				syntask = null;
			}
			syntask = new SynTask();
			syntask.execute(QueryHelper.getParams(Area.lan(context),
					packet.getCompany(), packet.getNumber(), packet.getParams(),
					packet.getRsId(), packet.getLoadEvent(),
					HttpTask.FLAG_QUERY_GetStatus, false, 0,
					QueryHelper.Validation_Check));
		}
	}

	/**
	 * Decodes the server response and stores each decoded entry. It then makes the first entry the
	 * displayed packet and redraws.
	 */
	private void parseContent(String content) {
		try {
			Packet[] decodedPackets = PacketHelper.decodeData4Packet(this, content);
			if (decodedPackets != null){
				for (int i = 0, j = decodedPackets.length; i < j; i++) {
					int statusnew = decodedPackets[i].getStatus();
					// 302: captcha failed
					if (statusnew == Status.CompanyCaptchaFail) {
						AlertFactory.ToastLong(context, (String) getText(R.string.message_status_CaptchaFail));		
						if (decodedPackets[i].getNativeUrl().length() == 0) {
							PacketHelper.updatePacketInfoUrl(
									decodedPackets[i], this);
						}
					} else {
						Packet oldpacket = PacketHelper.getPacket(this,
								decodedPackets[i].getRsId());
						// If the decoded status counts as new compared with the stored one, the
						// entry is timestamped now and saved in full; otherwise only its last
						// update time is stored.
						if (PacketHelper.hasNewStatus(oldpacket.getStatus(),
								statusnew, true, false, false)) {
							decodedPackets[i].setLastUpdateTime(System
									.currentTimeMillis());
							PacketHelper.updatePacketInfo(decodedPackets[i],
									this);
						} else {
							PacketHelper.updatePacketInfoLastUpdateTime(
									decodedPackets[i], this);
						}
					}

					// The shown packet becomes the first decoded entry. It keeps the current rsId,
					// note, number, carrier, params and load flag, so it stays tied to the stored
					// record, the user's own labels and the next query.
					decodedPackets[0].setRsId(packet.getRsId());
					decodedPackets[0].setNote(packet.getNote());
					decodedPackets[0].setNumber(packet.getNumber());
					decodedPackets[0].setCompany(packet.getCompany());
					decodedPackets[0].setParams(packet.getParams());
					decodedPackets[0].setLoadEvent(packet.getLoadEvent());
					packet = decodedPackets[0];
				}
				// Runs only when decoding returned an array; a null result leaves the views
				// unchanged.
				refresh();
			}
		} catch (Exception e) {
			Log.e(TAG, "parseContent: " + e.toString());
			AlertFactory.ToastLong(this, "parseContent: " + e.getMessage());
		}
	}

	/**
	 * Only the validation request code is handled; other results, such as a return from editing,
	 * do nothing here, and onResume does the reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case Const.ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE:
			if (resultCode == RESULT_OK) {
				long rsid = intent.getExtras().getLong("KEY_RSID");
				String codefromuser = intent.getExtras().getString(
						Validation.KEY_CODEFROMUSER);
				String session = intent.getExtras().getString(
						Validation.KEY_SESSION);
				String param0 = intent.getExtras().getString(Validation.KEY_P0);
				String param1 = intent.getExtras().getString(Validation.KEY_P1);
				String param2 = intent.getExtras().getString(Validation.KEY_P2);
				String param3 = intent.getExtras().getString(Validation.KEY_P3);

				// This local packet is loaded by the rsid returned from the dialog and shadows the
				// field, so the query targets the record that was validated.
				Packet packet = PacketHelper.getPacket(context, rsid);
				// The user's code, the session and the four extra parameters are appended in this
				// order to the stored params, and the query is rerun in Validation_GetStatus mode.
				String[] newparams = QueryHelper.append(packet.getParams(),
						new String[] { codefromuser, session, param0, param1,
								param2, param3 });
				if (syntask != null) {
					syntask.cancel(true);
					syntask = null;
				}
				syntask = new SynTask();
				syntask.execute(QueryHelper.getParams(Area.lan(context),
						packet.getCompany(), packet.getNumber(), newparams,
						packet.getRsId(), packet.getLoadEvent(),
						HttpTask.FLAG_QUERY_GetStatus, false, 0,
						QueryHelper.Validation_GetStatus));
			}
			break;
		}
	}
	
	/**
	 * Managed dialogs: DIALOG_LOADING returns the shared, cancelable progress dialog, and
	 * DIALOG_ASKTODELETE builds a confirmation whose message is formatted with the packet's note.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Const.DIALOG_LOADING:
			mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog.setMessage("");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
			break;
		case Const.DIALOG_ASKTODELETE:
			dialog = new AlertDialog.Builder(PacketInfo.this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("").setMessage(
					MessageFormat.format(context.getString(R.string.message_packetlist_asktodelete), packet.getNote())).setPositiveButton(
					R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// On successful deletion a toast is shown and the activity closes; if
							// deleting fails, the dialog closes and the screen stays open.
							if (PacketHelper.deletePacket(packet, context)) {
								AlertFactory
										.ToastLong(
												context,
												context.getString(R.string.message_packetlist_packethasbeendeleted));
								finish();
							}
						}
					}).setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();
			break;

		default:
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_packetinfo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity and consumes the event; every other item runs its action and
		// then returns the superclass result.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.doInfoUpdate:
			doInfoUpdate();
			break;
		case R.id.doInfoEdit:
			doInfoEdit();
			break;
		case R.id.doInfoBrowser:
			doInfoBrowser();
			break;
		case R.id.doInfoMap:
			doInfoMap();
			break;
		case R.id.doInfoMark:
			doInfoMark();
			break;
		case R.id.doInfoSms:
			doInfoSms();
			break;
		case R.id.doInfoShare:
			doInfoShare();
			break;
		case R.id.doInfoDelete:
			doInfoDelete();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doInfoUpdate() {
		synchronize(packet);
	}

	private void doInfoEdit() {
		Intent intent = new Intent(context, PacketCompile.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("KEY_RSID", packet.getRsId());
		intent.putExtras(mBundle);
		startActivityForResult(intent, Const.ACTIVITY_AFTER_EDIT);
	}

	private void doInfoBrowser() {
		// Without a native URL the browser screen is not opened; refresh also disables the browser
		// button in that case.
		if (packet.getNativeUrl().length() > 0) {
			Intent intent = new Intent(context, Browser.class);
			Bundle mBundle = new Bundle();
			mBundle.putString(Browser.SEARCH_URL, packet.getNativeUrl());
			mBundle.putString("KEY_NOTE", packet.getNote());
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	}

	private void doInfoDelete() {
		// Removing the cached dialog first forces onCreateDialog to rebuild it, so the message
		// shows the current packet's note after a swipe.
		removeDialog(Const.DIALOG_ASKTODELETE);
		showDialog(Const.DIALOG_ASKTODELETE);
	}

	private void doInfoSms() {
		// The text is built from carrier name, note, number, date, location and status, one per
		// line. The note is skipped when it equals the number, and date and location are skipped
		// when empty. For example, note equal to the number, date empty, location "Rome" and
		// status "Delivered" give "X\n123\nRome\nDelivered", where X is the carrier name and 123
		// the number.
		if (packet != null) {
			String status = PacketHelper.getLastStatus(context, packet, false);
			StringBuffer message = new StringBuffer();
			message
					.append(
							Company.getInstance(context).getCompanyName(
									packet.getCompany())).append("\n")
					.append(
							packet.getNote().equals(packet.getNumber()) ? "" : packet
									.getNote()
									+ "\n")
					.append(packet.getNumber())
					.append("\n")
					.append(
							packet.getLastDateStr().length() > 0 ? packet
									.getLastDateStr()
									+ "\n" : "")
					.append(
							packet.getLocation().length() > 0 ? packet
									.getLocation()
									+ "\n" : "").append(status);

			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", message.toString());
			// This MIME type with an ACTION_VIEW intent opens the messaging app with the body
			// prefilled from sms_body.
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}
	}

	private void doInfoShare() {
		// The text is built in the same way as the SMS text and sent as plain text through a
		// chooser, with the app name as the subject.
		if (packet != null) {
			String status = PacketHelper.getLastStatus(context, packet, false);
			StringBuffer message = new StringBuffer();
			message
					.append(
							Company.getInstance(context).getCompanyName(
									packet.getCompany())).append("\n")
					.append(
							packet.getNote().equals(packet.getNumber()) ? "" : packet
									.getNote()
									+ "\n")
					.append(packet.getNumber())
					.append("\n")
					.append(
							packet.getLastDateStr().length() > 0 ? packet
									.getLastDateStr()
									+ "\n" : "")
					.append(
							packet.getLocation().length() > 0 ? packet
									.getLocation()
									+ "\n" : "").append(status);

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.menus_share)));
		}
	}

	private void doInfoMap() {
		Intent intent = new Intent(context, TrackingMap.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("KEY_RSID", packet.getRsId());
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Sets the MarkedAsDone status on the shown packet and stores it.
	 */
	private void doInfoMark() {
		packet.setStatus(Status.MarkedAsDone);
		PacketHelper.updatePacketStatus(packet, context);
	}

	/**
	 * Binds the outer activity's eventList; getItem returns the position itself, not the Event.
	 */
	public class HistoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public HistoryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return eventList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row reuses the holder stored in its tag, so the three child lookups
			// happen only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_history, null);

				holder = new ViewHolder();
				holder.date = (TextView) convertView
						.findViewById(R.id.history_item_date);
				holder.location = (TextView) convertView
						.findViewById(R.id.history_item_location);
				holder.status = (TextView) convertView
						.findViewById(R.id.history_item_status);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			try {
				holder.date.setText(eventList.get(position).getDatestr());
				holder.location.setText(eventList.get(position)
						.getLocation());
				holder.status.setText(Html.fromHtml(eventList.get(position)
						.getDesc()));
				
				// Rows alternate backgrounds by index; for example, row 0 gets zebra0 and row 3
				// gets zebra1. The background is set on every bind because a recycled view keeps
				// its old one.
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.selector_zebra0);
				} else {
					convertView.setBackgroundResource(R.drawable.selector_zebra1);
				}
			} catch (Exception e) {
				Log.v(TAG, "getView " + e.toString());
			}
			return convertView;
		}

		class ViewHolder {
			TextView date;
			TextView location;
			TextView status;
		}
	}

	private View.OnClickListener browserButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View viewTarget) {
			panel.setOpen(false, true);
			doInfoBrowser();
		}
	};

	private View.OnClickListener editButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View viewTarget) {
			panel.setOpen(false, true);
			doInfoEdit();
		}
	};

	private View.OnClickListener updateButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View viewTarget) {
			panel.setOpen(false, true);
			doInfoUpdate();
		}
	};

	private View.OnClickListener smsButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View viewTarget) {
			panel.setOpen(false, true);
			doInfoSms();
		}
	};

	private View.OnClickListener shareButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View viewTarget) {
			panel.setOpen(false, true);
			doInfoShare();
		}
	};

	private View.OnClickListener mapButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View viewTarget) {
			panel.setOpen(false, true);
			doInfoMap();
		}
	};
	
	private View.OnClickListener markButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View viewTarget) {
			panel.setOpen(false, true);
			doInfoMark();
		}
	};
	
	private View.OnClickListener deleteButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View viewTarget) {
			panel.setOpen(false, true);
			// show Dialog
			doInfoDelete();
		}
	};

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		// The first prediction scoring above 1.0 is acted on and the loop then stops; if none
		// scores that high, the gesture is ignored.
		ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
		for (Prediction prediction : predictions) {
			if (prediction.score > 1.0) {
				Log.v(TAG, "=================" + prediction.score);
				
				try {
					if (prediction.name.equalsIgnoreCase("left")) {
						// switch to the next packet of the list, wrapping around
						Packet[] packets = PacketList.packets;
						// With a single packet in the list, a swipe does nothing. For ids [5, 8,
						// 9], current 8 becomes 9, and current 9, the last, wraps to 5. The rsId
						// is changed on the shown packet object in place, and refreshBegin then
						// loads the full record for it.
						if (packets.length != 1) {
							if (packets[packets.length - 1].getRsId() != packet
									.getRsId()) {
								for (int i = 0, j = packets.length; i < j; i++) {
									if (packets[i].getRsId() == packet.getRsId()
											&& i + 1 < j) {
										packet.setRsId(packets[i + 1].getRsId());
										break;
									}
								}
							} else {
								packet.setRsId(packets[0].getRsId());
							}
							animator.setInAnimation(this.slideInLeft);
							animator.setOutAnimation(this.slideOutLeft);
							// Showing child 1 and then stepping back plays the chosen in and out
							// animations, so each swipe animates the same way whatever the
							// position.
							animator.setDisplayedChild(1);
							animator.showPrevious();

							refreshBegin(packet.getRsId());
							if (mBundle != null) {
								// The new rsId is written back into the extras so they keep naming
								// the packet now shown.
								mBundle.putInt("KEY_RSID", packet.getRsId());
							}
						}
					} else if (prediction.name.equalsIgnoreCase("right")) {
						// switch to the previous packet of the list, wrapping around
						Packet[] packets = PacketList.packets;
						if (packets.length != 1) {
							// For ids [5, 8, 9], current 9 becomes 8, and current 5, the first,
							// wraps to 9.
							if (packets[0].getRsId() != packet.getRsId()) {
								for (int i = packets.length - 1, j = 0; i >= j; i--) {
									if (packets[i].getRsId() == packet.getRsId()
											&& i - 1 >= 0) {
										packet.setRsId(packets[i - 1].getRsId());
										break;
									}
								}
							} else {
								packet
										.setRsId(packets[packets.length - 1]
												.getRsId());
							}

							animator.setInAnimation(this.slideInRight);
							animator.setOutAnimation(this.slideOutRight);
							animator.setDisplayedChild(1);
							animator.showPrevious();

							refreshBegin(packet.getRsId());
							if (mBundle != null) {
								mBundle.putInt("KEY_RSID", packet.getRsId());
							}
						}
					} else if (prediction.name.equalsIgnoreCase("email")) {
						this.doInfoShare();
					} else if (prediction.name.equalsIgnoreCase("map")) {
						this.doInfoMap();
					} else if (prediction.name.equalsIgnoreCase("sms")) {
						this.doInfoSms();
					} else if (prediction.name.equalsIgnoreCase("update")) {
						this.doInfoUpdate();
					}
				} catch (Exception e) {
				
				}
				break;
			}
		}
	}

	/**
	 * Redraws the whole screen from packet, which must be non-null. The status is rendered as
	 * HTML, and the browser button is enabled only when a native URL exists.
	 */
	private void refresh() {
		note.setText(packet.getNote());
		number.setText(packet.getNumber());
		statusdate.setText(packet.getLastDateStr());
		lastlocation.setText(packet.getLocation());
		status.setText(Html.fromHtml(PacketHelper.getLastStatus(context, packet, false)));

		if (packet.getNativeUrl().length() <= 0) {
			browserButton.setEnabled(false);
		} else {
			browserButton.setEnabled(true);
		}

		// Reassigning eventList and then notifying the adapter is what makes the history list show
		// the new packet's events.
		eventList = packet.getEventList();// update
		historyAdapter.notifyDataSetChanged();// notify
		packet.getEventList().size();
	}

	@Override
	public void onPanelClosed(Panel panel) {

	}

	@Override
	public void onPanelOpened(Panel panel) {

	}
}
