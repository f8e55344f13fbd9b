/*
 * Stand-in for br.com.dina.ui.widget.UITableView (the android-uitableview library), which no
 * registry here serves. Written from the callers: a vertical list of rows. Items are added with
 * addBasicItem and addViewItem and shown by commit(); clear() empties it. A click on a clickable
 * row is reported to the ClickListener with the row's index, counting every added item from 0.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.IListItem;
import br.com.dina.ui.model.ViewItem;

public class UITableView extends LinearLayout {

	/** Told the index of a clicked row. */
	public interface ClickListener {
		void onClick(int index);
	}

	private final List<IListItem> mItems = new ArrayList<IListItem>();
	private ClickListener mClickListener;

	public UITableView(Context context) {
		this(context, null);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		GradientDrawable divider = new GradientDrawable();
		divider.setColor(Color.rgb(0xC8, 0xC8, 0xC8));
		divider.setSize(1, 1);
		setDividerDrawable(divider);
		setShowDividers(SHOW_DIVIDER_MIDDLE);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void addBasicItem(BasicItem item) {
		mItems.add(item);
	}

	public void addViewItem(ViewItem item) {
		mItems.add(item);
	}

	public int getCount() {
		return mItems.size();
	}

	/** Removes every item and row. */
	public void clear() {
		mItems.clear();
		removeAllViews();
	}

	/** Builds one row per added item, in the order they were added. */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			IListItem item = mItems.get(i);
			View row = item instanceof BasicItem ? basicRow((BasicItem) item)
					: viewRow((ViewItem) item);
			if (item.isClickable()) {
				final int index = i;
				row.setClickable(true);
				row.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mClickListener != null)
							mClickListener.onClick(index);
					}
				});
			}
			// This stub gives each row a plain white background, with grey dividers between rows;
			// the library instead builds its rows from its own layouts as a grouped list whose
			// first and last rows have rounded corners.
			row.setBackgroundDrawable(rowBackground(item.isClickable()));
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private View basicRow(BasicItem item) {
		Context context = getContext();
		int pad = dp(10);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(48));
		row.setPadding(pad, pad, pad, pad);
		if (item.getDrawable() != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(item.getDrawable());
			LayoutParams lp = new LayoutParams(dp(32), dp(32));
			lp.rightMargin = pad;
			row.addView(icon, lp);
		}
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTextColor(Color.rgb(0x20, 0x20, 0x20));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		texts.addView(title);
		if (item.getSubtitle() != null) {
			TextView subtitle = new TextView(context);
			subtitle.setText(item.getSubtitle());
			subtitle.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			texts.addView(subtitle);
		}
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	private View viewRow(ViewItem item) {
		View view = item.getView();
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		LinearLayout row = new LinearLayout(getContext());
		row.setMinimumHeight(dp(48));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	/** White rows; a clickable row turns light blue while pressed. */
	private StateListDrawable rowBackground(boolean clickable) {
		StateListDrawable background = new StateListDrawable();
		if (clickable)
			background.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(Color.rgb(0xBB, 0xDE, 0xFB)));
		background.addState(new int[0], new ColorDrawable(Color.WHITE));
		return background;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
