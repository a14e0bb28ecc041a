// Stand-in for the UITableView library's group header data.
package fr.days.android.uitableview.model;

public class UITableHeaderItem {

	public String title;

	public UITableHeaderItem(String title) {
		this.title = title;
	}
}
