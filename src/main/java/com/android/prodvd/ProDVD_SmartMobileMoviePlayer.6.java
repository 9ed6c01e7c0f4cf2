package com.android.prodvd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.NativeErrorException;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

import java.io.File;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        PlaybackFinishedListener,
        AdapterView.OnItemClickListener,
        UpdateTimeListener,
        PlayerController {

    private static int itemsFontSize = 22;

    private boolean isDVD = false;
    protected boolean isEnableSkipFrameMode = false;
    private MediaState mediaState;
    public static List<ItemMediaInfo> mediaItemsOptions;
    String bookmarkPositionTime = null;
    public static int videoInfo[] = new int[2];

    private int windowWidth;
    private int windowHeight;

    private boolean isHardwarePlayback = false;
    private boolean isHardwareLoading;

    ImageView infoLowRess;
    Panel viewForSubtitle;
    ProDVD_VobSubRenderer vobSubRender = null;
    ProDVD_Subtitle subtitle;
    WebView subtitleBrowser;

    ListView dvdControlListView;
    ListView lowResSelection;
    TextView srtSubtitleControl;
    DVDOptions selectedObject;
    CursorProperty cursorDirection = null;
    String[] items = null;
    String path;
    Bitmap frameBitmap = null;
    
    
    /**
     * Maps the selected row of the low-resolution list to a decode percentage: row 0 gives 100,
     * row 1 gives 50, row 2 gives 25. Returns -1 during hardware playback or loading, when the
     * list or its adapter is null, or for any other row.
     */
    private int getDecodeMode()
    {
        int iDecodeMode = -1;
        LogManager.writeDebug("getDecodeMode...");

        // Software decode modes have no meaning while hardware playback is active or still
        // loading, so callers get -1 instead of a percentage.
        if (isHardwarePlayback || isHardwareLoading)
        {
            LogManager.writeError("Incorrect state for getDecodeMode()");
            return iDecodeMode;
        }

        if (lowResSelection == null)
        {
            LogManager.writeError("lowResSelection ListView in NULL");
            return iDecodeMode;
        }

        TextAdapter adapter = (TextAdapter) lowResSelection.getAdapter();
        if (adapter == null)
        {
            LogManager.writeError("TextAdapter object from lowResSelection ListView in NULL");
            return iDecodeMode;
        }
        int selectedPos = adapter.getSelectedPosition();
        if (selectedPos == 0)
        {
            iDecodeMode = 100;
        }
        else if (selectedPos == 1)
        {
            iDecodeMode = 50;
        }
        else if (selectedPos == 2)
        {
            iDecodeMode = 25;
        }
        return iDecodeMode;
    }
    
    /**
     * Returns true when the wrapper reports fewer than one connection, including a negative count.
     */
    private boolean isDVDNotWatchingAnyone()
    {
		LogManager.writeDebug("isDVDNotWatchingAnyone() satrted...");
		int connectedUsers = pfplayer.getWrapperObj().WrapperGetConnectionsCount();
		LogManager.writeDebug("WrapperGetConnectionsCount() == " + connectedUsers);
		if(connectedUsers < 1)
		{
			return true;
		}
		return false;
    }

    /**
     * Returns 3 by default. Returns 0 only when the window is larger than 480x320 in either
     * dimension and the CPU speed reads at most 100 kHz or above 819200 kHz. This also caches the
     * window size in windowWidth and windowHeight.
     */
    private int chooseVideoSoftwareOptimizationFlag()
    {  	
		LogManager.writeDebug("chooseVideoSoftwareOptimizationFlag() satrted...");
		int deviceOptimizationFlag = 3;
		this.windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		this.windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		LogManager.writeDebug("WINDOW SIZE: " + windowWidth + "x" + windowHeight);

		// The check uses OR, so a 480x400 window counts as large because its height is over 320.
		if (windowWidth > 480 || windowHeight > 320)
		{
			long cpuSpeedKHz = SystemInfo.readCpuSpeed();
			// unknown or very fast CPU on a large screen
			if(cpuSpeedKHz <= 100 || cpuSpeedKHz > 819200)
			{
				deviceOptimizationFlag = 0;
			}
		}
    	return deviceOptimizationFlag;
    }

    /**
     * Fills the shared static videoInfo with width and height, then builds the preview. A return
     * value below 1 is treated as a native failure, and the preview is skipped.
     */
    private void getBookmarkInfo() throws NativeErrorException
    {
		LogManager.writeDebug("getBookmarkInfo() started...");

    	int retVal = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
    	LogManager.writeDebug("WrapperGetBookMarkInfo video size:" + videoInfo[0] + "x" + videoInfo[1]);
    	if (retVal < 1)
    	{
    		throw new NativeErrorException("WrapperGetBookMarkInfo", retVal);
    	}
    	getBookmarkPreview(videoInfo[0], videoInfo[1]);
    }

    /**
     * Builds an RGB_565 preview at one third of the display height, capped at the video height,
     * keeping the aspect ratio and rounding both sides down to a multiple of 4. For example, an
     * 800-pixel display with 720x480 video gives a height of 266, then a width of 399, which round
     * down to 264 and 396.
     */
    private void getBookmarkPreview(int videoWidth, int videoHeight) throws NativeErrorException
    {
		LogManager.writeDebug("getBookmarkPreview() started..."+videoWidth+"x"+videoHeight);
		Display display = getWindowManager().getDefaultDisplay();
		double scaleRatio = display.getHeight() / 3.0;
		int scaledHeight = (int) (scaleRatio <= videoHeight ? scaleRatio : (videoHeight));

		// This divides by videoHeight, so a zero height would make the width come from infinity or
		// NaN.
		int scaledWidth = (int) (scaledHeight * ((double) videoWidth / videoHeight));
		scaledHeight -= (scaledHeight % 4);
		scaledWidth -= (scaledWidth % 4);

		LogManager.writeDebug("getBookmarkPreview at size: " + scaledWidth + "x" + scaledHeight);
		frameBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);

		LogManager.writeDebug("before WrapperGetFirstImage");
		long[] positionTime = new long[1];
		int imageResult = pfplayer.getWrapperObj().WrapperGetFirstImage(frameBitmap.getWidth(), frameBitmap.getHeight(), false, frameBitmap, positionTime);
		LogManager.writeDebug("after WrapperGetFirstImage");
		LogManager.writeDebug("WrapperBookMarkPreview result: " + Integer.toString(imageResult));
		
		if (imageResult < 1)
		{
			throw new NativeErrorException("WrapperGetFirstImage", imageResult);
		}
		
		// The position arrives in units of 1E-6 seconds and is divided down to whole seconds
		// before formatting. For example, 90,000,000 becomes 90.
		bookmarkPositionTime = LogManager.getTimeString((int) (positionTime[0] / 1E06));
    }

    /**
     * When the original DVD menu is used, the settings panel is hidden. Otherwise the title list
     * is built, or a dialog is shown when there are no titles.
     */
    private void setDefaultValue()
    {
        // Slot 0 is preset to "" so the checks below have a value even if the wrapper leaves it
        // unset.
        String[] mProviderName = new String[2];
        mProviderName[0] = "";
        LogManager.writeDebug("stage 5");
        pfplayer.getWrapperObj().WrapperDVDGetProviderName(mProviderName);
        try
        {

            if ((!mProviderName[0].trim().equals("")) && (!mProviderName[0].equals(""))
                    && (mProviderName[0].trim().length() != 0))
            {
                srtSubtitleControl.setText(mProviderName[0]);
            }
            else
                srtSubtitleControl.setText("");

        }
        catch (Exception e)
        {
            LogManager.writeDebug(" DVDGET ProviderName " + e.getMessage());
        }

        if (ProDVD_DVDInit.isDVDOriginalMenu == 1)
        {
            findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
        }
        else
        {
            int dvdTitlesCount = pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
            LogManager.writeDebug("  ============pfplayer.getWrapperObj().WrapperDVDGetTitlesCount() ===" + dvdTitlesCount);

            if (dvdTitlesCount > 0)
            {
                // Title 0 and chapter 0 are selected first, so the list, the title info and
                // selectedObject all start on the first title. If selection fails, a dialog is
                // shown only when the media reports itself corrupted.
                if (pfplayer.getWrapperObj().WrapperDVDSelectTitle(0) >= 0)
                {
                    pfplayer.getWrapperObj().WrapperDVDSelectChapter(0);
                    LogManager.writeDebug("stage 3");
                    items = new String[dvdTitlesCount];
                    for (int i = 0; i < dvdTitlesCount; i++)
                    {
                        // Titles are 0-based in the wrapper and 1-based in the labels, for example
                        // "Title 1 [duration]".
                        items[i] = LocalLanguage.getValue("id_62", "Title") + " " + String.valueOf(i + 1) + " [" + LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(i)) + "]";
                    }

                    setTitleInfo(LocalLanguage.getValue("id_62", "Title") + " " + "1",
                            LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(0)));

                    LogManager.writeDebug("stage 4");
                    TextItemsAdapter adapter = new TextItemsAdapter(
                            ProDVD_SmartMobileMoviePlayer.this,
                            items);
                    dvdControlListView.setAdapter(adapter);
                    ((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(0, itemsFontSize);
                    selectedObject = DVDOptions.Title;
                    LogManager.writeDebug("stage 6");
                }
                else
                {
                    LogManager.writeDebug("stage 1");
                    if (pfplayer.getWrapperObj().WrapperIsMediaCorrupted() == 1)
                    {
                        LogManager.writeDebug("stage 2");
                        showDialogBox(1);
                    }
                }
            }
            else
            {
                showDialogBox(1);
            }
        }
    }

    private void setTitleInfo(String TitleName, String Duration)
    {
        TextView tCurrentName = (TextView) findViewById(res.GetId(getBaseContext(), "selectedtitleName"));
        tCurrentName.setText(TitleName);
        TextView tCurrentDuration = (TextView) findViewById(res.GetId(getBaseContext(), "selectedtitleDuration"));
        tCurrentDuration.setText(Duration);
    }

    /**
     * Used for non-DVD files only. Looks for a subtitle file next to the movie by swapping its
     * extension, trying .srt (type 1), then .smi (type 2), then an .idx/.sub pair for VobSub. The
     * first text match returns. When state 4 is reported, subtitles are turned off instead.
     */
    private void SrtSubtitleTools()
    {
        LogManager.writeDebug("bEGIN SrtSubTitle ");
        if (!isDVD)
        {
            if (subtitleBrowser != null)
            {
                subtitleBrowser.setVisibility(View.GONE);
            }
            if (mediaState.getStateMedia() == 4)
            {
                selectSubtitleThrough(-1, "");
            }
            else
            {
                String m_Name;
                // If the cursor index is past the end of the list, or there is no list, the plain
                // path is used.
                if (mediaItemsOptions != null && cursorDirection.currentMovieIndex < mediaItemsOptions.size())
                    m_Name = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;
                else
                    m_Name = path;
                // srtParams is cleared first, so it stays null unless a text subtitle file is
                // found.
                subtitle.srtParams = null;
                // A name with no extension gets no subtitle search at all.
                if (m_Name.lastIndexOf(".") >= 0)
                {
                    m_Name = m_Name.substring(0, m_Name.lastIndexOf("."));
                    if (subtitleBrowser != null)
                    {
                        subtitleBrowser.setVisibility(View.GONE);
                    }
                    try
                    {
                        File file = new File(m_Name + ".srt");
                        if (file.exists())
                        {
                            subtitle.srtParams = new SubtitleParams();
                            subtitle.srtParams.disableSubtitle = false;
                            subtitle.srtParams.subtitleFilePath = m_Name + ".srt";
                            subtitle.srtParams.subtitleType = 1;

                            // Both the srtParams fields and SetFilePath are set, so the subtitle
                            // object receives the path both ways.
                            subtitle.SetFilePath(m_Name + ".srt");
                            if (subtitleBrowser != null)
                            {
                                subtitleBrowser.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        else
                        {
                            LogManager.writeDebug("can't create TextSubtitle ");
                            if (subtitleBrowser != null)
                            {
                                subtitleBrowser.setVisibility(View.GONE);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        LogManager.writeDebug("Error text = " + e.getMessage());
                        if (subtitleBrowser != null)
                        {
                            subtitleBrowser.setVisibility(View.GONE);
                        }
                    }
                    try
                    {
                        File file = new File(m_Name + ".smi");
                        if (file.exists())
                        {
                            subtitle.srtParams = new SubtitleParams();
                            subtitle.srtParams.disableSubtitle = false;
                            subtitle.srtParams.subtitleFilePath = m_Name + ".smi";
                            subtitle.srtParams.subtitleType = 2;

                            if (subtitleBrowser != null)
                            {
                                subtitleBrowser.setVisibility(View.VISIBLE);
                            }

                            subtitle.SetFilePath(m_Name + ".smi");
                            return;
                        }
                        else
                        {
                            LogManager.writeDebug("can't create TextSubtitle ");
                            if (subtitleBrowser != null)
                            {
                                subtitleBrowser.setVisibility(View.GONE);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        LogManager.writeDebug("Error text = " + e.getMessage());

                        if (subtitleBrowser != null)
                        {
                            subtitleBrowser.setVisibility(View.GONE);
                        }
                    }
                    try
                    {
                        File file = new File(m_Name + ".idx");
                        if (file.exists())
                        {
                            File file2 = new File(m_Name + ".sub");

                            // VobSub needs both the .idx file and the .sub file. If only the .idx
                            // exists, the method returns without any renderer setup.
                            if (!file2.exists())
                            {
                                return;
                            }
                            vobSubRender.setVobFilePath(m_Name, 0L, 0);
                            vobSubRender.initVobSub(viewForSubtitle);
                        }
                        else
                        {
                            LogManager.writeDebug("has no VubSub subtitle= ");
                        }
                    }
                    catch (Exception e)
                    {
                        LogManager.writeDebug("Error text = " + e.getMessage());
                    }
                    LogManager.writeDebug("End Subtitle Function\n");
                }
            }
        }
    }

    void changeLowResImage()
    {
    	int codecTagParamEnabling = 1;
        if (isHardwarePlayback)
        {
            infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_hw"));
        }
        else
        {
	        int[] activeOptions = new int[2];
	        pfplayer.getWrapperObj().WrapperGetCodecTagParams(codecTagParamEnabling, activeOptions);
	        int state = -1;
	        if(isEnableSkipFrameMode)
	            {
	                infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_auto"));
	            }
	            else
	            {
	                // These are the same 100/50/25 values that getDecodeMode produces, so the
	                // image and the list position stay in step with rows 0, 1 and 2. Any other
	                // value leaves state at -1.
	                if (activeOptions[0] == 100)
	                {
	                    state = 0;
	                    infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_three"));
	                }
	                else if (activeOptions[0] == 50)
	                {
	                    state = 1;
	                    infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_two"));
	                }
	                else if (activeOptions[0] == 25)
	                {
	                    state = 2;
	                    infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_one"));
	                }
	                else
	                {
	                    LogManager.writeError("UNDEFINED State in changeLowResImage!!!");
	                }
	            }
	            ((TextAdapter) lowResSelection.getAdapter()).setLowResPos(state);
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim)
    {
        // The enter animation argument is always replaced with 1000, and only the exit animation
        // is passed through.
        super.overridePendingTransition(1000, exitAnim);
    }
}
