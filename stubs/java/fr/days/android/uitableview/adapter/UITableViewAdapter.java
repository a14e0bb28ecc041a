// Stand-in for the UITableView library's adapter: lists each group's header row, then its cells.
package fr.days.android.uitableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.days.android.uitableview.model.IndexPath;
import fr.days.android.uitableview.model.UITableCellItem;
import fr.days.android.uitableview.model.UITableHeaderItem;
import fr.days.android.uitableview.view.UITableCellView;
import fr.days.android.uitableview.view.UITableHeaderView;

public abstract class UITableViewAdapter extends BaseAdapter {

	public abstract int numberOfGroups();

	public abstract int numberOfRows(int group);

	public abstract UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath);

	public abstract UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath, UITableHeaderItem headerItem, UITableHeaderView convertView);

	public abstract UITableCellItem cellItemForRow(Context context, IndexPath indexPath);

	public abstract UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem, UITableCellView convertView);

	/** The group and row of a list position; row -1 is the group's header. */
	public IndexPath indexPathAt(int position) {
		for (int g = 0; g < numberOfGroups(); g++) {
			int rows = numberOfRows(g);
			if (position <= rows) {
				return new IndexPath(g, position - 1);
			}
			position -= rows + 1;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int g = 0; g < numberOfGroups(); g++) {
			count += numberOfRows(g) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return indexPathAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return indexPathAt(position).isHeader() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		IndexPath indexPath = indexPathAt(position);
		if (indexPath.isHeader()) {
			return headerViewForGroup(context, indexPath, headerItemForGroup(context, indexPath), (UITableHeaderView) convertView);
		}
		return cellViewForRow(context, indexPath, cellItemForRow(context, indexPath), (UITableCellView) convertView);
	}
}
