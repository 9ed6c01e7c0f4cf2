/*
 * Displays a string array as rows that combine text with a selection marker image. Besides the
 * selected position, two optional index pairs change the styling. Rows named in mediaBolds are
 * centered and yellow. When disablePos is set, every row outside that pair is drawn dark gray.
 * Each setter stores its state and calls notifyDataSetChanged so the visible rows rebind. Any
 * binding exception is caught and logged.
 */
package com.android.prodvd.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class TextAdapter extends ArrayAdapter<Object> {
	private Activity context;
	public String[] items;
	public String[] uuid;
	private int[] mediaBolds;
	private int[] disablePos;
	/**
	 * -1 means normal text. setLowResPos sets this to 1 and nothing resets it, so bold 16px text
	 * stays on for the rest of the adapter's life.
	 */
	private int isLowRes = -1;

	private int selectedPosition = 0;

	public TextAdapter(final Activity _context, final String[] items, final String[] uuid) {
		super(_context, res.GetLayoutId(_context,"prodvd_listview_item"), items);

		context = _context;
		this.items = items;
		this.uuid = uuid;
		selectedPosition = -1;
		mediaBolds = null;
		disablePos = null;
		isLowRes = -1;
	}

	@Override
	protected void finalize() throws Throwable {
		context = null;
		items = null;
		uuid = null;
		disablePos = null;
		mediaBolds = null;
		super.finalize();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		try {
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(res.GetLayoutId(context,"prodvd_listview_item"), null);
			}
			ImageView m_selectedImage = (ImageView) row.findViewById(res.GetId(context,"ProDVD_selectedImage"));

			TextView label = (TextView) row.findViewById(res.GetId(context,"ProDVD_view_item"));
			label.setTag(position);
			label.setText(items[position]);
			// Gravity and color are reset on every bind, because a recycled row may still be
			// centered or yellow from an earlier position.
			label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			label.setTextColor(Color.WHITE);

			if (ThumbnailAdapter.Helvetica != null) {
				if (label.getTypeface() != ThumbnailAdapter.Helvetica)
					label.setTypeface(ThumbnailAdapter.Helvetica);
			}
			if (mediaBolds != null) {
				// Only indices 0 and 1 are read, so the array needs at least two entries. A
				// shorter array throws, and the catch logs the error and leaves the rest of the
				// row unbound. For example, {2, 5} centers rows 2 and 5 and colors them yellow.
				if (mediaBolds[0] == position || mediaBolds[1] == position) {
					label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					label.setTextColor(Color.YELLOW);
					LogManager.writeDebug("of View Items Position =" + position + "Count mass=" + (mediaBolds.length));
				}
			}
			// Only the two given positions keep their normal color
			if (disablePos != null) {
				// For example, with {0, 3} rows 0 and 3 keep their white or yellow text and row 1
				// turns dark gray. This check runs after the mediaBolds step, so dark gray also
				// replaces yellow on rows outside the pair.
				if (disablePos[0] == position || disablePos[1] == position) {

				} else {
					label.setTextColor(Color.DKGRAY);
				}
			}

			if (selectedPosition == position)
				m_selectedImage.setImageResource(res.GetDrawable(context,"prodvd_selected_png"));
			else
				m_selectedImage.setImageBitmap(null);

			// The pixel unit means the 16 is applied as raw pixels and is not scaled for screen
			// density.
			if (isLowRes == 1) {
				label.setTypeface(ThumbnailAdapter.Helvetica, Typeface.BOLD);
				
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f);
			}
		} catch (Exception ex) {
			LogManager.writeDebug("TextAdapter Item View Exception: " + ex.toString());
		}
		return row;
	}

	public void setDisablePosition(int[] poss) {
		disablePos = poss;
		notifyDataSetChanged();
	}

	public void setUpdateFonts(int[] positions) {
		mediaBolds = positions;
		notifyDataSetChanged();
	}

	public void setSelectedChanged(int pos) {
		LogManager.writeDebug("setSelectedChange " + pos);
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	public void SetAlpha(int Alpha) {
		notifyDataSetChanged();

	}

	public void setLowResPos(int pos) {
		isLowRes = 1;
		setSelectedChanged(pos);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
