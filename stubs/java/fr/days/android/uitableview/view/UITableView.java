// Stand-in for the UITableView library's table: a ListView of group headers and cells.
package fr.days.android.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.days.android.uitableview.adapter.UITableViewAdapter;
import fr.days.android.uitableview.listener.OnCellClickListener;
import fr.days.android.uitableview.model.IndexPath;

public class UITableView extends ListView {

	private UITableViewAdapter tableAdapter;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(UITableViewAdapter adapter) {
		tableAdapter = adapter;
		super.setAdapter(adapter);
	}

	public void setOnCellClickListener(final OnCellClickListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IndexPath indexPath = tableAdapter.indexPathAt(position - getHeaderViewsCount());
				if (indexPath != null && !indexPath.isHeader()) {
					listener.onCellClick(indexPath);
				}
			}
		});
	}
}
