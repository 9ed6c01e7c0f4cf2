/*
 * Binds a list of media items to thumbnail rows that show an image, name, duration, tag text and
 * an optional selection checkbox. Each inflated row gets a holder that is stored as its tag and
 * added to the static headerItems registry, so clearHeaderItems can recycle every row at once.
 * Recycled rows lose their tag, and getView rebuilds them. Selection mode and the selected count
 * are static and shared by all instances; they drive addToPlaylistButton, which callers assign.
 * Callers also set the static mediaType, isAlbum, b_AddFiles and Helvetica, which control how rows
 * look.
 */
package com.android.prodvd.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.prodvd.ItemMediaInfo;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends ArrayAdapter
{
	/**
	 * Selection mode, shared by every adapter instance; while false, checkbox clicks are ignored
	 * and getView hides the boxes.
	 */
	private static boolean			isChecked		= true;
	private List<ItemMediaInfo>		items;
	/**
	 * Number of items ticked through the checkbox listener; it moves by one per click and is reset
	 * to zero by setCheckTools(true).
	 */
	public static int				count			= 0;
	/**
	 * Assigned by the caller; enabled with tag "1" when count rises from zero and disabled with
	 * tag "0" when it falls back to zero.
	 */
	public static Button			addToPlaylistButton;
	public static Typeface			Helvetica;
	/**
	 * When true, the item at position 0 is drawn as an add entry with the plus drawable and no
	 * checkbox.
	 */
	public static boolean			b_AddFiles		= false;
	/**
	 * Values 0 and 3 show artist / album text, and other values show none; 0 and 1 decode a
	 * placeholder into image on first use and then become 3 and 2.
	 */
	public static int				mediaType		= 0;

	private Activity				m_context;
	public static boolean			isAlbum			= false;
	/**
	 * Placeholder bitmap shared by all rows that have neither their own bitmap nor an existing
	 * image file.
	 */
	public static Bitmap			image			= null;
	/**
	 * Every holder built by getAllInfo, guarded by synchronizing on the list itself.
	 */
	public static List<ThumbnailHeaderView>	headerItems	= new ArrayList<ThumbnailHeaderView>();

	/**
	 * Turning the mode on starts a new selection: the counter and the button are reset, while the
	 * items' own isChecked flags are not touched here.
	 */
	public static void setCheckTools(boolean isCheck)
	{
		isChecked = isCheck;
		if (isChecked)
		{
			count = 0;
			addToPlaylistButton.setEnabled(false);
			addToPlaylistButton.setTag("0");
		}
	}

	public static boolean isChecked()
	{
		return isChecked;
	}

	public static int selectedItemCount()
	{
		return count;
	}

	public ThumbnailAdapter(Activity context, List<ItemMediaInfo> objects)
	{
		// The superclass gets an array copied from the list, so its row count is fixed here while
		// items stays the live list; getView guards positions past the end of items.
		super(context, res.GetLayoutId(context, "image_item"), objects.toArray());
		items = objects;
		m_context = context;

		clearHeaderItems();
		// Album mode is reset, so a caller wanting album rows must set isAlbum after constructing.
		isAlbum = false;
	}

	public static void clearHeaderItems()
	{
		if (headerItems != null)
		{
			synchronized (headerItems)
			{
				for (ThumbnailHeaderView item : headerItems)
				{
					if (item != null)
					{
						try
						{
							// A failure on one holder is printed and the rest are still recycled
							// before the list is emptied.
							item.recycle();
						}
						catch (java.lang.Throwable e)
						{
							e.printStackTrace();
						}
					}
				}

				headerItems.clear();
			}
		}
		else
		{
			LogManager.writeWarning("List of ThubnailHeaderView is null");
		}
	}

	public static boolean isMediaObj(ItemMediaInfo obj)
	{
		synchronized (headerItems)
		{
			for (ThumbnailHeaderView info : headerItems)
			{
				// Identity comparison: true only if some holder is bound to this exact object, not
				// an equal copy.
				if (info.mediaItemInfo == obj)
				{
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Holder for the row being bound in the current getView call; getAllInfo sets it or getView
	 * reads it from the row's tag.
	 */
	ThumbnailHeaderView itemControll;

	/**
	 * Builds, registers and tags a holder for a freshly inflated row; returns false when the
	 * layout has no checkbox, leaving the row untagged and unregistered.
	 */
	private boolean getAllInfo(View v)
	{
		itemControll = new ThumbnailHeaderView();

		itemControll.img = (ImageView) v.findViewById(res.GetId(m_context, "ProDVD_soundImage"));
		itemControll.progress = (ProgressBar) v.findViewById(res.GetId(m_context, "progress_bar"));

		itemControll.duration = (TextView) v.findViewById(res.GetId(m_context, "ProDVD_fileDuration"));
		itemControll.displayName = (TextView) v.findViewById(res.GetId(m_context, "ProDVD_fileName"));
		itemControll.text = (TextView) v.findViewById(res.GetId(m_context, "ProDVD_FileTagInfo"));

		itemControll.check = (CheckBox) v.findViewById(res.GetId(m_context, "ProDVD_IsChecked"));

		if (itemControll.check == null)
			return false;

		// Hidden until getView binds an item while selection mode is on.
		itemControll.check.setVisibility(View.GONE);
		itemControll.row = v;

		synchronized (headerItems)
		{
			headerItems.add(itemControll);
		}

		itemControll.check.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (isChecked)
				{
					// The tag is the ItemMediaInfo that getView attached to this box, so the flag
					// flips on the item rather than on the reused view.
					ItemMediaInfo info = (ItemMediaInfo) v.getTag();
					info.isChecked = !info.isChecked;
					((CheckBox) v).setChecked(info.isChecked);

					// Only the 0 to 1 and 1 to 0 steps touch the button: ticking two items gives
					// 2, unticking one leaves 1 and the button enabled, and unticking the last
					// gives 0 and disables it.
					if (info.isChecked)
					{
						count++;
						if (count == 1)
						{
							if (addToPlaylistButton != null)
							{
								addToPlaylistButton.setEnabled(true);
								addToPlaylistButton.setTag("1");
							}
						}
					}
					else
					{
						count--;
						if (count == 0)
						{
							if (addToPlaylistButton != null)
							{
								addToPlaylistButton.setEnabled(false);
								addToPlaylistButton.setTag("0");
							}
						}
					}

					LogManager.writeDebug("!!!!!!!!!!!!!!!!che Text Name " + info.displayName);
				}
			}
		});

		// Album rows hide the image, so the text views get a left margin of 10 instead.
		if (isAlbum)
		{
			((RelativeLayout.LayoutParams) itemControll.displayName.getLayoutParams()).leftMargin = 10;

			((RelativeLayout.LayoutParams) itemControll.duration.getLayoutParams()).leftMargin = 10;

			((RelativeLayout.LayoutParams) itemControll.text.getLayoutParams()).leftMargin = 10;
		}

		// The tag lets getView reuse this holder when the row comes back as convertView.
		v.setTag(itemControll);

		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(res.GetLayoutId(m_context, "image_item"), parent, false);

			if (!getAllInfo(v))
			{
				// With no checkbox in the layout, the row is returned unbound.
				return v;
			}
		}
		else
		{
			itemControll = (ThumbnailHeaderView) v.getTag();
		}

		// The tag is null after clearHeaderItems has recycled the holder, which also emptied the
		// row, so a new row is inflated in its place and bound.
		if (itemControll == null)
		{
			// Positions past the live list get the empty row returned as it is.
			if (items.size() <= position)
			{
				return v;
			}

			v = ((LayoutInflater) m_context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(res.GetLayoutId(m_context, "image_item"), parent, false);
			if (!getAllInfo(v))
			{
				return v;
			}
		}

		// A reused row may still show the spinner from a loading item; it is reset here and shown
		// again below if needed.
		if (itemControll.progress.getVisibility() == View.VISIBLE)
		{
			itemControll.progress.setVisibility(View.GONE);
		}

		if (Helvetica != null)
		{
			// The tag text's typeface stands for all three views, so the font is set once per
			// holder.
			if (itemControll.text.getTypeface() != Helvetica)
			{
				itemControll.text.setTypeface(Helvetica);
				itemControll.displayName.setTypeface(Helvetica);
				itemControll.duration.setTypeface(Helvetica);
			}
		}

		// Rows past the end of items are blanked rather than left with an earlier item's content.
		if (position >= items.size())
		{
			itemControll.text.setText(null);
			itemControll.displayName.setText(null);
			itemControll.duration.setText(null);
			itemControll.img.setImageBitmap(null);
		}
		else
		{
			ItemMediaInfo itemMediaInfo = items.get(position);
			// Binding the item to the holder is what isMediaObj checks.
			itemControll.mediaItemInfo = itemMediaInfo;

			if (b_AddFiles && position == 0)
			{
				itemControll.displayName.setText(itemMediaInfo.displayName);
				itemControll.duration.setText(null);
				itemControll.text.setText(null);
				itemControll.check.setVisibility(View.GONE);
				itemControll.img.setImageResource(res.GetDrawable(m_context, "btn_plus"));
			}
			else
			{
				// a duration of -10 marks a broken media item
				if (itemMediaInfo.isCreated)
				{
					if (itemMediaInfo.duration == -10L)
					{
						itemControll.duration.setText(null);
					}
					else
					{
						itemControll.duration.setText("" + LogManager.getTimeString((int) items.get(position).duration));
					}
				}
				else
				{
					itemControll.duration.setText(null);
				}

				if (mediaType == 0 || mediaType == 3)
				{
					// String.valueOf turns a null artist into "null"; with both fields empty the
					// text is " / ", which trims to "/" and is cleared.
					String txt = new StringBuilder(String.valueOf(itemMediaInfo.artist)).append(" / ")
							.append(itemMediaInfo.albumName).toString();

					if (txt.trim().equals("/"))
					{
						txt = null;
					}

					itemControll.text.setText(txt);
				}
				else
				{
					if (mediaType == 1)
					{
						// Decoded only on the first row in state 1; switching to 2 keeps later
						// rows from decoding it again.
						image = BitmapFactory.decodeResource(m_context.getResources(), res.GetDrawable(m_context,
								"video_non_video_img"));

						mediaType = 2;
					}

					itemControll.text.setText("");
				}

				if (!isAlbum)
				{
					if (mediaType == 0)
					{
						// The same one-time decode for music: state 0 loads the music placeholder
						// and moves to 3.
						image = BitmapFactory.decodeResource(m_context.getResources(), res.GetDrawable(m_context,
								"music_non_music_img"));
						itemControll.img.setImageBitmap(image);
						mediaType = 3;
					}

					itemControll.progress.setVisibility(View.INVISIBLE);
					itemControll.img.setVisibility(View.VISIBLE);

					try
					{
						// Image source in order of preference: the item's own bitmap, then an
						// image file that exists on disk, then the shared placeholder.
						if (itemMediaInfo.bmp != null)
						{
							itemControll.img.setImageBitmap(itemMediaInfo.bmp);
						}
						else
						{
							if (!itemMediaInfo.imagePath.equals("") && new File(itemMediaInfo.imagePath).exists())
							{
								itemControll.img.setImageURI(Uri.parse(itemMediaInfo.imagePath));
							}
							else
							{
								// The custom image is decoded only if no placeholder is held yet.
								if (image == null)
								{
									image = BitmapFactory.decodeResource(m_context.getResources(), res.GetDrawable(
											m_context, "prodvd_music_custom_image"));
								}

								itemControll.img.setImageBitmap(image);
							}
						}
					}
					catch (OutOfMemoryError oome)
					{
						// Image failures are printed and binding goes on, so the name and checkbox
						// are still set.
						System.gc();
						oome.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Album rows show no image or spinner, and the text holds only the artist,
					// replacing the artist / album text set above.
					itemControll.progress.setVisibility(View.GONE);
					itemControll.img.setVisibility(View.GONE);
					itemControll.text.setText(itemMediaInfo.artist);
				}

				if (itemMediaInfo.duration == -10L)
				{
					// Items with the -10 duration have their name drawn in red.
					itemControll.displayName.setText(Html.fromHtml("<font color=red>" + itemMediaInfo.displayName
							+ "</font>"));
				}
				else
				{
					itemControll.displayName.setText(itemMediaInfo.displayName);
				}

				// Items not yet created that are loading show the spinner in place of the image.
				if (!itemMediaInfo.isCreated && itemMediaInfo.isLoading)
				{
					itemControll.img.setVisibility(View.GONE);
					itemControll.progress.setVisibility(View.VISIBLE);
				}

				//Check Box Control
				if (isChecked)
				{
					if (itemControll.check.getVisibility() == View.GONE)
					{
						itemControll.check.setVisibility(View.VISIBLE);
					}

					itemControll.check.setChecked(itemMediaInfo.isChecked);
					// The click listener reads this tag to find the item to toggle.
					itemControll.check.setTag(itemMediaInfo);
				}
				else
				{
					if (itemControll.check.getVisibility() == View.VISIBLE)
					{
						itemControll.check.setVisibility(View.GONE);
					}
				}
			}
		}

		return v;
	}

	/**
	 * Per-row holder of the row's views and bound item, stored as the row's tag and listed in
	 * headerItems.
	 */
	static class ThumbnailHeaderView
	{
		TextView duration;
		TextView displayName;
		CheckBox check;
		ImageView img;
		TextView text;
		/**
		 * Item last bound to the row; isMediaObj compares it by identity.
		 */
		ItemMediaInfo mediaItemInfo;
		ProgressBar progress;
		/**
		 * The row this holder tags, kept so recycle can clear the tag and empty it.
		 */
		View row;

		/**
		 * Releases the views and data held by this row holder.
		 * 
		 * @throws Throwable
		 */
		protected void recycle() throws Throwable
		{
			// Clearing the tag makes getView build a new row and holder when this row is reused.
			if (row != null)
			{
				row.setTag(null);
			}

			check = null;

			if (displayName != null)
			{
				displayName.setText(null);
				displayName = null;
			}

			if (duration != null)
			{
				duration.setText(null);
				duration = null;
			}

			if (img != null)
			{
				img.setImageBitmap(null);
				img = null;
			}

			if (text != null)
			{
				text.setText(null);
				text = null;
			}

			mediaItemInfo = null;
			progress = null;

			try
			{
				// Removing the children leaves the row empty; getView puts a new row in its place
				// when a list hands it back.
				if (row instanceof ViewGroup)
				{
					((ViewGroup) row).removeAllViews();
					((ViewGroup) row).removeAllViewsInLayout();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (row != null)
			{
				row.destroyDrawingCache();
			}

			row = null;
		}
	}
}
