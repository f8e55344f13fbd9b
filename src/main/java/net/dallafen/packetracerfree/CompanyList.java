/*
 * Shows a searchable, letter-indexed list of companies and hands the tapped one to the next step.
 * onCreate reads the area and mode from the launching extras, then a background reload fills
 * originList and copies it into tempList, which the static adapter reads directly. Each change to
 * the search text starts a filter task that rebuilds tempList from originList. Every task ends on
 * the UI thread in handler, which switches between the list and the empty-text view. A tap either
 * opens PacketCompile and relays its result back to this activity's caller, or returns the company
 * id at once.
 */
package net.dallafen.packetracerfree;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.ComObj;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.utils.ChineseHelper;
import net.dallafen.packetracerlib.utils.ColorHelper;
import net.dallafen.packetracerlib.utils.CommonFunc;
import net.dallafen.widget.IndexableListView;
import net.dallafen.widget.StringMatcher;

public class CompanyList extends SherlockActivity implements SearchView.OnQueryTextListener {
	public static String TAG = CompanyList.class.getSimpleName();
	
	/**
	 * Shared by the adapter, both tasks and the click listener. tempList is what the list shows
	 * and is changed only on the UI thread. originList is the full result of the last reload.
	 */
	private static ArrayList<ComObj> tempList = new ArrayList<ComObj>();
	private static ArrayList<ComObj> originList = new ArrayList<ComObj>();
	
	Context context = null;
	private MyListAdapter listAdapter = null;
	
	IndexableListView myList = null; //ListView
	TextView mEmtpyText;
	
	ProgressDialog mProgressDialog = null;
	
	int area = 0;
	
	private String keyword; //search keyword of tips
	
	boolean isCn = false; //whether chinese or not
	
	// MODE_TELLIST = manage, MODE_NEW = set, MODE_COPY = packet
	int mode = Const.MODE_NEW;
	
	private Bundle mBundle;
	
