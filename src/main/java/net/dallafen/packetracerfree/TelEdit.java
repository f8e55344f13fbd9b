/*
 * Form for adding or editing one phone entry: a label, a number and a company id. The launch
 * extras set the mode: KEY_TEL_ID present means editing that record, otherwise a new one is made.
 * The extras also prefill the fields and the company. The company button opens CompanyList for a
 * result, and onActivityResult stores the returned id and relabels the button. Save builds a Tel
 * from the fields and calls TelHelper.addTel or updateTel, closing only when that call reports
 * success.
 */
package net.dallafen.packetracerfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Tel;
import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.TelHelper;

public class TelEdit extends SherlockActivity {
	public static String TAG = TelEdit.class.getSimpleName();

	public static String KEY_TEL_ID = "KEY_TEL_ID";
	public static String KEY_TEL_LABEL = "KEY_TEL_LABEL";
	public static String KEY_TEL_NUMBER = "KEY_TEL_NUMBER";
	public static String KEY_TEL_COMPANY = "KEY_TEL_COMPANY";

	private Context context;

	EditText label;
	EditText number;
	Spinner companies;
	Button btnCompany;

	/**
	 * Id of the record being edited. It is set only in MODE_EDIT and is sent to updateTel.
	 */
	int rsid;
	/**
	 * Company of the entry. It stays 0 unless the extras or the company picker supply one, and the
	 * button always shows its name through getCompanyName.
	 */
	int companyid = 0;
	
	private Bundle mBundle;

	static public final int MODE_NEW = 0;
	static public final int MODE_EDIT = 1;
	int mode = MODE_NEW;

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_teledit);
		context = this;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

		mProgressDialog = new ProgressDialog(this);

		mBundle = getIntent().getExtras();
		// With no extras at all, mode stays MODE_NEW and companyid stays 0.
		if (mBundle != null) {
			if (mBundle.containsKey(KEY_TEL_ID)) {
				mode = MODE_EDIT;
				rsid = mBundle.getInt(KEY_TEL_ID);
			} else {
				mode = MODE_NEW;
			}
			if (mBundle.containsKey(KEY_TEL_COMPANY)) {
				companyid = mBundle.getInt(KEY_TEL_COMPANY);
			}
		}

		label = (EditText) findViewById(R.id.id_teledit_label);
		number = (EditText) findViewById(R.id.id_teledit_number);
		companies = (Spinner) findViewById(R.id.id_teledit_companylist);

		Button btnok = (Button) findViewById(R.id.id_button_save);
		Button btncancel = (Button) findViewById(R.id.id_button_cancel);
		

		btnok.setOnClickListener(savelistener);
		btncancel.setOnClickListener(cancellistener);
		btnCompany = (Button) findViewById(R.id.id_teledit_companylistbtn);
		btnCompany.setOnClickListener(companylistener);
		
		
		// Edit mode fills the form from the extras rather than loading the record, so the caller
		// must pass KEY_TEL_LABEL and KEY_TEL_NUMBER along with KEY_TEL_ID, as TelList does.
		if (mode == MODE_EDIT) {
			label.setText(mBundle.getString(KEY_TEL_LABEL));
			number.setText(mBundle.getString(KEY_TEL_NUMBER));
		}
		
		btnCompany.setText(Company.getInstance(context).getCompanyName(companyid));		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent intent) {
		switch (requestCode) {
		// ACTIVITY_BACKTO_TELEDIT must match the request code used in companylistener. The chosen
		// company comes back under "COMPANY_ID".
		case Const.ACTIVITY_BACKTO_TELEDIT:
			// A cancelled pick leaves companyid and the button text unchanged.
			if (resultCode == RESULT_OK) {
				companyid = intent.getExtras().getInt("COMPANY_ID");
				Log.v(TAG, "companyid: " + companyid);
				btnCompany.setText(Company.getInstance(context).getCompanyName(companyid));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	View.OnClickListener savelistener = new View.OnClickListener() {

		public void onClick(View view) {
			// Only the number is required. A number of just spaces, such as "  ", trims to empty
			// and only shows a toast. A blank label is saved as an empty string.
			if (number.getText().toString().trim().equals("")) {
				AlertFactory.ToastShort(context,(String)getText(R.string.message_backup_fillall));
			} else {

				if (mode == MODE_NEW) {
					Tel tel = new Tel();
					tel.setLabel(label.getText().toString().trim());
					tel.setTelNumber(number.getText().toString().trim());
					tel.setCompany(companyid);
					// A result greater than 0 counts as success. Otherwise the activity stays open
					// with the entered values, so the user can retry.
					if (TelHelper.addTel(tel, context)>0) finish();
				} else {
					Tel tel = new Tel();
					tel.setId(rsid);					
					tel.setLabel(label.getText().toString().trim());
					tel.setTelNumber(number.getText().toString().trim());
					tel.setCompany(companyid);
					// When updateTel returns false, the form stays open with the edits kept.
					if (TelHelper.updateTel(tel, context))  finish();

				}

			}
		}
	};

	View.OnClickListener companylistener = new View.OnClickListener() {

		public void onClick(View view) {
			Intent intent = new Intent(TelEdit.this, CompanyList.class);
			Bundle mBundle = new Bundle();
			// CompanyList receives the preferred area and MODE_TELLIST. Its choice returns through
			// onActivityResult with code ACTIVITY_BACKTO_TELEDIT.
			mBundle.putInt("AREA_ID", ConfigHelper.getConfig(context).getPreferArea());
			mBundle.putInt("KEY_COMPANYLIST_MODE", Const.MODE_TELLIST);
			intent.putExtras(mBundle);
			startActivityForResult(intent, Const.ACTIVITY_BACKTO_TELEDIT);
		}
	};

	View.OnClickListener cancellistener = new View.OnClickListener() {

		public void onClick(View view) {
			// Cancel returns RESULT_CANCELED with the launching intent. The save paths finish
			// without setting any result.
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	};

}
