/*
 * Shows a version line whose license wording depends on the build edition and, for the
 * unregistered edition, on registration state. After a delay it loads the Area and Company
 * singletons and replaces itself with PacketList. The registered and full-version cases shorten
 * that delay, and they must do so before the handler is posted. Area and Company are reset first,
 * so the delayed getInstance calls build them fresh from this context.
 */
package net.dallafen.packetracerfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.utils.CommonFunc;

public class Splash extends Activity {
	public static String TAG = "Splash";
	Context context = null;
	
	// Splash screen timer
	private int SPLASH_DISPLAY_LENGHT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_splash);
		context = this;
		
		TextView version = (TextView) findViewById(R.id.id_splash_item_version);
		String vernum = CommonFunc.getVersion(context);
		if (Config.EDITION == Const.EDITION_FREE) {
			version.setText(getString(R.string.message_about_license_free)+ "  " + vernum);			
		} else if (Config.EDITION == Const.EDITION_UNREGISTERED) {
			if (!CommonFunc.isRegister(this)) {
				version.setText(getString(R.string.message_about_license_unregistered)+ "  " + vernum);			
			} else {
				version.setText(getString(R.string.message_about_license_registered)+ "  " + vernum);
				// A registered copy waits 500 ms instead of 2000 before PacketList opens.
				SPLASH_DISPLAY_LENGHT = 500;
			}
		} else {
			version.setText(getString(R.string.message_about_license_fullversion)+ "  " + vernum);
			SPLASH_DISPLAY_LENGHT = 500;
		}
		
		Area.resetInstance();
		Company.resetInstance();

		// The Handler is created on the main thread, so the Runnable runs there. finish()
		// afterwards removes the splash from the back stack, so Back from PacketList does not
		// return here.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				/* Create an Intent that will start the Package List-Activity. */
				Area.getInstance(context);
				Company.getInstance(context);
				Intent mainIntent = new Intent(Splash.this, PacketList.class);
				Splash.this.startActivity(mainIntent);
				Splash.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void setNoTitle() {
	}

	public void setFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
    
}
