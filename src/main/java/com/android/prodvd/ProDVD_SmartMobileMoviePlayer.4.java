package com.android.prodvd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.EqualizerWrapper;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener,AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController{
	
	ProgressDialog progressDialog;
	TextView textViewServerName;
	ListView dvdControlListView;
	ImageView titleSelection,chapterSelection,subtitleSelection,audioSelection;
	ImageView btnStart,btnStop;
	LinearLayout panelControls,lowResLayout;
	public static int[] videoInfo = new int[2];
	private int windowWidth;
	private int windowHeight;
	
	GLPanel viewForDrawing;
	MediaSeekBar videoSeekBar;
	VerticalSeekBar volumeSeekBar;
	AudioManager audioManager;
	
	LinearLayout m_DVD_content,m_DVDServerListLayout;
	ImageView iChange;
	TextView leftClick = null;
	TextView rightClick = null;
	TextView topResetClick = null;
	
	ImageView imgAspectRatio;
	public static ChangeTime changeTime = null;
	MediaPlayer hardwarePlayer = null;
	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;
	EqualizerWrapper equalizerWrapper = null;
	ImageView imgVolumeView;
	syncclass useControl_second = null;
	UpdateTimeControl timeControl;
	
	RelativeLayout topControl;
	
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	
	ProDVD_Subtitle subtitle;
	RelativeLayout optionDialog = null;
	
	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;
	
	private boolean isHardwarePlayback = false;
	private boolean isHardwareLoading;
	private MediaState mediaState;
	WebView subtitleBrowser;
	private int activityForm = -1;
	private boolean isPutHomeButton = true;
	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing = false;
	private boolean isDVD = false;
	View lastSelectionDVD;
	
	void SetStyleOfControls() {
		
		windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		viewForDrawing.getVideoRender().setWindowSize(windowWidth, windowHeight, !isDVD);
		
		((RelativeLayout.LayoutParams)optionDialog.getLayoutParams()).setMargins((int)(windowWidth*0.2), (int)(windowHeight*0.1), (int)(windowWidth*0.2), (int)(windowHeight*0.1));
		
		// The volume bar spans half the window height; for example, 720 gives 360.
		volumeSeekBar.getLayoutParams().height = (int)(windowHeight* 0.5f);
		
		((RelativeLayout.LayoutParams)volumeSeekBar.getLayoutParams()).rightMargin = 20;
		
		
		imgVolumeView = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iVolumeControl"));
		imgVolumeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				volumeSeekBar.setVisibility(View.VISIBLE);
				
				if(useControl_second!=null)
					useControl_second.secod = useControl_second.maxSecond;
				
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(
						getBaseContext(), "clicked_anim")));
				
				// Mute toggle: the volume before muting is kept in the view's tag
				if(volumeSeekBar.getProgress()==0)
					volumeSeekBar.setProgress(Integer.parseInt(imgVolumeView.getTag().toString()));
				else
				{
					imgVolumeView.setTag(volumeSeekBar.getProgress());
					volumeSeekBar.setProgress(0);
				}
			}
		});
		try
		{
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxVal = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVal = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			LogManager.writeDebug("Audio Max Value is == "+maxVal);
			volumeSeekBar.setMax(maxVal);
			// A muted stream at startup would leave the mute toggle with nothing to restore, so
			// the volume is raised to half the maximum; for example, a maximum of 15 gives 7.
			if(currentVal==0)
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVal/2,0);
				currentVal = maxVal/2;
				
			}
			volumeSeekBar.setProgress(currentVal);
			imgVolumeView.setTag(currentVal);
			
			// The equalizer is enabled only for DVD playback, and only after the audio service has
			// been obtained.
			if(isDVD&&equalizerWrapper!=null)
				equalizerWrapper.enable();
			
		}catch (Exception e) {
			e.printStackTrace();
			LogManager.writeDebug("can not Give Audio Service. ");
			
		}

		
		volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				// These blocks lock on useControl_second itself and do not check it for null,
				// unlike onProgressChanged below, so it must be assigned before the bar can be
				// touched.
				synchronized (useControl_second) {
					useControl_second.isTouch = false;
				}
			}
			
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				synchronized (useControl_second) {
					useControl_second.isTouch = true;
				}
			}
			
			public void onProgressChanged(VerticalSeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Any volume change resets secod to maxSecond.
				if(useControl_second!=null)
					useControl_second.secod = useControl_second.maxSecond;
				
				// The flags value 0 changes the volume without showing the system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
				if(progress==0)
					imgVolumeView.setImageResource(res.GetDrawable(
							getBaseContext(), "btn_volume_mute"));
				else
					imgVolumeView.setImageResource(res.GetDrawable(
							getBaseContext(), "btn_volume"));
			}
		});
		
		// Each background is faded separately, so a view without a background skips only its own
		// fade.
		try{ topControl.getBackground().setAlpha(170);}catch (Exception e) {e.printStackTrace();}
		try{ panelControls.getBackground().setAlpha(170);}catch(Exception e) {e.printStackTrace();}
		
		leftClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtLeftClick"));
		rightClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtRightClick"));
		topResetClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtTopResetClick"));
		
		
		if(!isDVD)
		{
			if(isHardwarePlayback)
			{
				// elapsed is set to 1000 for hardware playback and to 1000*1000 for the wrapper
				// player, whose position value is divided by 1000 further below.
				changeTime.elapsed = 1000;
				// If the renderer cannot be created for the size in videoInfo, the activity closes
				// and the rest of the non-DVD setup is skipped, including the listeners for the
				// subtitle controls.
				if(videoRender.initVideoRenderer(videoInfo[0], videoInfo[1])<0)
	            {   
	    			appClose();
	    			return;
	            }
			}
			else
				changeTime.elapsed = 1000*1000;
			
			changeControllsVisible(0);
			
			useControl_second.taochDowdUp = true;        
			leftClick.setTag("Left");
			rightClick.setTag("Right");
			topResetClick.setTag("Reset");
			topResetClick.setText(LocalLanguage.getValue("id_60", "Reset"));
			
			SetSubtitleSettings(false);
			
			View.OnClickListener m_srtClickLis = new View.OnClickListener() {
				public void onClick(View v) {
					String TagInfo = (String) v.getTag();
					v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(
							getBaseContext(), "clicked_anim")));
					
					// VobSub subtitles take priority; text subtitle seeking runs only when no
					// VobSub track exists and text parameters are loaded.
					if(vobSubRender.isExists())
					{
						if(TagInfo.equals("Left"))
						{
							vobSubRender.LeftClick();
						}
						if(TagInfo.equals("Right"))
						{
							vobSubRender.RightClick();
						}
						if(TagInfo.equals("Reset"))
						{
							vobSubRender.Reset();
						}
					}
					else if(subtitle.srtParams!=null)
					{
						synchronized (subtitle.srtParams) {
							// closeTime is written under the srtParams lock, which is also its
							// owner's lock, so the write cannot clash with the subtitle thread.
							subtitle.srtParams.closeTime  = 5;
						}
						
						long time = 0;
						if(isHardwarePlayback)
						{
							// The hardware player reports milliseconds directly. The wrapper value
							// at index 1 is divided by 1000 so that both paths pass the same unit
							// to the subtitle seek.
							time = hardwarePlayer.getCurrentPosition();               
						}
						else
						{
							pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);
							time = (long) (changeTime.currentPositionInfo[1]/1000);
						}
						
						if(TagInfo.equals("Left"))
						{
							LogManager.writeDebug("Back Click");
							subtitle.SeekBack(time);
						}
						if(TagInfo.equals("Right"))
						{
							LogManager.writeDebug("Next Click");
							subtitle.SeekFast(time);
						}
						if(TagInfo.equals("Reset"))
						{
							subtitle.Reset(time);
						}
					}
				}
			};
			leftClick.setOnClickListener(m_srtClickLis);
			rightClick.setOnClickListener(m_srtClickLis);
			topResetClick.setOnClickListener(m_srtClickLis);
			iChange.setImageResource(res.GetDrawable(getBaseContext(), "btn_subtitle"));
		}
		else
			subtitleBrowser.setVisibility(View.GONE);
		iChange.setVisibility(View.VISIBLE); 
		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(), "btn_aspect_ratio"));
		panelControls.setOnClickListener(this);
		topControl.setOnClickListener(this);
		
		videoSeekBar.setSecondaryProgress(0);
		
	}
	
	/**
	 * stop is synchronized so that two stop requests cannot release the player twice.
	 */
	public synchronized void stop()
	{
		LogManager.writeDebug(" Video Stop Function Begin");
		subtitle.stop();
		vobSubRender.stop();
		timeControl.stopTimeTimer();
		if(isHardwarePlayback)
		{
			LogManager.writeDebug("Stop hardware player...");
			if(hardwarePlayer!= null)
			{
				// The renderer is paused and destroyed before the player is released, so it stops
				// drawing frames before its source goes away.
				videoRender.pause();
				videoRender.destroy();
				
				LogManager.writeDebug("HW before release 1");
				// stop, reset and release are called in this order, and the field is then cleared,
				// so a later stop skips this block.
				hardwarePlayer.stop();
				hardwarePlayer.reset();
				hardwarePlayer.release();
				hardwarePlayer = null;
			}

			// On both paths, audio focus is given up before the activity closes.
			audioManager.abandonAudioFocus(audioFocusListener);
			
			appClose();
		}
		else
		{
			// checkState is set under the lock before WrapperStop is called.
			synchronized (useControl_second) { useControl_second.checkState = 1;}
			LogManager.writeDebug("Before wrapperStop\n");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.writeDebug("After wrapperStop\n");
			LogManager.writeDebug("Stoppped");
			audioManager.abandonAudioFocus(audioFocusListener);
			appClose();
			LogManager.writeDebug("Video Stop Function End");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = true;
		
		LogManager.writeDebug("------------ONKeyDown----------------"+keyCode);
		    
		if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
			event.startTracking();   
		else
		{
			// While media state is 4 and the hardware player is still loading, every key except
			// search and menu is tracked and consumed, so no key reaches the default handling
			// until loading ends.
			if(mediaState.getStateMedia() == 4 && isHardwareLoading)
			{
				event.startTracking();   
				return ret;
			}
			
			// These keys are consumed without further handling
			switch (keyCode) {
			case KeyEvent.KEYCODE_MINUS:
			case KeyEvent.KEYCODE_PLUS:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				return ret;
			}
			
			if((activityForm != 2 && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) || keyCode == KeyEvent.KEYCODE_BACK)
				event.startTracking();  
			else
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void CloseOptionDialog()
	{
		optionDialog.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		
		LogManager.writeDebug("onKeyUP "+keyCode);
			
			// Search and menu keys tracked in onKeyDown are consumed here and get no handling and
			// no default processing.
			if(!((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) && event.isTracking())){
				
				// Back is handled only when its down event was tracked and the press was not
				// canceled. Each branch closes one layer, checked in this order: the subtitle
				// tool, the media info panel, the option dialog, and only then the player itself
				// when activityForm is 1.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking())
				{
					if(!event.isCanceled()){
						
						if(activityForm == 2)
						{
							appClose();
							return ret;
						}
						else
						{
							if(subtitle.srtParams != null&&subtitle.srtParams.srtTools != SrtTools.SrtTools_None)
							{
								subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
								CloseOptionDialog();
								return ret;
							}
							else if(isMediaInfoShowing)
							{
								CloseOptionDialog();
								isMediaInfoShowing = false;
								return ret;
							}
							else if(isOptionDialogShowing)
							{
								// Leaving the option dialog with back discards any pending audio,
								// subtitle or chapter choice before playback resumes.
								indexSubtitle = indexChapter = indexAudio = -1;
								
								findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
								
								LogManager.writeDebug("play onKeyUp");
								
								 play();
								
								CloseOptionDialog();
								isOptionDialogShowing = false;
								
								return ret;
							}
							else if(activityForm == 1)
							{							
								stop();
								return ret;
							}
						}
					}
				}
				
				if(activityForm == 2)
				{
					ret = super.onKeyUp(keyCode, event);
				}
				else
				{
					// Same loading guard as in onKeyDown: key-up events are swallowed while state
					// is 4 and the hardware player is loading.
					if(mediaState.getStateMedia() == 4 && isHardwareLoading)
					{
						return ret;
					}
					
					// Volume keys get custom handling only when tracked in onKeyDown, which
					// happens only when activityForm is not 2. Other keys, and untracked volume
					// keys, fall through to the default handling.
					if(!(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (!event.isTracking()) )
					{
						ret = super.onKeyUp(keyCode, event);
					}
					else
					{
						// The first volume key press only reveals hidden controls. When they are
						// already visible, the press resets secod to maxSecond. Both paths then
						// step the seek bar by one, and its listener sets the stream volume.
						if(topControl!=null && topControl.getVisibility()!= View.VISIBLE)
							changeControllsVisible(0);
						else
						{
							useControl_second.secod = useControl_second.maxSecond;
						}
						
						// A step of one matches the stream's volume units, because the bar's
						// maximum was set to getStreamMaxVolume.
						if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
							volumeSeekBar.incrementProgressBy(-1);
						else
							volumeSeekBar.incrementProgressBy(1);
					}
				}
			}
			return ret;			
	}
	
	public void startLoading() {
		
		LogManager.writeDebug("MoviePlayer StartLoading() ");
		
		// The dialog is not cancelable. Its key listener consumes only the search key; back and
		// other keys go on to the dialog's own handling.
		progressDialog = ProgressDialog.show(ProDVD_SmartMobileMoviePlayer.this, "", LocalLanguage.getValue("id_10","Please wait")+"..." , false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				LogManager.writeDebug("Key Code  = "+keyCode);
			    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			    	return true;
			    }
			    
			    return false;
			}
		});
		
		progressDialog.show();
		
		isPutHomeButton = true;
	}
	
	private void DVD_UI_Settings(int TopUi){
		
			windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		
			dvdControlListView = (ListView) findViewById(res.GetId(getBaseContext(), "dvdCenterContentList"));
			titleSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdTitleContent"));
			chapterSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdChapterContent"));
			audioSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdAudioContent"));
			subtitleSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdSubtitleContent"));
			textViewServerName = (TextView) findViewById(res.GetId(getBaseContext(), "dvdProviderName"));
			
			textViewServerName.setOnClickListener(this);
			
			m_DVD_content = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_ContentControl"));
			
			btnStart = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdPlaybackStart"));
			btnStop = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdNeedToBack"));
			
			titleSelection.setOnClickListener(this);
			chapterSelection.setOnClickListener(this);
			audioSelection.setOnClickListener(this);
			subtitleSelection.setOnClickListener(this);
			dvdControlListView.setOnItemClickListener(this);
			
			findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setOnClickListener(this);
			
			// The title tab starts out selected, and lastSelectionDVD tracks the tab currently
			// highlighted.
			lastSelectionDVD = titleSelection;
			lastSelectionDVD.setSelected(true);
			
			// Width minus 30 is the base for the panel sizes. Above 970 the navigation panel gets
			// 27% of it, otherwise 24%; for example, a width of 1280 gives 1250 and 337. The DVD
			// navigation panel always gets 40%.
			int width = windowWidth-30;
			
			LinearLayout ll = (LinearLayout)findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
			
			if(width>970)
				lp.width = width*27/100;
			else
				lp.width = width*24/100;
			
			ll.setLayoutParams(lp);
			
			ll = (LinearLayout)findViewById(res.GetId(getBaseContext(), "dvdNavigationLinear"));
			lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
			
			lp.width = width*40/100;
			
			ll.setLayoutParams(lp);
	}
	
	/**
	 * Removing the backgrounds and drawables of the DVD menu views lets their bitmaps be freed
	 * once the menu is gone.
	 */
	private void clearDvdImages() {
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundDrawable(null);
		
		m_DVD_content.setBackgroundDrawable(null);
		
		res.unbindDrawables(audioSelection);
		res.unbindDrawables(chapterSelection);
		res.unbindDrawables(titleSelection);
		res.unbindDrawables(subtitleSelection);
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "dvdNonMusicImage")));
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));
	}
	
	private void openLowResControl() {
		
		// When activityForm is 2, the server list layout is shown; otherwise the low resolution
		// layout is shown. Either one may be null and is then skipped.
		if(activityForm == 2){
			if(m_DVDServerListLayout != null)
			{
				m_DVDServerListLayout.setVisibility(View.VISIBLE);
				m_DVDServerListLayout.setEnabled(true);
			}
		}
		else{
			if(lowResLayout != null)
			{
				lowResLayout.setVisibility(View.VISIBLE);
				lowResLayout.setEnabled(true);
			}
		}
	}
	
	private void closeLowResControl()
	{
		// This mirrors openLowResControl and hides and disables whichever layout it would show.
		if(activityForm == 2){
			if(m_DVDServerListLayout != null)
			{
				m_DVDServerListLayout.setVisibility(View.GONE);
				m_DVDServerListLayout.setEnabled(false);
			}
		}
		else{
			if(lowResLayout != null)
			{
				lowResLayout.setVisibility(View.GONE);
				lowResLayout.setEnabled(false);
			}
		}
	}
	
}
