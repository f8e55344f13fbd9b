/*
 * Shows the stored packets in a list and lets the user add, edit, delete, sort, search, scan into
 * and open them, and refresh their status over HTTP. The static packets array is shared by the
 * activity, its EfficientAdapter and the dialogs. fillList and search replace that array and then
 * notify the adapter. Update-all starts synchronize at the last index. Each SynTask answer goes to
 * mHandler, whose CONTINUE codes step synPointer down and call synchronize again until the pointer
 * drops below zero. onResume and onPause pair the receiver registration, the UpdateResultReceiver
 * toggle and the shake listener.
 */
package net.dallafen.packetracerfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;

import net.dallafen.packetracerfree.service.PacketScanner;
import net.dallafen.packetracerfree.service.UpdateResultReceiver;
import net.dallafen.packetracerfree.ui.BaseActivity;
import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.DataSet;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Status;
import net.dallafen.packetracerlib.data.Validation;
import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.ColorHelper;
import net.dallafen.packetracerlib.utils.CommonFunc;
import net.dallafen.packetracerlib.utils.HttpHelper;
import net.dallafen.packetracerlib.utils.HttpTask;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.packetracerlib.utils.QueryHelper;

import org.miscwidgets.interpolator.BounceInterpolator;
import org.miscwidgets.interpolator.EasingType;
import org.miscwidgets.widget.Panel;

/**
 * The context, packets, packetc, currentPosition and synPointer fields are static, so they hold
 * the state of the most recently created instance. onCreate sets context before anything else
 * reads it.
 */
public class PacketList extends BaseActivity implements SensorEventListener, Panel.OnPanelListener{
	public final static String TAG = PacketList.class.getSimpleName();

	/**
	 * Set in onCreate. The adapter casts it back to PacketList, and initHttpHelper and SynTask
	 * read it because they have no instance at hand.
	 */
	public static Context context;
	/**
	 * Starts empty, so getCount returns 0 until the first fillList in onResume fills it.
	 */
	public static Packet[] packets = new Packet[] {};
	/**
	 * Holds the company and rsId of the packet whose request is in flight. SynTask.onPostExecute
	 * reads them to open ValidateDialog when the server asks for validation.
	 */
	private static Packet packetc = new Packet();

	private EfficientAdapter listAdapter = null;
	private ListView mListView;
	/**
	 * Index into packets, set by a click or long click. The dialogs read it later, and the
	 * operation menu clamps it to the last index.
	 */
	private static int currentPosition;
	
	public static int POST_DELAY = 600;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Cycles from SORT_DATEASC to SORT_NOTEDESC in doSort. onResume reloads it from Config.
	 */
	private int sort = Const.SORT_DATEASC;
	/**
	 * Index of the packet being updated during update-all. It counts down to -1, which ends the
	 * walk. SynTask overwrites it with the pointer echoed back in the DataSet.
	 */
	private static int synPointer = 0;
	// The parcels that update all walks: the list's own array is replaced after every answer.
	private static Packet[] synPackets = new Packet[] {};

	/**
	 * Only one request is kept. Every path that starts a new SynTask first cancels this one.
	 */
	SynTask syntask = null;

	Panel topPanel;
	protected EditText _searchField;
	private ImageView scanButon;
	private ImageView closeButton;

	// Shake Detect
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Compared against currenForce in onSensorChanged. A value above it counts as a shake and
	 * starts update-all.
	 */
	private static final int FORCE_THRESHOLD = 900;
	private List<Sensor> sensors;
	/**
	 * The previous sample's axis values. They start at 0, so the very first sample is compared
	 * against zero.
	 */
	private float last_x;
	private float last_y;
	private float last_z;
	private float current_x;
	private float current_y;
	private float current_z;
	private float currenForce;

	// Indices of the x, y and z values in an accelerometer event
	private final int DATA_X = 0;
	private final int DATA_Y = 1;
	private final int DATA_Z = 2;

