/*
 * Stand-in for br.com.dina.ui.model.BasicItem (the android-uitableview library), which no registry
 * here serves. Written from the callers: a UITableView row with a title, an optional subtitle and
 * an optional icon (drawable resource id, 0 for none); clickable unless set otherwise.
 */
package br.com.dina.ui.model;

public class BasicItem implements IListItem {

	private String mTitle;
	private String mSubtitle;
	private int mDrawable = 0;
	private boolean mClickable = true;

	public BasicItem(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int drawable) {
		mDrawable = drawable;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
}
