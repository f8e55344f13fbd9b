/*
 * Collects login credentials for a backup or sync step and returns them to the activity that
 * started it. onCreate pre-fills the fields from the saved Config. OK checks that both fields are
 * non-blank, saves them when "save" is ticked, and returns them through the launching intent with
 * RESULT_OK. Cancel returns RESULT_CANCELED. The info label and the sign-up button both open the
 * registration link in a browser.
 */
package net.dallafen.packetracerfree;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.utils.AlertFactory;

public class DialogLogin extends SherlockActivity {
	public static String TAG = DialogLogin.class.getSimpleName();
	
	private Bundle mBundle;
    private ProgressDialog mProgressDialog;
    
    private Context ctx;
    
    TextView info;
    EditText username;
    EditText password;
    CheckBox issave;
    CheckBox isuid;
    TextView labelname;
    
    int flag = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dialog_login);
        ctx = this;
        
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        mProgressDialog = new ProgressDialog(this);
        
		// The launching intent must carry extras, because getExtras() is read without a null
		// check.
		flag = this.getIntent().getExtras().getInt(BackupMenu.FLAG_BACKUP);
		
		info = (TextView) findViewById(R.id.id_label_login_info);
		info.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((String) getText(R.string.sys_userregister_link)));
				startActivity(i);
			}
			
		});
		
		labelname = (TextView) findViewById(R.id.id_label_login_username);
        username = (EditText) findViewById(R.id.id_login_username);
        password = (EditText) findViewById(R.id.id_login_password);
        isuid = (CheckBox) findViewById(R.id.id_login_isuid);
        issave = (CheckBox) findViewById(R.id.id_login_issave);
        isuid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			// The checkbox only relabels the name field as a user id or a username. The same field
			// feeds KEY_LOGIN_USR either way.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					labelname.setText(R.string.message_login_uid);
				}
				else
				{
					labelname.setText(R.string.message_login_username);
				}
			}
		});
        Button btnok = (Button) findViewById(R.id.id_button_login_ok);
        Button btncancel = (Button) findViewById(R.id.id_button_login_cancel);
        Button btnsignup = (Button) findViewById(R.id.id_button_login_signup);
        btnok.setOnClickListener(uploadlistener);
        btncancel.setOnClickListener(cancellistener);
        btnsignup.setOnClickListener(signuplistener);
        
        // Pre-fills every field and checkbox from the stored configuration before any listener can
        // run.
        Config config = ConfigHelper.getConfig(ctx);
        username.setText( config.getUsername() );
        password.setText( config.getPassword() );
        isuid.setChecked( config.isIsuid() );
        issave.setChecked( config.isIssave() );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch(item.getItemId()){
        case android.R.id.home:
        	finish();
        	break;
        default:
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    /*
     * progress dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog popup = null;
		switch(id)
		{
		// Only DIALOG_LOADING creates a dialog, a cancelable indeterminate one with the
		// synchronizing message. Other ids return null.
		case Const.DIALOG_LOADING: // progress dialog
			mProgressDialog.setTitle( getText(R.string.label_dialog_waiting) );
			mProgressDialog.setMessage(getText(R.string.message_packetlist_synchronizing));
	    	mProgressDialog.setIndeterminate(true);
	    	mProgressDialog.setCancelable(true);
			popup = mProgressDialog;
			break;
		default:
			break;
		}
		
		return popup;
	}
    
	//return the Intent parameter to father activity
	View.OnClickListener uploadlistener = new View.OnClickListener() {
		public void onClick(View v) {		
			//check param
			if(username.getText().toString().trim().equals("") || password.getText().toString().trim().equals(""))
			{
				AlertFactory.ToastShort(ctx, (String) getText(R.string.message_backup_fillall));
				
				return;
			}
			
			//save the configration
			if(issave.isChecked())
			{
				ConfigHelper.setLogin(ctx, issave.isChecked(), username.getText().toString().trim(), password.getText().toString(),isuid.isChecked());
			}
			//return to father activity
			Intent intent = getIntent();
	        Bundle mBundle = new Bundle();
	        mBundle.putString(Const.KEY_LOGIN_USR, username.getText().toString().trim());
	        mBundle.putString(Const.KEY_LOGIN_PWD, password.getText().toString());
	        mBundle.putBoolean(Const.KEY_LOGIN_ISUID, isuid.isChecked());
	        intent.putExtras(mBundle);
	        setResult(RESULT_OK, intent);
	        
	        finish();
		}
	}; 
	
	View.OnClickListener cancellistener = new View.OnClickListener() {
		public void onClick(View v) {
			//cancel, return to the calling activity
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	}; 
	
	View.OnClickListener signuplistener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( (String)getText(R.string.sys_userregister_link)) );
			startActivity(i);
		}		
	};  
}
