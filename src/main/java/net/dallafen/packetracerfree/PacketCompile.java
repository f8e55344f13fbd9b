/*
 * Lets the user create, copy or edit one tracked parcel for a single carrier: a tracking number, a
 * note, a periodic-update flag and carrier-specific extra parameters. onCreate reads the launching
 * extras to choose new, copy or edit mode and the carrier id. switchCompany then shows that
 * carrier's extra widgets and restores any stored parameters into them. savePacket reads the same
 * widgets back into a String array with the same index layout, stores the packet through
 * PacketHelper on a worker thread and passes the outcome to mHandler, which sets the activity
 * result and finishes. The mode, companyid and packet fields are shared by all of these steps, and
 * the scan and copy-to flows come back through onActivityResult.
 */
package net.dallafen.packetracerfree;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.IntentResult;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.CommonFunc;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.packetracerlib.utils.QueryHelper;
import net.dallafen.scan.CaptureActivity;

/**
 * One layout holds every kind of extra input (text field, date field, checkbox, two-button radio
 * group, spinner), and each carrier uses only some of them. A carrier with extras therefore needs
 * a case in switchCompany that shows and restores them and a case in savePacket that reads them
 * back in the same params index order. If the two cases disagree on the order, an edited packet
 * reopens with the wrong selections.
 */
public class PacketCompile extends SherlockActivity {
	/**
	 * Set to this activity in onCreate and used as the Context for the Company, Area and
	 * PacketHelper calls and for toasts. Because it is static, it refers to the most recently
	 * created instance of this screen.
	 */
	public static Context context;	
	/**
	 * Extras of the launching intent, or null when the intent carries none. The save thread later
	 * writes KEY_RSID into this same bundle, and the handler adds KEY_PARAMS and KEY_COMPANY
	 * before returning it as the result extras, so the caller gets back its own keys plus these.
	 */
	private Bundle mBundle;	
	private EditText etNote;
	private EditText etNumber;
	private Button saveButton, cancelButton;
	/**
	 * Periodic-update flag. Saved through setLoadEvent, and in edit mode compared with
	 * loadeventorg to detect unsaved changes.
	 */
	private CheckBox loadEvent;
	/**
	 * Label above the number field; onCreate fills it with the carrier name through a
	 * MessageFormat pattern.
	 */
	private TextView info;
	
	/**
	 * Single on/off option for carriers that need one. savePacket stores "1" when it is checked
	 * and "0" when it is not.
	 */
	private CheckBox checkp0;
	
	/**
	 * Date input group. datep0 holds eight digits in day, month, year order written by
	 * mDateSetListener, and both btndate0 and a tap on datep0 open the date dialog.
	 */
	private TextView labeldatep0;
	private EditText datep0;
	private ImageButton btndate0;
	
	/**
	 * Free-text extra such as a zip or postcode. The carrier case decides the label and hint, and
	 * savePacket stores the trimmed text.
	 */
	private TextView labelp0;	
	private EditText txtp0;
	
	
	/**
	 * Shared choice list. Each carrier case installs its own adapter, and savePacket stores the
	 * selected position as a decimal string, which switchCompany turns back into a selection with
	 * Integer.parseInt.
	 */
	private Spinner spinnerp0;
	
	/**
	 * Tap targets for the external barcode scanner: this one fills the number field, the next one
	 * fills the note.
	 */
	private ImageView btnbarcodescan;
	private ImageView btnnotescan;
	
	/**
	 * Two-way choice. The first button is encoded as "0" and the second as "1" in params[0], and
	 * switchCompany checks the second button again only when the stored value is exactly "1".
	 */
	private RadioGroup radiop0;
	RadioButton radiop0_ele0;
	RadioButton radiop0_ele1;
	
	/** 程式模式 53 新增快遞, 54 編輯快遞, 55 帶入號碼與備忘錄新增快遞 **/
	private int mode = Const.MODE_NEW;
	/**
	 * A fresh Packet in new and copy mode, replaced by the stored packet in edit mode.
	 * switchCompany reads its params to restore the extra inputs, and savePacket fills it in
	 * before the worker thread saves it.
	 */
	Packet packet = new Packet();
	/**
	 * Carrier id that selects the cases in switchCompany and savePacket. It comes from COMPANY_ID
	 * in new and copy mode and from the loaded packet in edit mode, and stays 0 when neither
	 * applies.
	 */
	int companyid = 0;
	
	/** 初始化載入時「備忘錄」原始值 **/
	String noteorg;
	/** 初始化載入時「號碼」原始值 **/
	String numberorg;
	/** 初始化載入時「定期更新」原始值 **/
	boolean loadeventorg;
	
	public static String TAG = PacketCompile.class.getSimpleName(); 	
	