    /**
     * Maps the same result codes as handler, plus CODE_SUC_TO_CALLTIP, which reruns the filter
     * with the current keyword. Each message also hides the action-bar spinner first.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            setSupportProgressBarIndeterminateVisibility(false);
            switch(msg.what)
            {
            case Const.CODE_SUC_TO_LISTWORD: { // success
            		myList.setEmptyView(null);
            		mEmtpyText.setVisibility(View.GONE);
            		listAdapter.notifyDataSetChanged();
            		break;
            	}
            case Const.CODE_FAIL_TO_LISTWORD: { // failed
            		myList.setEmptyView(mEmtpyText);
            		mEmtpyText.setVisibility(View.VISIBLE);
            		break;
            	}
            case Const.CODE_FAIL_TO_FINDWORD: { // no result
            		myList.setEmptyView(mEmtpyText);
            		mEmtpyText.setVisibility(View.VISIBLE);
            		break;
            	}
            case Const.CODE_SUC_TO_CALLTIP: { // refresh tips
            		createTips(keyword);
            		break;
            	}
            }
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress feature must be requested before setContentView, or the spinner toggled
        // below and by the tasks has nothing to show.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(true);
        setContentView(R.layout.ac_company);
        
        // Kept so the background reload can pass it to Company.getInstance.
        context = this;
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        mProgressDialog = new ProgressDialog(this);
        isCn = Area.isCn(context); //judge whether it's chinese version
        
        mEmtpyText = (TextView) findViewById(R.id.id_company_empty);        
        myList = (IndexableListView) findViewById(R.id.id_company_list);
        listAdapter = new MyListAdapter(context);
        myList.setAdapter(listAdapter);
        myList.setFastScrollEnabled(true);
        myList.setOnItemClickListener(listenerWordList);
        
        // Mode selection: extras carrying both KEY_NUMBER and KEY_NOTE force MODE_COPY and ignore
        // KEY_COMPANYLIST_MODE. Otherwise that key sets the mode, and without it the mode stays
        // MODE_NEW. A missing AREA_ID leaves area at 0.
        mBundle = this.getIntent().getExtras();      
        if (mBundle != null)
        {
        	if (mBundle.containsKey("AREA_ID"))
        	{
        		area = mBundle.getInt("AREA_ID");
        	}
        	if(mBundle.containsKey("KEY_NUMBER") && mBundle.containsKey("KEY_NOTE") ){
        		/*
        		* user comes from packet, just want to change its company
        		*/
        		mode = Const.MODE_COPY;
        	}else{
        		if (mBundle.containsKey("KEY_COMPANYLIST_MODE"))
            	{
            		mode = mBundle.getInt("KEY_COMPANYLIST_MODE");
            	} 
        	}
    
        }
        
        // The empty view only has text for the MARS area. For every other area a failed or empty
        // load shows a blank view.
        if (area == Area.MARS)
        {
        	mEmtpyText.setText(R.string.preferences_general_mars_summary);
        }else{
        	mEmtpyText.setText("");
        }
        
        reloadTipList();
    }

    
    /*
     * list adapter implementing SectionIndexer
     */
    public static class MyListAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Reads the shared static tempList rather than holding its own data, so it must be
         * notified after tempList changes on the UI thread.
         */
        private LayoutInflater mInflater;

        public MyListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return tempList.size();
        }

        public Object getItem(int position) {
            return tempList.get(position);
        }

        static class ViewHolder {
            TextView name;
            LinearLayout color;
        }
        
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_company, null);           
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.company_item_name);
                holder.color = (LinearLayout) convertView.findViewById(R.id.company_item_color);
                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Colors are six-digit hex strings without '#'. White is swapped for black only for
            // the label text. The bar below still uses the stored color.
            String c = tempList.get(position).getColor();
        	if(c.equals("FFFFFF")) c = "000000"; //FFFFFF is not good colour for TextView
            int[] rgb = ColorHelper.getRGBIntFromHex( c );
        	
            holder.name.setText(tempList.get(position).getLabel());
            holder.name.setTextColor(ColorHelper.getColorFromRGB(rgb));
            
            int h = holder.color.getHeight();
    		
    		ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
    		// Vertical gradient over the bar's height from the opaque color to about 70% alpha
    		// (0xB4). For example, "3366CC" runs from "#FF3366CC" down to "#B43366CC".
    		mDrawable.getPaint().setShader(
    				new LinearGradient(0, 0, 0, h,
    						Color.parseColor("#FF" + tempList.get(position).getColor()),
    						Color.parseColor("#B4" + tempList.get(position).getColor()),
    						Shader.TileMode.MIRROR));
    		holder.color.setBackgroundDrawable(mDrawable);

            return convertView;
        }

        //Section information, section 0 is for labels starting with a digit
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        /**
         * Scans tempList for the first label starting with the section's character. If none
         * matches, it steps back through earlier sections, so with no 'B' labels section 2 falls
         * back to 'A', then to '#', where any leading digit 0 to 9 counts. It returns 0 when
         * nothing matches at all. Each label must be non-empty because charAt(0) is read.
         */
        public int getPositionForSection(int section) {
        	for (int i = section; i >= 0; i--) {
            	for (int j = 0; j < getCount(); j++) {
            		String l = ((ComObj) getItem(j)).getLabel();
            		if (i == 0) {
            			// For numeric section
            			for (int k = 0; k <= 9; k++) {
            				if (StringMatcher.match(String.valueOf(l.charAt(0)), String.valueOf(k)))
            					return j;
            			}
            		} else {
            			if (StringMatcher.match(String.valueOf(l.charAt(0)), String.valueOf(mSections.charAt(i)))) return j;
            		}
            	}
            }
            return 0;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

        /**
         * Splits mSections into one-character strings, so index 0 is "#" and index 26 is "Z".
         * These indices are the section numbers passed to getPositionForSection.
         */
        public Object[] getSections() {
        	String[] sections = new String[mSections.length()];
	        for (int i = 0; i < mSections.length(); i++)
    	    	sections[i] = String.valueOf(mSections.charAt(i));

        	return sections;
        }
        
        /*
         * top-to-bottom linear gradient rectangle with rounded corners
         */
        public class DrawableGradient extends GradientDrawable {
        		
            DrawableGradient(int[] colors, int corner_radius) {
            	super(Orientation.TOP_BOTTOM, colors);        		
            	try {
            		setShape(GradientDrawable.RECTANGLE);         
            		setGradientType(GradientDrawable.LINEAR_GRADIENT);
            		setCornerRadius(corner_radius);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}                     
            }
            
            /**
             * tp is a percentage of transparency, turned into an alpha with integer math: tp = 30
             * gives 255 - 7650/100 = 255 - 76 = 179.
             */
            public DrawableGradient SetTransparency(int tp)
            {
                setAlpha(255 - tp * 255 / 100);
                return this;
            }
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
    
    /*
     * add search button to menu, which is at the right
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Adds the search view only when CommonFunc reports an SDK version above 7. On older
    	// devices the menu has no search item, and the list stays unfiltered.
    	if (CommonFunc.getSDKVersion() > 7) //only available for SDK versions above 7
    	{
	    	SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
	    	searchView.setQueryHint("");
	    	searchView.setOnQueryTextListener(this);
	
			// The action view collapses into the icon, and every edit reaches onQueryTextChange
			// through the listener set above.
			menu.add("Search")
					.setIcon(R.drawable.selector_search)
					.setActionView(searchView)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM
									| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    	}
		
		return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch(item.getItemId()){
        case android.R.id.home:
        	// The Up button just closes the screen, with no result set.
        	finish();
        	break;
        default:
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to the default handling. Filtering already happens
		// while typing.
		return false;	
	}


	@Override
	public boolean onQueryTextChange(String newText) {	//while edit the search context
		// The filter task reads this field, not its execute argument. The field must be set before
		// the task starts.
		this.keyword = newText;
		createTips(keyword); //query the data when something changed
		return false;
	}
	
	/*
	 * before a search submit,  
	 * copy the tempList from List of All word for tips
	 */
	private void copy()
	{
		// Copies by reference into the list the adapter reads, so the filter tasks can later
		// rebuild tempList without touching originList. Callers must run this on the UI thread.
		tempList.clear();
		for(ComObj o:originList)
		{
			tempList.add(o);
		}
	}
	
	//reload the company list in the background
	private void reloadTipList()
	{
		new reloadTipList().execute("");
	}
	
	//filter the company list by keyword in the background
	private void createTips(String keyword)
	{
		new createTips().execute(keyword);
	}
	
	private class reloadTipList extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPostExecute(Integer result)
		{
			copy();
			setSupportProgressBarIndeterminateVisibility(false);
			// The list is copied before handler runs, so notifyDataSetChanged on success sees the
			// new rows.
			handler(result);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int rc;
			//reload the list content
	    	try
	    	{
	    		// Manage mode uses the full sorted list. The other modes load only the companies
	    		// of the chosen area.
	    		if(mode == Const.MODE_TELLIST)
	    		{
	    			originList = Company.getInstance(context).getCompaniesSort();
	    		}else{
	    			originList = Company.getInstance(context).getCompanies(context, area);
	    		}	    		
	    		
	    		// An empty load yields CODE_FAIL_TO_FINDWORD and a thrown exception yields
	    		// CODE_FAIL_TO_LISTWORD. Both show the empty view.
	    		if(originList.size()>0){
	    			rc = Const.CODE_SUC_TO_LISTWORD;
	        	}else{
	        		rc = Const.CODE_FAIL_TO_FINDWORD;
	        	}
	    	}catch(Exception ex)
	    	{
	    		Log.e(TAG,"reloadTipList query data: " + ex.toString());
	    		rc = Const.CODE_FAIL_TO_LISTWORD;
	    	}
			
			return rc;
		}
		
		@Override
		protected void onPreExecute()
		{
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override
	    protected void onProgressUpdate(Void... values) {
	       //after call "publishProgress(Progress...)"
	    }
	}
	
	private class createTips extends AsyncTask<String, Void, Integer>
	{
		// Filled in the background and shown through tempList on the UI thread
		private ArrayList<ComObj> found;

		@Override
		protected void onPostExecute(Integer result)
		{
			// Replaces the visible rows on the UI thread only, since the adapter reads tempList
			// during layout.
			tempList.clear();
			tempList.addAll(found);
			setSupportProgressBarIndeterminateVisibility(false);
			handler(result);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int rc;
			//search the list content complied with keyword of CompanyName and Py
	    	try
	    	{
	    		//reset the tips list
	    		found = new ArrayList<ComObj>();
	    		// A blank or whitespace-only keyword restores the whole list. A null keyword
	    		// throws here and is caught, so found stays empty and the code is
	    		// CODE_FAIL_TO_LISTWORD.
	    		if(keyword.trim().equals(""))
	    		{
	    			found.addAll(originList); // equal to reset
	    		}else{ 

	          		int j = originList.size();
	            	for(int i=0;i<j;i++)
	            	{
	            		String label = originList.get(i).getLabel(); //get label
	            		// Case-insensitive substring match on the label. In the Chinese version it
	            		// also matches the full pinyin and the pinyin initials. For example,
	            		// keyword "ab" matches the label "Fab Co" through its label alone.
	            		if(label.toLowerCase().indexOf(keyword.toLowerCase())>=0 //search label
	            			|| (isCn && 
	            					ChineseHelper.GetPY(originList.get(i)).toLowerCase().indexOf(keyword.toLowerCase())>=0)
	            			|| (isCn &&  //search pinyin label
	            					ChineseHelper.GetPYFirst(originList.get(i)).toLowerCase().indexOf(keyword.toLowerCase())>=0))
	            		{
	            			found.add(originList.get(i)); //valid item
	            		}
	            	}
	          		
	          	}
	    		
	    		if(found.size()>0){
	    			rc = Const.CODE_SUC_TO_LISTWORD;
	        	}else{
	        		rc = Const.CODE_FAIL_TO_FINDWORD;
	        	}
	    	}catch(Exception ex)
	    	{
	    		Log.e(TAG,"query data: " + ex.toString());
	    		rc = Const.CODE_FAIL_TO_LISTWORD;
	    	}
			
			return rc;
		}
		
		@Override
		protected void onPreExecute()
		{
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override
	    protected void onProgressUpdate(Void... values) {
	       //after call "publishProgress(Progress...)"
	    }
	}
	
	/**
	 * handle the result of a list query. 
	 * 
	 * @param result query result code
	 */
	private void handler(int result)
	{
		// Only success notifies the adapter. Both failure codes only attach and show the
		// empty-text view.
		switch(result)
        {
        case Const.CODE_SUC_TO_LISTWORD: { // success
        		myList.setEmptyView(null);
        		mEmtpyText.setVisibility(View.GONE);
        		listAdapter.notifyDataSetChanged();
        		break;}
        case Const.CODE_FAIL_TO_LISTWORD: { // failed
        		myList.setEmptyView(mEmtpyText);
        		mEmtpyText.setVisibility(View.VISIBLE);
        		break;}
        case Const.CODE_FAIL_TO_FINDWORD: { // no result
        		myList.setEmptyView(mEmtpyText);
        		mEmtpyText.setVisibility(View.VISIBLE);
        		break;
        	}
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog popup = null;
		switch(id)
		{
		// Only DIALOG_LOADING builds a dialog: an indeterminate, cancelable wait dialog. Any other
		// id returns null.
		case Const.DIALOG_LOADING: // progress dialog
			mProgressDialog.setTitle( getText(R.string.label_dialog_waiting) );
	    	mProgressDialog.setIndeterminate(true);
	    	mProgressDialog.setCancelable(true);
			popup = mProgressDialog;
			break;
		default:
			break;
		}
		
		return popup;
	}
	
	private AdapterView.OnItemClickListener listenerWordList = new AdapterView.OnItemClickListener() {
	       public void onItemClick(AdapterView<?> av, View v, int position, long id) { //click word in searchresult
	    	   
	    	   Bundle extras = new Bundle();
	    	   // position indexes tempList, the filtered rows on screen, not originList.
	    	   if(mode == Const.MODE_COPY)
	    	   {
	    		   //user comes from packet, just change its company
	    		   Intent intent = new Intent(CompanyList.this, PacketCompile.class);
	    		   // Copy mode forwards the area, note and number from the launching extras along
	    		   // with the picked company, so PacketCompile can rebuild that packet under the
	    		   // new company.
	    		   extras.putInt("AREA_ID", mBundle.getInt("AREA_ID"));
	    		   extras.putString("KEY_NOTE", mBundle.getString("KEY_NOTE"));
	    		   extras.putString("KEY_NUMBER", mBundle.getString("KEY_NUMBER"));
	    		   extras.putInt("COMPANY_ID", tempList.get(position).getValue());
	    		   intent.putExtras(extras);
		    	   startActivityForResult(intent, Const.ACTIVITY_COPYTO_SAVE);
	    	   }else if(mode == Const.MODE_NEW) {
	    		   //user comes from company add, after add it should re compile 
	    		   Intent intent = new Intent(CompanyList.this, PacketCompile.class);
	    		   extras.putInt("COMPANY_ID", tempList.get(position).getValue());
	    		   intent.putExtras(extras);
		    	   startActivityForResult(intent, Const.ACTIVITY_SAVE_SYNCHRONIZE);
	    	   }else if(mode == Const.MODE_TELLIST) {
	    		   //company manage mode. return before call
	    		   Intent intent = new Intent();
	    		   extras.putInt("COMPANY_ID", tempList.get(position).getValue());
	    		   intent.putExtras(extras);
		    	   // Manage mode returns the company id straight to the caller without opening
		    	   // another screen.
		    	   setResult(RESULT_OK, intent);
		    	   finish();
	    	   }
	       }
	};
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	switch (requestCode) {
    	case Const.ACTIVITY_SAVE_SYNCHRONIZE: {
    		// RESULT_OK and RESULT_VALIDATE from PacketCompile are relayed unchanged, along with
    		// its intent, and this screen closes. Any other result keeps the list open for another
    		// pick.
    		if(resultCode == RESULT_OK||resultCode == Const.RESULT_VALIDATE)
        	{
    			setResult(resultCode, intent);
    			finish();
        	}
        	break;
    	}
    	case Const.ACTIVITY_COPYTO_SAVE: {
    		//if company must active the user, 
    		if(resultCode == RESULT_OK)
        	{
    			// The returned extras must carry KEY_COMPANY. Company.needValidate decides whether
    			// the caller gets RESULT_VALIDATE or RESULT_OK.
    			int companyidcopy = intent.getExtras().getInt("KEY_COMPANY");
    			if(Company.needValidate(companyidcopy))
    			{
    				setResult(Const.RESULT_VALIDATE, intent);
    			}else{
    				setResult(RESULT_OK, intent);
    			}

				finish();
        	}
        	break;
    	}
        default:{
        	super.onActivityResult(requestCode, resultCode, intent);
        	break;
        }
    	}
    }
}
