package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.enums.SrtFontParams;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.CompareFormatsListener;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.subtitles.htmlFontStyle;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
		UpdateTimeListener, PlayerController {

	public static List<ItemMediaInfo> mediaItemsOptions;
	public static ChangeTime changeTime = null;
	ListView controlView;
	private MediaState mediaState;

	TextView leftClick = null;
	TextView rightClick = null;
	TextView topResetClick = null;
	MediaPlayer hardwarePlayer = null;
	ProDVD_VobSubRenderer vobSubRender = null;

	CursorProperty cursorDirection = null;
	String[] items = null;
	private boolean isHardwarePlayback = false;

	ProDVD_Subtitle subtitle;

	WebView subtitleBrowser;
	Panel viewForSubtitle;

	public void selectSubtitleThrough(final int Index, String m_Name) {
		LogManager.writeDebug("Begin SelectSubtitleThrough Index " + Index + "Name " + m_Name);

		// State 4 is the only state where subtitles come from the wrapper's DLNA list; every other
		// state browses the local file system.
		if (mediaState.getStateMedia() == 4) {

			long seekposition = 0;
			// Only an explicit pick (Index >= 0) seeks to the current playback time and starts
			// rendering; the automatic choice loads the subtitle without starting it.
			boolean isSeek = Index >= 0;
			int SubType = -1;
			int m_index = Index;
			// A negative Index means no entry was picked from the list: the first name the wrapper
			// reports is used, or the first one equal to "srt" if any. With no subtitles at all
			// the method returns before anything is stopped.
			if (m_index < 0) {

				int k = pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
				if (k <= 0) {
					LogManager.writeDebug("  WrapperDLNAGetSubtitlesCount is    " + k);
					return;
				}
				m_index = 0;
				String[] Names = new String[k];
				pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(Names, k);
				m_Name = Names[m_index];
				for (int i = 0; i < k; ++i) {
					if (Names[i].trim().toLowerCase().equalsIgnoreCase("srt")) {
						m_index = i;
						m_Name = Names[i];
						break;
					}
				}

			}

			if (m_Name.equalsIgnoreCase("srt")) {
				SubType = 1;
			}
			if (m_Name.equalsIgnoreCase("smi")) {
				SubType = 2;
			}
			if (isSeek) {
				if (isHardwarePlayback && hardwarePlayer != null) {
					seekposition = hardwarePlayer.getCurrentPosition();
				} else {
					// currentPositionInfo[1] is divided by 1000 here, while the hardware player's
					// position is used unscaled, so both branches end up on the same time base.
					seekposition = ((changeTime.currentPositionInfo[1]) / 1000);
				}

			}

			// Both renderers are stopped and the overlays hidden before a new track is selected,
			// so only one renderer ever draws over the video.
			subtitle.stop();
			vobSubRender.stop();
			if (rightClick != null) {
				rightClick.setVisibility(View.GONE);
				leftClick.setVisibility(View.GONE);
				topResetClick.setVisibility(View.GONE);
			}
			if (subtitleBrowser != null) {
				subtitleBrowser.setVisibility(View.GONE);

			}
			String[] m_te = new String[2];
			// idx/sub tracks go to the bitmap renderer with an empty path and mode 1, and the HTML
			// view is emptied so no earlier text subtitle stays visible.
			if (m_Name.equalsIgnoreCase("idx") || m_Name.equalsIgnoreCase("sub")) {
				pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(m_index, m_Name, m_te);

				vobSubRender.setVobFilePath("", seekposition, 1);
				vobSubRender.initVobSub(viewForSubtitle);
				subtitleBrowser.loadData("", "text/html", "UTF-8");
				if (isSeek) {
					vobSubRender.start();
				}

			} else {
				if (SubType < 0) {

					LogManager.writeDebug("Not  yet support this subtitle :" + m_Name + " Index =" + m_index);

				} else {
					/*
					 * Subtitle type: 1 selects SRT, 2 selects SMI.
					 */

					LogManager.writeDebug("Index " + m_index + "Name " + m_Name);
					// A fresh SubtitleParams resets font choices and the file path;
					// subtitleFilePath is null afterwards, which compareIsFolder never reaches
					// because it skips state 4.
					subtitle.srtParams = new SubtitleParams();
					subtitle.srtParams.disableSubtitle = false;
					subtitle.srtParams.subtitleFilePath = null;
					// The wrapper fills m_te, and m_te[0] is then passed to SetUrl as the subtitle
					// source.
					pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(m_index, m_Name, m_te);
					subtitle.srtParams.subtitleType = SubType;
					if (subtitleBrowser != null) {
						subtitleBrowser.setVisibility(View.VISIBLE);
					}
					subtitle.SetUrl(m_te[0]);
					if (isSeek) {
						subtitle.seekTo(seekposition);
						subtitle.start();
					}

					LogManager.writeDebug("-----------_URL----------------" + m_te[0]);
					LogManager.writeDebug("End  SelectSubtitleThrough");
				}

			}

		}
	}

	/**
	 * Outside state 4 this is true when Name is a directory under the current subtitleFilePath; in
	 * state 4 it is always false, so the DLNA list cannot be browsed into.
	 */
	public boolean compareIsFolder(int index, String Name) {

		boolean temp = false;
		if (mediaState.getStateMedia() != 4) {
			temp = new File(this.subtitle.srtParams.subtitleFilePath + "/" + Name).isDirectory();
		}
		return temp;
	}

	/**
	 * Builds the top menu (Disable, Select File, Font). With no subtitle type chosen yet, row 0 is
	 * marked -1 when state 4 has no DLNA subtitles, and row 1 is marked -1 when the bitmap
	 * renderer has nothing loaded.
	 */
	private void setMainSettings() {
		String[] m = { LocalLanguage.getValue("id_47", "Disable"), LocalLanguage.getValue("id_48", "Select File"),
				LocalLanguage.getValue("id_49", "Font") };

		subtitle.srtParams.srtTools = SrtTools.SrtTools_Main;
		this.setListViewToTextAdapter(m);
		if (subtitle.srtParams.subtitleType == -1) {
			int[] dis = new int[2];

			if (mediaState.getStateMedia() == 4) {

				int k = pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
				if (k <= 0)
					dis[0] = -1;
				else
					dis[0] = 1;
			} else {
				dis[0] = 1;
			}
			dis[1] = vobSubRender.isExists() ? 0 : -1;

			((TextAdapter) controlView.getAdapter()).setDisablePosition(dis);
		}
	}

	/**
	 * Dispatches a tap in the options list based on the current srtTools page; for the font page
	 * it also uses fontParams. The same pos means a different thing on each page.
	 */
	void SrtManualOptions(View view, int pos) {

		if (subtitle.srtParams.srtTools == SrtTools.SrtTools_Main) {

			// toggle subtitle display
			if (pos == 0) {
				// Toggling needs a loaded text or bitmap subtitle; otherwise the tap is ignored.
				if (subtitle.exists() || vobSubRender.isExists()) {

					ImageView img = (ImageView) (view.findViewById(res.GetId(getBaseContext(),
							"ProDVD_selectedImage")));
					if (img != null) {
						// The check icon is drawn for the state being switched to: it is cleared
						// when subtitles are about to become enabled again.
						if (subtitle.srtParams.disableSubtitle == true) {
							img.setImageBitmap(null);
						} else {
							img.setImageResource(res.GetDrawable(getBaseContext(), "prodvd_selected_png"));
						}

						updateBrawser("", "");
						// The bitmap renderer is given the new value before the flag flips, so
						// both renderers end up in the same state.
						vobSubRender.setDisableSubtitle(!subtitle.srtParams.disableSubtitle);
						subtitle.srtParams.disableSubtitle = !subtitle.srtParams.disableSubtitle;
						CloseOptionDialog();
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
					} else {
						LogManager.writeDebug("not fount img");
					}
				}
			}

			else if (pos == 1) {
				subtitle.srtParams.srtTools = SrtTools.SrtTools_SrtFileSelection;
				ListItemAdapter.m_srt = new CompareFormatsListener() {

					@Override
					public boolean getCompareFormats(String fileName) {
						boolean temp = false;
						try {
							LogManager.writeDebug("CompareFormatsListener " + fileName);

							if ((fileName.toLowerCase().endsWith(".srt") || fileName.toLowerCase().endsWith(".smi")
									|| fileName.toLowerCase().endsWith(".sub") || fileName.toLowerCase().endsWith(
									".idx"))) {
								temp = new File(subtitle.srtParams.subtitleFilePath + "/" + fileName).isFile();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return temp;
					}

					@Override
					public boolean getCompareIsFolder(int Index, String Name) {
						return compareIsFolder(Index, Name);
					}
				};

				// In state 4 the list shows the wrapper's subtitle names instead of files, and the
				// return skips the file-system path setup below.
				if (mediaState.getStateMedia() == 4) {
					int k = pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
					if (k <= 0)
						return;
					String[] m_StringNames = new String[k];
					k = pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(m_StringNames, k);
					if (k >= 0) {

						controlView.setAdapter(new ListItemAdapter(this, m_StringNames, true));
						return;

					}
				}
				String Path = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;

				// Browsing starts in the current movie's folder; a path with no '/' past index 0
				// falls back to external storage.
				if (Path.lastIndexOf("/") > 0) {
					subtitle.srtParams.subtitleFilePath = Path.substring(0, Path.lastIndexOf("/"));
				} else {
					subtitle.srtParams.subtitleFilePath = Environment.getExternalStorageDirectory().getPath();
				}
				setPath();

			} else if (pos == 2) {

				if (subtitle.srtParams.subtitleType == -1)
					return;
				setFonts();
			}
		} else if (subtitle.srtParams.srtTools == SrtTools.SrtTools_SrtFileSelection) // look for SRT file
		{
			// In state 4 a tap selects that DLNA subtitle by its position and list text, then goes
			// back to the main menu.
			if (mediaState.getStateMedia() == 4) {
				subtitle.stop();
				selectSubtitleThrough(pos, ((TextView) view.findViewById(res
						.GetId(getBaseContext(), "ProDVD_treeitem_text"))).getText().toString());
				setMainSettings();
				return;
			} else {

				// Row 0 goes up one directory. Browsing stops at "/" and "/system", and paths of
				// two characters or fewer are left as they are.
				if (pos == 0) {

					if (!subtitle.srtParams.subtitleFilePath.equals("/")
							&& !subtitle.srtParams.subtitleFilePath.equals("/system")) {
						if (subtitle.srtParams.subtitleFilePath.length() > 2) {
							// A path with a single top-level '/' keeps the slash: "/sdcard"
							// becomes "/", not "".
							if (subtitle.srtParams.subtitleFilePath.lastIndexOf("/") == 0) {
								subtitle.srtParams.subtitleFilePath = subtitle.srtParams.subtitleFilePath.substring(0,
										subtitle.srtParams.subtitleFilePath.lastIndexOf("/") + 1);
							} else {
								subtitle.srtParams.subtitleFilePath = subtitle.srtParams.subtitleFilePath.substring(0,
										subtitle.srtParams.subtitleFilePath.lastIndexOf("/"));
							}

							setPath();

						}
					}
				}

				else {
					// The tapped name is appended to the path for good, so after a tap on a file,
					// subtitleFilePath holds that file's full path.
					subtitle.srtParams.subtitleFilePath += "/"
							+ ((TextView) view.findViewById(res.GetId(getBaseContext(), "ProDVD_treeitem_text")))
									.getText().toString();

					if (new File(subtitle.srtParams.subtitleFilePath).isDirectory()) {
						setPath();
					} else {
						try {
							String m_pathTemp = subtitle.srtParams.subtitleFilePath.toLowerCase();
							if ((m_pathTemp.endsWith(".srt") || m_pathTemp.endsWith(".smi")
									|| m_pathTemp.endsWith(".idx") || m_pathTemp.endsWith(".sub"))
									&& new File(subtitle.srtParams.subtitleFilePath).isFile()) {
								LogManager.writeDebug("set Srt Path=" + subtitle.srtParams.subtitleFilePath);
								subtitle.stop();
								vobSubRender.stop();
								if (subtitleBrowser != null) {
									subtitleBrowser.setVisibility(View.GONE);
								}
								if (m_pathTemp.endsWith(".smi")) {
									if (subtitle.srtParams != null) {
										subtitle.srtParams.subtitleType = 2;
									}
								} else if (m_pathTemp.endsWith(".srt")) {
									if (subtitle.srtParams != null) {
										subtitle.srtParams.subtitleType = 1;
									}
								} else {
									// Any remaining extension here is .idx or .sub. The extension
									// is removed, so "/a/movie.idx" becomes "/a/movie", and the
									// bitmap renderer starts at the current time in mode 0.
									long time = 0;
									if (isHardwarePlayback) {
										time = hardwarePlayer.getCurrentPosition();
									} else {
										time = ((changeTime.currentPositionInfo[1]) / 1000);
									}
									vobSubRender.setVobFilePath(subtitle.srtParams.subtitleFilePath.substring(0,
											subtitle.srtParams.subtitleFilePath.lastIndexOf(".")), time, 0);
									vobSubRender.initVobSub(viewForSubtitle);
									vobSubRender.start();
									subtitleBrowser.loadData("", "text/html", "UTF-8");
									setMainSettings();
									return;

								}
								updateBrawser("", "");
								setMainSettings();
								subtitle.SetFilePath(subtitle.srtParams.subtitleFilePath);

								if (subtitleBrowser != null) {
									subtitleBrowser.clearFormData();
									subtitleBrowser.cancelLongPress();
									subtitleBrowser.clearFocus();
									if (isHardwarePlayback) {
										subtitle.seekTo(hardwarePlayer.getCurrentPosition());
									} else {
										// The position info is refreshed before the text subtitle
										// seeks, so it starts at the current playback time.
										pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(
												changeTime.currentPositionInfo);
										subtitle.seekTo((changeTime.currentPositionInfo[1]) / 1000);
									}

									subtitleBrowser.setVisibility(View.VISIBLE);
									subtitle.start();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				}
			}
		} else if (subtitle.srtParams.srtTools == SrtTools.SrtTools_SrtFont) {

			String text = ((TextView) view.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item"))).getText()
					.toString();
			if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_None) {

				if (text.equals(LocalLanguage.getValue("id_52", "Size"))) {
					String[] item = { "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32", "36",
							"40" };
					this.setListViewToTextAdapter(item);
					if (subtitle.srtParams.fontsActiveIndexs[1] != -1) {

						((TextAdapter) (controlView.getAdapter()))
								.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[1]);

					} else {
						// The size list is sorted as strings, and "10".."40" sort the same as
						// their numbers, which keeps binarySearch valid. If the default size is
						// not in the list, the index is negative.
						int index = Arrays.binarySearch(item, "" + ProDVD_Subtitle.defaultFontSize);
						((TextAdapter) (controlView.getAdapter())).setSelectedChanged(index);
					}
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Size;
					return;
				}
				// Size can still be set without a subtitle or for SMI; family, style and color are
				// refused in those cases.
				if (!subtitle.exists()
						|| (subtitle.exists() && subtitle.srtParams != null && subtitle.srtParams.subtitleType == 2)) {
					return;
				}
				if (text.equals(LocalLanguage.getValue("id_51", "Font family"))) {
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_FontFamily;

					String[] items = ProDVD_Subtitle.readAllFonts();
					this.setListViewToTextAdapter(items);

					if (subtitle.srtParams.fontsActiveIndexs[0] != -1) {

						((TextAdapter) (controlView.getAdapter()))
								.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[0]);

					}

				} else if (text.equals(LocalLanguage.getValue("id_53", "Style"))) {

					String[] item = { LocalLanguage.getValue("id_55", "Normal"),
							LocalLanguage.getValue("id_56", "Bold"), LocalLanguage.getValue("id_57", "Italic"),
							LocalLanguage.getValue("id_58", "Underline") };
					this.setListViewToTextAdapter(item);
					if (subtitle.srtParams.fontsActiveIndexs[2] != -1) {

						((TextAdapter) (controlView.getAdapter()))
								.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[2]);

					}
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Style;
				} else {

					this.setListViewToTextAdapter(ProDVD_Subtitle.ColorNames);

					if (subtitle.srtParams.fontsActiveIndexs[3] != -1) {

						((TextAdapter) (controlView.getAdapter()))
								.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[3]);

					}
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Color;

				}
			} // for No option
			else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Color) {

				// fontsActiveIndexs keeps one selected row per list: 0 family, 1 size, 2 style, 3
				// color. Each is -1 when nothing was chosen, and the row is highlighted when that
				// list is opened again.
				subtitle.srtParams.fontsActiveIndexs[3] = pos;
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();
				subtitle.srtParams.htmlStyle.fontColor = ((TextView) (view.findViewById(res.GetId(getBaseContext(),
						"ProDVD_view_item")))).getText().toString();
				updateBrawser(subtitle.getCurrentSubtitle(), "");
				setFonts();
				return;
			} // for Color
			else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Size) {
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();
				subtitle.srtParams.htmlStyle.fontSize = ((TextView) (view.findViewById(res.GetId(getBaseContext(),
						"ProDVD_view_item")))).getText().toString();
				subtitle.srtParams.fontsActiveIndexs[1] = pos;
				updateBrawser(subtitle.getCurrentSubtitle(), "");
				setFonts();
			} // for Size
			else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Style) {
				String txt = ((TextView) (view.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item")))).getText()
						.toString();
				// Localized labels are turned back into fixed English style names, and anything
				// unmatched becomes Underline.
				if (txt.equals(LocalLanguage.getValue("id_55", "Normal"))) {
					txt = "Normal";
				} else if (txt.equals(LocalLanguage.getValue("id_56", "Bold"))) {
					txt = "Bold";
				} else if (txt.equals(LocalLanguage.getValue("id_57", "Italic"))) {
					txt = "Italic";
				} else {
					txt = "Underline";
				}
				subtitle.srtParams.fontsActiveIndexs[2] = pos;
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();
				subtitle.srtParams.htmlStyle.fontStyle = txt;
				updateBrawser(subtitle.getCurrentSubtitle(), "");
				setFonts();
			} // for Style
			else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_FontFamily) {
				LogManager.writeDebug("set font family back ");
				String txt = ((TextView) (view.findViewById(res.GetId(getBaseContext(), "ProDVD_view_item")))).getText()
						.toString();
				LogManager.writeDebug("Set Family name = " + txt);
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();
				subtitle.srtParams.htmlStyle.fontFamily = txt;
				subtitle.srtParams.fontsActiveIndexs[0] = pos;
				updateBrawser(subtitle.getCurrentSubtitle(), "");
				setFonts();
			} // for family
		}
	}

}
