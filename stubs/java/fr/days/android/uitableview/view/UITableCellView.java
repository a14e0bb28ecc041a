// Stand-in for the UITableView library's cell row: title, subtitle and an accessory mark.
package fr.days.android.uitableview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.days.android.uitableview.model.AccessoryType;
import fr.days.android.uitableview.model.IndexPath;

public class UITableCellView extends LinearLayout {

	private final TextView titleView;
	private final TextView subtitleView;
	private final TextView accessoryView;

	public UITableCellView(Context context, IndexPath indexPath) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(16, 8, 16, 8);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		titleView = new TextView(context);
		subtitleView = new TextView(context);
		texts.addView(titleView);
		texts.addView(subtitleView);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		accessoryView = new TextView(context);
		accessoryView.setText(">");
		accessoryView.setVisibility(View.GONE);
		addView(accessoryView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
		subtitleView.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
	}

	public void setAccessory(AccessoryType type) {
		accessoryView.setVisibility(type == AccessoryType.DISCLOSURE ? View.VISIBLE : View.GONE);
	}
}
