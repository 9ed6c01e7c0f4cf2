/*
 * Renders an array of names as rows, each with a label and an icon, and paints the row at pos
 * gray. For each row it asks one of two static CompareFormatsListener hooks whether the entry is a
 * folder. It uses m_srt when isSrt is set and media otherwise, and chooses a folder icon, a file
 * icon or, in the srt case only, an alternate file icon. Any exception thrown while binding is
 * caught and logged, and the row is returned as far as it got. setPosition moves the highlight and
 * triggers a rebind.
 */
package com.android.prodvd.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.interfaces.CompareFormatsListener;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ListItemAdapter extends ArrayAdapter<String> {
	private Activity context;
	private String[] items;
	private int pos;
	private boolean isSrt=false;
	/**
	 * These static hooks are shared by every instance. Assigning them affects all lists that are
	 * already showing.
	 */
	public static CompareFormatsListener media = null;
	public static CompareFormatsListener m_srt = null;

	public ListItemAdapter(Activity _context, String[] items,boolean isSrt) {
		super(_context, res.GetLayoutId(_context,"prodvd_row"), items);
		context = _context;
		this.items = items;
		this.isSrt=isSrt;		
		pos = -1;
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		items = null;
		context = null;
		super.finalize();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		try {
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(res.GetLayoutId(context,"prodvd_row"), null);
			}

			TextView label = (TextView) row.findViewById(res.GetId(context,"ProDVD_treeitem_text"));
			label.setTag(position);
			label.setText(items[position]);
			label.invalidate();
			if (ThumbnailAdapter.Helvetica != null)
				label.setTypeface(ThumbnailAdapter.Helvetica);

			if (pos == position) {
				row.setBackgroundColor(Color.GRAY);
			} else
				row.setBackgroundColor(Color.TRANSPARENT);

			ImageView img = (ImageView) row
					.findViewById(res.GetId(context,"ProDVD_id_Image"));
			// The entry counts as a folder until a listener says otherwise, so with no listener
			// set every row shows the folder icon.
			boolean bIsFolder = true;
			if (isSrt) {
				if(m_srt!=null){
					bIsFolder = m_srt.getCompareIsFolder(position, items[position]);
				}
				if (!bIsFolder) {
					// A non-folder entry gets "video_non_video_img" only when m_srt exists and
					// reports a format match for the name. Otherwise it gets "prodvd_file".
					if(m_srt!=null&&m_srt.getCompareFormats(items[position])){
						img.setImageDrawable(context.getResources().getDrawable(res.GetDrawable(context,"video_non_video_img")));
					}else{
					img.setImageDrawable(context.getResources().getDrawable(res.GetDrawable(context,"prodvd_file")));
					}
				} else{
					img.setImageDrawable(context.getResources().getDrawable(res.GetDrawable(context,"fileicon_folder")));
				}
				
			} else {
				if(media!=null){
					bIsFolder = media.getCompareIsFolder(position, items[position]);
				}
				if (!bIsFolder) {
					img.setImageDrawable(context.getResources().getDrawable(res.GetDrawable(context,"prodvd_file")));
				} else
					img.setImageDrawable(context.getResources().getDrawable(res.GetDrawable(context,"fileicon_folder")));
			}
		} catch (Exception ex) {
			LogManager.writeDebug("ListItemAdapter Item  View :" + ex.toString());
		}
		return row;
	}

	public void setPosition(int pos) {
		this.pos = pos;
		notifyDataSetChanged();
	}

}
