/*
 * Shows a list of areas and lets the user pick one, in one of two modes read from the launching
 * intent. In home mode a tap saves the area as the preferred one through ConfigHelper and returns
 * it to the caller as "AREA_ID" with RESULT_OK. In compile mode a tap starts CompanyList for a
 * result, forwarding the note and number extras, and the answer is relayed back to this screen's
 * caller. The adapter fills the static list from Area in its constructor, and both its rows and
 * the click listener index that shared list by position, so the adapter must exist before any
 * click.
 */
package net.dallafen.packetracerfree;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.AreaObj;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.preference.ConfigHelper;

public class RegionList extends SherlockActivity {
	public static String TAG = RegionList.class.getSimpleName();
	Context context = null;
	private MyListAdapter listAdapter = null;
	/**
	 * Shared by the activity and the static adapter; it is assigned in MyListAdapter's
	 * constructor, so it holds whatever Area returned for the most recently built adapter.
	 */
	private static ArrayList<AreaObj> list;

	ListView lvWordList = null;
	ProgressDialog mProgressDialog = null;
	TextView mEmtpyText;
	// MODE_HOME: pick the preferred area, MODE_COMPILE: pick an area for a query
	int mode = Const.MODE_HOME;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_region);

		context = this;
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);

		mProgressDialog = new ProgressDialog(this);

		lvWordList = (ListView) findViewById(R.id.id_region_list);

		// Building the adapter also loads the area list into the static list field that the click
		// listener reads.
		listAdapter = new MyListAdapter(context);

		lvWordList.setAdapter(listAdapter);
		lvWordList.setOnItemClickListener(listenerMyList);

		mEmtpyText = (TextView) this.findViewById(R.id.id_region_empty);

		// With no extras, or no mode key, the mode stays MODE_HOME; in compile mode this same
		// bundle is read again on click for KEY_NOTE and KEY_NUMBER.
		mBundle = getIntent().getExtras();
		if (mBundle != null
				&& mBundle.containsKey("KEY_REGIONLIST_MODE")) {
			mode = mBundle.getInt("KEY_REGIONLIST_MODE");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	@Override
	protected Dialog onCreateDialog(int id) {
		// Configures the single ProgressDialog made in onCreate for the loading id; any other id
		// gets null, so no dialog is created for it.
		switch (id) {
		case Const.DIALOG_LOADING:
			this.mProgressDialog.setTitle(this.getText(R.string.label_dialog_waiting));
			this.mProgressDialog.setIndeterminate(true);
			this.mProgressDialog.setCancelable(true);
			return this.mProgressDialog;
		default:
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed on only when they are RESULT_OK; on any other code this list stays
		// open for another choice.
		switch (requestCode) {
		case Const.ACTIVITY_SWITCH_REGION_HOME:
			if (resultCode == RESULT_OK) {
				setResult(resultCode, data);
				RegionList.this.finish();
			}
			break;
		case Const.ACTIVITY_COPYTO_SAVE:
			if (resultCode == RESULT_OK) {
				int resultCodeCopy = resultCode;

				// An OK result from CompanyList is expected to carry KEY_COMPANY; a company
				// flagged by Company.needValidate turns the code into Const.RESULT_VALIDATE, so
				// the caller can tell it apart from a plain RESULT_OK.
				int companyidcopy = data.getExtras().getInt("KEY_COMPANY");
				if (Company.needValidate(companyidcopy)) {
					resultCodeCopy = Const.RESULT_VALIDATE;
				}

				setResult(resultCodeCopy, data);
				RegionList.this.finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;

		}
	}

	private AdapterView.OnItemClickListener listenerMyList = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int position,
				long id) {
			if (mode == Const.MODE_HOME) {
				Bundle extras = new Bundle();
				// The choice is both stored as the preferred area and returned as AREA_ID, and the
				// screen then closes.
				ConfigHelper.setPreferArea(context,
						list.get(position).getValue());

				Intent intent = new Intent();
				extras.putInt("AREA_ID", list.get(position).getValue());
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				
				RegionList.this.finish();
				
			} else if (mode == Const.MODE_COMPILE) {
				// mBundle is non-null here, because mode can only differ from MODE_HOME when the
				// extras were present; CompanyList's answer returns through onActivityResult under
				// ACTIVITY_COPYTO_SAVE.
				Intent intent = new Intent(RegionList.this, CompanyList.class);
				Bundle extras = new Bundle();
				extras.putInt("AREA_ID", list.get(position).getValue());
				extras.putString("KEY_NOTE",
						mBundle.getString("KEY_NOTE"));
				extras.putString("KEY_NUMBER",
						mBundle.getString("KEY_NUMBER"));
				extras.putInt("KEY_COMPANYLIST_MODE",
						Const.MODE_COPY);

				intent.putExtras(extras);

				startActivityForResult(intent,
						Const.ACTIVITY_COPYTO_SAVE);
			}

		}
	};

	/**
	 * Supplies one row per entry of the shared list, reusing row views through ViewHolder.
	 */
	public static class MyListAdapter extends BaseAdapter {
		static class ViewHolder {
			TextView name;
			ImageView checked;
		}

		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

			list = Area.getInstance(context).list();
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself rather than the AreaObj; the click listener reads
		 * list.get(position) instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A row is inflated only when no recycled view is offered; the holder stored in the
			// tag spares the view lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_region, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.checked = (ImageView) convertView
						.findViewById(R.id.checked);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(list.get(position).getLabel());
			// Both branches set the visibility, which recycled rows need, since they keep the
			// state of the area they last showed; INVISIBLE keeps the space the icon takes.
			if (Config.getInstance().getPreferArea() == list.get(position)
					.getValue()) {
				holder.checked.setVisibility(View.VISIBLE);
			} else {
				holder.checked.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

}
