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
 * Form for adding or editing one tracked packet: a number, a note, a load-event flag and a
 * per-company params array. switchCompany() rebuilds the extra widgets from params, and
 * savePacket() writes params back. For every company id the two switches must agree on the array's
 * length, the order of its elements and the meaning of each value.
 */
public class PacketCompile extends SherlockActivity {
	public static Context context;	
	private Bundle mBundle;	
	private EditText etNote;
	private EditText etNumber;
	private Button saveButton, cancelButton;
	private CheckBox loadEvent;
	private TextView info;
	
	private CheckBox checkp0;
	
	private TextView labeldatep0;
	private EditText datep0;
	private ImageButton btndate0;
	
	private TextView labelp0;	
	private EditText txtp0;
	
	
	private Spinner spinnerp0;
	
	private ImageView btnbarcodescan;
	private ImageView btnnotescan;
	
	private RadioGroup radiop0;
	RadioButton radiop0_ele0;
	RadioButton radiop0_ele1;
	
	/** 程式模式 53 新增快遞, 54 編輯快遞, 55 帶入號碼與備忘錄新增快遞 **/
	private int mode = 53;
	Packet packet = new Packet();
	int companyid = 0;
	
	/** 初始化載入時「備忘錄」原始值 **/
	String noteorg;
	/** 初始化載入時「號碼」原始值 **/
	String numberorg;
	/** 初始化載入時「定期更新」原始值 **/
	boolean loadeventorg;
	
	public static String TAG = PacketCompile.class.getSimpleName(); 	
	
