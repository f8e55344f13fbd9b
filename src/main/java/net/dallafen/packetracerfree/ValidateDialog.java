/*
 * Shows a company's captcha and returns the code the user types, along with the session data
 * needed to submit it. On each resume, loadCaptcha shows a loading dialog and clears the current
 * validation. It then starts a thread that reuses the intent's content or fetches and decompresses
 * a fresh reply, decodes it into a Validation, and posts a status code to mHandler. On the main
 * thread the handler dismisses the dialog, then either draws the Base64 image scaled to the screen
 * or disables input. The OK button copies the typed code and the validation's session and
 * parameters into the launch extras and returns them as RESULT_OK.
 */
package net.dallafen.packetracerfree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Status;
import net.dallafen.packetracerlib.data.Validation;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.HttpHelper;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.packetracerlib.utils.Zip;

import org.apache.commons.codec.binary.Base64;

public class ValidateDialog extends Activity {
	public static String TAG = ValidateDialog.class.getSimpleName();
	Context context = null;
	
	ImageView captcha = null;
	EditText code = null;
	SeekBar sb = null;

	ProgressDialog mProgressDialog = null;
	public static final String KEY_CONTENT = "KEY_CONTENT";

	int fillLength = 0;
	/**
	 * Decoded reply text; when supplied by the launching intent the first load skips the network,
	 * and the handler nulls it after every load so later refreshes always fetch.
	 */
	String content;
	int companyid;
	long rsid;

