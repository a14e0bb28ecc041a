// Stand-in for the UITableView library's cell click listener.
package fr.days.android.uitableview.listener;

import fr.days.android.uitableview.model.IndexPath;

public interface OnCellClickListener {

	void onCellClick(IndexPath indexPath);
}
