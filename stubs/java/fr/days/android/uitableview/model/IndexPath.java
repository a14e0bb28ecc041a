// Stand-in for the UITableView library's position of a row in a group (row -1 is the header).
package fr.days.android.uitableview.model;

public class IndexPath {

	private final int group;
	private final int row;

	public IndexPath(int group, int row) {
		this.group = group;
		this.row = row;
	}

	public int getGroup() {
		return group;
	}

	public int getRow() {
		return row;
	}

	public boolean isHeader() {
		return row < 0;
	}
}
