/*
 * Loads the track list of an audio CD from a networked drive and shows it as a tappable list that
 * opens a player. createThreadAndDialog shows a progress dialog and fetches the list on a worker
 * thread through GetTrackList, which fills the shared fields mCommandResult, mTrackCount and
 * mTrackList; a delayed message then makes the handler build the rows on the UI thread. When the
 * server sends fewer names than tracks, the handler requests the list again every five seconds
 * until the names arrive or the retry limit is reached. MakeTrackList joins the row paths into
 * mTrackPathList, which PlayAudioTrack hands on with the count and the chosen index.
 */
package tsst.app.wifiportabledvddrive.AudioCDPlayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;
import tsst.app.wifiportabledvddrive.TCPConnect;

public class TrackList extends Activity {

	private ProgressDialog loadingDialog;
	private final int GET_TRACKLIST_OK = 0;
	private final int CONNECTION_FAILED = 1;
	private final int NO_AUDIO_CD = 2;
	private final int COMMAND_FAILED = 3;
	/**
	 * Set by GetTrackList to one of the four codes above and read by the handler to pick the
	 * outcome.
	 */
	private int mCommandResult = 0;

	public String serverIP;
	public int serverPort;

	String[] mTrackList;
	String mTrackPathList;

	int mTrackCount;

	Context mContext;

	ImageButton btnRefresh;
	LinearLayout layoutRefresh;
	int mRetryCnt;
	/**
	 * isAllLoaded turns false when any row has an empty path; isLoadCompleted turns false when the
	 * server sent fewer names than mTrackCount.
	 */
	boolean isAllLoaded;
	boolean isLoadCompleted;