	/**
	 * Declared as a field, so it is bound to the thread that builds the activity. The save thread
	 * only posts codes to it: 36 means saved, 37 means failed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs after a successful save. It builds the query parameters from the saved packet,
			// adds them and the company id to the incoming extras, and returns that bundle to the
			// caller before closing.
			case 36: {
				Toast.makeText(PacketCompile.this, R.string.message_packetcompile_hassavedpacket, Toast.LENGTH_LONG).show();
				String paramvalue = QueryHelper.getURL(Area.lan(context), companyid, packet.getNumber(),
						packet.getParams(), mBundle.getLong("KEY_RSID"), packet.getLoadEvent(), QueryHelper.Validation_Check);
				Intent intent = new Intent();
				mBundle.putString("KEY_PARAMS", paramvalue);
				mBundle.putInt("KEY_COMPANY", companyid);
				intent.putExtras(mBundle);
				// Only the plain add and edit modes can ask the caller for validation. Mode 55
				// always returns RESULT_OK.
				if (mode == 53 || mode == 54) {
					if (Company.needValidate(companyid)) {
						setResult(Const.RESULT_VALIDATE, intent);
					} else {
						setResult(RESULT_OK, intent);
					}
				} else {
					setResult(RESULT_OK, intent);
				}
				// This is called only after the result is set. It is reached only when the save
				// produced a positive id.
				Company.getInstance(context).appendMarsValue(context, companyid);
				PacketCompile.this.finish();
				break;
			}
			case 37: {
				Toast.makeText(PacketCompile.this, R.string.message_packetcompile_failedtosavepacket, Toast.LENGTH_LONG).show();
				break;
			}
			default:
				showDialog(15);
			}
		}
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_compile);
		context = this;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);		

		etNote = (EditText)findViewById(R.id.id_compile_note);
		etNumber = (EditText)findViewById(R.id.id_compile_number);
		
		info = (TextView)findViewById(R.id.id_label_compile_number);
		
		saveButton = (Button)findViewById(R.id.id_button_compile_save);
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
		btnbarcodescan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The request code picks the target field in onActivityResult: 610 fills the
				// number and 612 fills the note.
				initiateScan(610);
			}
		});
		
		btnnotescan = (ImageView)findViewById(R.id.id_compile_btn_notescan);		
		btnnotescan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				initiateScan(612);
			}
		});
		
		mBundle = this.getIntent().getExtras();	
		if (mBundle != null) {			
			if (mBundle.containsKey("COMPANY_ID")) {
				mode = 53;
				companyid = mBundle.getInt("COMPANY_ID");				
				// Both keys must be present. One alone keeps plain add mode and leaves the fields
				// empty.
				if(mBundle.containsKey("KEY_NUMBER") && mBundle.containsKey("KEY_NOTE")) {
					etNote.setText(mBundle.getString("KEY_NOTE"));
					etNumber.setText(mBundle.getString("KEY_NUMBER"));
					mode = 55;
				}
				setTitle(getString(R.string.label_screen_packetcompile) + " -> " + 
						Company.getInstance(context).getCompanyName(companyid));
				info.setText(MessageFormat.format(getString(R.string.label_compile_info), 
						Company.getInstance(context).getCompanyName(companyid)));
				switchCompany(companyid);
				
			} else if (mBundle.containsKey("KEY_RSID")) {				
				mode = 54;
				int rsid = mBundle.getInt("KEY_RSID");
				packet = PacketHelper.getPacket(this,rsid);
				companyid = packet.getCompany();
				setTitle(getString(R.string.label_screen_packetcompileold) + " -> " +
						Company.getInstance(context).getCompanyName(companyid));
				info.setText(MessageFormat.format(getString(R.string.label_compile_info), 
						Company.getInstance(context).getCompanyName(companyid)));
				// The originals are kept so checkContentChanged() can tell whether leaving would
				// lose edits.
				noteorg = packet.getNote();
				numberorg = packet.getNumber();
				loadeventorg = packet.getLoadEvent();
				etNote.setText(noteorg);
				etNumber.setText(numberorg);
				loadEvent.setChecked(loadeventorg);
				switchCompany(companyid);
				etNumber.requestFocus();
			}
		}
	}
	
	/**
	 * Shows only the extra widgets the given company uses and fills them from the current packet's
	 * params. This is the reading side of the params layout that savePacket() writes, so a case
	 * changed here must change there too. Unknown ids fall to default and show nothing beyond
	 * number and note.
	 */
	private void switchCompany(int company) {
		// In edit mode these are the params of the packet loaded from storage. Every restore below
		// is guarded by a length check, so an empty array just leaves the defaults set in that
		// case.
		final String[] params = packet.getParams();
		switch (company) {
		case 0:
		{
			
			etNumber.setHint(R.string.hint_compile_number_apple);
			
			labelp0.setText(R.string.hint_compile_p0_apple_zip);
			txtp0.setHint(R.string.hint_compile_p0_apple_zip);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			
			radiop0.setVisibility(View.VISIBLE);
			// The first option is the default before any restore. A new packet therefore saves
			// "0".
			radiop0_ele0.setChecked(true);
			radiop0_ele0.setText(R.string.hint_compile_p0_apple_zip);
			radiop0_ele1.setText(R.string.hint_compile_p0_apple_email);
			// Only hint and label change here. The stored value is read back from radiop0_ele0 in
			// savePacket.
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
			
			// Layout here is two elements: "1" selects the second radio, anything else the first,
			// and element 1 is the text field. A one-element array would fail on params[1].
			if (params.length > 0) {
				if (params[0].equals("1")) {
					// The listener is already registered, so checking the saved option also
					// switches the hint and label to match.
					radiop0_ele1.setChecked(true);
				} else {
					radiop0_ele0.setChecked(true);
				}				
				txtp0.setText(params[1]);
			}			
			break;
		}			
		// These ids share one layout: number vs reference radio, stored as a one-element array of
		// "0" or "1".
		case 1:
		case 14:
		case 49:
		case 107:	
		case 127:	
		case 290:	
		case 9:	
		case 72:
		case 289:
		case 378:
		case 254:
		case 128:
		case 38:
		case 125:
		case 124:
		case 73:
		case 90:
		case 37:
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
		case 50:
		{
			// The saved value is the position in this list, so entries must keep their order. New
			// ones may only be appended.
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
				// The stored text must be a decimal index inside the list. Integer.parseInt throws
				// on anything else, and setSelection expects a position the adapter has.
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}
			break;
		}			
		case 10:
		{
			etNumber.setHint(R.string.hint_compile_number_dhlglobalmail);
			break;
		}
		case 2:
		{
			etNumber.setHint(R.string.hint_compile_number_dpd);
			break;
		}
		case 3:
		{
			etNumber.setHint(R.string.hint_compile_number_fedex);
			break;
		}
		case 4:
		{
			etNumber.setHint(R.string.hint_compile_number_gls);
			break;
		}
		case 5:
		case 377:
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
		case 6:
		case 200:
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
		case 7:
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
		// A date field that opens dialog 18 from both the text field and the button.
		case 8:
		{
			etNumber.setHint(R.string.hint_compile_number_deutschepost);
			labeldatep0.setText(R.string.hint_compile_number_deutschepost_date);
			labeldatep0.setVisibility(View.VISIBLE);
			btndate0.setVisibility(View.VISIBLE);
			datep0.setVisibility(View.VISIBLE);		
			btndate0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(18);			
				}
			});
			datep0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(18);		
				}
			});
			if (params.length > 0) {
				datep0.setText(params[0]);
				// Expects DDMMYYYY, exactly as written by mDateSetListener. The middle two digits
				// minus one give the 0-based Calendar month, so "12" becomes 11.
				mdayOfMonth = Integer.parseInt(params[0].substring(0, 2));
				mmonthOfYear = Integer.parseInt(params[0].substring(2, 4)) - 1;
				myear = Integer.parseInt(params[0].substring(4, 8));
			} else {
				// With nothing saved the picker opens on today. The text field stays empty until a
				// date is chosen.
				Calendar nowCal = Calendar.getInstance();
				mdayOfMonth = nowCal.get(Calendar.DAY_OF_MONTH);
				mmonthOfYear = nowCal.get(Calendar.MONTH);
				myear = nowCal.get(Calendar.YEAR);
			}						
			break;
		}
		case 35:
		{
			// Stored as "1" when checked and "0" otherwise.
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
		case 11:
		{
			etNumber.setHint(R.string.hint_compile_number_usps);
			break;
		}
		case 58://jiayi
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
		case 65:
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
						// The zip field applies only to the first option. savePacket enforces a
						// non-empty zip only in that case.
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
				// Older or shorter arrays may hold only the radio value, so the zip is restored
				// only when present.
				if(params.length > 1)
					txtp0.setText(params[1]);
			}		
			break;
		}
		case 71:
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
		case 76:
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
		case 77:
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
		case 79:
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
		case 92://韓國郵政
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
		case 101:
		{
			ArrayList<String> listsagawa = new ArrayList<String>();			
			listsagawa.add(getString(R.string.hint_compile_number_tollpost_0));
			listsagawa.add(getString(R.string.hint_compile_number_tollpost_1));
			listsagawa.add(getString(R.string.hint_compile_number_tollpost_2));
			listsagawa.add(getString(R.string.hint_compile_number_tollpost_3));
			listsagawa.add(getString(R.string.hint_compile_number_tollpost_4));
			listsagawa.add(getString(R.string.hint_compile_number_tollpost_5));
			listsagawa.add(getString(R.string.hint_compile_number_tollpost_6));
			
			ArrayAdapter<String> adapterspinnersagawa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listsagawa);			
			adapterspinnersagawa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterspinnersagawa);
			spinnerp0.setVisibility(View.VISIBLE);			
			if (params.length > 0) {
				int pointer = Integer.parseInt(params[0]);
				spinnerp0.setSelection(pointer);
			}		
			break;
		}
		case 109:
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
		case 111:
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
		case 112:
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
		case 113://Lithuania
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
		case 114:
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
		case 116://新加坡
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
		case 119:
		case 403:
		{
			labeldatep0.setText(R.string.hint_compile_date);
			labeldatep0.setVisibility(View.VISIBLE);
			btndate0.setVisibility(View.VISIBLE);
			datep0.setVisibility(View.VISIBLE);		
			btndate0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(18);			
				}
			});
			datep0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(18);		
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
		case 120:
		{
			etNumber.setHint(R.string.hint_compile_number_ezship);
			break;
		}
		case 160:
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
			// Zip is restored only when a second element exists. A one-element array still
			// restores the radio choice.
			labelp0.setText(R.string.hint_compile_number_tntpost_zipcode);
			txtp0.setHint(R.string.hint_compile_number_tntpost_zipcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if(params.length > 1)
				txtp0.setText(params[1]);
			break;
		}
		case 134:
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
			
			// Positions below 5 are the ones that carry a date. savePacket uses the same threshold
			// to decide whether to store a second element.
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
					showDialog(18);			
				}
			});
			datep0.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showDialog(18);		
				}
			});
			// A second element is used as a date only if it has the 8 characters of DDMMYYYY.
			// Otherwise the picker falls back to today.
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
		case 139://比利時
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
		case 138:
		case 155:
		case 280:
		case 406:
		case 129:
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
		case 142://加拿大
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
			
			// The chosen position sets both the number hint and the meaning of the text field.
			// Positions 0 and 1 take a number, and 2 and 3 take a reference.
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
			// The second element is the free text for the chosen position. It is saved trimmed.
			if (params.length > 1) {
				txtp0.setText(params[1]);
			}
			
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			
			break;
		}
		case 151:
		{
			labelp0.setText(R.string.hint_compile_number_tntpost_zipcode);
			txtp0.setHint(R.string.hint_compile_number_tntpost_zipcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if(params.length > 0)
				txtp0.setText(params[0]);
			break;
		}
		case 154://美國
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
		case 168://義大利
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
					
					// Only positions 1 and 2 use the extra field. Position 0 hides it but keeps
					// its text.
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
		case 171:
		{
			labelp0.setText(R.string.hint_compile_number_tntpost_zipcode);
			txtp0.setHint(R.string.hint_compile_number_tntpost_zipcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if(params.length > 0)
				txtp0.setText(params[0]);
			break;
		}
		case 172:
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
		case 183:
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
		case 187://卡達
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
		case 189://迦納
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
		case 191://秘魯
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
		case 195://白俄羅斯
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
		case 216:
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
		
		case 217://義大利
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
		
		case 218:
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
		case 222://亞塞拜然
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
		case 224://紐西蘭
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
					
					// The extra field is shown for positions 0, 2 and 6 and hidden for the rest.
					// Any position not listed leaves the hints unchanged.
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
		case 226://阿聯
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

		case 227:
		case 232:
		case 234:
		case 236:
		case 260:
		case 266:
		case 274:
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

		case 394:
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
		
		case 395:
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
		
		
		case 277:
		{
			ArrayList<String> listPalletForce = new ArrayList<String>();
			listPalletForce.add(getString(R.string.hint_compile_number_trackingnumber));
			listPalletForce.add(getString(R.string.hint_compile_number_consignmentnumber));
			listPalletForce.add(getString(R.string.hint_compile_number_customerreference));		
			
			ArrayAdapter<String> adapterPalletForce = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPalletForce);			
			adapterPalletForce.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerp0.setAdapter(adapterPalletForce);	
			
			spinnerp0.setVisibility(View.VISIBLE);
			
			// The initial hint matches position 0, so it is right before the spinner reports a
			// selection.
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
		
		case 278:
		case 288:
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
		case 294:
		case 303:
		{
			labelp0.setText(R.string.hint_compile_number_postcode);
			txtp0.setHint(R.string.hint_compile_number_postcode);
			labelp0.setVisibility(View.VISIBLE);
			txtp0.setVisibility(View.VISIBLE);
			if(params.length > 0)
				txtp0.setText(params[0]);
			break;
		}
		case 308://墨西哥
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
		
		case 349://澳洲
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
    public static final String DATE_ID = "DATE_ID";
	/**
	 * The only writer of the date text. Every date parser in switchCompany depends on this format.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                myear = year;
                mmonthOfYear = monthOfYear;
                mdayOfMonth = dayOfMonth;
                // Day, then month+1, then year, each passed through doubledigit. For example day 5
                // and monthOfYear 2 give "0503" followed by the year. A four-digit year yields the
                // 8 characters the parsers expect.
                datep0.setText(doubledigit(dayOfMonth) + doubledigit(monthOfYear + 1) + doubledigit(myear));
            }
        };
        
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case 18:
			((DatePickerDialog)dialog).updateDate(myear, mmonthOfYear, mdayOfMonth);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 16: {
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setTitle(R.string.label_dialog_warning)
					.setMessage(R.string.message_packetcompile_plzfillallfields)
					.setPositiveButton(R.string.button_ok, null).create();
			break;
		}
		case 17: {
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_ask)
					.setMessage(R.string.message_packetcompile_askquitandsave)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// "OK" on the quit prompt saves rather than discards. The
									// activity then closes through the save handler, or stays open
									// if the save fails.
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
		case 18: {
			dialog = new DatePickerDialog(this,
                     mDateSetListener,
                     myear, mmonthOfYear, mdayOfMonth);
			break;
		}
		//   ** 判斷google BarCode Scanner是否安裝
		case 49: {
			// Shown when starting the scan intent throws, meaning no installed app answered it.
			// Confirming leads to dialog 50.
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_askinstallzxing)
					.setMessage(R.string.message_scan_notinstall)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showDialog(50);
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		}
		case 50: {
			dialog = new AlertDialog.Builder(PacketCompile.this)
					.setTitle(R.string.label_dialog_selectlinktodownloadzxing)
					.setItems(R.array.menu_downloadzxing,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Each choice is wrapped because startActivity throws when
									// nothing can open the URI. The user gets a toast instead of a
									// crash.
									if (which == 0) {//google download
										try {
											Uri uri = Uri.parse(getString(R.string.sys_downloadlink_zxing_androidmarket));
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
										} catch (Exception e) {
											AlertFactory.ToastLong(context, getString(R.string.message_scan_googleinstallfailed));
										} 
									} else if (which == 1) {//vendor download link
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
	 * Pads only values below 10. Values of 10 and up, including a four-digit year, pass through
	 * unchanged: 7 gives "07", 12 gives "12".
	 */
	private String doubledigit(int x) { 
        return x < 10 ? "0" + x : x + "";
   }
	
	private View.OnClickListener saveButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			savePacket();
		}
	};
	
	private ProgressDialog pd;
	
	private void savePacket() {
		// A blank note is replaced by the trimmed number. This happens before the number check, so
		// a blank number leaves both fields blank and shows dialog 16.
		if (etNote.getText().toString().trim().length() == 0) {
			etNote.setText(etNumber.getText().toString().trim());
		}
		if (etNumber.getText().toString().trim().length() == 0) {
			showDialog(16);
		} else {
			
			// Add modes start from a fresh Packet so that fields left over from an earlier object
			// are not carried into the insert. Edit mode mutates the loaded packet so its id is
			// kept.
			if (mode == 53 || mode == 55) {
				packet = new Packet();
			}
			packet.setNote(etNote.getText().toString());
			packet.setNumber(etNumber.getText().toString());
			packet.setCompany(companyid);
			packet.setLoadEvent(loadEvent.isChecked());

			// Companies without a case below are saved with an empty params array. switchCompany()
			// treats that the same as having nothing to restore.
			String[] params = new String[0];

			switch (companyid) {
			case 0:
			{
				params = new String[2];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}
				params[1] = txtp0.getText().toString().trim();
				if (params[1].length() == 0) {
					showDialog(16);
					return;
				}
				break;
			}
			case 1:
			case 14:			
			case 49:			
			case 107:
			case 127:
			case 290:
			case 9:
			case 72:
			case 289:
			case 378:
			case 254:
			case 128:
			case 38:
			case 125:
			case 124:
			case 73:
			case 90:
			case 37:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case 5:
			case 377:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case 58:	
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case 6:
			case 200:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case 7:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			// These companies store no params. Their switchCompany cases only set a hint.
			case 2:
			case 3:
			case 4:
			case 10:			
			case 11:
			
				break;
			case 8:
			{
				// A date is mandatory here, unlike 119/403. The value is the DDMMYYYY text
				// produced by mDateSetListener.
				params = new String[1];
				params[0] = datep0.getText().toString();
				if (params[0].length() == 0) {
					showDialog(16);
					return;
				}	
				break;
			}
			case 35:	
			{
				params = new String[1];
				if (checkp0.isChecked()) {
					params[0] = "1";
				} else {
					params[0] = "0";
				}	
				break;
			}
			case 50:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case 65:
			{
				params = new String[2];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				
				// The zip text is required only for the first radio option ("0"). The second
				// option disables the field in switchCompany, so an empty value is accepted there.
				params[1] = txtp0.getText().toString().trim();
				if (params[1].length() == 0) {
					if (params[0].equals("0")) {
						showDialog(16);
						return;
					}					
				}		
				break;
			}
			case 71:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case 76:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case 77:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;
			}
			case 79:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				break;
			}
			case 92:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case 101:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case 109:	
			case 151:
			case 171:
			case 303:
			case 294:
			{
				params = new String[1];
				params[0] = txtp0.getText().toString().trim();
				if (params[0].length() == 0) {
					showDialog(16);
					return;
				}
				
				break;
			}
			case 111:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case 112:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case 113:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case 114:
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			case 116://新加坡
			{
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;
			}
			// The date text is stored as is and may be empty. switchCompany parses it with fixed
			// substrings, so a stored value must be either absent or 8 characters.
			case 119:
			case 403:
			{
				params = new String[1];
				params[0] = datep0.getText().toString();	
				break;
			}
			case 129:
			case 138:
			case 155:
			case 280:
			case 406:
			{
				params = new String[1];
				if (radiop0_ele0.isChecked()) {
					params[0] = "0";
				} else {
					params[0] = "1";
				}	
				break;				
			}
			case 134://PostItaly
			{
				// Positions 0 to 4 carry a date as a second element and the rest carry only the
				// index. This matches the enable rule in the case 134 spinner listener and the
				// length-8 check when restoring.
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
			case 142://加拿大
			{
				params = new String[2];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				params[1] = txtp0.getText().toString().trim();	
				break;			
			}
			case 139://比利時
			case 154://美國
			case 172:
			case 183:
			case 187:
			case 189:
			case 191:
			case 195:
			case 216:
			case 217://義大利
			case 218:
			case 222://亞塞拜然
			case 226:
			case 227:
			case 232:
			case 234:
			case 236:
			case 260:
			case 266:
			case 274:
			case 308:
			case 349://澳洲
			case 	394:
			case 	395:
			{
				// These companies store only the spinner index as text. Reordering the option
				// lists in switchCompany would change what existing saved packets mean.
				params = new String[1];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());	
				break;			
			}
			case 168://義大利
			{
				params = new String[2];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				params[1] = txtp0.getText().toString().trim();				
				break;			
			}
			case 224://紐西蘭
			case 277:
			case 278:
			case 288:
			{
				// The text field is always saved as the second element, even for positions where
				// switchCompany hides it. In that case it holds whatever the field last contained,
				// possibly an empty string.
				params = new String[2];
				params[0] = String.valueOf(spinnerp0.getSelectedItemPosition());
				params[1] = txtp0.getText().toString().trim();				
				break;			
			}
			case 160:
			{
				// Radio choice first, then the optional zip text. Unlike case 0, an empty zip is
				// accepted.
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
			packet.setParams(params);
			//** 顯示進度條 **//
			pd = ProgressDialog.show(PacketCompile.this,
					getText(R.string.label_dialog_waiting),
					getText(R.string.message_packetcompile_savingpacket));
			// Storage work runs off the UI thread. The outcome comes back through mHandler, whose
			// handleMessage runs on the thread that created it, so the toast, setResult and finish
			// happen there.
			new Thread() {			
				public void run() {
					long newid;
					if (mode == 53 || mode == 55) {										
						newid = PacketHelper.addPacket(packet, PacketCompile.this);
					} else {						
						// Edit mode keeps the packet object loaded in onCreate, so the update
						// reuses its stored id. That id then decides the success or failure
						// message below, whatever updatePacket does.
						newid = packet.getRsId();
						PacketHelper.updatePacket(packet, PacketCompile.this);
					}
					// This must be written before the message is sent. Handler case 36 reads
					// KEY_RSID from this same bundle to build the query parameters.
					mBundle.putLong("KEY_RSID", newid);					
					int code;
					// A non-positive id counts as a failed save: message 37 shows a toast and
					// keeps the form open.
					if (newid > 0) {// has saved insertation
						code = 36;
					} else {
						code = 37;
					}
					pd.dismiss();							
					mHandler.sendEmptyMessage(code);
				}
			}.start();
		}
	}
	
	private View.OnClickListener cancelButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Leaving without edits just closes. Otherwise dialog 17 offers to save first.
			if (checkContentChanged()) {
				showDialog(17);
			} else {
				finish();
			}
		}
	};
	//** 偵測資料是否已被更改 **//
	private boolean checkContentChanged() {
		// In add modes any non-blank note or number counts as a change. In edit mode the untrimmed
		// texts and the load-event box are compared with the values loaded in onCreate. Params
		// widgets are not compared.
		if(mode == 53 || mode == 55){//add packet
			if(etNote.getText().toString().trim().length() > 0 || etNumber.getText().toString().trim().length() > 0){
				return true;
			}
		}else{//edit packet
			if(!etNote.getText().toString().equals(noteorg)
					|| !etNumber.getText().toString().equals(numberorg)
					|| loadeventorg != loadEvent.isChecked())
			return true;
		}
		return false;
	}	
	//** 處理返回鍵 **//
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back follows the same rule as the cancel button. The event is consumed in both branches
		// so the default close does not also run.
		case KeyEvent.KEYCODE_BACK:
			if (checkContentChanged()) {
				showDialog(17);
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
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 56, 0, getString(R.string.menus_textscan))
			.setIcon(R.drawable.textscan).setShowAsAction(
               com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// Copy is offered only in edit mode (54), where a stored packet exists to copy from.
		if (mode != 55 && mode != 53) {
			menu.add(0, 57, 0, getString(R.string.menus_copyto)).setIcon(R.drawable.copyto)
					.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				PacketCompile.this.finish();
				return true;
			case R.id.doBarcodeScan:
				initiateScan(610);
				break;
			case 56:
				doPickPhotoAction();
				break;
			case 57:
				doCopyPacket();
				break;
		}
		// The menu ids 56 and 57 and the scan item also fall through to the superclass. Only home
		// returns directly.
		return super.onOptionsItemSelected(item);
	}



	/** copy package to other company **/
	private void doCopyPacket() {
		// Unregistered installs refuse the copy once the stored count reaches the limit. The toast
		// names the edition and the limit.
		if (!CommonFunc.isRegister(this) && PacketHelper.getPacketsCount(context)>= Const.LIMIT_PACKET_COUNT) {
			AlertFactory.ToastLong(
					this,
					MessageFormat.format(
							getString(R.string.message_packetlimit),
							Config.EDITION == Const.EDITION_FREE ? getString(R.string.message_about_license_free)
							: getString(R.string.message_about_license_unregistered),
							String.valueOf(Const.LIMIT_PACKET_COUNT)));
		} else {
			// Sends the current, possibly unsaved, note and number to RegionList in mode 59. Its
			// result arrives under request code 506.
			Intent intent = new Intent(this, RegionList.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("AREA_ID", Config.getInstance().getPreferArea());
			mBundle.putInt("KEY_REGIONLIST_MODE", 59);
			mBundle.putString("KEY_NOTE", etNote.getText().toString());
			mBundle.putString("KEY_NUMBER", etNumber.getText().toString());
			intent.putExtras(mBundle);
			startActivityForResult(intent, 506);
		}		
	}	
	/** start barcode intent **/
	private void initiateScan(int type) {
		// Uses the public scan intent action, so any installed app that handles it can answer. The
		// request code decides which field takes the result.
		Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
		intentScan.addCategory(Intent.CATEGORY_DEFAULT);		
		/** 檢查是否有裝google barcode scanner **/
		try {
			// startActivityForResult throws when no activity handles the intent. That is the cue
			// to offer installing a scanner.
			startActivityForResult(intentScan, type);
		} catch (Exception e) {
			showDialog(49);
		}
	}
	/** 處理為標準化的google barcode scanner **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result intent is read only after RESULT_OK, because a cancelled scan may return no
		// data.
		if (requestCode == 610) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				// An empty or missing scan result leaves the current text untouched.
				if (contents != null && !contents.equals("")) {
					etNumber.setText(contents);
				}					
			}
		} else if (requestCode == 612) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				if (contents != null && !contents.equals("")) {
					etNote.setText(contents);
				}
			}
		} else if (requestCode == 506  && resultCode == RESULT_OK) {//copy to other company			
			// Forwards the copy's result intent to this screen's caller, asking for validation
			// when the target company needs it, then closes this editor.
			Bundle bundle = intent.getExtras();
			int companyidcopy = bundle.getInt("KEY_COMPANY");
			if (Company.needValidate(companyidcopy)) {
				setResult(Const.RESULT_VALIDATE, intent);
			} else {
				setResult(RESULT_OK, intent);
			}				
			finish();
		}
	}
		/**
		 * Handles only code 610: contents and format on RESULT_OK, or an all-null result on any
		 * other code. Other request codes return null.
		 */
		public IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
			IntentResult result = null;
				if (requestCode == 610) {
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
		private void doPickPhotoAction() {
			final Intent intentcapture = new Intent();
			intentcapture.setClass(PacketCompile.this, CaptureActivity.class);
			Bundle bundle = new Bundle();
			intentcapture.putExtras(bundle);
			// Uses the same request code as the barcode scan, so a SCAN_RESULT returned by
			// CaptureActivity lands in the number field through onActivityResult.
			startActivityForResult(intentcapture, 610);
		}
}
