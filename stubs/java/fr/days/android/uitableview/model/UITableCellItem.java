// Stand-in for the UITableView library's cell data.
package fr.days.android.uitableview.model;

public class UITableCellItem {

	public String title;
	public String subtitle;

	public UITableCellItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
}
