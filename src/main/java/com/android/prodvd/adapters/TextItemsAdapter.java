/*
 * Shows an Object array as text rows and paints the row at selectedPosition with a configurable
 * highlight color. getCount is overridden to read this class's own items field. setItems can
 * therefore swap in new arrays and change the row count without touching the superclass storage.
 * setItems copies the arrays inside a block synchronized on the current item array, and getObject
 * and getUUID read inside the same kind of block. A single text field holds the TextView of the
 * row that is being bound.
 */
package com.android.prodvd.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class TextItemsAdapter extends ArrayAdapter<Object> {
	private Activity context;
	private Object[] items;
	private String[] uuid;
	private volatile int selectedPosition = 0;
	private TextView text;
	private int fontSize;
	/**
	 * These colors are static, so setHighlightColors changes them for every instance of this
	 * adapter.
	 */
	private static int DEFAULT_COLOR = Color.TRANSPARENT;
	private static int SELECTED_COLOR = Color.GRAY;
	public static boolean isChecked = false;
	@Override
	public int getCount() {
		// The item array may be null
		return items == null ? 0 : items.length;
	}

	public TextItemsAdapter(final Activity _context, final Object[] Items) {
		super(_context, res.GetLayoutId(_context,"listview_item_1"), Items);
		items = Items;
		context = _context;
		selectedPosition = -1;
		fontSize = -1;
	}
	
	public void setItems(Object[] items, String[] uuid){
		synchronized(this.items){
			// The arrays are cloned, so later writes by the caller to the passed arrays do not
			// change the rows.
			this.items = items.clone();
			this.uuid = uuid.clone();
		}
		notifyDataSetChanged();
	}
	
	public Object getObject(int position){
		synchronized(items){
			return items[position];
		}
	}
	
	/**
	 * uuid is assigned only by setItems, so that call must come before this one.
	 */
	public String getUUID(int position){
		synchronized(items){
			return uuid[position];			
		}
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(res.GetLayoutId(context,"listview_item_1"), parent, false);

			text = (TextView) row.findViewById(res.GetId(context,"ProDVD_ItemForText"));
			row.setTag(text);
		} else {
			text = (TextView) row.getTag();
		}

		// Entries must be non-null, because each row shows the entry's toString.
		text.setText(items[position].toString());
		row.setBackgroundColor(DEFAULT_COLOR);
		// A lone "empty" entry gets white text. Nothing here sets the color back for other rows.
		if (items.length == 1&&"empty".equals(items[position]))
			text.setTextColor(Color.WHITE);
		if (ThumbnailAdapter.Helvetica != null)
			if (text.getTypeface() != ThumbnailAdapter.Helvetica)
				text.setTypeface(ThumbnailAdapter.Helvetica);
		if (fontSize != -1) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
		// The cast requires the entries to be Strings. A placeholder "Empty" row is never
		// highlighted in any letter case. For example, with items {"empty"} and selectedPosition
		// 0, the row keeps the default color.
		if ((selectedPosition == position) && !((String) items[position]).equalsIgnoreCase("Empty") )
			row.setBackgroundColor(SELECTED_COLOR);
		return row;
	}

	public void setSelectedChanged(int pos) {
		LogManager.writeDebug("Set selected position: " + pos);
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	public void setSelectedChanged(int pos, int FontSize) {
		setSelectedChanged(pos);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public void setHighlightColors(int normalItemColor, int selectedItemColor){
		DEFAULT_COLOR = normalItemColor;
		SELECTED_COLOR = selectedItemColor;
	}

	@Override
	protected void finalize() throws Throwable {
		context = null;
		items = null;
		text = null;
		super.finalize();
	}
}
