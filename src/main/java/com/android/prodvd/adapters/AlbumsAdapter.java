/*
 * Binds a list of AlbumItem objects to rows inflated from the "album_image" layout, and reuses any
 * recycled view it is given. Each row shows the album's own bitmap, or else a placeholder that is
 * decoded once and kept in ThumbnailAdapter's static image field for all adapters to share. A
 * single highlighted position is kept in pos and painted gray. setPosition stores that position
 * and calls update, which calls notifyDataSetChanged so the visible rows rebind with the new
 * highlight.
 */
package com.android.prodvd.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.AlbumItem;
import com.android.prodvd.utils.res;

import java.util.List;

public class AlbumsAdapter extends ArrayAdapter<Object> {
	private Activity context;
	/**
	 * getView reads rows from this list. The superclass row count comes from the toArray snapshot
	 * taken in the constructor, so items added to the list later do not add rows.
	 */
	private List<AlbumItem> items;
	private int pos;
	
	public AlbumsAdapter( final Activity _context,  final List<AlbumItem> objects ) {
		super( _context, res.GetLayoutId(_context,"album_image"), objects.toArray());
		items= objects;
		context = _context;
		// -1 matches no row, because positions start at 0, so no row is highlighted until
		// setPosition is called.
		pos = -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(res.GetLayoutId(context,"album_image"), parent, false);
		}
		// The background is set on every bind because a recycled view keeps the color of the row
		// it showed before.
		if (position == pos)
			v.setBackgroundColor(Color.GRAY);
		else
			v.setBackgroundColor(Color.TRANSPARENT);

		ImageView img = (ImageView) v.findViewById(res.GetId(context,"ProDVD_album_icon"));
		TextView displayName = (TextView) v.findViewById(res.GetId(context,"ProDVD_albumName"));
		if(ThumbnailAdapter.Helvetica != null){
			displayName.setTypeface(ThumbnailAdapter.Helvetica);	
		}
		AlbumItem album = items.get(position);
		img.setVisibility(View.VISIBLE);
		if (album.getBitmap() != null) {
			img.setImageBitmap(album.getBitmap());
		} else {
			// Shared placeholder image for albums without artwork
			if(ThumbnailAdapter.image == null){
				// The placeholder is decoded only while the static field is null, so later rows
				// without artwork reuse the same bitmap.
				ThumbnailAdapter.image = 
					BitmapFactory.decodeResource(context.getResources(), res.GetDrawable(context,"prodvd_music_custom_image"));
			}
			img.setImageBitmap(ThumbnailAdapter.image);
		}
		img.setVisibility(View.VISIBLE);
		displayName.setText(album.getAlbumName());
		return v;
	}
	
	public void setPosition(int pos) {
		this.pos = pos;
		update();
	}
	
	public void update() {
		notifyDataSetChanged();
	}
	
	@Override
	protected void finalize() throws Throwable {
		context = null;
		items = null;
		super.finalize();
	}
}