	private View.OnClickListener addButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			doCompileNew();
		}
	};

	private View.OnClickListener telButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			doTellist();
		}
	};

	/**
	 * Starts update-all from the last index, walking down to index 0.
	 */
	private View.OnClickListener updateButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			synPointer = packets.length - 1;
			synchronize(packets, synPointer);
		}
	};

	private View.OnClickListener moreButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu();
		}
	};

	private View.OnClickListener registerButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	private View.OnClickListener sortButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			doSort();
		}
	};

	private View.OnClickListener scanButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// The scanner replies through onActivityResult under REQUEST_SCAN_CODE. The
				// scanned text is then written into the search field.
				Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
				intentScan.addCategory(Intent.CATEGORY_DEFAULT);
				startActivityForResult(intentScan, Const.REQUEST_SCAN_CODE);
			} catch (Exception e) {
				// barcode scanner is not installed
				showDialog(Const.DIALOG_ZXING_NOT_INSTALLED);
			}
		}
	};

	private View.OnClickListener infoButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, About.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener configButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			doConfiguration();
		}
	};

	private View.OnClickListener regionButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			doSwitchArea();
		}
	};

	private View.OnClickListener backupButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intentbackup = new Intent(context, BackupMenu.class);
			startActivity(intentbackup);
		}
	};

	private View.OnClickListener searchButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			doSearch();
		}
	};
	
	public PacketList()
	{
		  super(R.string.app_name);
	}

	/**
	 * Creates the adapter here, before onResume calls fillList, because fillList calls
	 * listAdapter.notifyDataSetChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSlidingActionBarEnabled(true);
		setContentView(R.layout.ac_packetlist);
		
		//custom actionbar
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		context = this;

		mProgressDialog = new ProgressDialog(this);

		// When ads are enabled, the ad view is stretched to full width and a request is loaded.
		// Any exception while doing so is caught, so the list still loads.
		if (CommonFunc.showAd(this) == false) {
			findViewById(R.id.id_ad).setVisibility(View.GONE);
		} else {
			boolean failyoumi = false;
			boolean failadmob = false;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			try {
				AdView adview = (AdView) findViewById(R.id.id_ad);
				adview.setLayoutParams(params);
				adview.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				adview.loadAd(adRequest);
			} catch (Exception e1) {
				failadmob = true;
			}
			if (failyoumi && failadmob) {
				close();
			}
		}

		topPanel = (org.miscwidgets.widget.Panel) findViewById(R.id.topPanel);
		topPanel.setOnPanelListener(this);
		topPanel.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));

		_searchField = (EditText) findViewById(R.id.searchfield);
		// Enter runs search on the field's text. Returning true consumes the key so it is not
		// handled further. Other keys return false and reach the field normally.
		_searchField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						search(_searchField.getText().toString());
						return true;
					default:
						break;
					}

				}
				return false;
			}
		});
		
		scanButon = (ImageView) findViewById(R.id.id_searchfield_btn_barcodescan);
		scanButon.setOnClickListener(scanButtonListener);
		
		closeButton = (ImageView) findViewById(R.id.id_searchfield_btn_close);
		// Collapses the panel, clears the keyword and reloads the full list, undoing any search
		// result.
		closeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				topPanel.setOpen(false, true);
				_searchField.setText("");
				fillList();
			}
		});
		
		this.listAdapter = new EfficientAdapter(this);
		mListView = (ListView) findViewById(R.id.id_list);
		mListView.setAdapter(this.listAdapter);
		mListView.setTextFilterEnabled(true);

		// D-pad center opens the selected row. It returns true even when nothing is selected, so
		// the key is consumed either way.
		mListView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (mListView.getSelectedItemPosition() >= 0) {
						onListItemClick(view, mListView.getSelectedItemPosition());
					}
					return true;
				default:
					break;
				}
				return false;
			}
		});
		
		// 取得SensorManager
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// sensor stays null when the device reports no accelerometer. start and stop check for
		// null, so shake detection is then simply off.
		sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// 取得Sensor
		if (sensors.size() > 0) {
			sensor = sensors.get(0);
		}
		
		// May start a background registration check; see checkRegister.
		checkRegister();
	}

	/**
	 * Reloads the config first, because switchTitle, the sort value and fillList all read it. The
	 * operation and company dialogs are removed so they are rebuilt with current data the next
	 * time they are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		ConfigHelper.getConfig(context);

		switchTitle();
		
		sort = Config.getInstance().getSortType();
		fillList();
		removeDialog(Const.DIALOG_SELECT_COMPANY);
		removeDialog(Const.DIALOG_CALL_OPERATIONMENU);

		initHttpHelper();
		
		//receiver
		registerReceiver(mBroadcastReceiver, new IntentFilter(PacketScanner.ACTION_CONNECTION_NOT_AVAILABLE));
		registerReceiver(mBroadcastReceiver, new IntentFilter(PacketScanner.ACTION_STATUS_UPDATING));
		registerReceiver(mBroadcastReceiver, new IntentFilter(PacketScanner.ACTION_STATUS_NEW));
		registerReceiver(mBroadcastReceiver, new IntentFilter(PacketScanner.ACTION_STATUS_NOT_NEW));
		// disable the update result receiver
		PackageManager pM =  this.getPackageManager();
		ComponentName cN = new ComponentName(this.getApplicationContext(), UpdateResultReceiver.class);
		// Disables the UpdateResultReceiver component while this screen is in front. onPause
		// re-enables it, so the two calls must stay paired.
		pM.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		
		start();
	}
	
	/**
	 * Reverses onResume: unregisters the receiver, re-enables UpdateResultReceiver and stops the
	 * shake listener.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(mBroadcastReceiver);
		// enable the update result receiver
		PackageManager pM =  this.getPackageManager();
		ComponentName cN = new ComponentName(this.getApplicationContext(), UpdateResultReceiver.class);
		pM.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
		stop();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// stop is also called in onPause and onDestroy, so the listener is released on whichever
		// of these runs.
		stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		stop();
	}

	/**
	 * The free edition shows the free title. The unregistered edition shows the unregistered title
	 * until CommonFunc.isRegister is true. Every other edition shows the plain app name.
	 */
	private void switchTitle() {
		if (Config.EDITION == Const.EDITION_FREE) {
			setTitle(getString(R.string.app_name_free));
		} else if (Config.EDITION == Const.EDITION_UNREGISTERED) {
			if (CommonFunc.isRegister(this) == false) {
				setTitle(getString(R.string.app_name_unregistered));
			} else {
				setTitle(getString(R.string.app_name));
			}
		} else {
			setTitle(getString(R.string.app_name));
		}
	}
	
	public void onDestory() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_packetlist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.doSynchronize:
			synPointer = packets.length - 1;
			synchronize(packets, synPointer);
			break;
		case R.id.doSort:
			doSort();
			break;
		case R.id.doSearch:
			doSearch();
			break;
		case R.id.doCompileNew:
			doCompileNew();
			break;
		}
		// Always passes the item on to the superclass after handling it, so the return value comes
		// from BaseActivity.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A keyword that is empty after trimming leaves the current list unchanged. limit stays 0 for
	 * registered users and is LIMIT_PACKET_COUNT otherwise. An exception is logged and the old
	 * array kept.
	 */
	private void search(String keyword) {
		try {
			if (keyword.trim().length() != 0) {
				int limit = 0;
				if (CommonFunc.isRegister(this) == false) {
					limit = Const.LIMIT_PACKET_COUNT;
				}
				packets = PacketHelper.searchPacketList(this, limit, keyword, sort);
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(TAG, "search: " + e.toString());
		}
	}

	/**
	 * On first use, clears the first-time flag, stores Area.lan as the preferred area and shows
	 * the tip, which leads to doSwitchArea. Otherwise an unregistered user with LIMIT_PACKET_COUNT
	 * or more packets only gets a toast. Everyone else opens CompanyList in new mode, and its
	 * result under ACTIVITY_SAVE_SYNCHRONIZE triggers a status query.
	 */
	private void doCompileNew() {
		if (Config.getInstance().isFirstTime()) {
			ConfigHelper.setFirstTime(this, false);
			ConfigHelper.setPreferArea(this, Area.lan(this));
			showDialog(Const.DIALOG_1STTIP_SWITCHAREA);
		} else {
			if (CommonFunc.isRegister(this) == false && packets.length >= Const.LIMIT_PACKET_COUNT) {
				// The message receives the license text for the current edition and the limit as a
				// string, in that order.
				AlertFactory.ToastLong(this, MessageFormat
						.format(getString(R.string.message_packetlimit),Config.EDITION == Const.EDITION_FREE ? getString(R.string.message_about_license_free) : getString(R.string.message_about_license_unregistered), Const.LIMIT_PACKET_COUNT + ""));
			} else {
				Intent intent = new Intent(this, CompanyList.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("AREA_ID", Config.getInstance()
						.getPreferArea());
				mBundle.putInt("KEY_COMPANYLIST_MODE", Const.MODE_NEW);
				intent.putExtras(mBundle);
				startActivityForResult(intent, Const.ACTIVITY_SAVE_SYNCHRONIZE);
			}
		}
	}
	
	private void doTellist() {
		Intent intent = new Intent(context, TelList.class);
		startActivity(intent);
	}
	
	private void doConfiguration() {
		Intent intent = new Intent(this, Settings.class);
		Bundle mBundle = new Bundle();
		intent.putExtras(mBundle);
		this.startActivity(intent);
	}

	/**
	 * Clears the first-time flag if it is still set, then opens RegionList in home mode for the
	 * preferred area.
	 */
	private void doSwitchArea() {
		if (Config.getInstance().isFirstTime()) {
			ConfigHelper.setFirstTime(this, false);
		}
		Intent intent = new Intent(this, RegionList.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("AREA_ID", Config.getInstance()
				.getPreferArea());
		mBundle.putInt("KEY_REGIONLIST_MODE",
				Const.MODE_HOME);
		intent.putExtras(mBundle);
		startActivityForResult(intent, Const.ACTIVITY_SWITCH_REGION_HOME);
	}

	/**
	 * Puts KEY_RSID both directly on the intent and in the bundle. putExtras merges the bundle
	 * into the same extras.
	 */
	private void doCallInfo(Packet packet) {
		Intent intent = new Intent(this, PacketInfo.class);
		intent.putExtra("KEY_RSID", packet.getRsId());
		Bundle mBundle = new Bundle();
		mBundle.putInt("KEY_RSID", packet.getRsId());
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	private void doCompileOld(Packet packet) {
		Intent intent = new Intent(this, PacketCompile.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("KEY_RSID", packet.getRsId());
		intent.putExtras(mBundle);
		startActivityForResult(intent, Const.ACTIVITY_SAVE_SYNCHRONIZE);
	}

	/**
	 * Does nothing when the packet has no native URL. Otherwise the URL and the note go to
	 * Browser.
	 */
	private void doCallBrowser(Packet packet) {
		if (packet.getNativeUrl().length() > 0) {
			Intent intent = new Intent(this, Browser.class);
			Bundle mBundle = new Bundle();
			mBundle.putString(Browser.SEARCH_URL, packet.getNativeUrl());
			mBundle.putString("KEY_NOTE", packet.getNote());
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	}

	/**
	 * Changes the status on the passed object first. The list reloads only when updatePacketStatus
	 * reports success.
	 */
	private void doMarkAsDone(Packet packet) {
		packet.setStatus(Status.MarkedAsDone);
		if (PacketHelper.updatePacketStatus(packet, context)) {
			fillList();
		}
	}

	/**
	 * For example, from SORT_NOTEDESC the increment goes past the last value and wraps to
	 * SORT_DATEASC. The new value is persisted, then the list is reloaded in that order.
	 */
	private void doSort() {
		sort++;
		if (sort > Const.SORT_NOTEDESC) {
			sort = Const.SORT_DATEASC;
		}
		ConfigHelper.setSortType(context, sort);
		fillList();
	}

	/**
	 * Works as a toggle. Closing the panel also clears the keyword and restores the full list,
	 * just like the close button.
	 */
	private void doSearch() {
		if (topPanel.isOpen()) {
			topPanel.setOpen(false, true);
			_searchField.setText("");
			fillList();
		} else {
			topPanel.setOpen(true, true);
		}
	}

	/**
	 * position indexes the current packets array, which the adapter also reads, so the row and the
	 * opened packet match.
	 */
	protected void onListItemClick(View v, int position) {
		currentPosition = position;
		doCallInfo(packets[currentPosition]);
	}

	/**
	 * removeDialog before showDialog drops the cached dialog. onCreateDialog then rebuilds it with
	 * the note of the packet just pressed as its title.
	 */
	protected boolean onListItemLongClick(View v, int position) {
		currentPosition = position;
		removeDialog(Const.DIALOG_CALL_OPERATIONMENU);
		showDialog(Const.DIALOG_CALL_OPERATIONMENU);
		return true;
	}

	/**
	 * Back closes the sliding menu when it is open and otherwise asks whether to quit. Either way
	 * the key is consumed. All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if( getSlidingMenu().isMenuShowing()) {
					getSlidingMenu().toggle();
				} else {
					showDialog(Const.DIALOG_CLOSE);
				}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void close() {
		finish();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	/**
	 * Dialogs built here are cached by id until removeDialog is called. That is why callers that
	 * depend on currentPosition remove the dialog first.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Reuses the single mProgressDialog. Message changes made in synchronize therefore show up
		// in the open dialog.
		case Const.DIALOG_LOADING: {
			// synchronizing progress
			mProgressDialog
					.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog
					.setMessage(getText(R.string.message_packetlist_synchronizing));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
		}
			break;
		case Const.DIALOG_1STTIP_SWITCHAREA:
			// tip to switch the area
			dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_info).setTitle(
					R.string.label_dialog_tip).setMessage(
					R.string.message_tips_switcharea).setPositiveButton(
					R.string.button_next,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							doSwitchArea();
						}
					}).create();
			break;
		case Const.DIALOG_CALL_OPERATIONMENU:
			// actions for a single packet
			if (currentPosition > packets.length - 1) {
				currentPosition = packets.length - 1;
			}
			dialog = new AlertDialog.Builder(this).setTitle(
					packets[currentPosition].getNote()).setItems(
					R.array.menu_singlepacket,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which indexes the rows of menu_singlepacket: 0 updates, 1 edits, 2
							// opens the browser, 3 asks to delete one, 4 asks to delete all, 5
							// marks the packet as done.
							switch (which) {
							case 0:
								synchronize(packets[currentPosition]);
								break;
							case 1:
								doCompileOld(packets[currentPosition]);
								break;
							case 2:
								doCallBrowser(packets[currentPosition]);
								break;
							case 3:
								removeDialog(Const.DIALOG_ASKTODELETE);
								showDialog(Const.DIALOG_ASKTODELETE);
								break;
							case 4:
								showDialog(Const.DIALOG_ASKTODELETEALL);
								break;
							case 5:
								doMarkAsDone(packets[currentPosition]);
								break;
							}
							// Removed after every choice, so the next long press rebuilds the
							// dialog for the new packet.
							removeDialog(Const.DIALOG_CALL_OPERATIONMENU);
						}
					}).create();
			break;
		// Both the message and the delete use currentPosition as it was when this dialog was built
		// and shown.
		case Const.DIALOG_ASKTODELETE:
			// ask to delete a single packet
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("")
					.setMessage(
							MessageFormat.format(
									context
											.getString(R.string.message_packetlist_asktodelete),
									packets[currentPosition].getNote()))
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (PacketHelper.deletePacket(
											packets[currentPosition], context)) {
										AlertFactory
												.ToastLong(
														context,
														context
																.getString(R.string.message_packetlist_packethasbeendeleted));
										fillList();
										// The dialog is removed only when the delete succeeded. On
										// failure the cached dialog stays.
										removeDialog(Const.DIALOG_ASKTODELETE);
									}
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(Const.DIALOG_ASKTODELETE);
								}
							}).create();
			break;
		case Const.DIALOG_ASKTODELETEALL:
			// ask to delete all packets
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("")
					.setMessage(R.string.message_packetlist_asktodeleteall)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (PacketHelper.deletePackets(context)) {
										fillList();
									}
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		// OK and Hide both end up in finish, since close only calls finish. Cancel does nothing.
		case Const.DIALOG_CLOSE:
			// ask to quit
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_quitdialog)
					.setMessage(R.string.message_quitdialog)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									close();
								}
							}).setNeutralButton(R.string.button_hide,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case Const.DIALOG_ZXING_NOT_INSTALLED:
			// ask to install the barcode scanner
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_askinstallzxing)
					.setMessage(R.string.message_scan_notinstall)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showDialog(Const.DIALOG_ASK_TO_INSTALL_ZXING);
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case Const.DIALOG_ASK_TO_INSTALL_ZXING:
			// choose where to download the barcode scanner
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							R.string.label_dialog_selectlinktodownloadzxing)
					.setItems(R.array.menu_downloadzxing,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Row 0 opens the first download link and row 1 the second. A
									// failure to start the view intent is shown as a toast.
									if (which == 0) {
										try {
											Uri uri = Uri.parse(getString(R.string.sys_downloadlink_zxing_androidmarket));
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(intent);
										} catch (Exception e) {
											AlertFactory
													.ToastLong(
															context,
															getString(R.string.message_scan_googleinstallfailed));
										}
									} else if (which == 1) {
										try {
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(getString(R.string.sys_downloadlink_zxing_dallafen)));
											startActivity(intent);
										} catch (Exception e) {
											AlertFactory.ToastLong(context, e.getMessage());
										}
									}
								}
							}).create();
			break;
		case Const.DIALOG_NOCAMERA:
			// no camera available
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.label_dialog_warning)
					.setMessage(R.string.message_nocamera)
					.setPositiveButton(R.string.button_ok, null).create();
			break;
		}
		return dialog;
	}

	/**
	 * limit stays 0 for registered users and is LIMIT_PACKET_COUNT otherwise. On an exception the
	 * old array is kept and the error logged.
	 */
	private void fillList() {
		int limit = 0;
		try {
			if (CommonFunc.isRegister(this) == false) {
				limit = Const.LIMIT_PACKET_COUNT;
			}
			packets = PacketHelper.getPacketList(this, limit, sort);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(TAG, "fillList: " + e.toString());
		}
	}

	/**
	 * Walks the array downward from pointer. For 3 packets and pointer 2 that all need an update,
	 * the dialog reads (1/3) and a SynTask starts. Its answer goes through mHandler, which calls
	 * back with pointer 1 and then 0. Packets that need no update, or that need validation, are
	 * skipped by recursing straight to pointer-1. The progress message counts with synPointer, so
	 * callers pass synPointer as pointer.
	 */
	private void synchronize(Packet[] packets, int pointer) {
		// Kept so the mHandler continuation walks this same array, even though parseContent
		// replaces packets through fillList after each answer.
		synPackets = packets;
		if (packets.length == 0 || pointer < 0) {
			mProgressDialog.dismiss();
		} else {
			packetc.setCompany(packets[pointer].getCompany());
			packetc.setRsId(packets[pointer].getRsId());
			if (PacketHelper.isNeedUpdate(packets[pointer].getStatus())
					&& Company.needValidate(packets[pointer].getCompany()) == false) {
				if (pointer == packets.length - 1) {
					// The loading dialog is opened here only when the first index of the walk
					// needs an update. SynTask.onPreExecute shows it for every request anyway.
					showDialog(Const.DIALOG_LOADING);
				}
				CharSequence msg = getText(R.string.message_packetlist_synchronizing)
						+ "(" + (packets.length-synPointer) + "/" + packets.length + ")";
				mProgressDialog.setMessage(msg);
				if (syntask != null) {
					syntask.cancel(true);
					syntask = null;
				}
				syntask = new SynTask();
				// The true flag and synPointer are echoed back in the DataSet, which lets the
				// result continue the walk. Validation_Ignore is used because update-all never
				// shows a validation dialog.
				syntask.execute(QueryHelper.getParams(Area.lan(context), packets[pointer].getCompany(),
						packets[pointer].getNumber(), packets[pointer].getParams(), packets[pointer].getRsId(), packets[pointer].getLoadEvent(),
								HttpTask.FLAG_QUERY_GetStatus, true, synPointer, QueryHelper.Validation_Ignore));
			} else {
				if (PacketHelper.isNeedUpdate(packets[pointer].getStatus())
						&& Company.needValidate(packets[pointer].getCompany())) {
					// A packet that needs an update but requires validation is announced with a
					// toast and skipped.
					AlertFactory.ToastLong(context, MessageFormat.format(context.getString(R.string.message_packetlist_updateallskipcapatcha), packets[synPointer].getNote()));
				}
				synPointer--;
				synchronize(packets, synPointer);
			}
		}
	}

	/**
	 * Updates one packet. Companies that need validation first go through ValidateDialog, whose
	 * result comes back under ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE. Others are queried directly
	 * with pointer 0 and Validation_Check.
	 */
	private void synchronize(Packet packet) {
		packetc.setCompany(packet.getCompany());
		packetc.setRsId(packet.getRsId());
		if (Company.needValidate(packet.getCompany())) {
			Intent intent = new Intent(this, ValidateDialog.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("KEY_COMPANY", packet.getCompany());
			mBundle.putLong("KEY_RSID", packet.getRsId());
			intent.putExtras(mBundle);
			startActivityForResult(intent, Const.ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE);
		} else {
			mProgressDialog
					.setMessage(getText(R.string.message_packetlist_synchronizing));
			if (syntask != null) {
				syntask.cancel(true);
				syntask = null;
			}
			syntask = new SynTask();
			syntask.execute(QueryHelper.getParams(Area.lan(context), packet.getCompany(), packet.getNumber(), packet
					.getParams(), packet.getRsId(), packet.getLoadEvent(), HttpTask.FLAG_QUERY_GetStatus, false, 0,
					QueryHelper.Validation_Check));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
		// RESULT_OK after saving loads the saved packet by rsid and queries its status.
		// RESULT_VALIDATE opens ValidateDialog for the returned company and rsid.
		case Const.ACTIVITY_SAVE_SYNCHRONIZE:
			// compile packet
			if (resultCode == RESULT_OK) {
				long rsid = intent.getExtras().getLong("KEY_RSID");
				Packet packet = PacketHelper.getPacket(context, rsid);
				if (syntask != null) {
					syntask.cancel(true);
					syntask = null;
				}
				syntask = new SynTask();
				syntask.execute(QueryHelper.getParams(Area.lan(context), packet.getCompany(), packet.getNumber(), packet
						.getParams(), packet.getRsId(), packet.getLoadEvent(), HttpTask.FLAG_QUERY_GetStatus, false, 0,
						QueryHelper.Validation_Check));
			} else if (resultCode == Const.RESULT_VALIDATE) {
				long rsid = intent.getExtras().getLong(
						"KEY_RSID");
				int companyid = intent.getExtras().getInt(
						"KEY_COMPANY");
				Intent intent1 = new Intent(this, ValidateDialog.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("KEY_COMPANY", companyid);
				mBundle.putLong("KEY_RSID", rsid);
				intent1.putExtras(mBundle);
				startActivityForResult(intent1, Const.ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE);
			}
		break;
		case Const.ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE:
			// validate
			if (resultCode == RESULT_OK) {
				long rsid = intent.getExtras().getLong(
						"KEY_RSID");
				String codefromuser = intent.getExtras().getString(
						Validation.KEY_CODEFROMUSER);
				String session = intent.getExtras().getString(
						Validation.KEY_SESSION);
				String p0 = intent.getExtras().getString(Validation.KEY_P0);
				String p1 = intent.getExtras().getString(Validation.KEY_P1);
				String p2 = intent.getExtras().getString(Validation.KEY_P2);
				String p3 = intent.getExtras().getString(Validation.KEY_P3);
				Packet packet = PacketHelper.getPacket(context, rsid);
				// The user's code, the session and four extra values are appended after the
				// packet's stored params, in this order, and sent with Validation_GetStatus.
				String[] newparams = QueryHelper.append(packet.getParams(), new String[]{codefromuser, session,
						p0, p1, p2, p3});
				if (syntask != null) {
					syntask.cancel(true);
					syntask = null;
				}
				syntask = new SynTask();
				syntask.execute(QueryHelper.getParams(Area.lan(context), packet.getCompany(), packet.getNumber(), newparams, 
						packet.getRsId(), packet.getLoadEvent(), HttpTask.FLAG_QUERY_GetStatus, false, 0,
						QueryHelper.Validation_GetStatus));
			}
		break;
		case Const.REQUEST_SCAN_CODE:
			// barcode scan
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				// Only a non-empty scan result replaces the search text. Searching still needs
				// Enter.
				if (!contents.equals("")) {
					_searchField.setText(contents);
				}
			}
		break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}
	
	/**
	 * If the check link resource does not begin with the expected prefix, the edition is set to
	 * unregistered right away. Otherwise a check runs only when all of these hold: the build is
	 * unregistered, the stored edition is registered, CheckRegInterval has passed since the last
	 * check, and isRegValidate rejects the stored validation.
	 */
	private void checkRegister() {
		if (getString(R.string.sys_checkregisterlink_dallafen).indexOf("http://registry.example/") != 0) {
			ConfigHelper.setEditionUnregistered(context);
		} else {
			if (Config.EDITION == Const.EDITION_UNREGISTERED && (Config.EDITION == Const.EDITION_UNREGISTERED ? Config.getInstance().getEdition() == Const.EDITION_REGISTERED : true) && System.currentTimeMillis()
					- Config.getInstance().getLastCheckReg() >= Const.CheckRegInterval && (Config.getInstance().getEdition() == Const.EDITION_REGISTERED ? CommonFunc.isRegValidate(context, Config.getInstance().getRegValidation(), Config.getInstance().getEdition()) == false : true)) {
				// Runs off the UI thread. It waits 30 seconds, requests the link followed by the
				// device IMEI, a slash and the registration code, then reads the whole reply. code
				// becomes 5 if the reply contains "1" and 6 otherwise. It stays 0 on any
				// exception. The result is always posted to mHandler.
				Thread checkUpdate = new Thread() {
					int code = 0;
					@Override
					public void run() {
						InputStream is = null;
						BufferedInputStream bis = null;
						ByteArrayOutputStream baos = null;

						try {
							sleep(30000);

							is = HttpHelper.getInstance()
									.get(
											getString(R.string.sys_checkregisterlink_dallafen)
													+ CommonFunc.getSystemIMEI(context) + "/" + Config.getInstance().getRegCode());
							bis = new BufferedInputStream(is);
							baos = new ByteArrayOutputStream();
							// Copies the reply in 256-byte chunks until read returns -1, then
							// decodes it as UTF-8.
							byte[] buffer = new byte[256];
							int len = -1;
							while ((len = bis.read(buffer)) != -1) {
								baos.write(buffer, 0, len);
							}
							String content = new String(baos.toByteArray(),
									"UTF-8");
							if (content.indexOf("1") >= 0) {
								code = 5;
							} else {
								code = 6;
							}
						} catch (Exception e) {
							Log.e(TAG, "checkRegister " + e.toString());
						} finally {
							// Closes each stream that was opened. An IOException while closing is
							// ignored.
							try {
								if (is != null) {
									is.close();
								}
								if (bis != null) {
									bis.close();
								}
								if (baos != null) {
									baos.close();
								}
							} catch (IOException e) {

							}
						}
						mHandler.sendEmptyMessage(code);
					}
				};
				checkUpdate.start();
			}
		}
	}
	
	/**
	 * Decodes a server reply into packets and handles each one. A captcha failure shows a toast
	 * and stores the info URL if the packet has none. An ignored validation shows the skip toast.
	 * Any other status is compared with the stored packet: a new status stores the full info with
	 * the current time, otherwise only the last update time is stored. A null result leaves the
	 * list untouched. Exceptions are shown as a toast.
	 */
	private void parseContent(String content) {
		try {
			Packet[] packets_ = PacketHelper.decodeData4Packet(this, content);
			if (packets_ != null) {
				for (int i = 0, j = packets_.length; i < j; i++) {
					int statusnew = packets_[i].getStatus();
					if (statusnew == Status.CompanyCaptchaFail) {
						AlertFactory.ToastLong(context, (String) getText(R.string.message_status_CaptchaFail));
						if (packets_[i].getNativeUrl().length() == 0) {
							PacketHelper.updatePacketInfoUrl(packets_[i], this);
						}
					} else if (statusnew == Status.IgnoreValidation) {
						AlertFactory.ToastLong(context, MessageFormat.format(context.getString(R.string.message_packetlist_updateallskipcapatcha), packets[synPointer].getNote()));
					} else {
						Packet oldpacket = PacketHelper.getPacket(this, packets_[i].getRsId());
						if (PacketHelper.hasNewStatus(oldpacket.getStatus(),
								statusnew, true, false, false)) {
							packets_[i].setLastUpdateTime(System
									.currentTimeMillis());
							PacketHelper.updatePacketInfo(packets_[i], this);
						} else {
							PacketHelper.updatePacketInfoLastUpdateTime(packets_[i], this);
						}
					}
				}
				fillList();
			} else {
				return;
			}
		} catch (Exception e) {
			Log.v(TAG, "parseContent: " + e.toString());
			AlertFactory.ToastLong(this, "parseContent: " + e.getMessage());
		}
	}
	
	/**
	 * Starts listening to the accelerometer if shake to update is enabled.
	 */
	public void start() {
		// The shake preference defaults to false, and the listener is registered only when an
		// accelerometer was found in onCreate.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getBoolean("preferences_shake_update", false) && sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Unregisters this activity from every sensor. It is skipped when there is no accelerometer,
	 * since nothing was registered then.
	 */
	public void stop() {
		if (sensor != null) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * 传感器精度变更
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * -1 makes the first event's time difference huge, so the first sample is always taken and
	 * yields a force near zero.
	 */
	private long lastUpdate = -1;
	private long currentTime = -1;
	/**
	 * 传感器触发
	 */
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (event.values.length >= 3) {
				currentTime = System.currentTimeMillis();
				// Processes at most one sample per 100 ms. Faster events are ignored without
				// updating the last values.
				if ((currentTime - lastUpdate) > 100) {
					long diffTime = (currentTime - lastUpdate);
					lastUpdate = currentTime;
					current_x = event.values[DATA_X];
					current_y = event.values[DATA_Y];
					current_z = event.values[DATA_Z];

					// Measures the change of the axis sum per millisecond, scaled by 10000, as
					// floating point. A change of 10 over 101 ms gives about 990, above 900, which
					// counts as a shake. A change of 2 over 200 ms gives 100, which does not.
					currenForce = Math.abs(current_x + current_y + current_z - last_x - last_y - last_z) / diffTime * 10000;
					if (currenForce > FORCE_THRESHOLD) {
						Log.v(TAG, "====Shaking====");
						synPointer = packets.length - 1;
						synchronize(packets, synPointer);
					}
					last_x = current_x;
					last_y = current_y;
					last_z = current_z;
				}
			}
		}
	}
	
	/**
	 * Depends on the static context, so it must run after onCreate has set it; onResume calls it.
	 */
	public static void initHttpHelper() {
		HttpHelper.initInstance(context);
	}

	/**
	 * Reads PacketList.packets directly rather than keeping its own copy. Whoever replaces that
	 * array must call notifyDataSetChanged.
	 */
	public class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		/**
		 * Passed to ColorHelper.createColors. STRIDE is WIDTH plus 16, which is 64.
		 */
		private static final int WIDTH = 48;
		private static final int STRIDE = WIDTH + 16;
		private static final int HEIGHT = 48;

		public EfficientAdapter(Context context) {
			//Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return PacketList.packets.length;
		}

		/**
		 * Returns the position itself, not the packet. Callers index packets with it.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every field and listener is set again on each call. A stale value
		 * from a previous packet would otherwise remain.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_packet, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.company = (LinearLayout)convertView.findViewById(R.id.packet_item_company);
				holder.companyName = (TextView)convertView.findViewById(R.id.packet_item_companyname);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.packet_item_statusicon);
				holder.note = (TextView) convertView.findViewById(R.id.packet_item_note);
				holder.status = (TextView) convertView.findViewById(R.id.packet_item_status);
				holder.updateStatus = (TextView) convertView.findViewById(R.id.packet_item_updatestatus);
				holder.days = (TextView) convertView.findViewById(R.id.packet_item_days);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Bind the data efficiently with the holder.
				View.OnClickListener clickListenerLabel = new View.OnClickListener() {
					public void onClick(View view) {
					}
				};
				
				View.OnLongClickListener longClickListenerLabel = new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						currentPosition = position;
						((PacketList)context).removeDialog(Const.DIALOG_CALL_OPERATIONMENU);
						((PacketList)context).showDialog(Const.DIALOG_CALL_OPERATIONMENU);
						return false;
					}
				};
				
				// The company id is used as an index into the company_names array.
				holder.companyName.setText(context.getResources().getStringArray(R.array.company_names)[packets[position].getCompany()]);
				holder.companyName.setOnLongClickListener(longClickListenerLabel);
				
				// The company's hex color is split into RGB and becomes the row's company
				// background.
				int rgb[] = ColorHelper.getRGBIntFromHex( Company.getInstance(context).getCompanyColor(packets[position].getCompany()) );
				ColorHelper.createColors(STRIDE, HEIGHT, WIDTH, rgb[0], rgb[1], rgb[2]);
				holder.company.setBackgroundColor(ColorHelper.getColorFromRGB(rgb) );

				holder.statusIcon.setImageResource( PacketHelper.getIconId(packets[position].getStatus()) );
				holder.note.setText(packets[position].getNote());
				holder.status.setText(Html.fromHtml(PacketHelper.getLastStatus(context, packets[position], true)));
				holder.updateStatus.setText(PacketHelper.getLastUpdateTime(context, packets[position].getLastUpdateTime() ) );

				// The created-days text is shown and also chooses its own background color.
				String days = PacketHelper.getCreatedDays(packets[position].getCreated());
				holder.days.setText(days);
				
				holder.days.setBackgroundColor(ColorHelper.getDaysBGColor(days));
			} catch (Exception e) {
				Log.v(TAG, "getView " + e.toString());
			}
			
			convertView.setClickable(true);
			convertView.setLongClickable(true);
			// New click listeners are created on every bind so they capture this call's position,
			// not the one the recycled view last showed.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onListItemClick(v, position);// 响应选中项的的点击事件
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return onListItemLongClick(v, position);
				}
            });
			return convertView;
		}

		/**
		 * Holds a row's child views. It is stored as the row's tag, so findViewById runs only when
		 * a row is inflated.
		 */
		class ViewHolder {
			LinearLayout company;
			TextView companyName;
			ImageView statusIcon;
			TextView note;
			TextView status;
			TextView updateStatus;
			TextView days;
		}
	}
	
	/**
	 * Runs a status query built by QueryHelper.getParams. The answer is handled on the UI thread.
	 */
	class SynTask extends HttpTask {
		@Override
		protected void onPreExecute() {
			Log.i(PacketList.TAG, "AsyncTask started!");
			showDialog(Const.DIALOG_LOADING);
		}

		@Override
		protected void onPostExecute(DataSet dataset) {
			Log.i(PacketList.TAG, "AsyncTask finished!");
			int code = dataset.getCode();
			String content = dataset.getConent();

			// A null content skips parsing, but the pointer and code below are still handled, so
			// an update-all walk does not stall here.
			if (content != null) {
				// When the server asks for validation, ValidateDialog opens with the company and
				// rsId from packetc and the raw reply. Its result resumes in onActivityResult.
				if (PacketHelper.isResponseValidation(content)) {
					Intent intent = new Intent(PacketList.context, ValidateDialog.class);
					Bundle mBundle = new Bundle();
					mBundle.putInt("KEY_COMPANY", PacketList.packetc.getCompany());
					mBundle.putLong("KEY_RSID", PacketList.packetc.getRsId());
					mBundle.putString("KEY_CONTENT", content);
					intent.putExtras(mBundle);
					startActivityForResult(intent, Const.ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE);
				} else {
					parseContent(dataset.getConent());
				}
			}
			// Restores the pointer echoed from the request: synPointer for update-all, 0 for a
			// single packet.
			PacketList.synPointer = dataset.getSynPointer();
			mHandler.sendEmptyMessage(code);
		}
	}

	Dialog dialogCompany = null;

	/**
	 * Created on the UI thread, so it runs there for both SynTask results and the registration
	 * thread. The two FAILED and SUCC codes end a run by dismissing the progress dialog. The two
	 * CONTINUE codes step to the next lower index of synPackets. Code 5 records the time of the
	 * registration check and code 6 sets the edition to unregistered.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.CODE_FAILED_TO_LOADCONTENT:
				mProgressDialog.dismiss();
				AlertFactory.ToastLong(context, getString(R.string.message_status_HttpError));
				break;
			case Const.CODE_SUCC_TO_LOADCONTENT:
				mProgressDialog.dismiss();
				break;
			case Const.CODE_FAILED_TO_LOADCONTENT_CONTINUE:
				synPointer = synPointer - 1;
				synchronize(synPackets, synPointer);
				break;
			case Const.CODE_SUCC_TO_LOADCONTENT_CONTINUE:
				synPointer = synPointer - 1;
				synchronize(synPackets, synPointer);
				break;
			case 5:
				// registration confirmed
				ConfigHelper.setLastCheckRegDate(context, System.currentTimeMillis());
				break;
			case 6:
				// registration not confirmed
				ConfigHelper.setEditionUnregistered(context);
				break;
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	// Only ACTION_STATUS_NEW reloads the list. The other three registered actions are
        	// received and ignored.
        	String action = intent.getAction();
        	// base update broadcast Action on states reported by PacketScanner
            if(action.equals(PacketScanner.ACTION_CONNECTION_NOT_AVAILABLE)) {
            } else if (action.equals(PacketScanner.ACTION_STATUS_UPDATING)) { 
            } else if (action.equals(PacketScanner.ACTION_STATUS_NOT_NEW)) {
            } else if (action.equals(PacketScanner.ACTION_STATUS_NEW)) {
            	fillList();
            }
        }  
 
    };

	/**
	 * Required by Panel.OnPanelListener. Opening and closing the search panel need no extra work
	 * here.
	 */
	@Override
	public void onPanelClosed(Panel panel) {
		
	}

	@Override
	public void onPanelOpened(Panel panel) {
		
	}
}
