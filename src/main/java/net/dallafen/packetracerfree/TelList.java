/*
 * Lists saved phone entries, each showing its company name in the company's color, with per-row
 * buttons to call, edit or delete. The array tels is the shared state: fillList reloads it from
 * TelHelper on every onResume and after a successful delete, and the adapter reads it by position.
 * Add and edit open TelEdit, and coming back resumes this activity, which refreshes the list.
 * Delete stores the row in currentPosition and shows a confirm dialog that reads that same index.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.MessageFormat;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Tel;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.ColorHelper;
import net.dallafen.packetracerlib.utils.CommonFunc;
import net.dallafen.packetracerlib.utils.TelHelper;

public class TelList extends SherlockActivity {
	private static final String TAG = TelList.class.getSimpleName();
	private ProgressDialog _dialog;
	ListView list;
	private TelsAdapter telAdapter = null;
	Context context = null;
	/**
	 * Starts empty so the adapter and the add-limit check work before the first fillList.
	 */
	Tel[] tels = new Tel[0];
	/**
	 * Row index set by the last delete click. Both onCreateDialog and the OK handler read tels at
	 * this index.
	 */
	int currentPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_tellist);
		context = this;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		telAdapter = new TelsAdapter(this);
		list = (ListView) findViewById(R.id.listtels);
		list.setAdapter(telAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}

		});


	}
	
	@Override
    public void onResume() {
        super.onResume();
        fillList();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, Const.ADDNEW, 0, getString(R.string.label_teledit_addnew)).setIcon(R.drawable.selector_teladd)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Const.ADDNEW:
            // An unregistered copy may hold only Const.LIMIT_PACKET_COUNT entries. Once
            // tels.length reaches that count, a toast naming the edition and the limit is shown
            // instead of opening TelEdit. A registered copy skips the check entirely.
            if (!CommonFunc.isRegister(context) 
					&& tels.length>=Const.LIMIT_PACKET_COUNT) {
				//limit to Const.LIMIT_PACKET_COUNT packets
				AlertFactory
						.ToastLong(
								context,
								MessageFormat
										.format(
												getString(R.string.message_tellimit),
												Config.EDITION == Const.EDITION_FREE ? getString(R.string.message_about_license_free)
														: getString(R.string.message_about_license_unregistered),
												"" + Const.LIMIT_PACKET_COUNT));
				return true;
			}
            Intent intent = new Intent(context, TelEdit.class);
            startActivity(intent);
            return true;
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	private void fillList() {
		// Replaces the whole array before notifying, so rows bound afterwards read the new data
		// and getCount matches it.
		tels = TelHelper.getTelList(this, 0);
		telAdapter.notifyDataSetChanged();
	}

	public class TelsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public TelsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return tels.length;
		}

		public Object getItem(int position) {
			// Returns the position rather than a Tel, so callers must index tels themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled. The ViewHolder tag keeps the child views,
			// so reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_tel, null);
				holder = new ViewHolder();
				holder.call = (ImageView) convertView
						.findViewById(R.id.id_tellist_tel);
				holder.label = (TextView) convertView
						.findViewById(R.id.id_tellist_label);
				holder.company = (TextView) convertView
						.findViewById(R.id.id_tellist_company);
				holder.number = (TextView) convertView
						.findViewById(R.id.id_tellist_num);
				holder.edit = (ImageView) convertView
						.findViewById(R.id.id_tellist_edit);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.id_tellist_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are reattached on every bind, so a recycled row's buttons act on its
			// current position. Any exception while binding is only logged, and the row is
			// returned partly filled.
			try {
				holder.number
						.setText(tels[position].getTelNumber());
				holder.label.setText(tels[position].getLabel());
				holder.company.setText(Company.getInstance(context)
						.getCompanyName(tels[position].getCompany()));

				// The company color arrives as a hex string. It is turned into an RGB int array
				// and then into a color int for the text.
				int[] rgb = ColorHelper.getRGBIntFromHex(Company.getInstance(context).getCompanyColor(tels[position].getCompany()));
				holder.company.setTextColor(ColorHelper.getColorFromRGB(rgb));
				holder.edit.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(context,TelEdit.class);
						Bundle mBundle = new Bundle();
						// All four extras are sent because TelEdit fills its edit form from them
						// instead of reading the store.
						mBundle.putInt(TelEdit.KEY_TEL_ID, tels[position].getId());
						mBundle.putInt(TelEdit.KEY_TEL_COMPANY, tels[position].getCompany());
						mBundle.putString(TelEdit.KEY_TEL_LABEL, tels[position].getLabel());
						mBundle.putString(TelEdit.KEY_TEL_NUMBER, tels[position].getTelNumber());
						intent.putExtras(mBundle);
						startActivity(intent);
					}
					
				});
				
				holder.delete.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {						
						currentPosition = position;
						// Dropping any cached dialog first forces onCreateDialog to run again with
						// the new currentPosition.
						removeDialog(Const.DIALOG_ASKTODELETE);
						showDialog(Const.DIALOG_ASKTODELETE);

					}
					
				});
				
				holder.call.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// ACTION_CALL places the call straight away instead of opening the dialer,
						// which Android allows only with the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tels[position].getTelNumber()));
				        startActivity(callIntent);
					}					
					
				});
				
				
			} catch (Exception e) {
				Log.v(TAG, "getView " + e.toString());
			}
			return convertView;
		}
		

		class ViewHolder {
			TextView label;
			TextView number;
			ImageView call;
			TextView company;
			ImageView edit;
			ImageView delete;

		}
	}
	
	/**
	 * TelEdit is started with startActivity, so no result arrives here. The list refreshes in
	 * onResume instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		//do nothing
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder alertBuilder = null;
		switch (id) {
		case Const.DIALOG_ASKTODELETE:
			alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertBuilder.setTitle("");
			// The message is built once, when the dialog is created. The delete icon calls
			// removeDialog(46) before showDialog, so the dialog is rebuilt with the label for the
			// current row even after Back or a failed delete.
			alertBuilder
					.setMessage(MessageFormat
							.format(
									context.getString(R.string.message_tellist_asktodelete),
									tels[currentPosition].getLabel()));
			alertBuilder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// Deletes the Tel at currentPosition. The list reloads and the cached
							// dialog is discarded only when the delete succeeds.
							if(TelHelper.deleteTel(tels[currentPosition], context)) {
								fillList();
								removeDialog(Const.DIALOG_ASKTODELETE);
							}
						}
					});
			alertBuilder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// Discarding the dialog here means the next delete click builds a
							// fresh one.
							removeDialog(Const.DIALOG_ASKTODELETE);
						}
					});
			return alertBuilder.create();

		default:
			return null;

		}

	}	

}
