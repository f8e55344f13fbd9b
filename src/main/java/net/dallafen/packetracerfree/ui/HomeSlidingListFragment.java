/*
 * Builds the app's sliding menu as a list fragment: onActivityCreated fills an adapter with
 * label-and-icon rows in a fixed order, and onListItemClick maps the clicked position back to the
 * screen it opens. The row order and the switch cases must stay in step, because the position is
 * the only link between them. A sixth "register" row is added only in the unregistered edition
 * when the device is not yet registered. After a click, if the host activity is PacketList, its
 * sliding menu is toggled.
 */
package net.dallafen.packetracerfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.dallafen.packetracerfree.About;
import net.dallafen.packetracerfree.BackupMenu;
import net.dallafen.packetracerfree.PacketList;
import net.dallafen.packetracerfree.R;
import net.dallafen.packetracerfree.RegionList;
import net.dallafen.packetracerfree.Register;
import net.dallafen.packetracerfree.Settings;
import net.dallafen.packetracerfree.TelList;
import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.utils.CommonFunc;

public class HomeSlidingListFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null root and is not attached here; the fragment framework
        // adds the returned view to the container itself.
        return inflater.inflate(R.layout.list_slidingmenu, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SampleAdapter adapter = new SampleAdapter(getActivity());

        // These five rows land at positions 0 to 4 in this order, which is exactly what the switch
        // in onListItemClick expects; inserting or reordering rows here shifts every later case.
        adapter.add(new SampleItem(getString(R.string.label_tellist), R.drawable.selector_tel));
        adapter.add(new SampleItem(getString(R.string.menus_switcharea), R.drawable.selector_region));
        adapter.add(new SampleItem(getString(R.string.menus_backup), R.drawable.selector_backup));
        adapter.add(new SampleItem(getString(R.string.menus_configuration), R.drawable.selector_config));
        adapter.add(new SampleItem(getString(R.string.menus_about), R.drawable.selector_info));

        // The register row becomes position 5 only when both checks pass; otherwise the list has
        // five rows and case 5 can never be reached.
        if (Config.EDITION == Const.EDITION_UNREGISTERED && !CommonFunc.isRegister(getActivity()))
            adapter.add(new SampleItem(getString(R.string.button_register), R.drawable.selector_register));

        setListAdapter(adapter);

    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // getActivity() returns null once the fragment is detached; in that case the click is
        // dropped entirely, including the menu toggle.
        if (this.getActivity() != null) {
            switch (position) {
                case 0: // tellist
                    Intent intent = new Intent(getActivity(), TelList.class);
                    startActivity(intent);
                    break;

                case 1: // regionList
                    // Opening the region list is what clears the first-run flag, written to
                    // preferences through ConfigHelper.
                    if (Config.getInstance().isFirstTime()) {
                        ConfigHelper.setFirstTime(getActivity(), false);
                    }
                    intent = new Intent(getActivity(), RegionList.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt(Area.AREA_ID, Config.getInstance().getPreferArea());
                    mBundle.putInt("KEY_REGIONLIST_MODE", Const.MODE_HOME);
                    intent.putExtras(mBundle);
                    // The result comes back to this fragment's onActivityResult with request code
                    // ACTIVITY_SWITCH_REGION_HOME. The extras carry the preferred area id and MODE_HOME.
                    startActivityForResult(intent, Const.ACTIVITY_SWITCH_REGION_HOME);
                    break;
                case 2: // backup
                    intent = new Intent(getActivity(), BackupMenu.class);
                    startActivity(intent);
                    break;
                case 3: // setting
                    intent = new Intent(getActivity(), Settings.class);
                    // An empty Bundle is attached, so Settings gets no values from this menu.
                    mBundle = new Bundle();
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    break;
                case 4: // 关于
                    intent = new Intent(getActivity(), About.class);
                    startActivity(intent);
                    break;
                case 5: // 注册
                    // Registration is checked again at click time, so if it succeeded after the
                    // menu was built, this row only toggles the menu.
                    if (!CommonFunc.isRegister(getActivity())) {
                        intent = new Intent(getActivity(), Register.class);
                        startActivity(intent);
                    }

                    break;
                default:
                    break;
            }
            // This runs after every position, including the default and a skipped register click,
            // so any tap toggles the menu when hosted by PacketList.
            if (getActivity() instanceof PacketList) {
                PacketList p = (PacketList) getActivity();
                p.getSlidingMenu().toggle();

            }
        }
    }

    /**
     * One menu row: the label text and the drawable resource id for its icon.
     */
    private class SampleItem {
        public String tag;
        public int iconRes;

        public SampleItem(String tag, int iconRes) {
            this.tag = tag;
            this.iconRes = iconRes;
        }
    }

    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            // A layout id of 0 is passed because getView inflates its own row layout and never
            // uses ArrayAdapter's default view creation.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView hands back a recycled row when it has one, so inflation happens only
            // when none is available; icon and title are then reset every time so a reused row
            // shows this position's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_slidingmenu, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);

            title.setText(getItem(position).tag);

            return convertView;
        }

    }

}
