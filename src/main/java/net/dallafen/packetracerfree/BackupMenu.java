/*
 * Screen for backing up and restoring packet records through a remote service, with an action-bar
 * button that logs in or out. A table shows two account rows when logged in, then upload and
 * restore entries. Taps either run the operation with stored credentials or first open
 * DialogLogin, whose result arrives in onActivityResult. Both routes end in backup, which posts a
 * compressed request on a worker thread and sends a result code to mHandler. The handler updates
 * the saved login, shows toasts, reprompts, restores packets or finishes. The parsed reply is
 * shared between them through the back field.
 */
package net.dallafen.packetracerfree;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.dallafen.packetracerlib.data.Back;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Status;
import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.HttpHelper;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.packetracerlib.utils.QueryHelper;
import net.dallafen.packetracerlib.utils.Zip;

import org.apache.commons.codec.binary.Base64;

public class BackupMenu extends SherlockActivity{
	public static String TAG = BackupMenu.class.getSimpleName();
	public final static String FLAG_BACKUP = "FLAG_BACKUP";
	private ProgressDialog mProgressDialog;
	/**
	 * Set to this activity in onCreate; used as the Context for intents, helpers and toasts,
	 * including from the worker thread and the handler.
	 */
	private Context context = null;
	Button btnSign;
	UITableView tableView;
	/**
	 * Last reply parsed by the worker thread in backup; the handler passes it to setLoginStatus
	 * and, on a successful restore, reads its raw data. Stays null until the first reply and is
	 * overwritten by each later one.
	 */
	Back back  = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_backup);

		context = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// One dialog instance, handed out by onCreateDialog and dismissed by mHandler for every
		// result.
		mProgressDialog = new ProgressDialog(this); 
		
		tableView = (UITableView) findViewById(R.id.tableView);
		CustomClickListener listener = new CustomClickListener();
		tableView.setClickListener(listener);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The sign button lives in a separately inflated layout placed as the action bar's custom
		// view, right-aligned, rather than in the activity layout.
		View v = inflater.inflate(R.layout.menu_backup, null);
		btnSign = (Button)v.findViewById(R.id.btn_sign);
		btnSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button toggles: it logs out when a session is saved and otherwise opens the
				// login dialog; createList keeps its label in step with this state.
				if (Config.getInstance().isLogin())
				{
					logout();
				}
				else
				{
					login();
				}
			}
		});
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		createList();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilds on every resume so the rows and button label follow login changes; on first
		// start this runs right after the call in onCreate, which is why createList clears the
		// table first.
		createList();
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
	
	private void createList()
	{
		// Clearing first keeps repeated calls from stacking duplicate rows.
		tableView.clear();
		// When logged in, two non-clickable info rows (display name and uid) come before the
		// actions, which shifts the action indexes that CustomClickListener checks.
		if (Config.getInstance().isLogin())
		{
			btnSign.setText(R.string.button_logout);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.v_backup_info, null);
            TextView label = (TextView) relativeLayout.findViewById(R.id.label);
            label.setText(R.string.message_login_username);
            TextView textView = (TextView) relativeLayout.findViewById(R.id.value);
            textView.setText(Config.getInstance().getUsernameDisplay());
            ViewItem view = new ViewItem(relativeLayout);
            view.setClickable(false);
            tableView.addViewItem(view);
            
            relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.v_backup_info, null);
            label = (TextView) relativeLayout.findViewById(R.id.label);
            label.setText(R.string.message_login_uid);
            textView = (TextView) relativeLayout.findViewById(R.id.value);
            textView.setText(Config.getInstance().getUid()+"");
            view = new ViewItem(relativeLayout);
            view.setClickable(false);
            tableView.addViewItem(view);
		}
		else
		{
			btnSign.setText(R.string.button_login);
		}
		BasicItem item=new BasicItem(context.getString(R.string.menus_backupupload));
		item.setDrawable(R.drawable.backup_upload);
        tableView.addBasicItem(item);
        
        item=new BasicItem(context.getString(R.string.menus_backupresotre));
		item.setDrawable(R.drawable.backup_restore);
        tableView.addBasicItem(item);
        tableView.commit();
	}
	
	/**
	 * Maps a tap index to an action using the row order from createList: logged in, indexes 2 and
	 * 3 are upload and restore while 0 and 1 are the info rows and are ignored; logged out, upload
	 * and restore are 0 and 1. Logged-in taps run at once with saved credentials; logged-out taps
	 * go through DialogLogin first.
	 */
	private class CustomClickListener implements UITableView.ClickListener{
	    @Override
	    public void onClick(int index) 
	    {
	    	if (Config.getInstance().isLogin())
    		{
	    		if (index == 2)
		    	{
		    		process(Const.FLAG_BACKUP_UPLOAD);
		    	}
		    	else if (index == 3)
		    	{
		    		process(Const.FLAG_BACKUP_RESTORE);
		    	}
    		}
	    	else
	    	{
	    		if (index == 0)
		    	{
		    		upload();
		    	}
		    	else if (index == 1)
		    	{
		    		restore();
		    	}
	    	}
	    }
	}
	
	/**
	 * upload, restore and login differ only in the flag put under FLAG_BACKUP; the dialog's result
	 * comes back to onActivityResult under request code ACTIVITY_BACKUP, and the handler reuses
	 * these methods to reprompt after an authentication failure.
	 */
	private void upload()
	{
		Intent i = new Intent(context, DialogLogin.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt(FLAG_BACKUP, Const.FLAG_BACKUP_UPLOAD);
    	i.putExtras(mBundle);
		this.startActivityForResult(i, Const.ACTIVITY_BACKUP);
	}
	
	private void restore()
	{
		Intent i = new Intent(context, DialogLogin.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt(FLAG_BACKUP, Const.FLAG_BACKUP_RESTORE);
    	i.putExtras(mBundle);
		this.startActivityForResult(i, Const.ACTIVITY_BACKUP);
	}
	
	private void login()
	{
		Intent i = new Intent(context, DialogLogin.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt(FLAG_BACKUP, Const.FLAG_BACKUP_LOGIN);
    	i.putExtras(mBundle);
		this.startActivityForResult(i, Const.ACTIVITY_BACKUP);
	}
	
	/**
	 * Clears the saved login and rebuilds so the info rows disappear and the button reads login
	 * again.
	 */
	private void logout()
	{
		// set login status
		ConfigHelper.setLoginFail(context);
		createList();
	}
	
	/**
	 * Persists the session only when authentication succeeded, the save option in Config is on and
	 * a reply exists; every other case clears it. Example: a successful login with saving off ends
	 * logged out, so later taps go back through DialogLogin.
	 */
	private void setLoginStatus(Back back, boolean authSucc)
	{
		// set login status
		if (authSucc)
		{
			if (Config.getInstance().isIssave() && back != null)
			{
				ConfigHelper.setLoginSucc(context, back.getUsername(), back.getUid());
			}
			else
			{
				ConfigHelper.setLoginFail(context);
			}
		}
		else
		{
			ConfigHelper.setLoginFail(context);
		}
		createList();
	}
	
	/**
	 * Logged-in path: credentials come from Config instead of the login dialog. Only an upload
	 * builds backup data from the stored packets; restore and login send null.
	 */
	private void process(int flag)
	{
		String username = Config.getInstance().getUsername();
		String password = Config.getInstance().getPassword();
		boolean isuid = Config.getInstance().isIsuid();
		String backdata = null;
		if (flag == Const.FLAG_BACKUP_UPLOAD)
		{
			Packet[] packets= PacketHelper.getPacketList4Backup(context);
			backdata = PacketHelper.encodeBackFromPackets(context, packets);
		}
		backup(flag, username, password, isuid, backdata);
	}
	
	/**
	 * Runs after DialogLogin returns; with RESULT_OK its extras must carry the flag and
	 * credentials, which are passed to backup the same way process does. Any other result code
	 * does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case Const.ACTIVITY_BACKUP:
				if (resultCode == RESULT_OK)
				{
					int flag = data.getExtras().getInt(FLAG_BACKUP);
					
					String username = data.getExtras().getString(Const.KEY_LOGIN_USR);
					String password = data.getExtras().getString(Const.KEY_LOGIN_PWD);
					boolean isuid = data.getExtras().getBoolean(Const.KEY_LOGIN_ISUID);
					String backdata = null;
					if (flag == Const.FLAG_BACKUP_UPLOAD)
					{
						Packet[] packets= PacketHelper.getPacketList4Backup(context);
						backdata = PacketHelper.encodeBackFromPackets(context, packets);
					}
					backup(flag, username, password, isuid, backdata);
				}
	            break;
	        default:
	            super.onActivityResult(requestCode, resultCode, data);
	            break;
		}
	}
	
	/**
	 * Called by showDialog the first time DIALOG_LOADING is requested and returns the shared
	 * progress dialog. Cancelable lets the user dismiss it, but the worker thread keeps running
	 * and its result still reaches mHandler.
	 */
	@Override
    protected Dialog onCreateDialog(int id) 
	{
		switch(id) {
		case Const.DIALOG_LOADING:
		    mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
		    mProgressDialog.setMessage(getText(R.string.message_backup_processing));
		    mProgressDialog.setIndeterminate(true);
		    mProgressDialog.setCancelable(true);
		    return mProgressDialog;
		}
		return null;
	}
	
	/**
	 * Runs one request for flag off the UI thread and reports a result code to mHandler; the
	 * loading dialog is shown before the thread starts so the handler's dismiss has something to
	 * close.
	 */
	private void backup(final int flag, final String username, final String password, final boolean isuid, final String backdata)
	{
		showDialog(Const.DIALOG_LOADING);
		Thread backupThread = new Thread() {
			// Result code sent to the handler; stays 0 if flag matches none of the three
			// operations.
			int code = 0;
			public void run() 
			{
				InputStream is = null;
				BufferedInputStream bis = null;
				OutputStreamWriter osw = null;
				ByteArrayOutputStream baos = null;
	
				try 
				{
					// Request body: parameters are compressed, Base64-encoded, URL-encoded and
					// sent as form field r, so the receiving side must undo those steps in reverse
					// order.
					String rawdata = QueryHelper.getParamsBackup(username, password, isuid, backdata, flag);
					byte[] zip = Zip.Compress(rawdata.getBytes());
					byte[] base64 = Base64.encodeBase64(zip);
					
					String r = new String(base64);
					r = URLEncoder.encode(r);
					rawdata = "r="+r;
					byte[] encoded =rawdata.getBytes("UTF-8");
					is = HttpHelper.getInstance().post("http://www.backupservice.example/packetracer/bu", encoded);
					bis =(new BufferedInputStream(is));
					// The whole reply is collected in 256-byte chunks first, because the
					// decompressor takes a single byte array.
					baos = new ByteArrayOutputStream();
					int len;
					byte[] buffer = new byte[256];
					while ((len = bis.read(buffer)) != -1) 
					{
						baos.write(buffer, 0, len);
					}
					byte[] gzipdata = baos.toByteArray();
					// The reply is compressed as well; it is decompressed and read as UTF-8 before
					// parsing into Back.
					byte[] result = Zip.Decompress(gzipdata);
					String out = new String(result, "utf-8");
					back = PacketHelper.decodeData4Back(context, out);
					// Each operation maps the reply status to its own codes; an unknown status or
					// an unparsed reply falls back to that operation's generic failure, while an
					// invalid API key gives the same update-needed code for all three.
					if (flag == Const.FLAG_BACKUP_UPLOAD)
					{
						if (back!=null)
						{
							if (back.getCode() == Status.BackUpSucc)
								code = Const.CODE_SUC_UPLOAD;
							else if (back.getCode() == Status.BackUpFail)
								code = Const.CODE_FAIL_UPLOAD;
							else if (back.getCode() == Status.AuthFail)
								code = Const.CODE_FAIL_AUTH_UPLOAD;
							else if (back.getCode() == Status.InvalidApikey)
								code = Const.CODE_FAIL_NEEDUPDATE;
							else
								code = Const.CODE_FAIL_UPLOAD;
						}
						else
						{
							code = Const.CODE_FAIL_UPLOAD;
							Log.e(TAG, "backup upload, something wrong");
						}
					}
					else if (flag == Const.FLAG_BACKUP_RESTORE)
					{
						if (back!=null)
						{
							if (back.getCode() == Status.BackUpSucc)
								code = Const.CODE_SUC_RESTORE;
							else if (back.getCode() == Status.BackUpFail)
								code = Const.CODE_FAIL_RESTORE;
							else if (back.getCode() == Status.AuthFail)
								code = Const.CODE_FAIL_AUTH_RESTORE;
							else if (back.getCode() == Status.BackUpNoData)
								code = Const.CODE_FAIL_RESTORE_NODATA;
							else if (back.getCode() == Status.InvalidApikey)
								code = Const.CODE_FAIL_NEEDUPDATE;
							else
								code = Const.CODE_FAIL_RESTORE;
						}
						else
						{
							code = Const.CODE_FAIL_RESTORE;
							Log.e(TAG, "backup restore, something wrong");
						}
					}
					else if (flag == Const.FLAG_BACKUP_LOGIN)
					{
						if (back!=null)
						{
							if (back.getCode() == Status.AuthSucc)
								code = Const.CODE_SUC_LOGIN;
							else if (back.getCode() == Status.AuthFail)
								code = Const.CODE_FAIL_AUTH_LOGIN;
							else if (back.getCode() == Status.InvalidApikey)
								code = Const.CODE_FAIL_NEEDUPDATE;
							else
								code = Const.CODE_FAIL_AUTH_LOGIN;
						}
						else
						{
							code = Const.CODE_FAIL_AUTH_LOGIN;
							Log.e(TAG, "backup login, something wrong");
						}
					}
				} catch (Exception e) {
					// Any failure in encoding, network or parsing lands here and becomes the
					// operation's generic failure; for login the value matches the handler case
					// that only shows a login-failure toast, without a new login prompt.
					Log.e(TAG, "backup "+e.toString());
					if (flag == Const.FLAG_BACKUP_UPLOAD)
						code = Const.CODE_FAIL_UPLOAD;
					else if (flag == Const.FLAG_BACKUP_RESTORE)
						code = Const.CODE_FAIL_RESTORE;
					else if (flag == Const.FLAG_BACKUP_LOGIN)
						code = 32;
				} finally {
					// Streams are closed whether or not the request succeeded; close errors are
					// ignored so the result code is still sent.
					try 
					{
						if (is != null) is.close();
						if (bis != null) bis.close();
						if (osw != null) osw.close();
						if (baos != null)baos.close();
					} catch (IOException e) {
						
					}
				}
				// Sent only after cleanup; the handler then reads back, which this thread has
				// already set.
				mHandler.sendEmptyMessage(code);
			}
		};
		backupThread.start();
	}
	
	/**
	 * Created during activity construction with the no-argument constructor, so it binds to the
	 * main thread's looper and handleMessage may touch the views and the dialog.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every result dismisses the loading dialog first.
			mProgressDialog.dismiss();
			switch(msg.what)
			{
			case Const.CODE_SUC_LOGIN:
				setLoginStatus(back, true);
				break;
			// Authentication failures clear the saved login and reopen DialogLogin for the same
			// operation, so a retry needs no extra tap.
			case Const.CODE_FAIL_AUTH_UPLOAD:
				setLoginStatus(back, false);
				AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_failauth));
				upload();
				break;
			case Const.CODE_FAIL_AUTH_LOGIN:
				setLoginStatus(back, false);
				AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_failauth));
				login();
				break;
			case 32:
				AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_fail_login));
				break;
			case Const.CODE_FAIL_UPLOAD:
				AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_fail_upload));
				break;
			case Const.CODE_SUC_UPLOAD:
				// A successful upload or restore also counts as a successful login and may save
				// the session.
				setLoginStatus(back, true);
				AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_succ_upload));
				finish();
				break;
			case Const.CODE_FAIL_AUTH_RESTORE:
				setLoginStatus(back, false);
				AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_failauth));
				restore();
				break;
			case Const.CODE_FAIL_RESTORE:
				AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_fail_restore));
				break;
			case Const.CODE_FAIL_RESTORE_NODATA:
				AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_restore_nodata));
				break;
			case Const.CODE_SUC_RESTORE:
				setLoginStatus(back, true);
				// Restore data arrives Base64-encoded inside the reply; an empty string means
				// nothing is restored, yet success is still reported and the screen closes.
				String base64 = back.getRawdata();
				try {
					if (!base64.equals(""))
					{
						byte[] decode = Base64.decodeBase64(base64.getBytes("UTF-8"));
		 				String encoded = new String(decode,"UTF-8");
						Packet[] packets = PacketHelper.decodeRawData4Back(context, encoded);
						PacketHelper.restore(context, packets);
					}
					AlertFactory.ToastLong(context, (String)getText(R.string.message_backup_succ_restore));
					finish();
				} catch (UnsupportedEncodingException e) {
					AlertFactory.ToastLong(context, e.toString());
				}
				
				
				break;
			case Const.CODE_FAIL_NEEDUPDATE:
				AlertFactory.ToastLong(context, (String)getText(R.string.message_status_InvalidApiKey));
				break;
			}
		}
	};
}
