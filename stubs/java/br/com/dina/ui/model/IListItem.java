/*
 * Stand-in for br.com.dina.ui.model.IListItem (the android-uitableview library), which no registry
 * here serves. Written from the callers: a row of a UITableView, clickable or not.
 */
package br.com.dina.ui.model;

public interface IListItem {
	boolean isClickable();

	void setClickable(boolean clickable);
}
