/*
 * Displays a web page in a WebView, taking its URL from the SEARCH_URL extra and its title from
 * the KEY_NOTE extra of the starting intent. Action bar items go back, forward and reload through
 * the WebView's history, and the home item closes the screen. The WebViewClient shows the
 * action-bar spinner while a page loads and hides it when loading finishes; JavaScript alerts are
 * logged and confirmed without a dialog. An ad banner is loaded only when CommonFunc.showAd allows
 * it, otherwise its view is hidden.
 */
package net.dallafen.packetracerfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.dallafen.packetracerlib.utils.CommonFunc;

public class Browser extends SherlockActivity
{
	public static String TAG = Browser.class.getSimpleName();
	
	public static String SEARCH_URL = "SEARCH_URL";
	
	private static final int GOBACK = 1;
	private static final int FORWARD = 2;
	private static final int REFRESH = 3;
	Context context = null;
	
	WebView browser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this enables the indeterminate
		// spinner that the WebViewClient toggles later.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.ac_browser);
		
		context = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
        
		// The spinner is visible from the start, before the first page begins loading.
		setSupportProgressBarIndeterminateVisibility(true);
		
		// Expects extras to be present; SEARCH_URL and KEY_NOTE are read from them below.
		Bundle mBundle = getIntent().getExtras();
		browser = (WebView) findViewById(R.id.id_browser);

		// The proxy preference defaults to false when it was never set.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Settings.KEY_PROXY, false))
		{
			browser.setHttpAuthUsernamePassword("10.0.0.172", "", "", "");
		}
		
		browser.getSettings().setJavaScriptEnabled(true); // use javascript
		browser.getSettings().setSupportZoom(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		// Both clients are set before loadUrl so the first page's start and finish events reach
		// them.
		browser.setWebViewClient(mWebViewClient);
		browser.setWebChromeClient(mWebChromeClient);
		browser.loadUrl(mBundle.getString(SEARCH_URL));
		browser.requestFocus(View.FOCUS_DOWN);
		
		setTitle(mBundle.getString("KEY_NOTE"));
		
		// The banner view is hidden entirely when ads are off; otherwise it is stretched to full
		// width and a default ad request is loaded.
		if (!CommonFunc.showAd(this))
		{
			((ViewGroup) findViewById(R.id.id_ad)).setVisibility(View.GONE);
		}
		else
		{
			boolean failyoumi = false;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Any exception while setting up the ad is ignored, leaving the page usable.
			try
			{
				AdView adview = ((AdView)findViewById(R.id.id_ad));
				adview.setLayoutParams(params);
			    adview.setVisibility(View.VISIBLE);
			    AdRequest adRequest = new AdRequest.Builder().build();
			    adview.loadAd(adRequest);
			}
			catch (Exception e){}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/** Handle the Options Menu when it open **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Ids GOBACK, FORWARD and REFRESH are matched in onOptionsItemSelected; each item shows in
		// the action bar when there is room.
		menu.add(Menu.NONE, GOBACK, Menu.NONE, getString(R.string.menus_backward)).setIcon(R.drawable.selector_goback).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, FORWARD, Menu.NONE, getString(R.string.menus_forward)).setIcon(R.drawable.selector_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, REFRESH, Menu.NONE, getString(R.string.menus_refresh)).setIcon(R.drawable.selector_update).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/** Handle event when touch options menu **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Starts true so every item handled here reports as consumed; only unknown ids defer to
		// the superclass.
		boolean result = true;
		switch (item.getItemId())
		{
			case GOBACK:
			{
				// Back and forward are checked first, so taps at either end of the history do
				// nothing.
				if (browser.canGoBack())
				{
					browser.goBack();
				}
				break;
			}
			case FORWARD:
			{
				if (browser.canGoForward())
				{
					browser.goForward();
				}
				break;
			}
			case REFRESH:
			{
				browser.reload();
				break;
			}
			case android.R.id.home:
			{
				finish();
				break;
			}
			default:
	        {
	            result = super.onOptionsItemSelected(item);
	            break;
	        }
		}
		return result;
	}
	
	private View.OnClickListener listenerBack = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (browser.canGoBack())
			{
				browser.goBack();
			}
		}
	};

	private View.OnClickListener listenerForword = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (browser.canGoForward())
			{
				browser.goForward();
			}
		}
	};

	private View.OnClickListener listenerRefresh = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			browser.reload();
		}
	};
	
	private WebViewClient mWebViewClient = new WebViewClient()
	{
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.i(TAG, url);
			// The base implementation returns false, so links load inside this WebView; the URL is
			// only logged.
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
            setSupportProgressBarIndeterminateVisibility(true);
		}

		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
            setSupportProgressBarIndeterminateVisibility(false);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.i(TAG, description);
		}
	};
	
	private WebChromeClient mWebChromeClient = new WebChromeClient()
	{
		// Confirming and returning true means no alert dialog appears and the page script
		// continues; the message is only logged.
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			Log.i(TAG, message);
			result.confirm();
			return true;
		}
	};
}
