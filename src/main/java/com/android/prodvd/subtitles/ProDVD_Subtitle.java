/*
 * Loads an SRT or SMI subtitle text from an HTTP URL or a local file, decodes it with the charset
 * that the player wrapper detects, and parses it into an ordered list of timed items. A successful
 * SetUrl or SetFilePath sets status 0, and only then do start, pause, seek and GetText act.
 * GetText hands out items in order and waits until each one is due against the playback position
 * plus the resetTime offset. seekTo, pause and stop set exitNeed so that a waiting GetText gives
 * up. updateText wraps item text in an HTML page styled from srtParams.
 */
package com.android.prodvd.subtitles;

import android.text.Html;
import android.text.Spanned;

import com.android.prodvd.pfplayer;
import com.android.prodvd.renders.SrtSmiSubtitleRenderer;
import com.android.prodvd.utils.LogManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class ProDVD_Subtitle {
	/**
	 * Nine fixed color names, in alphabetical order.
	 */
	public static final String[] ColorNames = new String[] { "Black", "Blue",
		"Cyan", "Gray", "Green", "Magenta", "Red", "White",
		"Yellow" };

	/**
	 * Pixel font size used by updateText when no style size is given; static, so shared by all
	 * instances, and 0 until assigned.
	 */
	public static int defaultFontSize;

	private String FilePath;
	/**
	 * Set to 0 only after a successful load; clear resets it to -1, so every control method that
	 * checks it ignores calls on an unloaded object.
	 */
	private int status = -1;
	/**
	 * 0 selects SRT parsing and seeking, 1 selects SMI; derived as srtParams.subtitleType - 1.
	 */
	private int subtitleType = 0;
	public SubtitleParams srtParams = null;
	/**
	 * Millisecond offset added to the playback position: SeekFast adds 500, SeekBack subtracts
	 * 500, Reset zeroes it.
	 */
	private long resetTime = 0;
	/**
	 * 1 asks a waiting GetText to return null; GetText sets it back to 0 when it reads it.
	 */
	private int exitNeed = 0;
	/**
	 * Single permit, held by GetText while it waits for an item.
	 */
	private Semaphore m_sem = new Semaphore(1);
	private ArrayList<SubtitleItem> m_Items = new ArrayList<SubtitleItem>();
	private String encoding;
	/**
	 * Index of the next item GetText serves; seekTo may set it past the end, which means nothing
	 * is left.
	 */
	private int currentLine;
	/**
	 * STYLE block copied from an SMI header and inserted into the SMI page built by updateText.
	 */
	private String m_HeaderInfo;

	public SrtSmiSubtitleRenderer m_ShowingThread;
	/**
	 * Last text passed to updateText, which getCurrentSubtitle renders again.
	 */
	public String SubtitleText = "";
	/*
	 * -1 - nothing loaded 0 - loaded 1 - started 2 - paused 4 - stopped
	 */

	public static String[] readAllFonts() {
		// A new array is built on every call, so changes a caller makes do not reach other
		// callers.
		String[] m_litems = new String[] { "Georgia", "Palatino Linotype",
				"Book Antiqua", "Times New Roman", "Arial", "Helvetica",
				"Arial Black", "Impact", "Lucida Sans Unicode", "Tahoma",
				"Verdana", "Courier New", "Lucida Console" };

		return m_litems;
	}

	/**
	 * Replaced after each successful load; seekTo zeroes its display time and pause clears its
	 * showing flag.
	 */
	SubtitleShowTimeControl m_SubtitleControll;

	public String getCurrentSubtitle() {
		String str = updateText(SubtitleText);
		
	
		return str;
	}

	/**
	 * Returns the run of digits at the end of the string, found by scanning back from the last
	 * character, e.g. "Start=1500" gives 1500; with no trailing digit parseLong throws.
	 */
	private long getTime(String txt) {
		int index = txt.length() - 1;
		while (index > 0) {
			if (Character.isDigit(txt.charAt(index))) {

			} else {
				break;
			}
			index--;
		}
		return Long.parseLong(txt.substring(index + 1));
	}

	/**
	 * Downloads the whole body into memory with a GET request and then decodes and parses it;
	 * returns false on a bad URL, a failed connection, or fewer than 100 decoded characters.
	 * srtParams must be set beforehand, and clear() discards any earlier subtitle first.
	 */
	public boolean SetUrl(String ServerPath) {
		LogManager.writeDebug("Begin ServerPath " + ServerPath);
		clear();

		FilePath = ServerPath;
		subtitleType = srtParams.subtitleType - 1;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		URL url = null;
		String ss = "";
		try {
			url = new URL(FilePath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();

		} catch (IOException e) {
			LogManager.writeDebug("Begin HttpURLConnection " + e.toString());
			return false;
		}
		try {
			// A ProtocolException is only logged; GET is already the default method of
			// HttpURLConnection.
			urlConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			LogManager.writeDebug("Begin setRequestMethod " + e.toString());
		}
		urlConnection.setDoInput(true);
		try {
			urlConnection.connect();
		} catch (IOException e) {

			LogManager.writeDebug("Begin connect " + e.toString());
			return false;
		}

		InputStream in;
		try {
			in = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e) {
			LogManager.writeDebug("Begin getInputStream " + e.toString());
			urlConnection.disconnect();
			return false;
		}
		byte[] buffer = new byte[1024];

		int len;
		try {
			// A read error ends the loop, and the bytes received up to then are still decoded.
			while ((len = in.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] encodingName = new String[2];
		// If slot 0 stays null, the platform default charset is used below.
		pfplayer.getWrapperObj().WrapperGetEncodingType(bos.toByteArray(),
				bos.size(), encodingName);

		encoding = encodingName[0];
		if (encoding != null) {
			try {
				// If the charset is not supported, ss stays empty, so the length check below
				// returns false.
				ss = new String(bos.toByteArray(), encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}

		} else
			ss = new String(bos.toByteArray());

		LogManager.writeDebug("---------- ENCODING" + encoding);
		urlConnection.disconnect();
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Short texts are rejected; this also keeps SmiParser's substring(length - 100) in range.
		if (ss.length() < 100) {
			LogManager.writeDebug(" very small text----");

			return false;
		} else {
			if (subtitleType == 0) {
				SrtParser(ss);
			} else {
				SmiParser(ss);
			}
			// Playback starts from the first item with no offset; status 0 means loaded but not
			// started.
			currentLine = 0;
			resetTime = 0;
			status = 0;
			m_SubtitleControll = new SubtitleShowTimeControl();
			LogManager.writeDebug("End  -----");
			return true;
		}

	}

	/**
	 * Same flow as SetUrl but reads a local file; any IOException, including an unsupported
	 * charset, leaves ss empty, so the method returns false.
	 */
	public boolean SetFilePath(String ServerPath) {
		clear();
		FilePath = ServerPath;
		subtitleType = srtParams.subtitleType - 1;
		LogManager.writeDebug("Begin  SetFilePath " + subtitleType);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String ss = "";
		try {
			File file = new File(FilePath);
			FileInputStream fis;
			byte[] buffer = new byte[2048];
			int nread;

			fis = new FileInputStream(file);
			while (true) {
				if ((nread = fis.read(buffer)) <= 0)
					break;
				bos.write(buffer, 0, nread);
			}

			fis.close();

			String[] encodingName = new String[2];
			pfplayer.getWrapperObj().WrapperGetEncodingType(bos.toByteArray(),
					bos.size(), encodingName);

			encoding = encodingName[0];
			if (encoding != null) {
				ss = new String(bos.toByteArray(), encoding);
				LogManager.writeDebug(" Encoding" + encoding + "  length "
						+ encoding);
			} else {
				ss = new String(bos.toByteArray());
				LogManager.writeDebug("No encoding detected.===" + encoding);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (ss.length() < 100) {
			LogManager.writeDebug("String is Small detected.===" + ss);
			return false;
		} else {
			if (subtitleType == 0) {
				SrtParser(ss);
			} else {
				SmiParser(ss);
			}
			currentLine = 0;
			resetTime = 0;
			status = 0;
			m_SubtitleControll = new SubtitleShowTimeControl();
			return true;
		}

	}

	/**
	 * Converts "HH:MM:SS,mmm" to milliseconds, e.g. "01:30:56,640 " gives (3600 + 1800 + 56) *
	 * 1000 + 640 = 5456640; trim removes the spaces around "-->".
	 */
	private long ConvertTime(String txt) {
		String[] mTime = txt.split(":");

		long time = 0;
		time = Integer.parseInt(mTime[0].trim()) * 3600;
		time += Integer.parseInt(mTime[1]) * 60;
		time += Integer.parseInt(mTime[2].split(",")[0]);

		time = time * 1000;
		time += Integer.parseInt(mTime[2].split(",")[1].trim());

		return time;
	}

	private void needExit(int value) {
		synchronized (this) {

			this.exitNeed = value;

		}
	}

	/**
	 * Returns true for strings made only of digits and also for the empty string; SrtParser uses
	 * it to skip cue numbers.
	 */
	private boolean isDigit(String txt) {
		for (int i = 0; i < txt.length(); i++)
			if (!Character.isDigit(txt.charAt(i)))
				return false;
		return true;
	}

	/**
	 * Indices found in the lower-cased copy are used to cut FullText. Only the first 3000
	 * characters are searched for a <style> block.
	 */
	private void SmiParser(String FullText) {
		LogManager.writeDebug("Begin SMI Parser ");
		if (FullText.equals(""))
			return;
		LogManager.writeDebug("Begin SMI Parser ");
		int len = FullText.length() <= 3000 ? FullText.length() : 3000;
		String text = FullText.substring(0, len);
		String[] SplitText;
		int StartPoint = 0;
		text = text.toLowerCase();
		StartPoint = text.indexOf("<style");
		m_HeaderInfo = "";
		if (StartPoint >= 0) {
			int TagEnd = text.indexOf(">", StartPoint);
			int EndPoint = TagEnd >= 0 ? text.indexOf("</style", TagEnd + 1) : -1;
			if (EndPoint > TagEnd) {
				m_HeaderInfo = "<STYLE TYPE=\"text/css\">"
						+ FullText.substring(TagEnd + 1, EndPoint) + "</STYLE>";
			}
		}
		LogManager.writeDebug("Begin SMI Parser ");
		// SplitText[1] holds the tag to split on, SplitText[0] the text to split
		if (FullText.indexOf("<SYNC") >= 0) {
			SplitText = new String[2];
			SplitText[1] = "<SYNC";
		} else {
			if (FullText.indexOf("<Sync") >= 0) {
				SplitText = new String[2];
				SplitText[1] = "<Sync";

			} else {
				if (FullText.indexOf("<sync") >= 0) {
					SplitText = new String[2];
					SplitText[1] = "<sync";

				} else
					return;
			}
		}
		SubtitleItem m_item;
		String str;
		// endLength is relative to the last 100 characters, so FullText.length() - 100 + endLength
		// is where </body> starts; e.g. length 5000 with </body> at 40 of the tail keeps 4940
		// characters.
		text = FullText.substring(FullText.length() - 100);
		text = text.toLowerCase();

		int endLength = text.lastIndexOf("</body>");

		SplitText[0] = FullText.substring(0, FullText.length() - 100
				+ endLength);
		// split treats the tag as a regex; piece 0 is the header before the first sync, so the
		// loop starts at 1.
		String[] allItem = SplitText[0].split(SplitText[1]);
		LogManager.writeDebug("Begin SMI Parser ");
		for (int k = 1; k < allItem.length; k++) {
			str = allItem[k].trim();
			m_item = new SubtitleItem();

			// The start time is the trailing number before the first ">", e.g. "Start=1500>" gives
			// 1500; SMI items get no end time here.
			m_item.setStartTime(getTime(str.substring(0, str.indexOf(">"))));
			try {
				if (str.indexOf("</SYNC>") > 0)
					str = str.substring(0, str.indexOf("</SYNC>"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Everything after the first ">" is kept as raw HTML, including any paragraph tags.
			m_item.setText(str.substring(str.indexOf(">") + 1));
			this.m_Items.add(m_item);
		}
		LogManager.writeDebug("End SMI Parser " + this.m_Items.size());
	}

	/**
	 * A line counts as a timing line only if it is exactly 29 characters, has "-->" after position
	 * 5, splits into two parts and has a comma in the start time. Other non-blank, non-numeric
	 * lines are appended to the latest item, and lines before the first timing line are dropped.
	 */
	private void SrtParser(String FullText) {

		// Only the length of this sample, 29 characters, is used.
		String str = "01:30:56,640 --> 01:31:00,599";
		int timelenth = str.length();
		// trim below also strips the '\r' from CRLF line ends.
		String[] Lines = FullText.split("\n");
		SubtitleItem m_newItem = null;
		LogManager.writeDebug("sRT tEXT == " + Lines.length);
		for (int k = 0; k < Lines.length; k++) {
			String txt = Lines[k].trim();

			if (txt.length() != 0 && !isDigit(txt)) {
				if (txt.length() == timelenth && txt.indexOf("-->") > 5) {

					String[] m_time = txt.split("-->");
					if (m_time.length == 2) {

						if (m_time[0].indexOf(",") > 0) {
							m_newItem = new SubtitleItem();
							m_newItem.setStartTime((ConvertTime(m_time[0])));
							m_newItem.setEndTime(ConvertTime(m_time[1]));
							m_Items.add(m_newItem);
							continue;
						}
					}

				}
				if (m_newItem != null)
					m_newItem.setText(m_newItem.getText() + (m_newItem.getText().length() > 0 ? "<br>" : "") + txt.trim());
			}

		}
		currentLine = 0;
	}

	/**
	 * Lowering the offset makes every item come due 500 ms later per call, e.g. an item at 5000 ms
	 * now waits for position 5500.
	 */
	public void SeekBack(long time) {
		if (status >= 0) {
			LogManager.writeDebug("Begin SeekBack");
			synchronized (this) {
				this.resetTime -= 500;
				seekTo(time);
			}
			LogManager.writeDebug("End SeekBack");
		}
	}

	public void Reset(long position) {
		if (status >= 0) {
			synchronized (this) {
				this.resetTime = 0;
				seekTo(position);
			}
		}

	}

	/**
	 * Raising the offset makes every item come due 500 ms earlier per call.
	 */
	public void SeekFast(long time) {
		if (status >= 0) {
			LogManager.writeDebug("Begin SeekFast");
			synchronized (this) {
				this.resetTime += 500;
				seekTo(time);
			}
			LogManager.writeDebug("End SeekFast");
		}

	}

	/**
	 * Picks the first item that starts at or after seekTime, or one already running whose end is
	 * still more than 500 ms away. E.g. items 1000-3000 and 4000-6000: a seek to 2000 gives 0, a
	 * seek to 2600 gives 1. With no match it stays 0.
	 */
	private void SeekToSRT(long seekTime) {
		currentLine = 0;
		for (int k = 0; k < m_Items.size(); k++) {
			if (m_Items.get(k).getStartTime() >= seekTime) {
				synchronized (this) {
					currentLine = k;
				}
				break;
			} else {
				if (m_Items.get(k).getStartTime() <= seekTime
						&& (m_Items.get(k).getEndTime() - 500) > seekTime) {
					synchronized (this) {
						currentLine = k;
					}
					break;
				}
			}
		}

	}

	/**
	 * SMI items have only start times: the first item at or after seekTime is taken, or the one
	 * before it if that start is more than 1 s away. E.g. starts 0 and 5000: a seek to 3000 gives
	 * 0, a seek to 4500 gives 1.
	 */
	private void SeekToSMI(long seekTime) {
		currentLine = 0;
		for (int k = 0; k < m_Items.size(); k++) {
			if (m_Items.get(k).getStartTime() < seekTime) {
				continue;
			} else {
				if (k == 0) {
					currentLine = k;
				} else {
					if (m_Items.get(k).getStartTime() - seekTime > 1000) {
						currentLine = k - 1;
					} else {
						currentLine = k;
					}
				}
				break;
			}
		}

	}

	/**
	 * Flags a running waiter to exit, zeroes the display time, then chooses the index with the
	 * offset applied.
	 */
	public void seekTo(long seekTime) {
		synchronized (this) {
			if (status < 0)
				return;
			LogManager.writeDebug("Begin Seek to " + seekTime
					+ " Current Pos" + currentLine);
			synchronized (this) {
				if (this.status == 1) {
					needExit(1);
				}
				m_SubtitleControll.setDisplayTime(0);
			}
			LogManager.writeDebug("Start Seek Position SubtitleType ="
					+ subtitleType);
			if (subtitleType == 0)
				SeekToSRT(resetTime + seekTime);
			else
				SeekToSMI(resetTime + seekTime);
			// Index 0 can mean no match; when the last item starts before seekTime, the index
			// moves past the end so that GetText returns null.
			if (currentLine == 0 && !m_Items.isEmpty()
					&& m_Items.get(m_Items.size() - 1).getStartTime() < seekTime)
				currentLine = m_Items.size() + 1;
			LogManager.writeDebug("End Seek to  start Time m_Items.size() "
					+ m_Items.size() + " Current Pos" + currentLine);
			LogManager.writeDebug("End Seek Position");
		}
	}

	/**
	 * Returns the item at currentLine and advances the index, or null when the index is out of
	 * range.
	 */
	private SubtitleItem getNextItem() {

		if (m_Items.size() > currentLine && currentLine >= 0) {
			synchronized (this) {
				return m_Items.get(currentLine++);
			}
		} else
			return null;
	}

	public boolean exists() {
		
		return m_Items.size() > 0;
	}

	/**
	 * Acts only when started or paused. clear() sets status back to -1 after the 4, and setting
	 * srtParams.subtitleType to -1 makes updateText return "".
	 */
	public void stop() {

		if (status > 0) {

			synchronized (this) {
				status = 4;
				clear();
				needExit(1);
			}
			try {
				if (m_ShowingThread != null) {
					this.m_ShowingThread.cancel(true);
					m_ShowingThread.NeedExit();
				}
			} catch (Exception ex) {
				ex.printStackTrace();

			}
			if (srtParams != null)
				srtParams.subtitleType = -1;

		}
	}

	/**
	 * Swaps in a new empty list and returns every piece of state to its unloaded value.
	 */
	private void clear() {
		synchronized (this) {

			m_Items.clear();
			m_Items = null;
			m_Items = new ArrayList<SubtitleItem>();
			currentLine = 0;
			m_HeaderInfo = "";
			status = -1;
			exitNeed = 0;
		}
	}

	/**
	 * The Html.fromHtml/toHtml round trip normalises the markup before it is wrapped.
	 * srtParams.subtitleType 1 builds the SRT page, 2 builds the SMI page, and any other value
	 * gives "". A null srtParams returns "" without storing TXT.
	 */
	public String updateText(String TXT) {
		String str;
		String strSubtitle;
		if (srtParams == null)
			return "";
		this.SubtitleText = TXT;
		str="";
		Spanned SpanText = Html.fromHtml(TXT);
		strSubtitle = Html.toHtml(SpanText);
		// The default page with defaultFontSize and white text is replaced entirely when htmlStyle
		// is set.
		if (srtParams.subtitleType == 1) {
			str = "<html> <HEAD>" + 
					"<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">" +
					"</HEAD><body align=\"center\"  style=\"backgrount-color:transparent;font-size:"
					+ defaultFontSize
					+ "px;\"/><p><font color=white>"
					+ strSubtitle
					+ "</font></p></body></html>";
			if (srtParams.htmlStyle == null) {

			} else {
				boolean isb = false;
				str = "<html> <HEAD>" + "" +
						"<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">" +
						"</HEAD><body align=\"center\"  style=\"backgrount-color:transparent;\"><span style=\"";
				// Empty fields fall back to white and 25px; an empty family adds no rule.
				if (!srtParams.htmlStyle.fontColor.equals(""))
					str += " color:" + srtParams.htmlStyle.fontColor + "; ";
				else
					str += "color:white; ";

				if (!srtParams.htmlStyle.fontSize.equals(""))
					str += " font-size:" + srtParams.htmlStyle.fontSize+ "px; ";
				else
					str += "  font-size:25px; ";
				if (!srtParams.htmlStyle.fontFamily.equals(""))
					str += " font-family: " + srtParams.htmlStyle.fontFamily
							+ ";  ";
				if (!srtParams.htmlStyle.fontStyle.equals("")) {
					if (srtParams.htmlStyle.fontStyle.startsWith("Bold")) {
						str += "\"><B>" + strSubtitle
								+ "</B></span></body></html>";
						isb = true;
					} else if (srtParams.htmlStyle.fontStyle
							.startsWith("Italic")) {
						str += "\"><I>" + strSubtitle
								+ "</I></span></body></html>";
						isb = true;
					} else if (srtParams.htmlStyle.fontStyle
							.startsWith("Underline")) {
						str += "\"><U>" + strSubtitle
								+ "</U></span></body></html>";
						isb = true;
					}
				}
				if (!isb)
					str += "\">" + strSubtitle + "</span></body></html>";

			    LogManager.writeDebug(str);
			}
		} else {
			// The SMI page uses the file's own header style plus a P rule; only fontSize is taken
			// from htmlStyle.
			if (srtParams.subtitleType == 2) {

				str = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
				str += "<html xmlns=\"http://www.w3.org/1999/xhtml\" dir=\"ltr\" "
						+ "lang=\"en\"><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>";

				str += m_HeaderInfo.trim();
				str += "<STYLE TYPE=\"text/css\">  P { background-color:transparent; font-size:";

				if (srtParams.htmlStyle == null
						|| srtParams.htmlStyle.fontSize.equals(""))
					str += defaultFontSize + "px;";
				else
					str += srtParams.htmlStyle.fontSize + "px;";
				str += "}</STYLE></HEAD>" + "<body align=\"center\" "
						+ "style=\"background-color:transparent;\">";

				str += strSubtitle.trim();
				str += "</body></html>";

			} else
				str = "";
		}
		return str;
	}

	/**
	 * Does nothing when unloaded or already paused; it keeps currentLine, so start resumes from
	 * the same item.
	 */
	public void pause() {
		if (status < 0)
			return;
		if (status != 2) {
			synchronized (this) {

				status = 2;

			}

			needExit(1);
			if (m_SubtitleControll != null) {
				synchronized (m_SubtitleControll) {
					m_SubtitleControll.setShowing(false);
				}
			}

		}
	}

	/**
	 * Runs from the loaded or paused state. exitNeed is cleared before status becomes 1, and a new
	 * renderer is made on each start, but only when there are items.
	 */
	public void start() {

		if (status < 0 || status == 1)
			return;
		
		needExit(0);
		synchronized (this) {

			status = 1;

		}
		LogManager.writeDebug("Subtite Thread Start  and size = "
				+ m_Items.size());
		if (m_Items.size() > 0) {
		
			m_ShowingThread = new SrtSmiSubtitleRenderer();
			m_ShowingThread.SetSubtitleObject(this);

			m_ShowingThread.setSubtitleTimeControl(m_SubtitleControll);
			m_ShowingThread.execute();
			LogManager.writeDebug("Subtite Thread Started ");
		}
		LogManager.writeDebug("Subtite Thread Run end ");
	}

	/**
	 * Needs currentLine < m_Items.size(); currentLine is left unchanged when no item matches.
	 */
	void SeekCurrent(long time) {
		if (m_Items.get(currentLine).getStartTime() < time) {
			for (int k = currentLine - 1; k >= 0; k--) {
				if (m_Items.get(k).getStartTime() >= time) {
					currentLine = k;
					break;
				}
			}
		} else {
			for (int k = currentLine; k < m_Items.size(); k++) {
				if (m_Items.get(k).getStartTime() >= time) {
					currentLine = k;
					break;
				}
			}
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns null at once, clearing the flag, when an exit was requested or status is unloaded, 3
	 * or 4. Otherwise it takes the next item and sleeps in 200 ms steps. E.g. a start of 5000 at
	 * position 4000 with no offset counts 1000 down to 200 in four sleeps, about 800 ms, and
	 * returns.
	 */
	public SubtitleItem GetText(long CurrentPosition) {
		synchronized (this) {
			if (exitNeed == 1 || status < 0 || status == 3 || status == 4) {

				exitNeed = 0;
				return null;
			}
		}
		LogManager.writeDebug("Begin Get Subtitle Item" + currentLine
				+ "Size = " + m_Items.size());
		long position;

		SubtitleItem m_item;
		// When past the end, it returns null without touching the semaphore.
		if (m_Items.size() <= currentLine) {
			m_item = null;
			LogManager.writeDebug("Need Exit");
		} else {
			try {
				m_sem.acquire(1);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			m_item = getNextItem();
			if (m_item != null) {
				long TotalTime;
				TotalTime = resetTime + CurrentPosition;
				position = (m_item.getStartTime() - TotalTime);
				// wait in 200 ms steps until the item is due, unless asked to exit
				while (position > 200) {
					synchronized (this) {

						// On an exit request it steps the index back, so the same item is served
						// on the next call, and it marks the item as already ended.
						if (exitNeed == 1) {
							exitNeed = 0;
							if (currentLine != 0)
								currentLine--;
							m_sem.release(1);
							m_item.setEndTime(m_item.getStartTime());
							return null;
						} else {

							position -= 200;
						}
					}
					try {

						Thread.sleep(200);
					} catch (InterruptedException e) {
						LogManager.writeDebug("error Text" + e.toString());
					}
				}
				LogManager.writeDebug("End Get Subtitle Item");
				m_sem.release(1);
				// SMI items have no end time, so the end is set equal to the start.
				if (subtitleType == 1) 
						m_item.setEndTime(m_item.getStartTime());
				return m_item;
			} else {
				m_sem.release(1);
				return null;
			}
		}
		return m_item;
	}
}
