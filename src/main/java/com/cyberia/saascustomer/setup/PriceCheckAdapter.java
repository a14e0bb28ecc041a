/*
 * Presents the flight list from dataList as a table with one group: a fixed header, then one row
 * per PriceCheckInfo titled with the start city, an arrow, the end city and the arrival time.
 * Tapping a row opens PriceCheckDetailActivity with that flight attached. The list is held by
 * reference, so the row count follows whatever the activity puts in it.
 */
package com.cyberia.saascustomer.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyberia.model.PriceCheckInfo;

import fr.days.android.uitableview.adapter.UITableViewAdapter;
import fr.days.android.uitableview.listener.OnCellClickListener;
import fr.days.android.uitableview.model.AccessoryType;
import fr.days.android.uitableview.model.IndexPath;
import fr.days.android.uitableview.model.UITableCellItem;
import fr.days.android.uitableview.model.UITableHeaderItem;
import fr.days.android.uitableview.view.UITableCellView;
import fr.days.android.uitableview.view.UITableHeaderView;

import java.util.ArrayList;

public class PriceCheckAdapter extends UITableViewAdapter implements OnCellClickListener{

	private Context context;
	private ArrayList<PriceCheckInfo> dataList;
	private Activity act;

	public PriceCheckAdapter(Activity act, Context context, ArrayList<PriceCheckInfo> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.act = act;
	}

	@Override
	public int numberOfGroups() {
		return 1;
	}

	@Override
	public int numberOfRows(int group) {
		// Read on each call, so rows follow the shared list's current size.
		return dataList.size();
	}

	@Override
	public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
		return new UITableHeaderItem("查询结果");
	}

	@Override
	public UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath, UITableHeaderItem headerItem, UITableHeaderView convertView) {
		if (convertView == null) {
			convertView = new UITableHeaderView(context, indexPath);
		}
		convertView.setTitle(headerItem.title);
		return convertView;
	}

	@Override
	public UITableCellItem cellItemForRow(Context context, IndexPath indexPath) {
		String title;
		String subtitle = null;
		PriceCheckInfo priceCheckInfo = dataList.get(indexPath.getRow());
		// Texts are joined without spaces, e.g. start "A", end "B", arrival "18:00" gives
		// "A->B18:00"; the subtitle stays null.
		title = priceCheckInfo.getStartCityText()+"->"+
				priceCheckInfo.getEndCityText()+priceCheckInfo.getArriveTime();
		return new UITableCellItem(title, subtitle);
	}

	@Override
	public UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem, UITableCellView convertView) {
		// Height and disclosure accessory are set only when a cell is created; recycled cells keep
		// them and only get new text.
		if (convertView == null) {
			convertView = new UITableCellView(context, indexPath);
			convertView.setMinimumHeight(80);
			convertView.setAccessory(AccessoryType.DISCLOSURE);
		}
		convertView.setTitle(cellItem.title);
		convertView.setSubtitle(cellItem.subtitle);
		return convertView;
	}

    /**
     * 列表的点击事件
     * 打开所选航班的价格详情
     */
    @Override
    public void onCellClick(IndexPath indexPath) {
		// The row index selects the same entry that cellItemForRow used for that row's title.
		Intent intent = new Intent(context, PriceCheckDetailActivity.class);
		// PriceCheckInfo implements Serializable, which picks the putExtra overload, so it must
		// stay Serializable or Parcelable. The activity reference starts the detail screen.
		intent.putExtra("priceCheck", dataList.get(indexPath.getRow()));
		act.startActivity(intent);
    }

}