	boolean mReady;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mCommandResult == CONNECTION_FAILED) {
				Toast t = Toast.makeText(getApplicationContext(),
						R.string.message_connection_lost, Toast.LENGTH_LONG);
				t.show();
				loadingDialog.dismiss();
				return;
			}

			// arItem is null before the first successful load, so on a first failure the list is
			// left untouched and only the toast is shown.
			if ((mTrackCount == 0) || (mCommandResult == NO_AUDIO_CD)
					|| (mCommandResult == COMMAND_FAILED)) {
				Toast t = Toast.makeText(getApplicationContext(),
						R.string.message_no_audio_cd, Toast.LENGTH_LONG);
				t.show();
				if (arItem != null) {
					arItem.clear();
					mAdapter = new MyListAdapter(mContext,
							R.layout.cdplayer_tracklist_icontext, arItem);
					ListView listView = (ListView) findViewById(R.id.list);
					listView.setAdapter(mAdapter);
					layoutRefresh.setVisibility(View.VISIBLE);
				}

				loadingDialog.dismiss();
				return;
			}

			// The rows are rebuilt from scratch on every pass, so a retry that delivers more names
			// replaces the placeholders.
			arItem = new ArrayList<MyItem>();

			String strTrack;
			for (int i = 0; i < mTrackCount; i++) {
				strTrack = String.format("Track %d", i + 1);

				MyItem mi = null;
				// String.split drops trailing empty strings, so a track whose name is missing at
				// the end of the payload has no entry and gets an empty path.
				if (i > mTrackList.length - 1) {
					mi = new MyItem(R.drawable.fileicon_music, strTrack, "");
					isLoadCompleted = false;

				} else {
					mi = new MyItem(R.drawable.fileicon_music, strTrack, mTrackList[i]);
				}

				arItem.add(mi);

			}
			mAdapter = new MyListAdapter(mContext,
					R.layout.cdplayer_tracklist_icontext, arItem);

			ListView listView = (ListView) findViewById(R.id.list);
			listView.setAdapter(mAdapter);
			listView.setCacheColorHint(0);

			// Must run after arItem is rebuilt, because it reads arItem.get(i) for every i below
			// mTrackCount.
			MakeTrackList();

			if (isLoadCompleted == true) {
				mReady = true;
				loadingDialog.dismiss();

				if (isAllLoaded == true) {
					layoutRefresh.setVisibility(View.GONE);
				} else {
					layoutRefresh.setVisibility(View.VISIBLE);
				}
			} else {
				// mRetryCnt starts at 0 and is incremented before each new request, so up to 13
				// extra requests are made (counts 0 through 12) before the list is shown as it is.
				if (mRetryCnt > 12) {
					mReady = true;
					layoutRefresh.setVisibility(View.VISIBLE);
					loadingDialog.dismiss();
				} else {
					// Some tracks are not loaded yet: request the list again and re-check later
					mRetryCnt++;
					layoutRefresh.setVisibility(View.VISIBLE);
					// Both flags are set back to true so the next handler pass recomputes them
					// from the new response.
					isAllLoaded = true;
					isLoadCompleted = true;
					GetTrackList();
					handler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cdplayer_tracklist);

		serverIP = Globals.mServerIP;
		serverPort = 6311;

		layoutRefresh = (LinearLayout) findViewById(R.id.layoutButtonRefresh);
		btnRefresh = (ImageButton) findViewById(R.id.button_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createThreadAndDialog();
			}
		});

		mContext = this;
		mReady = false;

		createThreadAndDialog();
	}

	// Fetches the track list in the background while a progress dialog is shown
	void createThreadAndDialog() {
		loadingDialog = ProgressDialog.show(this, "Loading", getString(R.string.message_loading_track_list), true, true);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// These resets make a refresh, or a return from the player, start a fresh retry
				// cycle.
				mTrackCount = 0;
				mRetryCnt = 0;
				isAllLoaded = true;
				isLoadCompleted = true;
				GetTrackList();

				if (mCommandResult == GET_TRACKLIST_OK && mTrackList.length == 0) {
					mTrackCount = 0;
				}

				handler.sendEmptyMessageDelayed(0, 1000);

			}
		});

		thread.start();
	}

	/**
	 * Sends the 5-byte request, then parses the reply into mCommandResult, mTrackCount and
	 * mTrackList; run() is called directly, so result and bReadBuffer are read as soon as it
	 * returns.
	 */
	private void GetTrackList() { 
		byte[] cmd = new byte[1000];
		cmd[0] = 0x25;
		cmd[1] = 0x00;
		cmd[2] = 0x00;
		cmd[3] = 0x00;
		cmd[4] = 0x00;

		TCPConnect tpConnectSendMessage = new TCPConnect(cmd, 5);
		tpConnectSendMessage.serverIP = serverIP;
		tpConnectSendMessage.serverPort = serverPort;
		tpConnectSendMessage.run();

		if (tpConnectSendMessage.result != 0) {
			mCommandResult = CONNECTION_FAILED;
			return;
		}

		// The (byte) cast is needed because Java bytes are signed and a plain 0xA5 literal would
		// never match.
		if ((tpConnectSendMessage.bReadBuffer[0] == (byte) 0xA5)
				&& (tpConnectSendMessage.bReadBuffer[2] == 0x25)) {
			mCommandResult = NO_AUDIO_CD;
			return;
		} 
		mCommandResult = GET_TRACKLIST_OK;
		char[] tempChar = new char[65535];
		// Payload length is stored big-endian in bytes 3 and 4
		short sLength1 = (short) ((tpConnectSendMessage.bReadBuffer[3] & 0xff) << 8);
		short sLength2 = (short) (tpConnectSendMessage.bReadBuffer[4] & 0xff);
		// Example: bytes 0x01 and 0x2C give 256 + 44 = 300 characters of payload.
		int iLength = sLength1 + sLength2;
		int available = tpConnectSendMessage.bReadBuffer.length - 5;
		// The length is clamped to what the buffer holds after its 5 header bytes, so the copy
		// loop cannot run past the buffer.
		if (iLength > available) {
			iLength = Math.max(0, available);
		}

		// The track count travels in the single byte 1, e.g. 0x0A gives "10" and then 10.
		String trackCountText = String.format("%d", tpConnectSendMessage.bReadBuffer[1]);

		for (int i = 0; i < iLength; i++) {
			// Each byte becomes one char, with no charset decoding.
			tempChar[i] = (char) tpConnectSendMessage.bReadBuffer[i + 5];
		}
		String trackNames = String.copyValueOf(tempChar, 0, iLength);
		mTrackCount = Integer.parseInt(trackCountText);
		mTrackList = trackNames.split(";");

		// A payload exactly as long as the track count resets the count to 0, which the handler
		// reports as no audio CD; e.g. count 2 with payload ";;".
		if (trackNames.length() == mTrackCount) {
			mTrackCount = 0;
		}
	}

	/**
	 * Example: paths "a", "" and "c" give "a;;c" and set isAllLoaded to false.
	 */
	public void MakeTrackList() {
		mTrackPathList = "";

		for (int i = 0; i < mTrackCount; i++) {
			if (i != 0) {
				mTrackPathList += ";";
			}
			mTrackPathList += arItem.get(i).Path;

			if (arItem.get(i).Path.length() == 0) {
				isAllLoaded = false;
			}
		}
	}

	public void PlayAudioTrack(int position) {

		Intent intent = new Intent(this, AudioPlayer.class);
		intent.putExtra("TrackPathList",
				mTrackPathList);
		intent.putExtra("TrackCount", mTrackCount);
		intent.putExtra("PlayTrackIndex", position);
		this.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 5 from the player reloads the track list.
		if (resultCode == 5) {
			createThreadAndDialog();
		}
	}

	class MyItem {
		int Icon;
		String Name;
		/**
		 * Track name sent by the server, or empty when it has not arrived.
		 */
		String Path;

		MyItem(int aIcon, String aName, String aPath) {
			Icon = aIcon;
			Name = aName;
			Path = aPath;
		}
	}

	MyListAdapter mAdapter;
	ArrayList<MyItem> arItem;

	class MyListAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater inflater;
		ArrayList<MyItem> arSrc;
		int layout;
		/**
		 * Filled per row in getView and checked by that row's click listener, so a row becomes
		 * playable only once it has been bound.
		 */
		boolean[] isReady;

		public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
			maincon = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
			isReady = new boolean[arSrc.size()];
		}

		@Override
		public int getCount() { 
			return arSrc.size();
		}

		@Override
		public String getItem(int position) { 
			return arSrc.get(position).Name;
		}

		@Override
		public long getItemId(int position) { 
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
	
			if (convertView == null) {
           
				convertView = inflater.inflate(layout, parent, false);
	
			}

			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			img.setImageResource(arSrc.get(position).Icon);

			TextView txt = (TextView) convertView.findViewById(R.id.text);
			txt.setText(arSrc.get(position).Name);

			Button btn = (Button) convertView.findViewById(R.id.btn);
			btn.setVisibility(Button.INVISIBLE);

			// The row status is taken from mTrackList, not from the item's path: a missing entry
			// shows "not loaded yet" and an empty name shows "load failed".
			if (position > mTrackList.length - 1) {
				txt.setText(arSrc.get(position).Name + " " + getString(R.string.status_not_loaded_yet));
				isReady[position] = false;

			} else {
				if (mTrackList[position].length() == 0) {	
					txt.setText(arSrc.get(position).Name + " " + getString(R.string.status_load_failed));
					isReady[position] = false;

				} else {
					isReady[position] = true;
				}
			}
			// A new listener is set on each bind, replacing the one a recycled row held, so each
			// click uses the current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isReady[position]) {

						String str = "Playing " + arSrc.get(position).Name + "...";
						Toast.makeText(maincon, str, Toast.LENGTH_SHORT).show();
						PlayAudioTrack(position);
					} else {
						String str = getString(R.string.status_load_failed);
						Toast.makeText(maincon, str, Toast.LENGTH_SHORT).show();
					}
				}
			});

			return convertView;
		}
	}
}
