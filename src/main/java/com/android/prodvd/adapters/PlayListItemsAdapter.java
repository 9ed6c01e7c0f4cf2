/*
 * Shows ItemsPlayList names in rows that have an optional checkbox, and paints the row at
 * selectedPosition gray. The static flag g_isCheck turns checkbox mode on or off for every
 * instance. The static counter nCount tracks how many items the user has checked through the click
 * listener. When that count goes from 0 to 1, ThumbnailAdapter.addToPlaylistButton is enabled, and
 * when it returns to 0 the button is disabled. Each newly inflated row gets a HeaderView holder
 * that is stored as the row's tag and also in headerView, and finalize walks that list.
 */
package com.android.prodvd.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.prodvd.ItemsPlayList;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

import java.util.ArrayList;
import java.util.List;

public class PlayListItemsAdapter extends ArrayAdapter<Object> {
	private Context context;
	private List<ItemsPlayList> items = null;
	/**
	 * This holder field is overwritten on every getView call with the holder of the row being
	 * bound.
	 */
	private HeaderView item;
	private int selectedPosition = 0;
	private ItemsPlayList currentItem;
	private List<HeaderView> headerView = null;
	/**
	 * The counter is static and this class never resets it, so it stays correct only while checks
	 * and unchecks go through the listener below.
	 */
	public  static int nCount=0;
	public static boolean g_isCheck=false;

	public PlayListItemsAdapter(Context _context, List<ItemsPlayList> Items) {
		super(_context, res.GetLayoutId(_context,"listview_item_1"), Items.toArray());

		items = Items;
		context = _context;
		selectedPosition = -1;
		headerView = new ArrayList<HeaderView>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if (row == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(res.GetLayoutId(context,"listview_item_1"), null);
			item = new HeaderView();

			item.text = (TextView) row.findViewById(res.GetId(context,"ProDVD_ItemForText"));
			item.check = (CheckBox) row.findViewById(res.GetId(context,"PlayListCheck"));

			row.setTag(item);
			item.row = row;
			headerView.add(item);
			// The listener is attached once per inflated row. It reads the item from the checkbox
			// tag set during binding, so a recycled row acts on whichever item it currently shows.
			item.check.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Clicks do nothing unless check mode is on. The tag is only set in that mode.
					if (g_isCheck == true) {
						ItemsPlayList item = (ItemsPlayList) v.getTag();
						if (item.isChecked() == false) {
							item.setChecked(true);
							// For example, checking the first item moves nCount from 0 to 1, which
							// enables the button and tags it "1". Unchecking the last checked item
							// moves nCount from 1 to 0, which disables it and tags it "0".
							nCount++;
							// The add button is enabled once the first item gets checked
							if (nCount == 1 && ThumbnailAdapter.addToPlaylistButton != null) {
								ThumbnailAdapter.addToPlaylistButton.setEnabled(true);
								ThumbnailAdapter.addToPlaylistButton.setTag("1");
							}
						} else {
							item.setChecked(false);
							nCount--;
							if (nCount == 0 && ThumbnailAdapter.addToPlaylistButton != null) {
								ThumbnailAdapter.addToPlaylistButton.setEnabled(false);
								ThumbnailAdapter.addToPlaylistButton.setTag("0");
							}
						}
						LogManager.writeDebug("!!!!!!!!!!!!!!!!che Text Name " + item.isChecked() + "NCount " + nCount);
					}
				}
			});
		} else {
			item = (HeaderView) row.getTag();
		}
		currentItem = items.get(position);

		if (g_isCheck) {
			// The checkbox is made visible again first, because a recycled row may have hidden it.
			// Position 0 then hides it, so the first entry never offers a checkbox.
			if (item.check.getVisibility() == View.GONE)
				item.check.setVisibility(View.VISIBLE);
			if (position == 0)
				item.check.setVisibility(View.GONE);
			// The checkbox state and tag are reloaded from the current item on every bind, so a
			// recycled row never shows the previous item's state.
			item.check.setChecked(currentItem.isChecked());
			item.check.setTag(currentItem);
		}  else {
			if (item.check.getVisibility() != View.GONE)
				item.check.setVisibility(View.GONE);
		}
		LogManager.writeDebug("---------------------" + currentItem.getName());
		item.text.setText(currentItem.getName());
		if (ThumbnailAdapter.Helvetica != null)
			item.text.setTypeface(ThumbnailAdapter.Helvetica);
		if (selectedPosition == position)
			row.setBackgroundColor(Color.GRAY);
		else
			row.setBackgroundColor(Color.TRANSPARENT);
		return row;
	}

	/**
	 * This holder caches a row's views so that a recycled row skips the findViewById lookups.
	 */
	static class HeaderView {
		TextView text;
		CheckBox check;
		View row;
	}

	public void setSelectedChanged(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	@Override
	protected void finalize() throws Throwable {
		for (int k = 0; k < headerView.size(); k++) {
			item = headerView.get(k);
			if (item.check != null)
				item.check = null;
			if (item.text != null) 
				item.text = null;
			if (item.text != null) 
				item.row.setTag(null);
			if (item.text != null) 
				item.row = null;
			item = null;
		}
		headerView.clear();
		headerView = null;
		context = null;
		items = null;
		item = null;
		currentItem = null;
		super.finalize();
	}

}
