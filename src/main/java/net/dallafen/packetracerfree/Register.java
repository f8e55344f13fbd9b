/*
 * Lets the user enter an 8-character registration code and checks it online together with the
 * read-only machine code. The button or the Enter key calls prepare, which uppercases and
 * length-checks the code and then asks for confirmation in dialog 19. Confirming calls register,
 * which shows progress dialog 40 and runs an HTTP GET on a background thread. The thread reduces
 * the outcome to code 5, 6 or 38 and posts it to mHandler, which on the UI thread dismisses the
 * progress dialog and then either stores the code and closes the screen or shows a toast.
 */
package net.dallafen.packetracerfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.CommonFunc;
import net.dallafen.packetracerlib.utils.HttpHelper;

public class Register extends SherlockActivity {
	public static String TAG = Register.class.getSimpleName();
	Context context = null;
	/**
	 * Filled from CommonFunc.getSystemIMEI and made non-focusable so it cannot be edited; its text
	 * becomes part of the request URL.
	 */
	EditText machinecode = null;
	EditText registercode = null;
	ProgressDialog mProgressDialog = null;
	int fillLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);

		context = this;
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		mProgressDialog = new ProgressDialog(this);

		machinecode = (EditText) findViewById(R.id.id_label_register_item_machinecode);
		registercode = (EditText) findViewById(R.id.id_label_register_item_registercode);

		machinecode.setFocusable(false);
		machinecode.setText(CommonFunc.getSystemIMEI(this));

		Button btnCheck = (Button) findViewById(R.id.id_register_btn_register);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				prepare();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.id_register_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Register.this.finish();
			}
		});

		// Only the ACTION_DOWN of Enter starts the check, so the matching key-up does not start a
		// second one; returning true consumes the key.
		registercode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						prepare();
						return true;
					}
				}
				return false;
			}
		});

		TextView link = (TextView) findViewById(R.id.id_label_register_label_registertips);
		// Opens an external web page through ACTION_VIEW, so a browser or another matching app
		// handles it.
		link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Uri uriUrl = Uri.parse("http://www.vendor.example");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void prepare() {
		// Uppercased in place before the length check, so the field shows what is sent: "ab12cd34"
		// becomes "AB12CD34" and passes, while "ABC" fails with a toast.
		registercode.setText(registercode.getText().toString().toUpperCase());
		if (registercode.getText().length() != 8) {
			AlertFactory.ToastLong(context, (String) getText(R.string.message_register_invalidcode));
		} else {
			// The confirmation dialog comes from onCreateDialog; its OK button is what calls
			// register.
			showDialog(19);
		}
	}

	private void register() {
		// The request runs only when the link resource starts with the prefix in this condition;
		// otherwise nothing happens, with no dialog and no message.
		if (getString(R.string.sys_registerlink_dallafen).indexOf(
				"http://register.vendor.example/") == 0) {

			// The progress dialog is shown before the thread starts; the handler dismisses it
			// whatever code arrives.
			showDialog(40);
			Thread checkUpdate = new Thread() {
				int code = 0;

				public void run() {
					InputStream is = null;
					BufferedInputStream bis = null;
					ByteArrayOutputStream baos = null;
					try {
						// The URL is the link resource followed by the machine code, a slash and
						// the uppercased code, for example the link then "<machine>/AB12CD34".
						String url = getString(R.string.sys_registerlink_dallafen)
								+ machinecode.getText().toString() + "/"
								+ registercode.getText().toString().toUpperCase();

						is = HttpHelper.getInstance().get(url);
						bis = new BufferedInputStream(is);
						baos = new ByteArrayOutputStream();
						// The whole reply is collected in memory, read in chunks of up to 256
						// bytes.
						byte[] buffer = new byte[256];
						int len = -1;
						while ((len = bis.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
						// 5: registered, 6: rejected
						if (new String(baos.toByteArray(), "UTF-8")
								.indexOf("1") >= 0) {
							// A "1" anywhere in the UTF-8 reply counts as success, so bodies such
							// as "1" or "ok=1" give 5, while "0" or an empty body gives 6.
							code = 5;
						} else {
							code = 6;
						}

					} catch (Exception e) {
						// Any exception from the request or the reading maps to 38, so the handler
						// always gets one of the three codes.
						Log.e(TAG, "register " + e.toString());
						// 38: connection error
						code = 38;
					} finally {
						// Each stream that was opened is closed; close failures are ignored, so
						// the result code is still sent.
						try {
							if (is != null)
								is.close();
							if (bis != null)
								bis.close();
							if (baos != null)
								baos.close();
						} catch (IOException e) {
						}
					}

					// The Handler was created with the activity on the UI thread, so handleMessage
					// runs there and may touch views.
					mHandler.sendEmptyMessage(code);
				}
			};

			checkUpdate.start();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();

			switch (msg.what) {
			case 5:
				// The uppercased code is stored as registered before the success dialog appears;
				// its OK button closes the screen.
				ConfigHelper.setEditionRegistered(context, registercode
						.getText().toString().toUpperCase());

				new AlertDialog.Builder(Register.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(
								getString(R.string.label_dialog_registersucc))
						.setMessage(
								getString(R.string.message_register_succtoregister))
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Register.this.finish();
									}
								}).show();
				break;
			case 6:
				// A rejected code only shows a toast, leaving the screen open for another try.
				AlertFactory.ToastLong(context, (String) getText(R.string.message_register_failtoregister));
				break;
			case 38:
				AlertFactory.ToastLong(context, (String) getText(R.string.message_register_connectionerror));
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 40:
			this.mProgressDialog.setTitle((CharSequence) this
					.getText(R.string.label_dialog_waiting));
			this.mProgressDialog
					.setMessage((CharSequence) this
							.getText(R.string.message_register_registering));
			this.mProgressDialog.setIndeterminate(true);
			// Cancelable, so the user can dismiss it while the request runs; the thread keeps
			// going, and its result is still handled when it arrives.
			this.mProgressDialog.setCancelable(true);
			return this.mProgressDialog;

		case 19:
			// Confirmation step between prepare and register: OK starts the request, Cancel only
			// closes the dialog.
			AlertDialog userOper = new AlertDialog.Builder(Register.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.label_dialog_ask)
					.setMessage(
							(CharSequence) this
									.getText(R.string.message_register_asktoregister))
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									register();
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			return userOper;

		default:
			return null;
		}
	}
}
