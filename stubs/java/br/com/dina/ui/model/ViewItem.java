/*
 * Stand-in for br.com.dina.ui.model.ViewItem (the android-uitableview library), which no registry
 * here serves. Written from the callers: a UITableView row showing a view of the caller's own;
 * clickable unless set otherwise.
 */
package br.com.dina.ui.model;

import android.view.View;

public class ViewItem implements IListItem {

	private View mView;
	private boolean mClickable = true;

	public ViewItem(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
}
