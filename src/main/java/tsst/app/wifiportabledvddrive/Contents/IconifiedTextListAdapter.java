package tsst.app.wifiportabledvddrive.Contents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tsst.app.wifiportabledvddrive.R;

/**
 * The rows of a file list (layout filelist_item), each with a check box when they are shown. The
 * checks are kept here by position and are read from worker threads as well.
 */
public class IconifiedTextListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();
	private boolean[] mChecked = new boolean[0];
	private boolean mCheckBoxVisible;

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	/** Shows items, none checked. The list is shown whole: allowFilter filters nothing here. */
	public void setListItems(List<IconifiedText> items, boolean allowFilter) {
		mItems = items;
		// Each new list gets a fresh array of its own size, so checks from an earlier list never
		// apply to the new rows.
		mChecked = new boolean[items.size()];
	}

	public void setCheckBoxVisibility(boolean visible) {
		mCheckBoxVisible = visible;
	}

	public boolean isCheckedItem(int position) {
		// position must be below the size given to setListItems, or the array index throws.
		return mChecked[position];
	}

	public void clearAllCheckbox() {
		Arrays.fill(mChecked, false);
	}

	public void checkAllItems() {
		Arrays.fill(mChecked, true);
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.filelist_item, parent, false);
		}
		IconifiedText item = mItems.get(position);
		((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) row.findViewById(R.id.text)).setText(item.getText());
		((TextView) row.findViewById(R.id.info)).setText(item.getInfo());
		CheckBox check = (CheckBox) row.findViewById(R.id.check);
		check.setVisibility(mCheckBoxVisible ? View.VISIBLE : View.GONE);
		// A reused row shows the check stored for this position, not the one left from its last
		// use.
		check.setChecked(mChecked[position]);
		// Rows are recycled, so the listener is set again on each call to write to this row's
		// position.
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mChecked[position] = ((CheckBox) v).isChecked();
			}
		});
		return row;
	}
}
