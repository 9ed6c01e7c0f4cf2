package com.android.prodvd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.interfaces.OnMuviePlay;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateDataListener;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.SrtSmiSubtitleRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.EqualizerWrapper;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController {

	static public int[] videoInfo = new int[2];
	static public ChangeTime changeTime=null;
	
	
	ImageView imgPlayPause ;
	ImageView imgBack ;
	ImageView imgNext;
	
	ImageView imgStop;		
	ImageView iChange;
	
	ImageView imgAspectRatio;
	ImageView infoLowRess; 

	TextView tCurrentTime;
	public static volatile boolean isPlaying=false;
	
	GLPanel viewForDrawing;
	Panel viewForHardware;
	Panel viewForSubtitle;
	
	MediaSeekBar videoSeekBar;
	LinearLayout panelControls;
	VerticalSeekBar volumeSeekBar;
	
	
	ListView lowResSelection;
	LinearLayout lowResLayout;
	
	WebView subtitleBrowser;
	
	ProgressBar dlnaLoadingProgress;
	TextView bufferingInfo;
	
	ListView controlView;
	
	TextView leftClick = null;
	
	AudioRenderer audioRender =null;
	MediaPlayer hardwarePlayer=null;
	VideoRenderer videoRender =null;
	ProDVD_VobSubRenderer vobSubRender=null;
	
	TextView srtSubtitleControl;
	ImageView imgMediaInfo;
	RelativeLayout topControl;
	
	String path=null;
	
	private MediaState mediaState;
	
	
	ProDVD_Subtitle subtitle =null;


	//equalizer on player
	EqualizerWrapper equalizerWrapper=null; 

	
	syncclass useControl_second=null;
	CursorProperty cursorDirection=null;
	
	RelativeLayout optionDialog=null;
	
	private int streamCount=2;
	
	private int error=-2;
	private boolean isHardwarePlayback=false;
	private int softOptimizationFlag=0;
	
	private boolean isMediaInfoShowing=false;
	
	private boolean isDVD=false;
	
	 private boolean isMusicPlaying=false;
	 
	 Bitmap frameBitmap=null;
	 
	 private boolean isHardwareLoading;
	


	private int windowHeight;
	protected float deltaX;
	protected float deltaY;
	// touch distance of one third of a centimetre, in pixels
	protected float delta = (float) ((float) outMetrics.xdpi /
            (float) 2.54) /3.0f;
	
	/*********************************************************************************
	* Method Name : initComponents
	* Description : initializes the player's views, listeners, renderers and
	* 			  : starts the playback engine for the selected file.
	* Parameters  : no parameter
	* Return      : it nothing returns
	*********************************************************************************/
	void initComponents() {
		LogManager.writeDebug("Begin initComponents");
		// Only DVDs get an equalizer here, and an existing one is kept when the components are set
		// up again.
		if (isDVD == true) {
			//check equalizerWrapper is created. 
			//if not created equalizer object. avoid double creating.
			if (equalizerWrapper == null) {
				equalizerWrapper = new EqualizerWrapper();
			}
			frameBitmap=null;
		}

		getWindow().setFormat(PixelFormat.TRANSPARENT); 
		bufferingInfo=(TextView) findViewById(res.GetId(getBaseContext(), "bufferingText"));
		
		isPlaying=false;
		isMusicPlaying=false;
		cursorDirection=new CursorProperty();
		useControl_second=new syncclass(); 
		
		changeTime=new ChangeTime();
		vobSubRender=new ProDVD_VobSubRenderer();
		
		// ********************************************************************************
		// Begin create control components for player
		// played button 
		imgPlayPause = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iPlayAndPause"));
		// back button
		imgBack = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iBack"));
		
		// next button
		imgNext = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iNext"));
		// stop button
		imgStop = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iStop"));
				
		// change button
		iChange = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iChange"));
		// textView for current time
		tCurrentTime = (TextView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_tCurrentTime"));
		// media info for player.
		
		imgMediaInfo = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iMovieInfo"));
		
		// panel for controll's layout
		panelControls = (LinearLayout) findViewById(res.GetId(
				getBaseContext(), "ProDVD_panel_control"));
		topControl = (RelativeLayout) findViewById(res.GetId(
				getBaseContext(), "ProDVD_topcontrol"));
		
		infoLowRess = (ImageView) findViewById(res.GetId(getBaseContext(),"ProDVD_info_LowRess"));
		infoLowRess.setOnClickListener(this);
		// end control componetnts 
		// ********************************************************************************
		
		// audio valume bar for player
		volumeSeekBar = (VerticalSeekBar) findViewById(res.GetId(getBaseContext(),
				"ProDVD_AudioSeekBar"));
		
		// media info
		imgMediaInfo.setOnClickListener(this);
		
		isPlaying=false;
		audioRender=new AudioRenderer();
		subtitle =new ProDVD_Subtitle();
		viewForDrawing = (GLPanel) findViewById(res.GetId(getBaseContext(),
												"ProDVD_surfaceVIew"));	
		viewForSubtitle = (Panel)findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceVIewForSubTitle"));
		viewForHardware = (Panel)findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceForHardware"));
		
		dlnaLoadingProgress= (ProgressBar)findViewById(res.GetId(getBaseContext(), "ProDVD_DLNA_Loading"));
		
		viewForSubtitle.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		viewForSubtitle.getHolder().setFormat(PixelFormat.RGBA_8888);
		videoRender = new VideoRenderer(viewForDrawing);
	
		// aspect ratio button
		imgAspectRatio = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_AspectRatio"));
		imgAspectRatio.setOnClickListener(this);
		
		// add listeners for buttons of Controlls Panel.
		imgPlayPause.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		iChange.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		imgStop.setOnClickListener(this);
		optionDialog=(RelativeLayout)findViewById(res.GetId(getBaseContext(),
				"ProDVD_OptionDialog"));
		optionDialog.setVisibility(View.GONE);
		
		isMediaInfoShowing=false;
		
		controlView = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_listitems"));
		
		subtitleBrowser=(WebView)findViewById(res.GetId(getBaseContext(), "ProDVD_SubtitleBrauser"));
		
		lowResSelection=(ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_LowResList"));
		lowResLayout=(LinearLayout) findViewById(res.GetId(getBaseContext(),
				"ProDVD_LowResLayout"));
		lowResSelection.setOnItemClickListener(this);
		// Software scaling choices, from full size down to a quarter.
		lowResSelection.setAdapter(new TextAdapter(ProDVD_SmartMobileMoviePlayer.this,new String[]{"SW 100%","SW 50%","SW 25%"},null));
		
	
		if (isDVD==false) {
			subtitleBrowser.getSettings().setJavaScriptEnabled(false);
			subtitleBrowser.setScrollContainer(false);
			
			
			if(Build.VERSION.SDK_INT>=14){
				subtitleBrowser.getSettings().setBuiltInZoomControls(true);
				subtitleBrowser.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			}else {
				subtitleBrowser.getSettings().setBuiltInZoomControls(false);
			}
			subtitleBrowser.setVerticalScrollBarEnabled(false);
			subtitleBrowser.setHorizontalScrollBarEnabled(false);
			subtitleBrowser.setScrollbarFadingEnabled(false);
			subtitleBrowser.getSettings().setBlockNetworkLoads(false);
			subtitleBrowser.getSettings().setBlockNetworkImage(false);
			subtitleBrowser.getSettings().setLoadsImagesAutomatically(false);
			subtitleBrowser.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			subtitleBrowser.getSettings().setPluginsEnabled(false);
			subtitleBrowser.getSettings().setSupportMultipleWindows(false);
			subtitleBrowser.getSettings().setSupportZoom(false);
			subtitleBrowser.getSettings().setSavePassword(false);
			subtitleBrowser.setWebChromeClient(new WebChromeClient() {
			  @Override
			  public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				  LogManager.writeDebug(message + " -- From line "
	                         + lineNumber + " of "
	                         + sourceID);
				  super.onConsoleMessage(message, lineNumber, sourceID);
			   }
			});
			
			subtitleBrowser.clearCache(true);
			subtitleBrowser.clearHistory();
			subtitleBrowser.setKeepScreenOn(true);
			subtitleBrowser.setWebViewClient(new WebViewClient() {
				
			  @Override
			  public void onReceivedError(WebView view, int errorCode,
		                                  String description, String failingUrl) {
				  // On a load error the page is replaced with empty content so no error page
				  // covers the video.
				  view.loadData("", "text/html", "UTF-8");
				  LogManager.writeDebug("WebView Error Code =" + errorCode);
			   }
			  
			  @Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation is blocked; the browser only shows captions loaded with
					// loadData.
					return true;
				}
			});			
			subtitleBrowser.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}else {
			try {
				subtitleBrowser.setBackgroundColor(Color.argb(0, 0, 0, 0));
				subtitleBrowser.setVisibility(View.GONE);
				subtitleBrowser.setEnabled(false);
				subtitleBrowser.clearFormData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		controlView.setOnItemClickListener(this);
		
		// The subtitle surface is placed above the video surfaces so captions are drawn over the
		// picture.
		viewForHardware.setZOrderMediaOverlay(false);
		viewForHardware.setZOrderOnTop(false);		
		viewForSubtitle.setZOrderOnTop(true);
		viewForSubtitle.setZOrderMediaOverlay(true);

		viewForDrawing.setZOrderMediaOverlay(false);
		viewForDrawing.setZOrderOnTop(false);
		
		//set listener for SeekBar
		videoSeekBar = (MediaSeekBar) findViewById(res.GetId(
				getBaseContext(), "ProDVD_SeekBar"));
		videoSeekBar.setThumbOffset(1);
		videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						synchronized (changeTime) {
							changeTime.isClickTouch=false;
						}
					    synchronized(useControl_second ){
							useControl_second.isTouch=false;
						 }
						
					    if (mediaState.getStateMedia() == 4 &&
									isHardwareLoading) {
								}
					}
					public void onStartTrackingTouch(SeekBar seekBar) {
						
						synchronized (changeTime) {changeTime.isClickTouch=true;}
						synchronized (useControl_second ) { useControl_second.isTouch=true;}
						
					    if (mediaState.getStateMedia() == 4 &&
									isHardwareLoading) {
						}
					}

					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						
						if (mediaState.getStateMedia() == 4 &&
								isHardwareLoading) {
							}else {
						if ( changeTime.isClickTouch&&!isHardwarePlayback) {
							long[] indicator=new long[2];
							// Fraction of the bar the thumb covers; the bar's max is the screen
							// width in pixels, so progress 540 on a 1080-wide bar gives 0.5 and
							// shows half of the total duration.
							double temp=(double) progress/seekBar.getMax();
							indicator[0]=changeTime.currentPositionInfo[0];
							indicator[1]=(long) (indicator[0]*temp);							
							// A total duration of zero or less means no position is known yet, so
							// the time label is left unchanged.
							if (indicator[0]>0) {
								// Positions from the playback engine are divided by
								// changeTime.elapsed before formatting, so both the current and
								// the total time are shown in the units getTimeString expects.
								String text=LogManager.getTimeString((int)(indicator[1]/changeTime.elapsed) );
								text+="/"+LogManager.getTimeString((int)(indicator[0]/changeTime.elapsed));
									tCurrentTime.setText(text );
							}						
						}else {
							// for hardware
							 if( changeTime.isClickTouch&& isHardwarePlayback&& hardwarePlayer!=null ) {
								 // Hardware playback seeks on every progress change while the
								 // thumb is dragged, not only on release; for example a 600000 ms
								 // file at progress 270 of 1080 seeks to 150000 ms.
								 double duration=hardwarePlayer.getDuration();
								 duration*=progress;
								 duration/=seekBar.getMax();								 
								 hardwarePlayer.seekTo( (int)duration);
								 // The software renderers and the subtitle track are reset
								 // together with the hardware seek so that old frames and captions
								 // are not shown after the jump.
								 videoRender.seekTo();
								 vobSubRender.seekTo();
								 if (subtitle.srtParams!=null) {
									subtitle.seekTo((long)duration);
									// Loading an empty page clears the caption still on screen
									// until the subtitle track reaches the new position.
									subtitleBrowser.loadData("", "text/html", "UTF-8");
								 }
								 // The duration is in milliseconds here, so dividing by 1000 gives
								 // the seconds passed to getTimeString.
								 duration/=1000.0;
								 tCurrentTime.setText(LogManager.getTimeString((int)duration)	);
							 }
						}
						}
					}
		});
				
		videoSeekBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				
				boolean processedEvent = false;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;

				case MotionEvent.ACTION_UP:

					// Software playback seeks only once, when the finger is lifted, because each
					// engine seek is a native call that is too slow to repeat on every move.
					if ( changeTime.isClickTouch && !isHardwarePlayback ) {
						processedEvent = true;
					
						videoRender.seekTo();
						double temp=changeTime.currentPositionInfo[0];
						temp*=videoSeekBar.getProgress();
						temp=(temp)/videoSeekBar.getMax();
						long seek=(long) (temp);
						// Dragging a file to the very end stops playback instead of seeking; DVDs
						// still seek, because their end is not the end of the stream.
						if (isDVD==false &&  (videoSeekBar.getProgress() >= videoSeekBar.getMax())) {
							stop();
							break;
						}
						LogManager.writeDebug("duration: " + changeTime.currentPositionInfo[0] +"   seek:  "+seek);
						LogManager.writeDebug("Before WrapperSeekPosition "+ seek);
						pfplayer.getWrapperObj().WrapperSeekPosition( seek);
						LogManager.writeDebug("After WrapperSeekPosition" + "\n");
						
						// The same value is divided by 1000 twice: the first result goes to the
						// subtitle seek, the second to the time label.
						temp/=1000.0;
						vobSubRender.seekTo();
						if(subtitle.srtParams!=null ){
							subtitle.seekTo((long)temp);
							subtitleBrowser.loadData("", "text/html", "UTF-8");
						}
						
						temp=(temp/1000);
						LogManager.writeDebug("Set time to TextView: " + (int)temp);
						tCurrentTime.setText(LogManager.getTimeString((int)temp));
						// The flag is cleared only after the seek, so onProgressChanged keeps
						// updating the label while the drag is in progress.
						synchronized (changeTime) {
							changeTime.isClickTouch=false;
						}
					}

					break;

				case MotionEvent.ACTION_CANCEL:
					LogManager.writeDebug("SeekBar ACTION_CANEL");	
					synchronized (changeTime) {changeTime.isClickTouch=false;}
					processedEvent = true;
										
					break;

				}

				return processedEvent;
			}
		});

		// The seek bar gets one step per screen pixel, so a drag moves the position by whole
		// pixels.
		videoSeekBar.setMax(getWindowManager().getDefaultDisplay().getWidth());

		isHardwarePlayback = false;

		if (!isDVD) {
			viewForHardware.SetOnPlay(new OnMuviePlay() {
				public void MediaPlay(int width, int height) {
					LogManager.writeDebug("m_ViewForHardware        SetOnPlay");
					if (!isHardwarePlayback) {
						viewForHardware.setVisibility( View.INVISIBLE ) ;
					} else if (!isPlaying) {
							LogManager
									.writeDebug("Playing Video --------------");
							int res;
							// Sizes of 10 pixels or less from the engine are treated as unknown,
							// and the size of the surface is used instead.
							if ((videoInfo[0]>10)&&(videoInfo[1]>10)) {
								res = videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]);
							}
							else {
								res = videoRender.initVideoRenderer(width, height);
							}
							// A negative result from the renderer closes the player; it never
							// tries to play on a renderer that failed to start.
							if (res < 0) {
								appClose();
							} else {
								
								LogManager.writeDebug("play MediaPlay 1");
								play();
								updateTextFileName();
							}
						}
				}
			});

			viewForDrawing.SetOnPlay(new OnMuviePlay() {
										public void MediaPlay(int width,int height) {
											LogManager.writeDebug("Drawing---Play Video ");
											if (isHardwarePlayback) {
												// With hardware playback the software surface does
												// not start playback itself; it only posts message
												// 35 to the handler.
												ProDVD_SmartMobileMoviePlayer.this.handler.sendEmptyMessage(35);
											} else {													
												if (!isPlaying)	{													
													ProDVD_SmartMobileMoviePlayer.this.handler.sendEmptyMessage(304);
												}
											}
										}});
			
			
			// <set addition parameters >
			path = getIntent().getStringExtra("m_path");		
			
			String m_packPath ="/data/data/"+getPackageName()+"/lib/";

			int m_Index;
			LogManager.writeDebug("Call to pfplayer");
			
			// A negative engine index means no usable engine, so the rest of the setup is skipped
			// and all later wrapper calls are left out.
			if((m_Index=mediaState.getStateForPlayerEngine())< 0 ) {			
				return;
			}
			
			LogManager.writeDebug("Begin WrapperSetFilePath");
			pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
					m_packPath);
			LogManager.writeDebug("after SetEnvParams");
			
			
			// In media state 4 the file path is not set again and error is forced to 1, so the
			// error check below passes.
			if (mediaState.getStateMedia()!=4) {
				LogManager.writeDebug("before SetFilePath " + path);
				error = pfplayer.getWrapperObj().WrapperSetFilePath(path,
						m_Index, softOptimizationFlag, 1, 0);
				LogManager.writeDebug("after SetFilePath " + error);
			}else {
				error=1;
			}		
			LogManager.writeDebug("End WrapperSetFilePath");
			
			//if exucute player has errors
			if (error < 0) {
				// Only codes -13 and -14 show a message; any other negative code closes the player
				// without one.
				if (error == -13) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_12",
									"Unsupported media type. Cannot play."),
							Toast.LENGTH_SHORT).show();
				} else if (error == -14) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_13",
									"File is not available. Cannot play."),
							Toast.LENGTH_SHORT).show();
				}
				// The engine is stopped before closing so no native playback keeps running after
				// the activity ends.
				if (isDVD == false) {
					LogManager.writeDebug("before WrapperStop set file path error");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("after  WrapperStop set file path error");
				}

				appClose();
				return;
			}

			int[] value = new int[2];
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(
					4, value);
			// The seek bar is enabled only when the engine reports value 1 for codec tag query 4;
			// other values leave the bar disabled.
			if (value[0] == 1) {
				videoSeekBar.setEnabled(true);
			} else {
				videoSeekBar.setEnabled(false);
			}		
			//get playing status
			LogManager.writeDebug("Before GetPlaybackStatus ");

			int val = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(
					Build.MODEL);

			LogManager.writeDebug("After GetPlaybackStatus value is : " + val);
			
			// A status of zero or less ends playback; a status of 2 turns on hardware playback
			// further down.
			if (val <= 0) {
				if (val == -13) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_12",
									"Unsupported media type. Cannot play."),
							Toast.LENGTH_SHORT).show();
				}
				if (isDVD == false) {
					LogManager
							.writeDebug("before WrapperStop set file path error");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("after  WrapperStop set file path error");
				}
				appClose();
				return;
			}
			// The movie index is read only after the engine accepts the file, so it is never set
			// for a file that failed.
			cursorDirection.currentMovieIndex = getIntent().getIntExtra("m_ActiveIndex", 0);

			if (val == 2) {
				isHardwarePlayback = true;
			} 
			
			
			error=pfplayer.getWrapperObj().WrapperGetVideoInfo( videoInfo);
			videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
			
			subtitleBrowser.setOnClickListener(this);
			subtitleBrowser.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					RelativeLayout.LayoutParams prm= (RelativeLayout.LayoutParams)v.getLayoutParams();
					if (subtitle!=null&&subtitle.srtParams!=null) {	
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:{	
							// for changed position	
							cursorDirection.lastToachX= event.getX();
							cursorDirection.lastToachY=event.getY();
							if (subtitle!=null&&subtitle.srtParams!=null) {
								subtitle.srtParams.cancelchangeText=10;	
							}
							break;
						}
						case MotionEvent.ACTION_MOVE:{
							// The name is reversed: the flag is true when the finger moved less
							// than 5 pixels sideways, and the caption is moved only when that is
							// false.
							boolean isHorisontal=Math.abs(event.getX()-cursorDirection.lastToachX)<5;
							if ( isHorisontal==false) {
								prm.topMargin=(int)event.getRawY()-v.getHeight();
								// The caption box may not go above 40 pixels from the top or past
								// the bottom of the window.
								if ( prm.topMargin>=40 && prm.topMargin<windowHeight-v.getHeight()) {
									v.setLayoutParams(prm);
									if (leftClick.getVisibility()==View.VISIBLE) {
										changePositionMonualSeek(prm.topMargin);
									}
									if (subtitle.srtParams!=null&&!subtitle.srtParams.isChange) {subtitle.srtParams.isChange=true;}
								}
							}
							break;
						}
						case MotionEvent.ACTION_UP:{
							v.setFocusable(false);
							// A cancelchangeText value below 10 means the text changed during the
							// touch, so the browser is cleared when the finger lifts.
							if( subtitle.srtParams!=null&& subtitle.srtParams.cancelchangeText<10){
								updateBrawser("", "");
							}
							showManualControls(event,prm.topMargin);
							break;
						}
						case MotionEvent.ACTION_CANCEL:{
							v.setFocusable(false);
							v.setFocusable(false);
							if( subtitle.srtParams!=null&& subtitle.srtParams.cancelchangeText<10){
								updateBrawser("", "");
							}
							showManualControls(event,prm.topMargin);
							break;
						}						

						}
					}
					return false;
				}
			});
			
			SrtSubtitleTools();
			

		}

		streamCount = 2;
		
		View.OnTouchListener toachEvent=new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (cursorDirection != null) {
						LogManager.writeDebug("ACTION_DOWN");	
						cursorDirection.lastToachX =cursorDirection.currentToachX =event.getX();
						cursorDirection.audioValumeY = cursorDirection.lastToachY = cursorDirection.currentToachY = event.getY();
						
						// On a DVD menu touches become menu cursor moves, but only when no loading
						// spinner is shown and playback is running.
						if ( isDVD
								&& pfplayer.getWrapperObj()
										.WrapperDVDIsMenuShowing() == 1 && dlnaLoadingProgress.getVisibility()!=View.VISIBLE && isPlaying) {
							LogManager.writeDebug("before WrapperTouchMove()");
							pfplayer.getWrapperObj().WrapperTouchMove(
									(int) event.getX(), (int) event.getY(),
									viewForDrawing.getWidth(),
									viewForDrawing.getHeight());
							LogManager.writeDebug("after WrapperTouchMove()");
							cursorDirection.isMove = false;
						}
						// A touch on a VobSub caption is kept for moving that caption and does not
						// toggle the controls.
						if ( vobSubRender.isExists()
								&& vobSubRender.checkCordinats(event.getX(),
										event.getY())) {
							break;
						}
						if (topControl != null && topControl.getVisibility() != View.VISIBLE) {
							changeControllsVisible(View.VISIBLE);		
							 useControl_second.taochDowdUp=false;
						}else { useControl_second.secod=( useControl_second.maxSecond);	}
						synchronized (useControl_second) {
							useControl_second.isTouch=true;
						}		
					}
					break;
				}
				case MotionEvent.ACTION_UP: {		
					LogManager.writeDebug("ACTION_UP");					
					checkTouchEvent(event);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (cursorDirection!=null) {					
						if (isDVD&& pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1&& dlnaLoadingProgress.getVisibility()!=View.VISIBLE&&isPlaying){
								deltaX=event.getX()-cursorDirection.currentToachX;
								deltaY=event.getY()-cursorDirection.currentToachY;							
							// A menu cursor move is sent only after the finger travels more than
							// delta, about a third of a centimetre, so small jitter does not move
							// the highlight.
							if((Math.abs(deltaX)>delta)||(Math.abs(deltaY)>delta)){								
								LogManager.writeDebug("before WrapperTouchMove");
								int val = pfplayer
										.getWrapperObj()
										.WrapperTouchMove(
												(int) event
														.getX(),
												(int) event
														.getY(),
												viewForDrawing
														.getWidth(),
												viewForDrawing
														.getHeight());			
								LogManager.writeDebug("after WrapperTouchMove " + val);
								// isMove becomes true once any move in this gesture is accepted by
								// the engine, and it stays true until the next touch down.
								if (cursorDirection.isMove == false)
									cursorDirection.isMove = (val == 1);
								cursorDirection.currentToachX =event.getX();
								cursorDirection.currentToachY = event.getY();
							}
						} else{	
							int differents=(int) Math.abs(event.getY()-cursorDirection.audioValumeY); 	
							//verify subtitle is selected for changes position
							if(vobSubRender.isExists()  &&vobSubRender.isSelectedForChange()) {	
								// The caption moves only after more than 4 pixels of travel, which
								// filters out finger jitter.
								if(differents>4) {
									vobSubRender.changePosition(event.getY()-cursorDirection.audioValumeY);
									cursorDirection.audioValumeY = event.getY();
									changePositionMonualSeek(vobSubRender.getTopPosition());
								}
								break;
							}	
							if (isDVD) {
								LogManager.writeDebug("before WrapperDVDIsMenuShowing check ");
								int val = pfplayer.getWrapperObj()
												.WrapperDVDIsMenuShowing();

								LogManager.writeDebug("after WrapperDVDIsMenuShowing check " + val);
								// While a DVD menu is shown, vertical drags do not change the
								// volume.
								if (val == 1) {
									break;
								}
							}
							int temp=volumeSeekBar.getMax();
							// A drag of half the window height moves the volume by the full range;
							// for example max 15, a 200-pixel drag on an 800-pixel window gives
							// 15*200*2/800 = 7 steps.
							temp=  (temp*differents*2)/windowHeight;
							// Drags longer than 80% of the window height are capped at the full
							// volume range.
							if (differents>(0.8*windowHeight) ) {
								temp=volumeSeekBar.getMax();
							}
						
							if (volumeSeekBar.getVisibility() == View.GONE) {
								volumeSeekBar.setVisibility(View.VISIBLE);
							}
							if (cursorDirection.audioValumeY > event.getY()) {
								if (volumeSeekBar.getProgress() < volumeSeekBar
										.getMax()) {
									volumeSeekBar
											.incrementProgressBy(temp);
								}
							} else {
								if (volumeSeekBar.getProgress() > 0) {
									volumeSeekBar
											.incrementProgressBy(-temp);
								}
							}
							// The reference point moves only when a step was applied, so slow
							// drags add up until they reach one step.
							if (temp!=0) {
								cursorDirection.audioValumeY = event.getY();						
							}							
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					LogManager.writeDebug("ACTION_CANEL");					
					checkTouchEvent(event);
					break;
				}
				
				}
				return false;
			}
		};
		viewForDrawing.setOnTouchListener(toachEvent);
		viewForDrawing.setOnClickListener(ProDVD_SmartMobileMoviePlayer.this);
		
		viewForSubtitle.setOnTouchListener(toachEvent);
		viewForSubtitle.setOnClickListener(ProDVD_SmartMobileMoviePlayer.this);
	
		viewForHardware.setOnTouchListener(toachEvent);
		viewForHardware.setOnClickListener(ProDVD_SmartMobileMoviePlayer.this);
		
		viewForDrawing.setTag("Surface");
		viewForSubtitle.setTag("Surface");
		viewForHardware.setTag("Surface");
		
		View  linearLayout=findViewById(res.GetId(
				getBaseContext(), "ProDVD_MoviePlayRootLayout"));
		linearLayout.setOnTouchListener(toachEvent);
		
		linearLayout.setOnClickListener(this);
		linearLayout.setTag("Surface");

		
		LogManager.writeDebug("Start Srt Subtitle \n");

		srtSubtitleControl = (TextView)findViewById(res.GetId(getBaseContext(), "ProDVD_srtSubtitleControl"));
		srtSubtitleControl.setVisibility(View.VISIBLE);

		viewForDrawing.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		viewForDrawing.getHolder().setFormat(PixelFormat.RGB_565);

		videoRender.setOnPlayingEndDecectListener(this);
		audioRender.setOnPlayingEndDecectListener(this);

		SetStyleOfControls();
		if( !isDVD){
		changeLowResImage();
		showPerformenceMessage();
		
		SrtSmiSubtitleRenderer.listener = new UpdateDataListener() {
			
			@Override
			public void OnUpdateDataListener(String str,String type) {
				updateBrawser(str,type);				
			}
		};
		}
		LogManager.writeDebug("End initComponents\n");
	}
}
