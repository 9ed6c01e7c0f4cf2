/*
 * Plays a list of track paths, passed in the launching intent as one semicolon-separated string,
 * through a single MediaPlayer, with play/pause, stop, previous/next, shuffle, repeat, seek and
 * volume controls. Loading runs in two steps: createLoadingThreadAndDialog shows a modal dialog
 * and starts a thread that calls LoadMedia, which sets the data source and prepares synchronously.
 * The thread then posts to handler, which runs on the main thread and either starts playback or
 * reports the failure. Track completion and the previous/next buttons ask LoadNextSong for the
 * next index, reset the player and load again. mProgressHandler polls the position every half
 * second, and a phone-state listener pauses and resumes playback around calls.
 */
package tsst.app.wifiportabledvddrive.AudioCDPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;

import tsst.app.wifiportabledvddrive.Globals.Globals;
import tsst.app.wifiportabledvddrive.R;

/**
 * The activity is itself the error listener set on the player in onCreate; its onError at the end
 * of the class only logs.
 */
public class AudioPlayer extends Activity implements MediaPlayer.OnErrorListener {
	
	private ImageButton mPlayBtn;
	private ImageButton mStopBtn;
	private ImageButton mNextBtn;
	private ImageButton mPrevBtn;
	private ImageButton mShuffleBtn;
	private ImageButton mRepeatBtn;
	private ImageButton mListBtn;
	private TextView mTotalPlayTime;
	private TextView mCurrentPlayTime;
	private TextView mTitleText;
	private TextView mTrackNo;
	private TextView mArtist;
	private TextView mAlbum;
	private TextView mGenre;
	private SeekBar mProgress;
	/**
	 * True while the user drags the progress bar; the polling handler stops updating and stops
	 * re-posting while it is set.
	 */
	private boolean mIsScrolling;
	private boolean mIsShuffle = false;
	/**
	 * Cycles ALL, then ONE_SONG, then NONE, then back to ALL through the repeat button.
	 */
	private int mRepeatMode = REPEAT_MODE_ALL;
	/**
	 * Target of the next seek, in milliseconds. The seek bar's drag callback and the call listener
	 * both write it.
	 */
	private int mCurrentPosition;
	private ViewFlipper mFlipper;
	private SeekBar mSeekVolume;
	private ProgressDialog prepareDialog;
	/**
	 * Whether playback was last running by the user's choice. handler uses it to choose between
	 * the failure dialog and the toast, and onSeekComplete uses it to decide whether to restart
	 * after a seek.
	 */
	private boolean wasPlaying;
	MediaPlayer mPlayer;
	/**
	 * Written by the loading thread and read on the main thread once handler runs; false means the
	 * player may not be started.
	 */
	private boolean mIsPrepared;
	/**
	 * Index into mList of the current track.
	 */
	int mIdx;
	ArrayList<String> mList;
	
	private String mTrackPathList;
	private int mTrackCount;
	private int mPlaybackIndex;
	
	public static final int DIRECTION_NEXT = 1;
	public static final int DIRECTION_PREV = 2;
	public static final int REPEAT_MODE_ALL = 1;
	public static final int REPEAT_MODE_ONE_SONG = 2;
	public static final int REPEAT_MODE_NONE = 3;
	/**
	 * Returned by LoadNextSong instead of an index when stepping back past the first track, or
	 * forward past the last, without wrap-around.
	 */
	public static final int FIRST_OF_INDEX = -1;
	public static final int LAST_OF_INDEX = -2;
	private boolean mPauseByCalling;
	private MyPhoneStateListener phoneListener;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i("Audio CD Activity", "On Create");

        // Resolution types 4, 5, 6 and 7 pick their own layouts; type 2 and every other value use
        // the 800 layout.
        if ( Globals.mDeviceResolutionType == 4 )
    		setContentView(R.layout.audioplayer_1024_phone);
    	else if( Globals.mDeviceResolutionType == 5 )
    	    setContentView(R.layout.audioplayer_1024_tablet);
    	else if( Globals.mDeviceResolutionType == 2 )
    	    setContentView(R.layout.audioplayer_800);
    	else if ( Globals.mDeviceResolutionType == 6 )
    		setContentView(R.layout.audioplayer_1280_phone);
    	else if( Globals.mDeviceResolutionType == 7 )
    	    setContentView(R.layout.audioplayer_1280_tablet);
    	else
    		setContentView(R.layout.audioplayer_800);