	/**
	 * Volatile because the loader thread writes it while the OK button, seek bar and handler read
	 * it on the main thread.
	 */
	volatile Validation validation = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_validate);
		context = this;
		mProgressDialog = new ProgressDialog(this);

		captcha = (ImageView) findViewById(R.id.id_validate_captchaimage);
		code = (EditText) findViewById(R.id.id_validate_code);

		// The launch extras are reused as the result extras, so the returned intent carries the
		// original keys plus those added on OK.
		mBundle = this.getIntent().getExtras();
		// Without KEY_COMPANY the fields keep their defaults: companyid and rsid 0, content null.
		if (mBundle != null && mBundle.containsKey("KEY_COMPANY")) {
			companyid = mBundle.getInt("KEY_COMPANY");
			rsid = mBundle.getLong("KEY_RSID");
			content = mBundle.getString(KEY_CONTENT);
		}

		ImageView btnRefresh = (ImageView) findViewById(R.id.id_validate_btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadCaptcha();
			}
		});

		Button btnCheck = (Button) findViewById(R.id.id_validate_btn_ok);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (code.getText().toString().length() == 0) {
					AlertFactory.ToastLong(context, (String) getText( R.string.message_validate_fillcode) );
				} else {
					// Null from the start of each loadCaptcha until the loader thread has decoded
					// a reply, so OK during loading shows a hint instead.
					if (validation != null) {
						// pass data
						Intent intent = new Intent();
						mBundle.putLong("KEY_RSID", rsid);
						mBundle.putString(Validation.KEY_CODEFROMUSER, code.getText().toString());
						mBundle.putString(Validation.KEY_SESSION, validation.getSesssion());
						mBundle.putString(Validation.KEY_P0, validation.getP0());
						mBundle.putString(Validation.KEY_P1, validation.getP1());
						mBundle.putString(Validation.KEY_P2, validation.getP2());
						mBundle.putString(Validation.KEY_P3, validation.getP3());
						intent.putExtras(mBundle);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						AlertFactory.ToastLong(context, (String) getText(R.string.message_validate_plzrefresh) );
					}
				}
			}

		});

		Button btnCancel = (Button) findViewById(R.id.id_validate_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		

		// Zoom factors run from 1 to 10; the listener below pushes 0 back up to 1.
		sb = (SeekBar) findViewById(R.id.id_validate_seekbar);
		sb.setEnabled(false);
		sb.setMax(10);
		sb.setProgress(1);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress < 1) {
					seekBar.setProgress(1);
				} else {
					// Each change re-decodes the original image and scales it by the whole
					// progress value, so factors never compound; progress 3 turns a 100x40 image
					// into 300x120.
					byte[] data = Base64.decodeBase64(validation.getImage().getBytes());
					Bitmap tmpbmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					Matrix matrix = new Matrix();
					matrix.postScale(progress, progress);
					Bitmap dstbmp = Bitmap.createBitmap(tmpbmp, 0, 0,
							tmpbmp.getWidth(), tmpbmp.getHeight(), matrix, true);
					@SuppressWarnings("deprecation")
					BitmapDrawable tmpDraw = new BitmapDrawable(dstbmp);
					captcha.setImageDrawable(tmpDraw);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, not only after onCreate.
		loadCaptcha();
	}

	private Bundle mBundle;
	// message codes: 51 = captcha loaded, 52 = captcha failed, 23 = invalid api key
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			content = null;
			
			switch (msg.what) {
			case Const.CODE_SUC_GETCAPTCHA:
				try {
					code.setText("");
					code.setEnabled(true);
					
					byte[] data = Base64.decodeBase64(validation.getImage().getBytes());					
					Bitmap tmpbmp = BitmapFactory.decodeByteArray(data, 0, data.length);

					// Companies not needing validation get the image at its own size; the others
					// are scaled by the screen's shorter side.
					if (!Company.needValidate(companyid)) {
						@SuppressWarnings("deprecation")
						BitmapDrawable tmpDraw = new BitmapDrawable(tmpbmp);
						captcha.setImageDrawable(tmpDraw);	
					} else {
						Display display  = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						int shortSide = Math.min(display.getWidth(), display.getHeight());
						Matrix matrix = new Matrix();
						// A 720x1280 display has a short side of 720, which falls in 480 to 959,
						// so the image is scaled 6 times and the bar set to 6.
						if (shortSide < 320) {
							matrix.postScale(1f, 1f);
							sb.setProgress(1);
						} else if (shortSide >= 320 && shortSide < 480) {
							matrix.postScale(2f, 2f);
							sb.setProgress(2);
						} else if (shortSide >= 480 && shortSide < 960) {
							matrix.postScale(6f, 6f);
							sb.setProgress(6);
						} else {
							matrix.postScale(8f, 8f);
							sb.setProgress(8);
						}
						Bitmap dstbmp = Bitmap.createBitmap(tmpbmp, 0, 0, tmpbmp.getWidth(), tmpbmp.getHeight(), matrix, true);
						@SuppressWarnings("deprecation")
						BitmapDrawable tmpDraw = new BitmapDrawable(dstbmp);
						captcha.setImageDrawable(tmpDraw);
					}
					// Only now, so a captcha that a newer refresh has already cleared leaves it off.
					sb.setEnabled(true);
					
				} catch (Exception e) {
					// Image decode or scale errors are only logged; the dialog is already
					// dismissed.
					Log.e(TAG, "Err to rebuild image" + e.getMessage());
				}
				break;
			case Const.CODE_FAIL_GETCAPTCHA:
				// cannot get validation data
				code.setText("");
				code.setEnabled(false);
				sb.setEnabled(false);
				AlertFactory.ToastLong(context, (String) getText( R.string.message_status_FailedtoGetCaptcha) );
				break;
			case Const.CODE_FAIL_NEEDUPDATE:
				code.setText("");
				code.setEnabled(false);
				sb.setEnabled(false);
				AlertFactory.ToastLong(context, (String) getText( R.string.message_status_InvalidApiKey) );
				break;
			}
		}
	};

	private void loadCaptcha() {
		showDialog(Const.DIALOG_LOADING);
		// Cleared first so the OK button refuses to return a stale session while a new captcha is
		// still loading; the zoom bar stays off until it arrives.
		validation = null;
		sb.setEnabled(false);

		Thread captchaLoader = new Thread() {
			public void run() {
				InputStream in = null;
				BufferedInputStream bufin = null;
				OutputStreamWriter out = null;
				ByteArrayOutputStream fos = null;

				// This local shadows the EditText field; a status matching none of the three
				// branches leaves CODE_NONE, which the handler ignores apart from dismissing the
				// dialog and clearing content.
				int code = Const.CODE_NONE;
				try {
					if (content == null) {
						in = HttpHelper.getInstance().post("http://tracking.example/packetracer/gv?", "c", "" + companyid);
						bufin = new BufferedInputStream(in);
						fos = new ByteArrayOutputStream();
						byte[] buffer = new byte[256];
						int readCount = -1;
						// Copies the whole response into memory in 256-byte chunks until end of
						// stream.
						while ((readCount = bufin.read(buffer)) != -1) {
							fos.write(buffer, 0, readCount);
						}
						// The reply is compressed; the decompressed bytes are read as UTF-8 text.
						buffer = Zip.Decompress(fos.toByteArray());
						content = new String(buffer, "utf-8");
					}

					validation = PacketHelper.decodeData4Validation(context, content);	
					if (validation != null) {
						
						if (validation.getCode() == Status.CompanyCaptchaSucc) {
							code = Const.CODE_SUC_GETCAPTCHA;
						} else if (validation.getCode() == Status.CompanyNotFoundCaptcha) {
							code = Const.CODE_FAIL_GETCAPTCHA;
						} else if (validation.getCode() == Status.InvalidApikey) {
							code = Const.CODE_FAIL_NEEDUPDATE;
						}
						
					} else {
						Log.v(TAG, "validation is not, something wrong");
						code = Const.CODE_FAIL_GETCAPTCHA;
					}
				} catch (Exception e) {
					Log.e(TAG, "loadCaptcha " + e.toString());
					// Network, decompression and decode errors all map to the same failure code as
					// a missing captcha.
					code = Const.CODE_FAIL_GETCAPTCHA;
				} finally {
					// Errors while closing streams are ignored so they cannot change the result
					// code.
					try {
						if (in != null) {
							in.close();
						}
						if (bufin != null) {
							bufin.close();
						}
						if (out != null) {
							out.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
					}
				}
				// Sent after the finally block, so each loader thread posts exactly one message.
				mHandler.sendEmptyMessage(code);
			}
		};
		captchaLoader.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final ProgressDialog dialog;
		switch (id) {
		case Const.DIALOG_LOADING:
			mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog.setMessage(getText(R.string.message_validate_loading));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

}