	/**
	 * Created while the activity is constructed, so it runs its messages on the main thread. That
	 * is why the save thread posts its outcome here instead of touching views or finishing itself.
	 * savePacket is the only sender in this class and sends either the success code or the failure
	 * code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.CODE_SUC_TO_ADDPACKET: {
				Toast.makeText(PacketCompile.this, R.string.message_packetcompile_hassavedpacket, Toast.LENGTH_LONG).show();
				// Builds the query string for the saved packet from the language reported by Area,
				// the carrier, the number, the params array, the record id that the save thread
				// put into mBundle, and the update flag.
				String paramvalue = QueryHelper.getURL(Area.lan(context), companyid, packet.getNumber(),
						packet.getParams(), mBundle.getLong("KEY_RSID"), packet.getLoadEvent(), QueryHelper.Validation_Check);
				Intent intent = new Intent();
				mBundle.putString("KEY_PARAMS", paramvalue);
				mBundle.putInt("KEY_COMPANY", companyid);
				intent.putExtras(mBundle);
				// New and edit saves report Const.RESULT_VALIDATE for carriers for which
				// Company.needValidate is true, so the caller can treat them differently. Copy
				// mode always reports RESULT_OK.
				if (mode == Const.MODE_NEW || mode == Const.MODE_EDIT) {
					if (Company.needValidate(companyid)) {
						setResult(Const.RESULT_VALIDATE, intent);
					} else {
						setResult(RESULT_OK, intent);
					}
				} else {
					setResult(RESULT_OK, intent);
				}
				// Runs once for each successful save, after the result is set and before the
				// screen closes.
				Company.getInstance(context).appendMarsValue(context, companyid);
				PacketCompile.this.finish();
				break;
			}
			// On failure the screen stays open with the entered values intact, so the user can try
			// again.
			case Const.CODE_FAIL_TO_ADDPACKET: {
				Toast.makeText(PacketCompile.this, R.string.message_packetcompile_failedtosavepacket, Toast.LENGTH_LONG).show();
				break;
			}
			// Any other message code shows the Const.DIALOG_INFO dialog through the managed-dialog
			// mechanism.
			default:
				showDialog(Const.DIALOG_INFO);
			}
		}
	};	

	/**
	 * Looks up every view and wires the buttons before reading the extras, because the mode
	 * branches and switchCompany write into these views. If there are no extras, or none of the
	 * expected keys, no branch runs: mode keeps its initial value, companyid stays 0 and the form
	 * stays empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_compile);
		context = this;
		
		// Shows the home icon as an up affordance; onOptionsItemSelected closes the screen when it
		// is tapped.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);		

		etNote = (EditText)findViewById(R.id.id_compile_note);
		etNumber = (EditText)findViewById(R.id.id_compile_number);
		
		info = (TextView)findViewById(R.id.id_label_compile_number);
		
		saveButton = (Button)findViewById(R.id.id_button_compile_save);
		// Save and cancel have separate listeners. Cancel checks for unsaved edits before closing.
		saveButton.setOnClickListener(saveButtonListener);
		
		cancelButton = (Button)findViewById(R.id.id_button_compile_cancel);
		cancelButton.setOnClickListener(cancelButtonListener);
		
		loadEvent = (CheckBox)findViewById(R.id.id_compile_loadevent);
		
		checkp0 = (CheckBox)findViewById(R.id.id_compile_checkp0);
		
		labelp0 = (TextView)findViewById(R.id.id_label_compile_txtp0);
		txtp0 = (EditText)findViewById(R.id.id_compile_txtp0);
		
		radiop0 = (RadioGroup)findViewById(R.id.id_compile_radiop0);
		radiop0_ele0 = (RadioButton)findViewById(R.id.id_compile_radiop0_ele0);
		radiop0_ele1 = (RadioButton)findViewById(R.id.id_compile_radiop0_ele1);
		
		labeldatep0 = (TextView)findViewById(R.id.id_label_compile_datep0_group);		
		spinnerp0 = (Spinner)findViewById(R.id.id_compile_spinnerp0);
		datep0 = (EditText)findViewById(R.id.id_compile_datep0);
		btndate0 = (ImageButton)findViewById(R.id.id_compile_datep0_picker);
				
		btnbarcodescan = (ImageView)findViewById(R.id.id_compile_btn_barcodescan);		
		// Starts the scanner with REQUEST_SCAN_CODE, so onActivityResult writes the scanned text
		// into the number field.
		btnbarcodescan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				initiateScan(Const.REQUEST_SCAN_CODE);
			}
		});
		
		btnnotescan = (ImageView)findViewById(R.id.id_compile_btn_notescan);		
		// The same scanner with REQUEST_SCAN_NOTE, so the scanned text goes into the note field
		// instead.
		btnnotescan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				initiateScan(Const.REQUEST_SCAN_NOTE);
			}
		});
		
		mBundle = this.getIntent().getExtras();	
		if (mBundle != null) {			
			// COMPANY_ID is tested before KEY_RSID, so extras that carry both open the screen for
			// a new packet, not for editing.
			if (mBundle.containsKey("COMPANY_ID")) {
				mode = Const.MODE_NEW;
				companyid = mBundle.getInt("COMPANY_ID");				
				// Copy mode needs both KEY_NUMBER and KEY_NOTE. With only one of them, the screen
				// stays in new mode and neither value is prefilled.
				if(mBundle.containsKey("KEY_NUMBER") && mBundle.containsKey("KEY_NOTE")) {
					etNote.setText(mBundle.getString("KEY_NOTE"));
					etNumber.setText(mBundle.getString("KEY_NUMBER"));
					mode = Const.MODE_COPY;
				}
				setTitle(getString(R.string.label_screen_packetcompile) + " -> " + 
						Company.getInstance(context).getCompanyName(companyid));
				info.setText(MessageFormat.format(getString(R.string.label_compile_info), 
						Company.getInstance(context).getCompanyName(companyid)));
				// Runs after companyid is known. In new and copy mode the packet is still the
				// freshly built field value, so only whatever a new Packet returns from getParams
				// is restored.
				switchCompany(companyid);
				
			} else if (mBundle.containsKey("KEY_RSID")) {				
				// Edit mode: KEY_RSID names a stored packet, and the carrier is taken from that
				// packet, not from the extras.
				mode = Const.MODE_EDIT;
				int rsid = mBundle.getInt("KEY_RSID");
				packet = PacketHelper.getPacket(this,rsid);
				companyid = packet.getCompany();
				setTitle(getString(R.string.label_screen_packetcompileold) + " -> " +
						Company.getInstance(context).getCompanyName(companyid));
				info.setText(MessageFormat.format(getString(R.string.label_compile_info), 
						Company.getInstance(context).getCompanyName(companyid)));
				// The loaded note, number and update flag are kept so that checkContentChanged can
				// compare the current fields with them later.
				noteorg = packet.getNote();
				numberorg = packet.getNumber();
				loadeventorg = packet.getLoadEvent();
				etNote.setText(noteorg);
				etNumber.setText(numberorg);
				loadEvent.setChecked(loadeventorg);
				switchCompany(companyid);
				// Focus goes to the number field, which is the value most likely to be changed
				// when editing.
				etNumber.requestFocus();
			}
		}
	}
	
	/**
	 * Configures the extra inputs for one carrier. It sets hints, labels and visibility, installs
	 * listeners that change hints when the user switches options, and restores any saved params
	 * into the widgets. Carriers without a case get no extra inputs. In every case that has a
	 * listener, the listener is attached before the restoring step, so restoring the second radio
	 * button or a saved spinner position also brings the hints into line with that choice.
	 */
	private void switchCompany(int company) {
		// Read once, before the switch. Every branch that restores values checks params.length
		// first, so an empty array leaves the widgets at the defaults set here.
		final String[] params = packet.getParams();
		switch (company) {
		// Two extras for this carrier: the radio group chooses between zip and email, and txtp0
		// holds that value. The label and hint of txtp0 follow the radio choice.
		case Company.AppleStore:
		{
			
			etNumber.setHint(R.string.hint_compile_number_apple);
			
			labelp0.setText(R.string.hint_compile_p0_apple_zip);
			txtp0.setHint(R.string.hint_compile_p0_apple_zip);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			
			radiop0.setVisibility(View.VISIBLE);
			// The first button is checked before the listener is attached, so this initial check
			// fires no callback. The label is already set to the zip text just above.
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_p0_apple_zip);
			radiop0_ele1.setText(R.string.hint_compile_p0_apple_email);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						txtp0.setHint(R.string.hint_compile_p0_apple_zip);
						labelp0.setText(R.string.hint_compile_p0_apple_zip);
					} else {
						txtp0.setHint(R.string.hint_compile_p0_apple_email);
						labelp0.setText(R.string.hint_compile_p0_apple_email);
					}
				}
			});
			
			// This branch reads params[1] whenever params is not empty, so it expects the
			// two-element layout savePacket writes for this carrier. When the stored choice is
			// "1", checking the second button fires the listener and the field switches to the
			// email label.
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}				
				txtp0.setText(params[1]);
			}			
			break;
		}			
		// All of these carriers share one layout: the radio group chooses between a tracking
		// number and a reference, and only the hint of the number field changes. The choice is
		// stored in params[0].
		case Company.DHL_Germany:
		case Company.DHL_CHINA:
		case Company.DHL_Norway:
		case Company.DHL_France:	
		case Company.DHL_Portuguese:	
		case Company.DHL_NewZealand:	
		case Company.DHL_USA:	
		case Company.DHL_NETHERLAND:
		case Company.DHL_Australia:
		case Company.DHL_Sweden_Domestic:
		case Company.DHL:
		case Company.DHL_Canada:
		case Company.DHL_HONGKONG:
		case Company.DHL_Spain:
		case Company.DHL_Italy:
		case Company.DHL_RUSSIA:
		case Company.DHL_Japan:
		case Company.DHL_TAIWAN:
		{
			etNumber.setHint(R.string.hint_compile_number_dhl);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number_dhl);
			radiop0_ele1.setText(R.string.hint_compile_number_ref);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number_dhl);
					} else {
						etNumber.setHint(R.string.hint_compile_number_ref);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
			}
			break;
		}
		// Four fixed choices and no listener. The position is only stored and restored, and the
		// hint of the number field is not changed.
		case Company.DHL_SWISS:
		{
			ArrayList<String> listdhlswiss = new ArrayList<String>();
			listdhlswiss.add(getString(R.string.hint_compile_number_dhl) + " " + getString(R.string.hint_compile_number_dhl_swiss0));
			listdhlswiss.add(getString(R.string.hint_compile_number_ref) + " " + getString(R.string.hint_compile_number_dhl_swiss0));
			listdhlswiss.add(getString(R.string.hint_compile_number_dhl_swiss1));
			listdhlswiss.add(getString(R.string.hint_compile_number_dhl_swiss2));
			
			ArrayAdapter<String> adapterspinnerdhlswiss = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listdhlswiss);			
			adapterspinnerdhlswiss.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterspinnerdhlswiss);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				// The stored string is parsed back into a list position. For example, a stored "2"
				// selects the third entry.
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}			
		// Carriers that need no extras only get a specific hint for the number field.
		case Company.DHL_GLOBALMAIL:
		{
			etNumber.setHint(R.string.hint_compile_number_dhlglobalmail);
			break;
		}
		case Company.DPD:
		{
			etNumber.setHint(R.string.hint_compile_number_dpd);
			break;
		}
		case Company.Fedex:
		{
			etNumber.setHint(R.string.hint_compile_number_fedex);
			break;
		}
		case Company.GLS:
		{
			etNumber.setHint(R.string.hint_compile_number_gls);
			break;
		}
		// Same radio layout as the group above, with this carrier's number and reference hints.
		case Company.TNT:
		case Company.TNT_Italy:
		{
			etNumber.setHint(R.string.hint_compile_number_tnt);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number_tnt);
			radiop0_ele1.setText(R.string.hint_compile_number_tnt_ref);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number_tnt);
					} else {
						etNumber.setHint(R.string.hint_compile_number_tnt_ref);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
			}
			break;
		}
		// Radio choice between a tracking number and a generic reference, stored as "0" or "1".
		case Company.UPS:
		case Company.UPSChina:
		{
			etNumber.setHint(R.string.hint_compile_number_ups);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number_ups);
			radiop0_ele1.setText(R.string.hint_compile_number_ref);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number_ups);
					} else {
						etNumber.setHint(R.string.hint_compile_number_ref);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
			}
			break;
		}
		// Radio choice between a tracking number and a receipt number. Only the hint of the number
		// field follows the choice.
		case Company.HERMES:
		{
			etNumber.setHint(R.string.hint_compile_number_hermes);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number_hermes);
			radiop0_ele1.setText(R.string.hint_compile_number_hermes_receipt);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number_hermes);
					} else {
						etNumber.setHint(R.string.hint_compile_number_hermes_receipt);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
			}
			
			break;
		}
		// A date is required for this carrier: savePacket refuses to save while datep0 is empty.
		// Both the button and the text field open the same managed date dialog.
		case Company.DeutschePost:
		{
			etNumber.setHint(R.string.hint_compile_number_deutschepost);
			labeldatep0.setText(R.string.hint_compile_number_deutschepost_date);
			labeldatep0.setVisibility(View.VISIBLE);
			btndate0.setVisibility(View.VISIBLE);
			datep0.setVisibility(View.VISIBLE);		
			btndate0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(Const.DATE_DIALOG_ID);			
				}
			});
			datep0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(Const.DATE_DIALOG_ID);		
				}
			});
			if (params.length > 0) {
				datep0.setText(params[0]);
				// Stored dates are eight characters, two digits each for day and month and then
				// four for the year. The month digits are one-based, so subtracting 1 gives the
				// zero-based month that Calendar and DatePicker use: "01" becomes 0.
				mdayOfMonth = Integer.parseInt(params[0].substring(0, 2));
				mmonthOfYear = Integer.parseInt(params[0].substring(2, 4)) - 1;
				myear = Integer.parseInt(params[0].substring(4, 8));
			} else {
				// With nothing stored, the picker fields default to today. datep0 itself stays
				// empty, so the user still has to pick a date before saving.
				Calendar nowCal = Calendar.getInstance();
				mdayOfMonth = nowCal.get(Calendar.DAY_OF_MONTH);
				mmonthOfYear = nowCal.get(Calendar.MONTH);
				myear = nowCal.get(Calendar.YEAR);
			}						
			break;
		}
		// A single checkbox option, restored only when params were saved. Otherwise it keeps the
		// state the layout gives it.
		case Company.EMSChina:
		{
			checkp0.setVisibility(View.VISIBLE);
			checkp0.setText(R.string.hint_compile_number_ems_0);
			if (params.length > 0) {
				if (params[0].equals("1")) {
					checkp0.setChecked(true);
				} else {
					checkp0.setChecked(false);
				}
			}
			break;
		}
		case Company.USPS:
		{
			etNumber.setHint(R.string.hint_compile_number_usps);
			break;
		}
		// Radio choice between a number and a reference number, handled like the other two-button
		// carriers.
		case Company.JIAYI://jiayi
		{
			etNumber.setHint(R.string.hint_compile_number_jiayi);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number_jiayi);
			radiop0_ele1.setText(R.string.hint_compile_number_jiayi_refer);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number_jiayi);
					} else {
						etNumber.setHint(R.string.hint_compile_number_jiayi_refer);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
			}
			break;
		}
		// The radio group here chooses between national and international tracking and turns the
		// zip field on or off, not hints. savePacket requires the zip only when the first button
		// is chosen.
		case Company.TNT_Post:
		{
			etNumber.setHint(R.string.hint_compile_number_tntpost_barcode);		
			labelp0.setText(R.string.hint_compile_number_tntpost_zipcode);
			txtp0.setHint(R.string.hint_compile_number_tntpost_zipcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			
			
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number_tntpost_national);
			radiop0_ele1.setText(R.string.hint_compile_number_tntpost_international);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						txtp0.setEnabled(true);
					} else {
						txtp0.setEnabled(false);
					}
				}
			});							
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
				// params[1] is read only when present, so a packet saved with a single element
				// still restores its radio choice.
				if(params.length > 1)
					txtp0.setText(params[1]);
			}		
			break;
		}
		// A choice list with three fixed entries. The selected position is the only extra, and no
		// listener reacts to it.
		case Company.CanadaPost:
		{
			ArrayList<String> listcanadapost = new ArrayList<String>();
			listcanadapost.add(getString(R.string.hint_compile_number_canadapost_0));
			listcanadapost.add(getString(R.string.hint_compile_number_canadapost_1));
			listcanadapost.add(getString(R.string.hint_compile_number_canadapost_2));
			
			ArrayAdapter<String> adapterspinnercanadapost = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listcanadapost);			
			adapterspinnercanadapost.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterspinnercanadapost);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		// Radio choice between a number and a reference, stored as "0" or "1".
		case Company.TJoin:
		{
			etNumber.setHint(R.string.hint_compile_number_tjoin);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number_tjoin);
			radiop0_ele1.setText(R.string.hint_compile_number_tjoin_refer);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number_tjoin);
					} else {
						etNumber.setHint(R.string.hint_compile_number_tjoin_refer);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
			}			
			break;
		}
		// Radio choice between a domestic number and an international number. Only the hint
		// changes.
		case Company.TCat:
		{
			etNumber.setHint(R.string.hint_compile_number_tcat);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number_tcat);
			radiop0_ele1.setText(R.string.hint_compile_number_tcat_int);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number_tcat);
					} else {
						etNumber.setHint(R.string.hint_compile_number_tcat_int);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
			}			
			break;
		}
		// Eight fixed entries. The stored position indexes this list, so reordering the entries
		// changes what old packets restore to.
		case Company.Post_TW:
		{
			ArrayList<String> list = new ArrayList<String>();			
			list.add(getString(R.string.hint_compile_number_posttw_0));
			list.add(getString(R.string.hint_compile_number_posttw_1));
			list.add(getString(R.string.hint_compile_number_posttw_2));
			list.add(getString(R.string.hint_compile_number_posttw_3));	
			list.add(getString(R.string.hint_compile_number_posttw_4));
			list.add(getString(R.string.hint_compile_number_posttw_5));
			list.add(getString(R.string.hint_compile_number_posttw_6));	
			list.add(getString(R.string.hint_compile_number_posttw_7));		
			
			ArrayAdapter<String> adapterspinner = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);			
			adapterspinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterspinner);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		// Spinner-only carrier with three entries. The stored position is restored directly with
		// setSelection.
		case Company.KoreaPost://韓國郵政
		{
			ArrayList<String> listkrpost = new ArrayList<String>();			
			listkrpost.add(getString(R.string.hint_compile_number_postkorea_0));
			listkrpost.add(getString(R.string.hint_compile_number_postkorea_1));
			listkrpost.add(getString(R.string.hint_compile_number_postkorea_2));
				
			
			ArrayAdapter<String> adapterspinner_krpost = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listkrpost);			
			adapterspinner_krpost.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterspinner_krpost);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}	
					
			break;
		}
		// Seven entries, stored and restored by position like the other spinner-only carriers.
		case Company.TollPost:
		{
			ArrayList<String> listtollpost = new ArrayList<String>();			
			listtollpost.add(getString(R.string.hint_compile_number_tollpost_0));
			listtollpost.add(getString(R.string.hint_compile_number_tollpost_1));
			listtollpost.add(getString(R.string.hint_compile_number_tollpost_2));
			listtollpost.add(getString(R.string.hint_compile_number_tollpost_3));
			listtollpost.add(getString(R.string.hint_compile_number_tollpost_4));
			listtollpost.add(getString(R.string.hint_compile_number_tollpost_5));
			listtollpost.add(getString(R.string.hint_compile_number_tollpost_6));
			
			ArrayAdapter<String> adaptertollpost = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listtollpost);			
			adaptertollpost.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adaptertollpost);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}		
			break;
		}
		// A single required text extra stored in params[0]. savePacket refuses to save while it is
		// blank.
		case Company.CQHY:
		{
			labelp0.setText(R.string.hint_compile_number_cqhy);
			txtp0.setHint(R.string.hint_compile_number_cqhy);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if (params.length > 0) {
				txtp0.setText(params[0]);
			}
			break;
		}
		// Two entries, position only.
		case Company.UCF:
		{
			ArrayList<String> listucf = new ArrayList<String>();			
			listucf.add(getString(R.string.hint_compile_number_ucf0));
			listucf.add(getString(R.string.hint_compile_number_ucf1));				
			
			ArrayAdapter<String> adapterspinnerucf = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listucf);			
			adapterspinnerucf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterspinnerucf);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}	
			break;
		}
		case Company.CFExpress:
		{
			ArrayList<String> listcfexpres = new ArrayList<String>();			
			listcfexpres.add(getString(R.string.hint_compile_number_cfexpress0));
			listcfexpres.add(getString(R.string.hint_compile_number_cfexpress1));				
			
			ArrayAdapter<String> adaptercfexpres = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listcfexpres);			
			adaptercfexpres.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adaptercfexpres);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}	
			break;
		}
		// Two entries, position only, with no hint changes.
		case Company.PostLithuania://Lithuania
		{
			ArrayList<String> listPostLithuania = new ArrayList<String>();			
			listPostLithuania.add(getString(R.string.hint_compile_number_PostLithuania0));
			listPostLithuania.add(getString(R.string.hint_compile_number_PostLithuania1));							
			
			ArrayAdapter<String> adapterPostLithuania = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostLithuania);			
			adapterPostLithuania.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostLithuania);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}	
			break;
		}
		// Five entries, position only.
		case Company.Gati:
		{
			ArrayList<String> listGati = new ArrayList<String>();			
			listGati.add(getString(R.string.hint_compile_number_Gati0));
			listGati.add(getString(R.string.hint_compile_number_Gati1));
			listGati.add(getString(R.string.hint_compile_number_Gati2));
			listGati.add(getString(R.string.hint_compile_number_Gati3));
			listGati.add(getString(R.string.hint_compile_number_Gati4));								
			
			ArrayAdapter<String> adapterGati = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listGati);			
			adapterGati.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterGati);
			spinnerp0.setVisibility(View.VISIBLE);			

			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}	
			break;
		}		
		case Company.SingaPost://新加坡
		{
			ArrayList<String> listSingaPost = new ArrayList<String>();
			listSingaPost.add(getString(R.string.hint_compile_number_SingaPost0));
			listSingaPost.add(getString(R.string.hint_compile_number_SingaPost1));			
			
			
			ArrayAdapter<String> adapterSingaPost = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listSingaPost);			
			adapterSingaPost.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterSingaPost);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}	
			break;
		}
		// Same date input as the required-date carrier above, but savePacket accepts an empty date
		// for these carriers and stores an empty string.
		case Company.SEUR:
		case Company.Hiyes:
		{
			labeldatep0.setText(R.string.hint_compile_date);
			labeldatep0.setVisibility(View.VISIBLE);
			btndate0.setVisibility(View.VISIBLE);
			datep0.setVisibility(View.VISIBLE);		
			btndate0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(Const.DATE_DIALOG_ID);			
				}
			});
			datep0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(Const.DATE_DIALOG_ID);		
				}
			});
			if (params.length > 0) {
				datep0.setText(params[0]);
				mdayOfMonth = Integer.parseInt(params[0].substring(0, 2));
				mmonthOfYear = Integer.parseInt(params[0].substring(2, 4)) - 1;
				myear = Integer.parseInt(params[0].substring(4, 8));
			} else {
				Calendar nowCal = Calendar.getInstance();
				mdayOfMonth = nowCal.get(Calendar.DAY_OF_MONTH);
				mmonthOfYear = nowCal.get(Calendar.MONTH);
				myear = nowCal.get(Calendar.YEAR);
			}						
			break;
		}
		case Company.EZShip:
		{
			etNumber.setHint(R.string.hint_compile_number_ezship);
			break;
		}
		// Combines the number-or-reference radio group with a zip text field. The zip is restored
		// from params[1] only when the array has a second element.
		case Company.Ensenda:
		{
			etNumber.setHint(R.string.hint_compile_number);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number);
			radiop0_ele1.setText(R.string.hint_compile_number_ref);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number);
					} else {
						etNumber.setHint(R.string.hint_compile_number_ref);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}								
			}
			labelp0.setText(R.string.hint_compile_number_tntpost_zipcode);
			txtp0.setHint(R.string.hint_compile_number_tntpost_zipcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if(params.length > 1)
				txtp0.setText(params[1]);
			break;
		}
		// Thirteen entries plus an optional date. The listener enables the date inputs only for
		// the first five positions, matching savePacket, which stores a date only when the
		// position is below 5.
		case Company.PostItaly:
		{
			ArrayList<String> listPostItaly = new ArrayList<String>();
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost0));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost1));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost2));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost3));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost4));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost5));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost6));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost7));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost8));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost9));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost10));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost11));
			listPostItaly.add(getString(R.string.hint_compile_number_ItalyPost12));
					
			
			ArrayAdapter<String> adapterPostItaly = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostItaly);			
			adapterPostItaly.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostItaly);
			spinnerp0.setVisibility(View.VISIBLE);
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			
			// For example, position 3 enables the date button and field, and position 7 disables
			// them, so any date already shown is left but not saved.
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					if (position < 5) {
						btndate0.setEnabled(true);
						datep0.setEnabled(true);
					} else {
						btndate0.setEnabled(false);
						datep0.setEnabled(false);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
			
			labeldatep0.setText(R.string.hint_compile_date);
			labeldatep0.setVisibility(View.VISIBLE);
			btndate0.setVisibility(View.VISIBLE);
			datep0.setVisibility(View.VISIBLE);		
			btndate0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(Const.DATE_DIALOG_ID);			
				}
			});
			datep0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(Const.DATE_DIALOG_ID);		
				}
			});
			// The date is restored only when params[1] has exactly eight characters. Any other
			// value falls back to today for the picker and leaves datep0 empty.
			if (params.length > 1) {
				if (params[1].length() == 8) {
					datep0.setText(params[1]);
					mdayOfMonth = Integer.parseInt(params[1].substring(0, 2));
					mmonthOfYear = Integer.parseInt(params[1].substring(2, 4)) - 1;
					myear = Integer.parseInt(params[1].substring(4, 8));
				} else {
					Calendar nowCal = Calendar.getInstance();
					mdayOfMonth = nowCal.get(Calendar.DAY_OF_MONTH);
					mmonthOfYear = nowCal.get(Calendar.MONTH);
					myear = nowCal.get(Calendar.YEAR);
				}				
			} else {
				Calendar nowCal = Calendar.getInstance();
				mdayOfMonth = nowCal.get(Calendar.DAY_OF_MONTH);
				mmonthOfYear = nowCal.get(Calendar.MONTH);
				myear = nowCal.get(Calendar.YEAR);
			}					
			break;
		}
		// Three entries; the first two reuse the generic number and reference strings.
		case Company.PostBelgium://比利時
		{
			ArrayList<String> listPostBelgium = new ArrayList<String>();
			listPostBelgium.add(getString(R.string.hint_compile_number));
			listPostBelgium.add(getString(R.string.hint_compile_number_ref));
			listPostBelgium.add(getString(R.string.hint_compile_number_PostBelgium2));	

			
			ArrayAdapter<String> adapterPostBelgium = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostBelgium);			
			adapterPostBelgium.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostBelgium);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			
			break;
		}
		// These carriers share the generic number-or-reference radio group and its hints.
		case Company.UKMail:
		case Company.TransGroup:
		case Company.DirectFreightExpress:
		case Company.TSL:
		case Company.Purolator:
		{
			etNumber.setHint(R.string.hint_compile_number);
			radiop0.setVisibility(View.VISIBLE);
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_number);
			radiop0_ele1.setText(R.string.hint_compile_number_ref);
			radiop0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.id_compile_radiop0_ele0) {
						etNumber.setHint(R.string.hint_compile_number);
					} else {
						etNumber.setHint(R.string.hint_compile_number_ref);
					}
				}
			});				
			if (params.length > 0) {
				if (params[0].equals("1")) {
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}
			}
			break;
		}
		// Four positions, each setting both the hint of the number field and the label and hint of
		// txtp0. For example, position 2 uses the reference hint for the number field and the
		// third carrier string for the extra field.
		case Company.CanPar://加拿大
		{
			ArrayList<String> listCanPar = new ArrayList<String>();
			listCanPar.add(getString(R.string.hint_compile_number_CanPar0));
			listCanPar.add(getString(R.string.hint_compile_number_CanPar1));	
			listCanPar.add(getString(R.string.hint_compile_number_CanPar2));
			listCanPar.add(getString(R.string.hint_compile_number_CanPar3));
			
			ArrayAdapter<String> adapterCanPar = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCanPar);			
			adapterCanPar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterCanPar);
			spinnerp0.setVisibility(View.VISIBLE);
			
			// Attached before setSelection, so the restored position also sets matching hints.
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					if (position == 0) {
						etNumber.setHint(R.string.hint_compile_number);
						txtp0.setHint(R.string.hint_compile_number_CanPar0);
						labelp0.setText(R.string.hint_compile_number_CanPar0);
					} else if (position == 1) {
						etNumber.setHint(R.string.hint_compile_number);
						txtp0.setHint(R.string.hint_compile_number_CanPar1);
						labelp0.setText(R.string.hint_compile_number_CanPar1);
					} else if (position == 2) {
						etNumber.setHint(R.string.hint_compile_number_ref);
						txtp0.setHint(R.string.hint_compile_number_CanPar2);
						labelp0.setText(R.string.hint_compile_number_CanPar2);
					} else if (position == 3) {
						etNumber.setHint(R.string.hint_compile_number_ref);
						txtp0.setHint(R.string.hint_compile_number_CanPar3);
						labelp0.setText(R.string.hint_compile_number_CanPar3);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			if (params.length > 1) {
				txtp0.setText(params[1]);
			}
			
			// The extra field is made visible after the listener and the restoring step, and it
			// stays visible for every position.
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			
			break;
		}
		// A single zip extra in params[0], required by savePacket.
		case Company.APCOvernight:
		{
			labelp0.setText(R.string.hint_compile_number_tntpost_zipcode);
			txtp0.setHint(R.string.hint_compile_number_tntpost_zipcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if(params.length > 0)
				txtp0.setText(params[0]);
			break;
		}
		case Company.Estes://美國
		{
			ArrayList<String> listEstes = new ArrayList<String>();
			listEstes.add(getString(R.string.hint_compile_number_Estes0));
			listEstes.add(getString(R.string.hint_compile_number_Estes1));
			listEstes.add(getString(R.string.hint_compile_number_Estes2));
			listEstes.add(getString(R.string.hint_compile_number_Estes3));
			listEstes.add(getString(R.string.hint_compile_number_Estes4));
			ArrayAdapter<String> adapterEstes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listEstes);
			adapterEstes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerp0.setAdapter(adapterEstes);
			spinnerp0.setVisibility(View.VISIBLE);
			if(params.length > 0){
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		// Three entries. Positions 1 and 2 show txtp0 with their own second-value hint, and any
		// other position hides it. savePacket still stores the trimmed text as params[1] either
		// way.
		case Company.Bartolini://義大利
		{	
			
			ArrayList<String> listBartolini = new ArrayList<String>();
			
			listBartolini.add(getString(R.string.hint_compile_number_bartolini0));
			listBartolini.add(getString(R.string.hint_compile_number_bartolini10));
			listBartolini.add(getString(R.string.hint_compile_number_bartolini20));
			
			ArrayAdapter<String> adapterBartolini = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listBartolini);			
			adapterBartolini.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterBartolini);
			spinnerp0.setVisibility(View.VISIBLE);	
			
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					if (position == 1) {
						txtp0.setVisibility(View.VISIBLE);
						txtp0.setHint(R.string.hint_compile_number_bartolini11);
						etNumber.setHint(R.string.hint_compile_number_bartolini10);
					} else if (position == 2) {
						txtp0.setVisibility(View.VISIBLE);
						txtp0.setHint(R.string.hint_compile_number_bartolini21);
						etNumber.setHint(R.string.hint_compile_number_bartolini20);
					} else {
						txtp0.setVisibility(View.GONE);
						etNumber.setHint(R.string.hint_compile_number_bartolini0);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			
			if (params.length > 1) {
				txtp0.setText(params[1]);
			}			
			
			break;
		}
		// A single zip extra in params[0], required by savePacket.
		case Company.Yodel:
		{
			labelp0.setText(R.string.hint_compile_number_tntpost_zipcode);
			txtp0.setHint(R.string.hint_compile_number_tntpost_zipcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if(params.length > 0)
				txtp0.setText(params[0]);
			break;
		}
		// Two entries, position only.
		case Company.KerryEas:
		{
			ArrayList<String> listKerryEas = new ArrayList<String>();			
			listKerryEas.add(getString(R.string.hint_compile_number_KerryEas0));
			listKerryEas.add(getString(R.string.hint_compile_number_KerryEas1));		
			
			ArrayAdapter<String> adapterKerryEas = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listKerryEas);			
			adapterKerryEas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterKerryEas);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}	
		// Four entries, position only.
		case Company.PostIndonesia:
		{
			ArrayList<String> listPostIndonesia = new ArrayList<String>();			
			listPostIndonesia.add(getString(R.string.hint_compile_number_PostIndonesia0));
			listPostIndonesia.add(getString(R.string.hint_compile_number_PostIndonesia1));
			listPostIndonesia.add(getString(R.string.hint_compile_number_PostIndonesia2));
			listPostIndonesia.add(getString(R.string.hint_compile_number_PostIndonesia3));						
			
			ArrayAdapter<String> adapterPostIndonesia = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostIndonesia);			
			adapterPostIndonesia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostIndonesia);		

			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}	
		case Company.PostQatar://卡達
		{
			ArrayList<String> listPostQatar = new ArrayList<String>();			
			listPostQatar.add(getString(R.string.hint_compile_number_PostQatar0));
			listPostQatar.add(getString(R.string.hint_compile_number_PostQatar1));
			listPostQatar.add(getString(R.string.hint_compile_number_PostQatar2));
			listPostQatar.add(getString(R.string.hint_compile_number_PostQatar3));
			
			ArrayAdapter<String> adapterPostQatar = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostQatar);			
			adapterPostQatar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostQatar);		

			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}		
		case Company.PostGhana://迦納
		{
			ArrayList<String> listPostGhana = new ArrayList<String>();			
			listPostGhana.add(getString(R.string.hint_compile_number_PostGhana0));
			listPostGhana.add(getString(R.string.hint_compile_number_PostGhana1));
			
			
			ArrayAdapter<String> adapterPostGhana = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostGhana);			
			adapterPostGhana.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostGhana);		

			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}	
		case Company.PostPeru://秘魯
		{
			ArrayList<String> listPostPeru = new ArrayList<String>();			
			listPostPeru.add(getString(R.string.hint_compile_number_PostPeru0));
			listPostPeru.add(getString(R.string.hint_compile_number_PostPeru1));
			listPostPeru.add(getString(R.string.hint_compile_number_PostPeru2));
			
			
			ArrayAdapter<String> adapterPostPeru = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostPeru);			
			adapterPostPeru.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostPeru);		

			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}		
		case Company.PostBelarus://白俄羅斯
		{
			ArrayList<String> listPostBelarus = new ArrayList<String>();			
			listPostBelarus.add(getString(R.string.hint_compile_number_PostBelarus0));
			listPostBelarus.add(getString(R.string.hint_compile_number_PostBelarus1));			
			
			ArrayAdapter<String> adapterPostBelarus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostBelarus);			
			adapterPostBelarus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostBelarus);		

			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		case Company.Interlink:
		{
			ArrayList<String> listInterlink = new ArrayList<String>();		
			
			listInterlink.add(getString(R.string.hint_compile_number_Interlink0));
			listInterlink.add(getString(R.string.hint_compile_number_Interlink1));					
			
			ArrayAdapter<String> adapterInterlink = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listInterlink);			
			adapterInterlink.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterInterlink);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		
		case Company.GLS_Italy://義大利
		{
			ArrayList<String> listGLS_Italy = new ArrayList<String>();
			listGLS_Italy.add(getString(R.string.hint_compile_number_glsitaly0));
			listGLS_Italy.add(getString(R.string.hint_compile_number_glsitaly1));
			listGLS_Italy.add(getString(R.string.hint_compile_number_glsitaly2));
				
			
			ArrayAdapter<String> adapterGLS_Italy = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listGLS_Italy);			
			adapterGLS_Italy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterGLS_Italy);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		
		case Company.PostMalta:
		{
			ArrayList<String> listPostMalta = new ArrayList<String>();			
			listPostMalta.add(getString(R.string.hint_compile_number_postmalta0));
			listPostMalta.add(getString(R.string.hint_compile_number_postmalta1));
			
			ArrayAdapter<String> adapterPostMalta = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostMalta);			
			adapterPostMalta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostMalta);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		case Company.PostAzerbaijan://亞塞拜然
		{
			ArrayList<String> listPostAzerbaijan = new ArrayList<String>();
			listPostAzerbaijan.add(getString(R.string.hint_compile_number_postazerbaijan0));
			listPostAzerbaijan.add(getString(R.string.hint_compile_number_postazerbaijan1));
			
			ArrayAdapter<String> adapterPostAzerbaijan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPostAzerbaijan);			
			adapterPostAzerbaijan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPostAzerbaijan);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		// Seven entries. Positions 0, 2 and 6 show txtp0 with their own hint, and positions 1 and
		// 3 to 5 hide it. savePacket always writes two params.
		case Company.Nzcouriers://紐西蘭
		{
			ArrayList<String> listNzcouriers = new ArrayList<String>();
			listNzcouriers.add(getString(R.string.hint_compile_number_nzcouriers0));
			listNzcouriers.add(getString(R.string.hint_compile_number_nzcouriers1));
			listNzcouriers.add(getString(R.string.hint_compile_number_nzcouriers2));
			listNzcouriers.add(getString(R.string.hint_compile_number_nzcouriers3));
			listNzcouriers.add(getString(R.string.hint_compile_number_nzcouriers4));
			listNzcouriers.add(getString(R.string.hint_compile_number_nzcouriers5));
			listNzcouriers.add(getString(R.string.hint_compile_number_nzcouriers6));
			
			ArrayAdapter<String> adapterNzcouriers = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listNzcouriers);
			adapterNzcouriers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterNzcouriers);
			spinnerp0.setVisibility(View.VISIBLE);	
			
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					if (position == 0) {
						txtp0.setVisibility(View.VISIBLE);
						txtp0.setHint(R.string.hint_compile_number_nzcouriers00);
						etNumber.setHint(R.string.hint_compile_number_nzcouriers0);
					} else if (position == 2) {
						txtp0.setVisibility(View.VISIBLE);
						txtp0.setHint(R.string.hint_compile_number_nzcouriers20);
						etNumber.setHint(R.string.hint_compile_number_nzcouriers2);
					} else if (position == 6){
						txtp0.setVisibility(View.VISIBLE);
						txtp0.setHint(R.string.hint_compile_number_nzcouriers60);
						etNumber.setHint(R.string.hint_compile_number_nzcouriers6);
					} else if (position == 1) {
						txtp0.setVisibility(View.GONE);
						etNumber.setHint(R.string.hint_compile_number_nzcouriers1);
					} else if (position == 3) {
						txtp0.setVisibility(View.GONE);
						etNumber.setHint(R.string.hint_compile_number_nzcouriers3);
					} else if (position == 4) {
						txtp0.setVisibility(View.GONE);
						etNumber.setHint(R.string.hint_compile_number_nzcouriers4);
					} else if (position == 5) {
						txtp0.setVisibility(View.GONE);
						etNumber.setHint(R.string.hint_compile_number_nzcouriers5);
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			
			if (params.length > 1) {
				txtp0.setText(params[1]);
			}	
			break;
		}
		case Company.PostAmirates://阿聯
		{
			ArrayList<String> listPostAmirates = new ArrayList<String>();
			listPostAmirates.add(getString(R.string.hint_compile_number_postamirates0));
			listPostAmirates.add(getString(R.string.hint_compile_number_postamirates1));
			listPostAmirates.add(getString(R.string.hint_compile_number_postamirates2));
			listPostAmirates.add(getString(R.string.hint_compile_number_postamirates3));
			listPostAmirates.add(getString(R.string.hint_compile_number_postamirates4));
			listPostAmirates.add(getString(R.string.hint_compile_number_postamirates5));

			ArrayAdapter<String> adapterPostAmirates = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, listPostAmirates);
			adapterPostAmirates.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerp0.setAdapter(adapterPostAmirates);
			spinnerp0.setVisibility(View.VISIBLE);
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}

		// These carriers share one two-entry list, and each carrier's stored position indexes the
		// same two strings.
		case Company.PostTurkey:
		case Company.PostMalaysia:
		case Company.PostIndia:
		case Company.PostBangladesh:
		case Company.PostNigeria:
		case Company.PostUruguay:
		case Company.PostLebanon:
		{
			ArrayList<String> listPostTurkey = new ArrayList<String>();
			listPostTurkey.add(getString(R.string.hint_compile_number_postems));
			listPostTurkey.add(getString(R.string.hint_compile_number_postregistermail));

			ArrayAdapter<String> adapterPostTurkey = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, listPostTurkey);
			adapterPostTurkey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerp0.setAdapter(adapterPostTurkey);
			spinnerp0.setVisibility(View.VISIBLE);
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}

		// Each position gives the number field the hint that matches the entry's own label.
		case Company.FourPX:
		{
			ArrayList<String> listFourPX = new ArrayList<String>();			
			listFourPX.add(getString(R.string.hint_compile_number_4px0));
			listFourPX.add(getString(R.string.hint_compile_number_4px1));
			
			
			ArrayAdapter<String> adapterFourPX = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listFourPX);			
			adapterFourPX.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterFourPX);	
			
			spinnerp0.setVisibility(View.VISIBLE);	
			
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					if (position == 0) {
						etNumber.setHint(R.string.hint_compile_number_4px0);
					} else if (position == 1) {					
						etNumber.setHint(R.string.hint_compile_number_4px1);
					}	
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
			
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		
		// Number or reference chosen by position, with the hint following the choice.
		case Company.DBSchenkerSweden:
		{
			ArrayList<String> listDBSchenkerSweden = new ArrayList<String>();			
			listDBSchenkerSweden.add(getString(R.string.hint_compile_number));
			listDBSchenkerSweden.add(getString(R.string.hint_compile_number_ref));			
			
			ArrayAdapter<String> adapterDBSchenkerSweden = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listDBSchenkerSweden);			
			adapterDBSchenkerSweden.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterDBSchenkerSweden);	
			
			spinnerp0.setVisibility(View.VISIBLE);	
			
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					if (position == 0) {
						etNumber.setHint(R.string.hint_compile_number);
					} else if (position == 1) {					
						etNumber.setHint(R.string.hint_compile_number_ref);
					}	
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
			
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		
		
		// Three entries that only change the hint of the number field. The postcode field is shown
		// for every position and stored as params[1].
		case Company.PalletForce:
		{
			ArrayList<String> listPalletForce = new ArrayList<String>();
			listPalletForce.add(getString(R.string.hint_compile_number_trackingnumber));
			listPalletForce.add(getString(R.string.hint_compile_number_consignmentnumber));
			listPalletForce.add(getString(R.string.hint_compile_number_customerreference));		
			
			ArrayAdapter<String> adapterPalletForce = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPalletForce);			
			adapterPalletForce.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPalletForce);	
			
			spinnerp0.setVisibility(View.VISIBLE);
			
			etNumber.setHint(R.string.hint_compile_number_trackingnumber);
			txtp0.setVisibility(View.VISIBLE);
			txtp0.setHint(R.string.hint_compile_number_postcode);
			
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					if (position == 0) {
						etNumber.setHint(R.string.hint_compile_number_trackingnumber);
					} else if (position == 1) {
						etNumber.setHint(R.string.hint_compile_number_consignmentnumber);
					} else if (position == 2) {
						etNumber.setHint(R.string.hint_compile_number_customerreference);
					}	
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
			
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			if (params.length > 1) {
				txtp0.setText(params[1]);
			}
			break;
		}
		
		// Two entries, consignment number or reference, plus an always-visible postcode stored as
		// params[1].
		case Company.AlliedExpress:
		case Company.TransDirect:
		{
			ArrayList<String> listAlliedExpress = new ArrayList<String>();			
			listAlliedExpress.add(getString(R.string.hint_compile_number_consignmentnumber));
			listAlliedExpress.add(getString(R.string.hint_compile_number_ref));			
			
			
			ArrayAdapter<String> adapterAlliedExpress = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listAlliedExpress);			
			adapterAlliedExpress.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterAlliedExpress);	
			
			spinnerp0.setVisibility(View.VISIBLE);
			
			etNumber.setHint(R.string.hint_compile_number_consignmentnumber);
			txtp0.setVisibility(View.VISIBLE);
			txtp0.setHint(R.string.hint_compile_number_postcode);
			
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					if (position == 0) {
						etNumber.setHint(R.string.hint_compile_number_consignmentnumber);
					} else if (position == 1) {
						etNumber.setHint(R.string.hint_compile_number_ref);
					} 
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
			
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			if (params.length > 1) {
				txtp0.setText(params[1]);
			}
			break;
		}
		// A single postcode extra in params[0], required by savePacket.
		case Company.HERMES_UK:
		case Company.ChronoExpres:
		{
			labelp0.setText(R.string.hint_compile_number_postcode);
			txtp0.setHint(R.string.hint_compile_number_postcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if(params.length > 0)
				txtp0.setText(params[0]);
			break;
		}
		// Two entries, each with its own hint for the number field.
		case Company.Estafeta://墨西哥
		{
			ArrayList<String> listEstafeta = new ArrayList<String>();			
			listEstafeta.add(getString(R.string.hint_compile_number_Estafeta0));
			listEstafeta.add(getString(R.string.hint_compile_number_Estafeta1));
			
			
			ArrayAdapter<String> adapterEstafeta = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listEstafeta);			
			adapterEstafeta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterEstafeta);		

			spinnerp0.setVisibility(View.VISIBLE);
			
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					if (position == 0) {
						etNumber.setHint(R.string.hint_compile_number_Estafeta0);
					} else if (position == 1) {
						etNumber.setHint(R.string.hint_compile_number_Estafeta1);						
					} 
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		
		// Three entries. The else branch covers position 2 and any later position.
		case Company.TNT_Australia://澳洲
		{
			ArrayList<String> listTNT_Australia = new ArrayList<String>();			
			listTNT_Australia.add(getString(R.string.hint_compile_number_tnt));
			listTNT_Australia.add(getString(R.string.hint_compile_number_tnt_ref));
			listTNT_Australia.add(getString(R.string.hint_compile_number_TNT_Australia3));			
			
			ArrayAdapter<String> adapterTNT_Australia = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listTNT_Australia);			
			adapterTNT_Australia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterTNT_Australia);	
			
			spinnerp0.setVisibility(View.VISIBLE);	
			
			spinnerp0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					if (position == 0) {
						etNumber.setHint(R.string.hint_compile_number_tnt);
					} else if (position == 1) {
						etNumber.setHint(R.string.hint_compile_number_tnt_ref);						
					} else {
						etNumber.setHint(R.string.hint_compile_number_TNT_Australia3);
					}	
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
			
			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}
		
		// Carriers without a case get no extra inputs, and savePacket stores an empty params array
		// for them.
		default:
			break;
		}
	}
	
	/** 年 **/
    int myear;
    /** 月 **/
    int mmonthOfYear;
    /** 日 **/
    int mdayOfMonth;
    /**
     * Public key constant. It is not read anywhere in this class.
     */
    public static final String DATE_ID = "DATE_ID";
	/**
	 * Keeps the picked date in the picker fields, so the next opening of the dialog starts there,
	 * and writes it to datep0 as eight digits. monthOfYear is zero-based, so it is increased by 1
	 * before padding: 0 becomes "01" and 11 becomes "12".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                myear = year;
                mmonthOfYear = monthOfYear;
                mdayOfMonth = dayOfMonth;
                datep0.setText(doubledigit(dayOfMonth) + doubledigit(monthOfYear + 1) + doubledigit(myear));
            }
        };
        
    /**
     * Managed dialogs are created only once per id and then reused. This hook runs before each
     * showing and moves the cached picker to the current field values, which may have changed
     * through a restore or an earlier pick.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case Const.DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(myear, mmonthOfYear, mdayOfMonth);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds each managed dialog the first time its id is shown. Ids without a case return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Const.DIALOG_NOT_COMPLETE: {
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setTitle(R.string.label_dialog_warning)
					.setMessage(R.string.message_packetcompile_plzfillallfields)
					.setPositiveButton(R.string.button_ok, null).create();
			break;
		}
		// Shown by cancel and back when there are unsaved edits. OK runs savePacket, which may
		// stop at the incomplete-fields warning and leave the screen open. Cancel discards the
		// edits and closes the screen.
		case Const.DIALOG_QUITANDSAVE: {
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_ask)
					.setMessage(R.string.message_packetcompile_askquitandsave)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									savePacket();
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									PacketCompile.this.finish();
								}
							}).create();
			break;
		}
		// Starts at the picker fields, which switchCompany fills from the stored date or from
		// today.
		case Const.DATE_DIALOG_ID: {
			dialog = new DatePickerDialog(this,
                     mDateSetListener,
                     myear, mmonthOfYear, mdayOfMonth);
			break;
		}
		//   ** 判斷google BarCode Scanner是否安裝
		case Const.DIALOG_ZXING_NOT_INSTALLED: {
			// Shown when initiateScan cannot start the scanner. OK leads to the list of download
			// links, and cancel only dismisses the dialog.
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_askinstallzxing)
					.setMessage(R.string.message_scan_notinstall)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showDialog(Const.DIALOG_ASK_TO_INSTALL_ZXING);
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		}
		case Const.DIALOG_ASK_TO_INSTALL_ZXING: {
			// Offers the download links from a string array. Each choice opens its link with
			// ACTION_VIEW, and a failure to start the viewer is reported as a toast instead of
			// being rethrown.
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setTitle(R.string.label_dialog_selectlinktodownloadzxing)
					.setItems(R.array.menu_downloadzxing,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The first item opens the first link string; a failure shows
									// a fixed message.
									if (which == 0) {//google download
										try {
											Uri uri = Uri.parse(getString(R.string.sys_downloadlink_zxing_androidmarket));
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
										} catch (Exception e) {
											AlertFactory.ToastLong(context, getString(R.string.message_scan_googleinstallfailed));
										} 
									} else if (which == 1) {//vendor download link
										// The second item opens the second link string; a failure
										// shows the exception message.
										try {
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.sys_downloadlink_zxing_dallafen)));
											startActivity(intent);
										} catch (Exception e) {
											AlertFactory.ToastLong(context, e.getMessage());
										}										
									}
								}
							}).create();
			break;
		}
		// Dialog id 51 builds the same warning as the incomplete-fields case.
		case 51: {
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setTitle(R.string.label_dialog_warning)
					.setMessage(R.string.message_packetcompile_plzfillallfields)
					.setPositiveButton(R.string.button_ok, null).create();
			break;
		}
		}		
		return dialog;
	}
	
	/**
	 * Pads to at least two digits: 7 becomes "07" and 12 stays "12". A four-digit year passes
	 * through unchanged.
	 */
	private String doubledigit(int x) { 
        return x < 10 ? "0" + x : x + "";
   }
	
	/**
	 * Saving from the button and from the quit-and-save dialog takes the same path.
	 */
	private View.OnClickListener saveButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			savePacket();
		}
	};
	
	/**
	 * Shown by savePacket on the main thread and dismissed by the save thread just before it posts
	 * its result.
	 */
	private ProgressDialog pd;
	
	/**
	 * Validates the form, builds the params array for the current carrier, then saves on a
	 * background thread. Each carrier case writes params in the index order that switchCompany
	 * reads, and a failed check shows the incomplete-fields dialog and returns before any saving
	 * starts.
	 */
	private void savePacket() {
		// A blank note is replaced with the trimmed number. This happens before the number check,
		// so with a blank number the note stays blank too.
		if (etNote.getText().toString().trim().length() == 0) {
			etNote.setText(etNumber.getText().toString().trim());
		}
		// The number is the only field every carrier requires.
		if (etNumber.getText().toString().trim().length() == 0) {
			showDialog(Const.DIALOG_NOT_COMPLETE);
		} else {
			
			// New and copy saves use a fresh Packet, so they never carry a record id into the
			// save. Edit mode keeps the loaded packet and its id.
			if (mode == Const.MODE_NEW || mode == Const.MODE_COPY) {
				packet = new Packet();
			}
			// The packet takes these values before the carrier checks below. An early return
			// leaves them set on the in-memory packet but does not save anything.
			packet.setNote(etNote.getText().toString());
			packet.setNumber(etNumber.getText().toString());
			packet.setCompany(companyid);
			packet.setLoadEvent(loadEvent.isChecked());

			// Carriers with no extras keep this empty array.
			String[] params = new String[0];

			switch (companyid) {
			// params[0] records which radio button was chosen and params[1] holds the zip or email
			// text, which must not be blank.
			case Company.AppleStore:
			{
				params = new String[2];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}
				params[1] = txtp0.getText().toString().trim();
				if (params[1].length() == 0) {
					showDialog(Const.DIALOG_NOT_COMPLETE);
					return;
				}
				break;
			}
			case Company.DHL_Germany:
			case Company.DHL_CHINA:			
			case Company.DHL_Norway:			
			case Company.DHL_France:
			case Company.DHL_Portuguese:
			case Company.DHL_NewZealand:
			case Company.DHL_USA:
			case Company.DHL_NETHERLAND:
			case Company.DHL_Australia:
			case Company.DHL_Sweden_Domestic:
			case Company.DHL:
			case Company.DHL_Canada:
			case Company.DHL_HONGKONG:
			case Company.DHL_Spain:
			case Company.DHL_Italy:
			case Company.DHL_RUSSIA:
			case Company.DHL_Japan:
			case Company.DHL_TAIWAN:
			{
				// Radio carriers store "0" for the first button and "1" for the second, matching
				// the "1" test in switchCompany.
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case Company.TNT:
			case Company.TNT_Italy:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case Company.JIAYI:	
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case Company.UPS:
			case Company.UPSChina:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case Company.HERMES:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			// Listed so that these carriers clearly keep the empty params array, the same result
			// as the default branch.
			case Company.DPD:
			case Company.Fedex:
			case Company.GLS:
			case Company.DHL_GLOBALMAIL:			
			case Company.USPS:
			
				break;
			case Company.DeutschePost:
			{
				// The date text is stored as shown. An empty value blocks the save for this
				// carrier.
				params = new String[1];
				params[0] = datep0.getText().toString();
				if (params[0].length() == 0) {
					showDialog(Const.DIALOG_NOT_COMPLETE);
					return;
				}	
				break;
			}
			case Company.EMSChina:	
			{
				// Unlike the radio cases, "1" here means the box is checked.
				params = new String[1];
				if (checkp0.isChecked()) {
					params[0] = "1";
				} else {
					params[0] = "0";
				}	
				break;
			}
			case Company.DHL_SWISS:
			{
				// Position only, stored as a decimal string.
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.TNT_Post:
			{
				// The zip is required only for the first radio choice. For example, "1" with an
				// empty zip saves ["1", ""], while "0" with an empty zip shows the warning and
				// returns.
				params = new String[2];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				
				params[1] = txtp0.getText().toString().trim();
				if (params[1].length() == 0) {
					if (params[0].equals("0")) {
						showDialog(Const.DIALOG_NOT_COMPLETE);
						return;
					}					
				}		
				break;
			}
			case Company.CanadaPost:
			{
				// Position only.
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.TJoin:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case Company.TCat:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case Company.Post_TW:
			{
				// Position only; the restoring side indexes the same eight-entry list.
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				break;
			}
			case Company.KoreaPost:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.TollPost:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.CQHY:	
			case Company.APCOvernight:
			case Company.Yodel:
			case Company.ChronoExpres:
			case Company.HERMES_UK:
			{
				// These carriers have a single text extra that must not be blank, stored trimmed
				// in params[0].
				params = new String[1];
				params[0] = txtp0.getText().toString().trim();
				if (params[0].length() == 0) {
					showDialog(Const.DIALOG_NOT_COMPLETE);
					return;
				}
				
				break;
			}
			case Company.UCF:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.CFExpress:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.PostLithuania:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.Gati:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.SingaPost://新加坡
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case Company.SEUR:
			case Company.Hiyes:
			{
				// The date is stored even when empty, because these carriers have no blank check.
				params = new String[1];
				params[0] = datep0.getText().toString();	
				break;
			}
			case Company.Purolator:
			case Company.UKMail:
			case Company.TransGroup:
			case Company.DirectFreightExpress:
			case Company.TSL:
			{
				// Radio choice only, stored as "0" or "1".
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;				
			}
			case Company.PostItaly://PostItaly
			{
				// Positions below 5 store the date as a second element. For example, position 3
				// with date text T gives ["3", T], and position 7 gives ["7"] alone.
				if (spinnerp0.getSelectedItemPosition() < 5) {
					params = new String[2];
					params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
					params[1] = datep0.getText().toString();
				} else {
					params = new String[1];
					params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				}	
				break;			
			}
			case Company.CanPar://加拿大
			{
				// Both elements are always written, and the text may be empty.
				params = new String[2];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				params[1] = txtp0.getText().toString().trim();	
				break;			
			}
			case Company.PostBelgium://比利時
			case Company.Estes://美國
			case Company.KerryEas:
			case Company.PostIndonesia:
			case Company.PostQatar:
			case Company.PostGhana:
			case Company.PostPeru:
			case Company.PostBelarus:
			case Company.Interlink:
			case Company.GLS_Italy://義大利
			case Company.PostMalta:
			case Company.PostAzerbaijan://亞塞拜然
			case Company.PostAmirates:
			case Company.PostTurkey:
			case Company.PostMalaysia:
			case Company.PostIndia:
			case Company.PostBangladesh:
			case Company.PostNigeria:
			case Company.PostUruguay:
			case Company.PostLebanon:
			case Company.Estafeta:
			case Company.TNT_Australia://澳洲
			case 	Company.FourPX:
			case 	Company.DBSchenkerSweden:
			{
				// Every spinner-only carrier stores just the selected position.
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;			
			}
			case Company.Bartolini://義大利
			{
				// Position plus the trimmed text, written even when the text field is hidden.
				params = new String[2];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				params[1] = txtp0.getText().toString().trim();				
				break;			
			}
			case Company.Nzcouriers://紐西蘭
			case Company.PalletForce:
			case Company.AlliedExpress:
			case Company.TransDirect:
			{
				// Position plus the trimmed text. The text may be blank, because no check applies
				// here.
				params = new String[2];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				params[1] = txtp0.getText().toString().trim();				
				break;			
			}
			case Company.Ensenda:
			{
				// Radio choice in params[0] and the trimmed zip in params[1]. The zip may be
				// blank.
				params = new String[2];				
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}
				params[1] = txtp0.getText().toString().trim();	
				break;
			}
			default:
				break;
			}			
			// The array is set on the packet just before saving, so every early return above
			// leaves the packet's earlier params in place.
			packet.setParams(params);
			//** 顯示進度條 **//
			pd = ProgressDialog.show(PacketCompile.this,
					getText(R.string.label_dialog_waiting),
					getText(R.string.message_packetcompile_savingpacket));
			// The save runs off the main thread, and its only links back to the views are the
			// progress dialog and the handler message.
			new Thread() {			
				public void run() {
					long newid;
					// New and copy modes insert a record and use the id it returns. Edit mode
					// updates the loaded packet and reports that packet's existing id.
					if (mode == Const.MODE_NEW || mode == Const.MODE_COPY) {										
						newid = PacketHelper.addPacket(packet, PacketCompile.this);
					} else {						
						newid = packet.getRsId();
						PacketHelper.updatePacket(packet, PacketCompile.this);
					}
					// Written into the launching extras so that the handler can include the record
					// id in the query it builds.
					mBundle.putLong("KEY_RSID", newid);					
					int code;
					// Any id above zero counts as saved, so an update reports success whenever the
					// edited packet's id is positive.
					if (newid > 0) {// has saved insertation
						code = Const.CODE_SUC_TO_ADDPACKET;
					} else {
						code = Const.CODE_FAIL_TO_ADDPACKET;
					}
					// The progress dialog closes before the message is posted, so it is gone
					// before the handler shows a toast or finishes the screen.
					pd.dismiss();							
					mHandler.sendEmptyMessage(code);
				}
			}.start();
		}
	}
	
	/**
	 * Closes at once when nothing was entered or changed; otherwise it asks whether to save first.
	 */
	private View.OnClickListener cancelButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkContentChanged()) {
				showDialog(Const.DIALOG_QUITANDSAVE);
			} else {
				finish();
			}
		}
	};
	//** 偵測資料是否已被更改 **//
	private boolean checkContentChanged() {
		// New and copy modes count any non-blank note or number as unsaved content, so a copy
		// screen with prefilled fields always asks before closing. Edit mode compares exact,
		// untrimmed text and the checkbox with the values loaded in onCreate.
		if(mode == Const.MODE_NEW || mode == Const.MODE_COPY){//add packet
			if(etNote.getText().toString().trim().length() > 0 || etNumber.getText().toString().trim().length() > 0){
				return true;
			}
		}else{//edit packet
			// Changes to the carrier extras are not compared, so editing only those closes without
			// asking.
			if(!etNote.getText().toString().equals(noteorg)
					|| !etNumber.getText().toString().equals(numberorg)
					|| loadeventorg != loadEvent.isChecked())
			return true;
		}
		return false;
	}	
	//** 處理返回鍵 **//
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through the unsaved-changes check and is always reported as handled.
		// Other keys go to the default handling.
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (checkContentChanged()) {
				showDialog(Const.DIALOG_QUITANDSAVE);
			} else {
				finish();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * The text-scan item is always added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Const.TEXTSCAN, 0, getString(R.string.menus_textscan))
			.setIcon(R.drawable.textscan).setShowAsAction(
               com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// Copy-to is offered only when editing an existing packet; new and copy screens do not
		// offer it.
		if (mode != Const.MODE_COPY && mode != Const.MODE_NEW) {
			menu.add(0, Const.COPYTO, 0, getString(R.string.menus_copyto)).setIcon(R.drawable.copyto)
					.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}
	
	/**
	 * Home closes the screen at once, without the unsaved-changes check used by cancel and back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				PacketCompile.this.finish();
				return true;
			case R.id.doBarcodeScan:
				initiateScan(Const.REQUEST_SCAN_CODE);
				break;
			// Opens the text-capture screen, whose result comes back through the number-scan
			// branch of onActivityResult.
			case Const.TEXTSCAN:
				doPickPhotoAction();
				break;
			case Const.COPYTO:
				doCopyPacket();
				break;
		}
		// Every item except home also passes through to the superclass, and its return value is
		// returned.
		return super.onOptionsItemSelected(item);
	}



	/** copy package to other company **/
	private void doCopyPacket() {
		// Unregistered installs that have reached Const.LIMIT_PACKET_COUNT stored packets get a
		// toast and no copy. The message names the license state and the limit.
		if (!CommonFunc.isRegister(this) && PacketHelper.getPacketsCount(context)>= Const.LIMIT_PACKET_COUNT) {
			AlertFactory.ToastLong(
					this,
					MessageFormat.format(
							getString(R.string.message_packetlimit),
							Config.EDITION == Const.EDITION_FREE ? getString(R.string.message_about_license_free)
							: getString(R.string.message_about_license_unregistered),
							String.valueOf(Const.LIMIT_PACKET_COUNT)));
		} else {
			Intent intent = new Intent(this, RegionList.class);
			// This local bundle shadows the field, so the launching extras are not changed. The
			// region list receives the preferred area, the compile mode, and the current note and
			// number texts.
			Bundle mBundle = new Bundle();
			mBundle.putInt("AREA_ID", Config.getInstance().getPreferArea());
			mBundle.putInt("KEY_REGIONLIST_MODE", Const.MODE_COMPILE);
			mBundle.putString("KEY_NOTE", etNote.getText().toString());
			mBundle.putString("KEY_NUMBER", etNumber.getText().toString());
			intent.putExtras(mBundle);
			// The outcome comes back as Const.ACTIVITY_COPYTO_SAVE in onActivityResult, which
			// closes this screen when the copy succeeds.
			startActivityForResult(intent, Const.ACTIVITY_COPYTO_SAVE);
		}		
	}	
	/** start barcode intent **/
	private void initiateScan(int type) {
		// Uses the external scanner's SCAN action. The request code given by the caller decides
		// which field the result fills.
		Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
		intentScan.addCategory(Intent.CATEGORY_DEFAULT);		
		/** 檢查是否有裝google barcode scanner **/
		try {
			// When no app handles the action, starting it throws, and the install prompt is shown
			// instead.
			startActivityForResult(intentScan, type);
		} catch (Exception e) {
			showDialog(Const.DIALOG_ZXING_NOT_INSTALLED);
		}
	}
	/** 處理為標準化的google barcode scanner **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Scan results fill the number or the note field depending on the request code. A copy-to
		// result is passed on as this screen's own result.
		if (requestCode == Const.REQUEST_SCAN_CODE) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				// A missing or empty scan result leaves the field unchanged.
				if (contents != null && !contents.equals("")) {
					etNumber.setText(contents);
				}					
			}
		} else if (requestCode == Const.REQUEST_SCAN_NOTE) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				if (contents != null && !contents.equals("")) {
					etNote.setText(contents);
				}
			}
		} else if (requestCode == Const.ACTIVITY_COPYTO_SAVE  && resultCode == RESULT_OK) {//copy to other company			
			// The returned intent is passed on unchanged as this screen's result. Only the result
			// code depends on whether the target carrier needs validation, as for a direct save.
			Bundle bundle = intent.getExtras();
			int companyidcopy = bundle.getInt("KEY_COMPANY");
			if (Company.needValidate(companyidcopy)) {
				setResult(Const.RESULT_VALIDATE, intent);
			} else {
				setResult(RESULT_OK, intent);
			}				
			// After a successful copy this screen closes without saving the packet being edited.
			finish();
		}
	}
		/**
		 * Returns null for request codes other than the number scan. For a successful scan it
		 * fills the number field when the text is not empty and wraps the text and format name;
		 * otherwise it returns a result with both values null.
		 */
		public IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
			IntentResult result = null;
				if (requestCode == Const.REQUEST_SCAN_CODE) {
					if (resultCode == RESULT_OK) {
						String contents = intent.getStringExtra("SCAN_RESULT");
						String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
									
						if (!contents.equals("")) {
							etNumber.setText(contents);
						}
						result = new IntentResult(contents, formatName);
					}else {
						result  = new IntentResult(null, null);
					}
				}
			return result;
		}		
		/**
		 * Starts the in-app capture screen with an empty bundle, using the same request code as
		 * the number barcode scan. A RESULT_OK reply carrying a non-empty SCAN_RESULT extra
		 * therefore fills the number field.
		 */
		private void doPickPhotoAction() {
			final Intent intentcapture = new Intent();
			intentcapture.setClass(PacketCompile.this, CaptureActivity.class);
			Bundle bundle = new Bundle();
			intentcapture.putExtras(bundle);
			startActivityForResult(intentcapture, Const.REQUEST_SCAN_CODE);
		}
}