        mList = new ArrayList<String>();
        
        // Reset right after construction so the first setDataSource call finds the player in its
        // idle state.
        mPlayer = new MediaPlayer();
        mPlayer.reset();
        mPlayer.setOnErrorListener(this);
        
        
        mTotalPlayTime = (TextView) findViewById(R.id.TextViewTotalTime);
        mCurrentPlayTime = (TextView) findViewById(R.id.TextViewCurrentTime);
        mTitleText = (TextView) findViewById(R.id.TextViewTitle);       
        
        // The intent must carry these extras, because getExtras() is dereferenced without a check.
        // Only the path list and the start index are used for playback.
        Intent intent = getIntent();
        mTrackPathList = intent.getExtras().getString("TrackPathList");
        mTrackCount = intent.getExtras().getInt("TrackCount");
        mPlaybackIndex = intent.getExtras().getInt("PlayTrackIndex");       

        // split drops trailing empty strings, so the array is empty only when the string contains
        // nothing but ';' characters. In that case the activity finishes with result 5 before any
        // view or listener below is set up.
        String[] trackPaths = mTrackPathList.split(";");
        if( trackPaths.length == 0 )
        {
        	Toast.makeText(this, R.string.message_no_tracks, Toast.LENGTH_LONG).show();
			ReturnResultAndFinish(5);
			return;
        }
        else
        {
        	for( String track : trackPaths )
        		mList.add(track);
        }
        mIdx = mPlaybackIndex;
        
        mTrackNo = (TextView) findViewById(R.id.TextViewTrackNo); 	        
        mArtist = (TextView) findViewById(R.id.TextViewArtist); 		
        mAlbum = (TextView) findViewById(R.id.TextViewAlbum);			
        mGenre = (TextView) findViewById(R.id.TextViewGenre); 
        
        mPlayBtn = (ImageButton) findViewById(R.id.play); 
        mStopBtn = (ImageButton) findViewById(R.id.stop);
        mPrevBtn = (ImageButton) findViewById(R.id.prev);
        mNextBtn = (ImageButton) findViewById(R.id.next);
        mShuffleBtn = (ImageButton) findViewById(R.id.random);
        mRepeatBtn = (ImageButton) findViewById(R.id.repeat);
        mPlayer.setOnCompletionListener(mOnComplete);
        mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
        
        
        mProgress = (SeekBar) findViewById(R.id.progress);
        mProgress.setOnSeekBarChangeListener(mOnSeek);
        // Starts the half-second polling loop; it skips updates until the player reports that it
        // is playing.
        mProgressHandler.sendEmptyMessageDelayed(0, 500);
        
        
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        mFlipper.startFlipping();
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
          
        mSeekVolume = (SeekBar) findViewById(R.id.SeekBar_Volumn);
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar's range matches the music stream's own volume steps, so each bar position maps
        // to one volume level. Flag 0 changes the volume without showing the system volume panel.
        mSeekVolume.setMax(nMax);
        mSeekVolume.setProgress(nCurrentVolume);
        mSeekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
    	         
        mIsPrepared = false;
        mPauseByCalling = false;
        mIsScrolling = false;
        {
            // This listens for call state so that a ringing or answered call pauses playback and
            // the end of the call resumes it, until onDestroy unregisters it.
            phoneListener=new MyPhoneStateListener();
            TelephonyManager telephonyManager =
            		((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
            telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
            
            createLoadingThreadAndDialog();
        }
        
    }
    
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// The call listener is unregistered, and the player is released and nulled so the polling
    	// handler sees null and stops using it.
    	if (phoneListener != null)
    		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    	if (mPlayer != null)
        {
    		mPlayer.release();
    		mPlayer = null;
        }
		
    	// Runs after the player is released; detaches background drawables and empties the view
    	// tree rooted at LinearLayout1.
    	unbindDrawables(findViewById(R.id.LinearLayout1));
    	
    	System.gc();
    }
    
