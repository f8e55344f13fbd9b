package net.dallafen.packetracerfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.CommonFunc;
import net.dallafen.packetracerlib.utils.HttpHelper;
import net.dallafen.packetracerlib.utils.MemoryStatus;

/**
 * Holds the screen's views and state; the tables are only usable after onCreate assigns them,
 * because both fill methods write into them.
 */
public class About extends SherlockActivity {

	/**
	 * Log tag used when a version check fails.
	 */
	public static String TAG = "About";

	/**
	 * Set to this in onCreate; the handler and the worker thread use it for toasts, config writes
	 * and reading the installed version.
	 */
	Context context = null;

	/**
	 * Each table is cleared and rebuilt in full by its fill method, so row positions come only
	 * from the order rows are added there.
	 */
	UITableView tableViewCopy, tableViewSystem;

	/**
	 * Kept as a field so onResume can hide it once registration has happened.
	 */
	Button btnRegister = null;

	/**
	 * Gets a listener only in the free edition; elsewhere it keeps whatever visibility the layout
	 * gives it.
	 */
	Button btnUpdateToFull = null;

    //App的processDialog
	ProgressDialog mProgressDialog = null;

    int fillLength = 0;

    /**
     * Built on the main thread while the activity is constructed, so handleMessage runs there and
     * may touch views; it receives exactly one of the three check result codes per check.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Dismissing first closes the loading dialog for every outcome, failure included.
			mProgressDialog.dismiss();

			switch (msg.what) {
			case Const.CODE_SUC_TOCHECKVERSION_HASNEW :
				// The time is stored before getSystemInfo so the rebuilt last-check row shows the
				// fresh "minutes ago" text.
				ConfigHelper.setLastCheckVersionDate(context, System.currentTimeMillis());
				
				// Refresh the system info shown in About
				getSystemInfo();
				
				// Free and full editions are sent to the market listing; any other edition gets
				// the direct download link built below.
				if( Config.EDITION == Const.EDITION_FREE || Config.EDITION == Const.EDITION_FULL  )
				{
					
					new AlertDialog.Builder(About.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.label_dialog_newversion)
					.setMessage(getString(R.string.message_asktoupdate_marketdownload))
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The free edition opens the free listing and the full edition the
							// paid one; both fall back to a toast when market updates are not
							// allowed.
							if( Config.EDITION == Const.EDITION_FREE )
							{
								if( Config.allowMarketUpdate )
								{
									Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.sysfree_downloadlink_androidmarket)));
									startActivity(intent);		
								}
								else
								{
									AlertFactory.ToastLong(context, getString(R.string.message_asktoupdate_notallowed) );
								}
							}
							else
							{
								if( Config.allowMarketUpdate )
								{
									Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.sys_downloadlink_androidmarket)));
									startActivity(intent);	
								}
								else
								{
									AlertFactory.ToastLong(context,getString(R.string.message_asktoupdate_notallowed) );
								}
							}
						}
					})
		
					.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						// Does nothing on purpose; the button press alone closes the dialog.
						public void onClick(DialogInterface dialog, int whichButton) {
					
						}
					}).show();	
				}
				else
				{
					new AlertDialog.Builder(About.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.label_dialog_newversion)
					.setMessage(getString(R.string.message_asktoupdate_mobabeldownload))
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							
							// The link gets the SDK level, a slash and 1 or 0 for
							// Config.useGoogleService appended; for SDK "8" with Google service on
							// it ends in "8/1".
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse( getString(R.string.sys_downloadlink_dallafen)+ Build.VERSION.SDK + "/" + (Config.useGoogleService?"1":"0" )   ));
							startActivity(intent);
							
						}
					})
		
					.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					
						}
					}).show();	
					
				}
				
				break;
			case Const.CODE_SUC_TOCHECKVERSION_NONEW:	
				// A check with nothing new still counts as a check, so the time is saved and the
				// last-check row refreshed.
				ConfigHelper.setLastCheckVersionDate(context, System.currentTimeMillis());
				AlertFactory.ToastLong(context, (String)getText(R.string.message_checkversion_noupdate));
				
				getSystemInfo();
				
				break;
			// A failed check leaves the stored date alone and does not refresh, so the row keeps
			// its earlier age text.
			case Const.CODE_FAIL_TOCHECKVERSION :
				AlertFactory.ToastLong(context, (String)getText(R.string.message_checkversion_connectionerror));
				break;
			}
		}
		
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.ac_about);

		context  = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Made once here and returned by onCreateDialog for the loading id; the handler dismisses
		// this same object.
		mProgressDialog = new ProgressDialog(this);
		
		tableViewCopy = (UITableView) findViewById(R.id.tableCopy);
		tableViewSystem = (UITableView) findViewById(R.id.tableSystem);

		// The listeners act on row indices: row 1 of the copy table sends mail, and row 7 of the
		// system table starts a check.
		CopyClickListener copyListener = new CopyClickListener();
		tableViewCopy.setClickListener(copyListener);
		SystemClickListener systemListener = new SystemClickListener();
		tableViewSystem.setClickListener(systemListener);
		
		// First fill of both tables; onResume refills the copy table and each successful check
		// refills the system table.
		getCopyrightInfo();
		getSystemInfo();
		
		Button btnCheck = (Button)findViewById(R.id.id_about_btn_checkversion);
		btnCheck.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Check software version
				checkVersion();
			}
        	
        });
		
		btnRegister = (Button)findViewById(R.id.id_about_btn_register);
		// The button works only for the unregistered edition before registration; in every other
		// case GONE removes it from the layout entirely.
		if( Config.EDITION == Const.EDITION_UNREGISTERED && !CommonFunc.isRegister(this)){
			
			btnRegister.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(About.this, Register.class);
					startActivity(intent);
				}
	        	
	        });
		}
		else{
			btnRegister.setVisibility(View.GONE);
		}
		
		btnUpdateToFull = (Button)findViewById(R.id.id_about_btn_updatetofullversion);
		// The listener is attached even when market updates are off, but then the button is only
		// reachable if the layout already shows it.
		if( Config.EDITION == Const.EDITION_FREE){
			if(Config.allowMarketUpdate)
				btnUpdateToFull.setVisibility(View.VISIBLE);
			
			btnUpdateToFull.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				    // The first showDialog call with this id has onCreateDialog build the dialog,
				    // and the activity reuses it afterwards.
				    showDialog(Const.DIALOG_ASK_UPDATETOFULL);
				}
				
	        	
	        });
				
		}
		
		// Each image opens its fixed address in whatever app handles ACTION_VIEW.
		ImageView linkmobabel = (ImageView)findViewById(R.id.link_dallafen);
		linkmobabel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example"));
				startActivity(i);	 
			}
		});

		ImageView linkcargofans = (ImageView)findViewById(R.id.link_cargofans);
		linkcargofans.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.partner.example"));
				startActivity(i);	 
			}
		});
		
		ImageView linkfb = (ImageView)findViewById(R.id.link_fb);
		linkfb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.facebook.com/example_vendor"));
				startActivity(i);	 
			}
		});
		
		ImageView linktwitter = (ImageView)findViewById(R.id.link_twitter);
		linktwitter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.twitter.com/example_vendor"));
				startActivity(i);	 
			}
		});
		
		ImageView linksina = (ImageView)findViewById(R.id.link_weibo);
		linksina.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.weibo.com/example_vendor"));
				startActivity(i);	 
			}
		});
		
		ImageView linkqq = (ImageView)findViewById(R.id.link_qq);
		linkqq.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://t.qq.com/example_vendor"));
				startActivity(i);	 
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();  // Always call the superclass method first
		
		// Covers a return from the Register screen: if registration succeeded, the button is
		// hidden. It is never shown again here.
		if( Config.EDITION == Const.EDITION_UNREGISTERED && CommonFunc.isRegister(this) )
			btnRegister.setVisibility(View.GONE);
		
		// Rebuilt so the license row switches to the registered text after registration.
		getCopyrightInfo();
	}



	private class CopyClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			// Index 1 is the license row, since getCopyrightInfo adds the version row first; it is
			// the only clickable row in that table.
			if( index == 1 )
			{
				doEmail();
			}
		}
	}


	/**
	 * Returns true without adding items, so no menu entries appear; the home arrow is handled in
	 * onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        // The up arrow enabled in onCreate just closes this screen.
	        case android.R.id.home:
	            finish();
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	
	 
	 /**
	  * Prefills the recipient with the same address shown under the license row, the app name as
	  * subject and an empty body; the chooser lets the user pick the mail app.
	  */
	 private void doEmail(){
		    Intent sendSales = new Intent(Intent.ACTION_SEND);
		    sendSales.setType("plain/text");
		    sendSales.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.message_about_email) });
		    sendSales.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		    sendSales.putExtra(Intent.EXTRA_TEXT, "");
		    startActivity(Intent.createChooser(sendSales, "Send mail"));		
		 
	 }
	

	private void getCopyrightInfo() {
		// Similar to a ListView Adapter
		tableViewCopy.clear();

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		RelativeLayout v;
		TextView label, value;
		ViewItem viewItem;
		
		// v_backup_info supplies the label and value TextViews used for each key/value row; it is
		// inflated with no parent because the table adds it.
		v = (RelativeLayout) inflater.inflate(R.layout.v_backup_info, null);
		label = (TextView) v.findViewById(R.id.label);
		label.setText(R.string.label_about_label_appversion);
		
		value = (TextView) v.findViewById(R.id.value);
		value.setText(CommonFunc.getVersion(this));
		
		viewItem = new ViewItem(v);
		viewItem.setClickable(false);
		tableViewCopy.addViewItem(viewItem);

		// If EDITION matches none of the three branches, lic stays empty and the row title is
		// blank.
		String lic="";
		if( Config.EDITION == Const.EDITION_FREE )
			lic = getString(R.string.message_about_license_free);
		else if( Config.EDITION == Const.EDITION_UNREGISTERED )
		{
			if( !CommonFunc.isRegister(this) )
				lic = getString(R.string.message_about_license_unregistered);
			else
				lic = getString(R.string.message_about_license_registered);
		}
		else if( Config.EDITION == Const.EDITION_FULL )
			lic = getString(R.string.message_about_license_fullversion);

		BasicItem b = new BasicItem(lic);
		b.setSubtitle( getString(R.string.message_about_email));
		b.setClickable(true);
        tableViewCopy.addBasicItem(b);
		
        b = new BasicItem(getString(R.string.message_about_copyright));
		b.setSubtitle( getString(R.string.message_about_copyright1));
		b.setClickable(false);
        tableViewCopy.addBasicItem(b);
		
		
		
		tableViewCopy.commit();

	}

	/**
	 * Row order is locale 0, device/product 1, resolution 2, internal memory 3, external memory 4,
	 * model 5, SDK 6, last check 7. Adding or removing a row shifts the index SystemClickListener
	 * checks.
	 */
	private void getSystemInfo() {
		// Similar to a ListView Adapter
		tableViewSystem.clear();

		
		LayoutInflater mInflater = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		RelativeLayout v;
		ViewItem viewItem;
		TextView label;
		TextView value;
		
		// Get locale
		v = (RelativeLayout) mInflater.inflate(R.layout.v_backup_info, null);
		label = (TextView) v.findViewById(R.id.label);
		label.setText( getString(R.string.label_about_label_region));
		
		value = (TextView) v.findViewById(R.id.value);
		
		// Shows the language code and its display name, for example "en/English".
		value.setText(context.getResources().getConfiguration().locale.getLanguage()  + "/" + context.getResources().getConfiguration().locale.getDisplayLanguage()	 );
		
		viewItem = new ViewItem(v);
		viewItem.setClickable(false);
		tableViewSystem.addViewItem(viewItem);
		
		
		v = (RelativeLayout) mInflater.inflate(R.layout.v_backup_info, null);
		label = (TextView) v.findViewById(R.id.label);
		label.setText(getString(R.string.label_about_label_vendor));
		
		value = (TextView) v.findViewById(R.id.value);
 
		value.setText(Build.DEVICE +" " + Build.PRODUCT );
		
		viewItem = new ViewItem(v);
		viewItem.setClickable(false);
		tableViewSystem.addViewItem(viewItem);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		
		v = (RelativeLayout) mInflater.inflate(R.layout.v_backup_info, null);
		label = (TextView) v.findViewById(R.id.label);
		label.setText(getString(R.string.label_about_label_screenresolution));
		
		value = (TextView) v.findViewById(R.id.value);
 
		// Width then height in pixels as the default display reports them, for example "480x800".
		value.setText(display.getWidth() +"x" + display.getHeight() );
		
		viewItem = new ViewItem(v);
		viewItem.setClickable(false);
		tableViewSystem.addViewItem(viewItem);

		BasicItem b = new BasicItem(getString(R.string.label_about_label_internalmemorystatus));
		// Subtitle reads available/total, each formatted by MemoryStatus.formatSize.
		b.setSubtitle(MemoryStatus.formatSize(MemoryStatus.getAvailableInternalMemorySize())+"/"+ MemoryStatus.formatSize(MemoryStatus.getTotalInternalMemorySize()));
		b.setClickable(false);
        tableViewSystem.addBasicItem(b);
       
        b = new BasicItem(getString(R.string.label_about_label_externalmemorystatus));
 		b.setSubtitle(MemoryStatus.formatSize(MemoryStatus.getAvailableExternalMemorySize())+"/"+ MemoryStatus.formatSize(MemoryStatus.getTotalExternalMemorySize()));
 		b.setClickable(false);
         tableViewSystem.addBasicItem(b);
		
		
		v = (RelativeLayout) mInflater.inflate(R.layout.v_backup_info, null);
		label = (TextView) v.findViewById(R.id.label);
		label.setText(getString(R.string.label_about_label_model));
		
		value = (TextView) v.findViewById(R.id.value);
 
		value.setText(Build.MODEL   );
		
		viewItem = new ViewItem(v);
		viewItem.setClickable(false);
		tableViewSystem.addViewItem(viewItem);

		v = (RelativeLayout) mInflater.inflate(R.layout.v_backup_info, null);
		label = (TextView) v.findViewById(R.id.label);
		label.setText(getString(R.string.label_about_label_sdkversion));
		
		value = (TextView) v.findViewById(R.id.value);
		// Joins the SDK level, a label string, the release name and the incremental build.
		value.setText(Build.VERSION.SDK +getString(R.string.label_about_label_sdkversionrelease)+ Build.VERSION.RELEASE +" " + Build.VERSION.INCREMENTAL );
		
		viewItem = new ViewItem(v);
		viewItem.setClickable(false);
		tableViewSystem.addViewItem(viewItem);

        b = new BasicItem(getString(R.string.label_about_label_lastcheckversionddays));
		b.setSubtitle(getLastCheckDate());
		// The only clickable row in this table; tapping it starts a version check.
		b.setClickable(true);
        tableViewSystem.addBasicItem(b);
		
		tableViewSystem.commit();
	}

	/**
	 * Turns the milliseconds since the stored check time into display text; a stored 0 means no
	 * check has happened yet.
	 */
	private String getLastCheckDate(){
		long lastdate = ConfigHelper.getConfig(this).getLastCheckVersionDate();
		long current = System.currentTimeMillis();
		long diff = current - lastdate;
		
		String date = "";
		
		if( lastdate == 0 )
			date =  getString(R.string.message_about_checkdate_notyet);
		else if( diff  <=  60 * 60 * 1000  ) //1小时
			date = getString(R.string.message_about_checkdate_minutesago);
		else if( diff > 60 * 60 * 1000  &&  diff <= 24 * 60 * 60 * 1000 )
			date = (int)(diff/(1000*60*60)) + getString(R.string.message_about_checkdate_hoursago);
		else if( diff > 24 * 60 * 60 * 1000  &&  diff < 2*24 * 60 * 60 * 1000 )
			date =  1 + getString(R.string.message_about_checkdate_dayago);
		else
			date =  (int)(diff/(1000*60*60*24)) + getString(R.string.message_about_checkdate_daysago);
		
		return date;
		
	}

	/**
	 * Shows the loading dialog, then does network I/O on a new thread so the UI stays responsive;
	 * the result only returns through mHandler.
	 */
	private void checkVersion(){
		// Runs on the main thread before the worker starts, so the dialog is already up when the
		// handler dismisses it.
		showDialog(Const.DIALOG_LOADING);
		Thread t = new Thread() {
			// Every path overwrites this, either in the version comparison or in the catch.
			int code = 0;
			public void run() {
				InputStream is= null;
				BufferedInputStream bis = null;
				ByteArrayOutputStream byteout =null;
				try {
					is = HttpHelper.getInstance().get(getString(R.string.sys_checkupdatelink_dallafen));
					
					bis = new  BufferedInputStream(is);
					
					byteout  = new  ByteArrayOutputStream();
					// Reads in 256-byte chunks until read returns -1, collecting the whole body.
					byte chunk[] = new byte[256];
					int l = 0;
					while(true)
					{
						l=bis.read(chunk);
						
						//-1说明读完了
						if(l == -1)
							break;
						
						byteout.write(chunk,0,l);
					}

					String newVersion = new String(byteout.toByteArray(),"UTF-8");
					String curVersion = CommonFunc.getVersion(context);
					double dCur, dNew;
					// If either string is not a decimal number, parseDouble throws and the catch
					// reports CODE_FAIL_TOCHECKVERSION.
					dCur = Double.parseDouble(curVersion);
					dNew = Double.parseDouble(newVersion);
					
					//新版本不能超过10个字符XXXXXXXXXX
					if( newVersion != null && !newVersion.equals(curVersion) && newVersion.length() <= 10 && 
							dNew > dCur 
							)
						code = Const.CODE_SUC_TOCHECKVERSION_HASNEW;
					else
						code = Const.CODE_SUC_TOCHECKVERSION_NONEW;

				} catch (Exception e) {
					// Network and parse errors alike end as the failure code.
					Log.v(TAG,"checkVersion "+e.toString());
					code = Const.CODE_FAIL_TOCHECKVERSION;
				}				
				finally{
					// Close errors are ignored so the result message is still sent.
					try {
						if( is != null )
							is.close();
						if(bis != null)bis.close();
						if( byteout != null) byteout.close();
					} catch (IOException e) {}						
				}
				// Sent after the finally block, so each check posts exactly one message and the
				// dialog always gets dismissed.
				mHandler.sendEmptyMessage(code);
			}
		};
		t.start();
	}
	

	/**
	 * showDialog calls this once per id. The loading id reuses mProgressDialog and is cancelable
	 * with the back key while the thread keeps running; an unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case Const.DIALOG_LOADING:
            mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
            mProgressDialog.setMessage(getText(R.string.message_checkversion_loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);

            return mProgressDialog;
        case Const.DIALOG_ASK_UPDATETOFULL:
            // Confirming opens the paid edition's market listing; cancel just closes.
            dialog  = new AlertDialog.Builder(About.this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle("")
            .setMessage(getString(R.string.message_asktoupdate_tofullversion))
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse( getString(R.string.sys_downloadlink_androidmarket) ));
					startActivity(intent);
                	
                }
                })
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
				
					}
				}).create();
            break;
        }
        return dialog;
    }
	
	private class SystemClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			// Index 7 is the last-check row, the final row added by getSystemInfo.
			if( index == 7){	
				checkVersion();
			}
		}
	}
	
}
