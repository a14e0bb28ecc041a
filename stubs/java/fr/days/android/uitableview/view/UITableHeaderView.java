// Stand-in for the UITableView library's group header row: one grey line of text.
package fr.days.android.uitableview.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.days.android.uitableview.model.IndexPath;

public class UITableHeaderView extends LinearLayout {

	private final TextView titleView;

	public UITableHeaderView(Context context, IndexPath indexPath) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
		setPadding(16, 8, 16, 8);
		titleView = new TextView(context);
		addView(titleView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