    /**
     * Walks the tree depth-first: it clears each view's background callback so the drawable no
     * longer points back at the view, recurses into every child, and only then removes the
     * children from their group.
     */
    private void unbindDrawables(View view)
    {
    	if (view.getBackground() != null)
    		view.getBackground().setCallback(null);
    	
	    if (view instanceof ViewGroup)
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	        {
	        	unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        
	        ((ViewGroup) view).removeAllViews();
	    }
    }
   
    /**
     * The dialog is indeterminate and cannot be cancelled, so the user waits until handler
     * dismisses it. The 100 ms delayed post is sent whether or not loading succeeded.
     */
    void createLoadingThreadAndDialog(){
        prepareDialog = ProgressDialog.show(
				this, 
				null,
				this.getString(R.string.message_loading_track_info),
				true,
				false);
        Thread thread = new Thread(new Runnable(){
			public void run() {
				// Cleared before loading so that a failed load is never taken as prepared.
				mIsPrepared = false;
				LoadMedia(mIdx);
				handler.sendEmptyMessageDelayed(0, 100);
			}
		});
        thread.start();
    }
    
    /**
     * Created in a field initializer on the main thread, so its messages run on the main looper,
     * which lets it touch the views.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Three outcomes. If prepared, playback starts. If loading failed after something had
			// been playing, a dialog ends the activity with result 5. If nothing had played yet, a
			// toast is shown and the activity stays open. The loading dialog is dismissed in every
			// case, unless the activity was destroyed meanwhile (the phone turned) and released the
			// player: then the message is ignored.
			if (mPlayer == null) return;
			if (mIsPrepared){
				mPlayer.start();
				mPlayBtn.setImageResource(R.drawable.audioplayer_pause);
				mPlayBtn.invalidate();
				mTrackNo.setText("Track "+Integer.toString(mIdx+1));
				// The bar's maximum is the duration in milliseconds, so seek-bar progress and
				// player position share the same unit.
				mProgress.setMax(mPlayer.getDuration());
				mTotalPlayTime.setText(FromMSecToTimeString(mPlayer.getDuration()));
				wasPlaying = true;
			} else if (wasPlaying){
				mPlayer.pause();
				mPlayBtn.setImageResource(R.drawable.audioplayer_play);
				mPlayBtn.invalidate();
				
				new AlertDialog.Builder(AudioPlayer.this)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.message_can_not_access_track_during_playing)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{ 
								ReturnResultAndFinish(5);
							}
						}
					)
					.setOnKeyListener(new DialogInterface.OnKeyListener(){
						public boolean onKey(DialogInterface dialog,int keyCode, final KeyEvent event){
							// Swallows Back and Search so the dialog can only be left through OK,
							// which finishes the activity.
							if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK){
								return true;
							}else {
								return false;
							}
						}
					})
					.show();
			}else {
				Toast.makeText(AudioPlayer.this, R.string.message_can_not_access_track, Toast.LENGTH_LONG).show();
			}
			prepareDialog.dismiss();
		}
	};
    
    MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
		
		public void onCompletion(MediaPlayer mp) {
			// Ignored unless the track was prepared. After an error, onError returns false, which
			// makes MediaPlayer call this listener; the check keeps that case from advancing to
			// another track.
			if (mIsPrepared) {
				// Uses the user's repeat mode: ONE_SONG returns the same index, so the same track
				// is reloaded, while NONE at the last track yields LAST_OF_INDEX.
				mIdx = LoadNextSong(DIRECTION_NEXT, mIdx, mRepeatMode, mIsShuffle, mList.size());
				if( mIdx == LAST_OF_INDEX)
				{
					// Stays on the last track with the player reset and unprepared, so a later
					// press of play reloads it through createLoadingThreadAndDialog.
					mIdx = mList.size()-1;
					Toast.makeText(AudioPlayer.this, R.string.message_last_track, Toast.LENGTH_SHORT).show();
					mPlayer.reset();
					mIsPrepared = false;
					mPlayBtn.setImageResource(R.drawable.audioplayer_play);
				}
				else
				{
					// reset returns the player to its idle state, which setDataSource in LoadMedia
					// requires.
					mPlayer.reset();	
					createLoadingThreadAndDialog();
				}
			}
		}
	};
    
		/**
		 * Shows the error codes in a toast. It is not the listener registered on the player; that
		 * is the activity's own onError.
		 */
		MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String err = "OnError occured. what = "+what +" ,extra = "+extra;
			Toast.makeText(AudioPlayer.this, err, Toast.LENGTH_LONG).show();
			return false;
		}
	};
	
	MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// Only restarts if playback was on before the seek, so a seek made while paused leaves
			// the player paused.
			if( wasPlaying )
			{
				mPlayer.start();
				mIsScrolling = false;
			}
			
		}
	};
      
	/**
	 * Turns prepare's exceptions into false; IllegalStateException covers a player whose data
	 * source was never set.
	 */
	boolean Prepare(){
		boolean ret = false;
		try {
			mPlayer.prepare();
			ret = true;
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		return ret;
	}
	
	/**
	 * Runs on the loading thread. If setDataSource fails, Prepare is still called and fails with
	 * IllegalStateException, so mIsPrepared always ends up reflecting the result of prepare alone.
	 */
	private void LoadMedia(int idx){

		try {
			mPlayer.setDataSource(mList.get(idx));
		} catch (IllegalArgumentException e) {
			mIsPrepared = false;
		} catch (IllegalStateException e) {
			mIsPrepared = false;
		} catch (IOException e) {
			mIsPrepared = false;
		} 
		if( !Prepare() )
			mIsPrepared = false;
		else
			mIsPrepared = true;
	}
	
	/**
	 * Order matters: one-song repeat returns the current index before shuffle is considered. With
	 * shuffle and more than one track, the index is (int)(random*100) mod count, redrawn until it
	 * differs from the current one; for example, random 0.37 with 5 tracks gives 37 % 5 = 2.
	 * Otherwise it steps by one: with 5 tracks, NEXT from 4 gives 0 under REPEAT_MODE_ALL and
	 * LAST_OF_INDEX otherwise, and PREV from 0 gives 4 or FIRST_OF_INDEX.
	 */
	private int LoadNextSong(int Direction, int CurrentIndex, int RepeatMode, boolean isShuffle, int TotalNumber){
		int NextIndex = CurrentIndex;
		
		if( RepeatMode == REPEAT_MODE_ONE_SONG )
			return CurrentIndex;
		
		// a different track can only be picked at random when there is more than one
		if (isShuffle && TotalNumber > 1) {
			do {
				NextIndex = (int) (Math.random()*100)%(TotalNumber);
			}while(NextIndex == CurrentIndex);
		}else {
			if( Direction == DIRECTION_NEXT )
			{
				NextIndex = CurrentIndex+1;
				if (NextIndex == TotalNumber){
					if( RepeatMode == REPEAT_MODE_ALL )
						NextIndex = 0;
					else
						NextIndex = LAST_OF_INDEX;
				}
			}
			else
			{
				NextIndex = CurrentIndex-1;
				if( NextIndex < 0 )
				{
					if( RepeatMode == REPEAT_MODE_ALL )
						NextIndex = TotalNumber-1;
					else
						NextIndex = FIRST_OF_INDEX;
				}
			}
		}
		return NextIndex;		
	}
    
    /**
     * Click handler for the transport buttons, dispatched by view id.
     */
    public void mOnClick(View v) {
    	switch(v.getId()){
	    	case R.id.stop:
	    		// Stop also ends the activity with no result set; the player itself is released in
	    		// onDestroy.
	    		mPlayer.stop();
	    		mPlayBtn.setImageResource(R.drawable.audioplayer_play);
    			mPlayBtn.invalidate();
	    		mProgress.setProgress(0);
	    		wasPlaying = false;
				finish();
	    		break;
	    		
	    	case R.id.play:
	    		// When the track is not prepared, for example after playing past the last track
	    		// with repeat off, play reloads mIdx instead of starting.
	    		if (!mPlayer.isPlaying()){
	    			if (mIsPrepared){
	    				mPlayer.start();
		    			mPlayBtn.setImageResource(R.drawable.audioplayer_pause);
		    			mPlayBtn.invalidate();
		    			wasPlaying = true;
		    			}else {
		    				createLoadingThreadAndDialog();
		    			}
	    		} else {
	    			mPlayer.pause();
	    			mPlayBtn.setImageResource(R.drawable.audioplayer_play);
	    			mPlayBtn.invalidate();
	    			wasPlaying = false;
	    		}
	    		break;
	    	case R.id.prev:
	    	case R.id.next:
	    		
	    		// Both buttons pass REPEAT_MODE_ALL rather than mRepeatMode, so skipping always
	    		// wraps around and also ignores one-song repeat; only shuffle changes the choice.
	    		if( v.getId() == R.id.prev )
	    			mIdx = LoadNextSong(DIRECTION_PREV, mIdx, REPEAT_MODE_ALL, mIsShuffle, mList.size());
	    		else
	    			mIdx = LoadNextSong(DIRECTION_NEXT, mIdx, REPEAT_MODE_ALL, mIsShuffle, mList.size());
	    		
	    		if( mIdx == FIRST_OF_INDEX )
	    		{
	    			mIdx = 0;
	    			Toast.makeText(AudioPlayer.this, R.string.message_first_track, Toast.LENGTH_SHORT).show();
	    			break;
	    		}
	    		else if( mIdx == LAST_OF_INDEX )
	    		{
	    			mIdx = mList.size()-1;
	    			Toast.makeText(AudioPlayer.this, R.string.message_last_track, Toast.LENGTH_SHORT).show();
	    			break;
	    		}
	    		// Any track still playing is dropped before the new one loads; handler starts the
	    		// new one when it is ready.
	    		mPlayer.reset();
	            createLoadingThreadAndDialog();     		
	    		break;
	    	case R.id.random:
	    		if (mIsShuffle){
	    			mIsShuffle = false;
	    			mShuffleBtn.setImageResource(R.drawable.audioplayer_random_off);
	    			mShuffleBtn.invalidate();
	    			Toast.makeText(AudioPlayer.this, R.string.status_suffle_off, Toast.LENGTH_SHORT).show();
	    		} else {
	    			mIsShuffle = true;
	    			mShuffleBtn.setImageResource(R.drawable.audioplayer_random_on);
	    			mShuffleBtn.invalidate();
	    			Toast.makeText(AudioPlayer.this, R.string.status_suffle_on, Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    	case R.id.repeat:
	    		if( mRepeatMode == REPEAT_MODE_ALL ){
	    			mRepeatMode = REPEAT_MODE_ONE_SONG;
	    			mRepeatBtn.setImageResource(R.drawable.audioplayer_repeat_one);
	    			mRepeatBtn.invalidate();
	    			Toast.makeText(AudioPlayer.this, R.string.status_repeat_one, Toast.LENGTH_SHORT).show();
	    		} else if( mRepeatMode == REPEAT_MODE_ONE_SONG ){
	    			mRepeatMode = REPEAT_MODE_NONE;
	    			mRepeatBtn.setImageResource(R.drawable.audioplayer_repeat_no);
	    			mRepeatBtn.invalidate();
	    			Toast.makeText(AudioPlayer.this, R.string.status_repeat_off, Toast.LENGTH_SHORT).show();
	    		} else {
	    			mRepeatMode = REPEAT_MODE_ALL;
	    			mRepeatBtn.setImageResource(R.drawable.audioplayer_repeat_all);
	    			mRepeatBtn.invalidate();
	    			Toast.makeText(AudioPlayer.this, R.string.status_repeat_all, Toast.LENGTH_SHORT).show();
	    		}
	    		break;
    	}
    }
    
	/**
	 * Re-posts itself every 500 ms. It returns without re-posting once the player is gone or a
	 * drag is in progress, and onStopTrackingTouch restarts it after a drag.
	 */
	Handler mProgressHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if (mPlayer == null || mIsScrolling) return;
			if (mPlayer.isPlaying()) {
				mProgress.setProgress(mPlayer.getCurrentPosition());
				mCurrentPlayTime.setText(FromMSecToTimeString(mPlayer.getCurrentPosition()));
			}
			mProgressHandler.sendEmptyMessageDelayed(0, 500);
		}
	};
		
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener () {
		
	

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			// Programmatic updates from the polling handler are ignored; only a drag records the
			// target and previews the time.
			if (fromUser) {
				mCurrentPosition = progress;
				mCurrentPlayTime.setText(FromMSecToTimeString(progress));
			}
			
		}
		
		

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mIsScrolling = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mIsScrolling = false;
			// Seeks to the last dragged position in milliseconds; onSeekComplete then resumes
			// playback if it had been on.
			mPlayer.seekTo(mCurrentPosition);
			mProgressHandler.sendEmptyMessageDelayed(0, 500);
		}
	};
	
	
    /**
     * Integer division truncates, and minutes are not wrapped into hours: 125500 ms gives 125 s,
     * that is "02:05", and 3700000 ms gives "61:40".
     */
    private String FromMSecToTimeString(int mSec){
    	int sec = mSec/1000;
    	int min = sec/60;
    	sec = sec%60;
    	return String.format("%02d:%02d", min,sec);
    }
    
    @Override
    protected void onPause(){
		Log.i("Audio CD Activity", "On Pause");
    	super.onPause();
    }
    
    @Override
    protected void onStop(){
		Log.i("Audio CD Activity", "On Stop");
    	super.onStop();
    }
    
    @Override
    protected void onResume(){
		Log.i("Audio CD Activity", "On Resume");
    	super.onResume();
    }
    
    @Override
    public void finish(){
		Log.i("Audio CD Activity", "On Finish");
    	super.finish();
    }
    
    @Override
    public boolean isFinishing(){
		Log.i("Audio CD Activity", "On isFinishing");
    	return super.isFinishing();
    }
    
    @Override
    protected void onRestart(){
		Log.i("Audio CD Activity", "On Restart");
    	super.onRestart();
    }
    
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("MediaPlayer", what+" "+extra);
		return false;
	}
	
	 private void ReturnResultAndFinish(int iResult)
	 {
		 // Returns the launching intent unchanged alongside the code; every caller in this class
		 // passes 5.
		 setResult(iResult, getIntent());
		 
		 finish();
	 }
	 
	 public class MyPhoneStateListener extends PhoneStateListener{
			
		    /**
		     * A call that rings and is then answered pauses only once: by the time the call is
		     * off-hook the player is no longer playing, so the flag set while ringing is kept, and
		     * the resume happens when the state returns to idle.
		     */
		    public void onCallStateChanged(int state,String incomingNumber) {
		     
		     switch (state)
		     {
		      case TelephonyManager.CALL_STATE_IDLE:
		       Log.i("PhoneCallState", "STATE_IDLE");
		       
		       // Resumes only playback that this listener paused, so a track the user paused
		       // before the call stays paused.
		       if( mPauseByCalling && mPlayer != null )
		       {
		    	   Log.i("PhoneCallState", "STATE_IDLE : Call End, Resume player");
		    	   mPauseByCalling = false;
		    	   mPlayer.start();
		    	   Log.i("PhoneCallState", "STATE_IDLE : Resume Completed");
		       }
		       break;
		      case TelephonyManager.CALL_STATE_OFFHOOK:
		       Log.i("PhoneCallState", "STATE_OFFHOOK");
		       if( mPlayer != null )
		       {
		    	   Log.i("PhoneCallState", "STATE_OFFHOOK : 1");
			       if( mPlayer.isPlaying() )
			       {
			    	   Log.i("PhoneCallState", "STATE_OFFHOOK : Incoming Call, Pause Player");
			    	   // The position is recorded, but resuming relies on pause and start keeping
			    	   // the player's own position.
			    	   mCurrentPosition = mPlayer.getCurrentPosition();
			    	   mPauseByCalling = true;
			    	   mPlayer.pause();
			    	   Log.i("PhoneCallState", "STATE_OFFHOOK : Pause Completed");
			       }
		       }
		       break;
		      case TelephonyManager.CALL_STATE_RINGING:
		       Log.i("PhoneCallState", "STATE_RINGING : Incoming number");
			   if( mPlayer != null )
			   {
				   Log.i("PhoneCallState", "STATE_RINGING : 1");
				   if( mPlayer.isPlaying() )
				   {
					   Log.i("PhoneCallState", "STATE_RINGING : Incoming Call, Pause Player");
					   mCurrentPosition = mPlayer.getCurrentPosition();
					   mPauseByCalling = true;
					   mPlayer.pause();
					   Log.i("PhoneCallState", "STATE_RINGING : Pause Completed");
				   }
			   }
		       break;
		     }
		    }
		 
		}
}
