package com.android.prodvd;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind pfplayer (playerengine, ffmpeg, titlemanagerdlna), a
 * Robolectric shadow registered in robolectric.properties. It decodes nothing; natives not written
 * here return 0 and write nothing.
 * <ul>
 * <li>Media folder: system property {@code pfplayer.media} (default {@code target/media}), read
 * whenever the engine looks at it. It is one DLNA server: name = folder name, manufacturer "TSST"
 * (the hub type: chosen at once for connection type 0, on the third try for type 1; the hub hides
 * root folders Video/Music/Photo), ip 127.0.0.1, uuid "media:" + path. Browsing lists folders and
 * files with the library's video/audio extensions (kinds 0/1) and images (2), at most 4 children
 * per call as a UPnP Browse page; ids are absolute paths; hidden entries are skipped.</li>
 * <li>Durations: a 16-bit PCM WAV lasts its data; every other file 1 s per 1000 bytes (at least
 * 1 s). Tags (title, artist, album, genre) come from a WAV's RIFF LIST/INFO chunk (INAM, IART,
 * IPRD, IGNR); the cover is {@code <name>.jpg|.png}, {@code cover.jpg}, {@code folder.jpg} or
 * {@code cover.png} beside the file. Video thumbnails are black; video is 320x240 (DVD 720x480),
 * aspect 4:3.</li>
 * <li>Open: -14 if the file is missing, -13 if it is not a video/audio file, a video file is empty
 * or a .wav is not 16-bit PCM mono/stereo. The position clock (µs) runs in real time from WrapperPlay, stops on pause,
 * jumps on seek and ends at the duration. Audio buffers are 100 ms of PCM (WAV) or silence (48 kHz
 * stereo), handed out at most 200 ms ahead of the clock; -6 while paused, -5 once the clock has
 * reached the end, -7 after stop or when nothing is open. drawVideoFrame (one call per 40 ms): 0
 * playing, -11 opened but not playing, -6 paused, -5 at the end, -7 stopped.</li>
 * <li>DVD: each folder (depth up to 3) holding VIDEO_TS is a DVD server named after it, uuid
 * "dvd:" + path relative to the media folder. Titles are the VIDEO_TS/VTS_nn_k.VOB groups (k &gt;=
 * 1), each VOB a chapter (1 s per 1000 bytes). VTS_nn_0.IFO may hold text lines
 * {@code audio=<name>} and {@code subtitle=<name>}, one per stream (default one audio stream
 * "Audio 1", no subtitles, subtitles off). VIDEO_TS/VIDEO_TS.IFO may hold {@code region=<n>} (none
 * or 0 = all regions). The drive's region is the system property {@code pfplayer.region} =
 * {@code <region>,<changes left>} (default "1,5"); a region change rewrites it. The original menu
 * (WrapperDVDMenuCall) lists the titles: touches pick by height, arrows move, ENTER plays. Stopping
 * a DVD before its end keeps a bookmark per DVD folder.</li>
 * <li>Playlists, bookmarks and the drive's region survive WrapperDestroy (playlists per media
 * folder, in memory). Sidecar .srt/.smi files of the opened file are the DLNA subtitles, served
 * from a loopback HTTP server.</li>
 * </ul>
 */
@Implements(pfplayer.class)
public class ShadowPfplayer {
	static final String VIDEO = " avi mpg m2ts ts mpegts swf mpeg mp4 vob m4v m1v 3gp wmv asf divx mkv flv tp m2v mov xvid mts rv rmvb drv-ms dvr-ms mpe ";
	static final String AUDIO = " mp3 aac ac3 aiff ape au flac m4a mid mp2 ogg ra wav wma amr ";
	static final Pattern VOB = Pattern.compile("VTS_(\\d\\d)_([1-9])\\.VOB");
	static final String[] COVERS = { ".jpg", ".png", "/cover.jpg", "/folder.jpg", "/cover.png" };
	static final Map<String, TreeMap<String, String[]>> playlists = new HashMap<>();
	static final Map<String, long[]> bookmarks = new HashMap<>();
	static HttpServer http;
	// Engine state, guarded by the class lock. state: 0 nothing open, 1 opened, 2 playing, 3 paused,
	// 4 stopped. Times in µs; t0 = System.nanoTime() when the clock last started.
	static File open, dvd;
	static File[] kids = {};
	static long[] wav;
	static int state, activeServer, curTitle, curAudio, curSubtitle, highlighted, region;
	static long dur, base, apos, t0;
	static boolean menu;
	static long[][] chap;
	static String[][] aud, sub;

	static File root() {
		return new File(System.getProperty("pfplayer.media", "target/media")).getAbsoluteFile();
	}

	static String ext(File f) {
		String n = f.getName().toLowerCase();
		return n.substring(n.lastIndexOf('.') + 1);
	}

	/** 0 video, 1 audio, 2 image, -1 other. */
	static int kind(File f) {
		String e = " " + ext(f) + " ";
		return VIDEO.contains(e) ? 0 : AUDIO.contains(e) ? 1 : " jpg jpeg png gif bmp ".contains(e) ? 2 : -1;
	}

	static long le(byte[] b, int o, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = v << 8 | (b[o + i] & 0xff);
		return v;
	}

	/** {channels, rate, block align, data offset, data bytes} of a 16-bit PCM WAV, else null; INFO tags into tags[0..3]. */
	static long[] wav(File f, Object[] tags) {
		long[] w = new long[5];
		if (!ext(f).equals("wav"))
			return null;
		try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
			byte[] h = new byte[12];
			r.readFully(h);
			if (!new String(h, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF") || !new String(h, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE"))
				return null;
			while (r.getFilePointer() + 8 <= r.length()) {
				r.readFully(h, 0, 8);
				String id = new String(h, 0, 4, StandardCharsets.ISO_8859_1);
				long size = le(h, 4, 4), at = r.getFilePointer();
				if (id.equals("data")) {
					w[3] = at;
					w[4] = Math.min(size, r.length() - at);
				} else if (id.equals("fmt ") || id.equals("LIST")) {
					byte[] c = new byte[(int) Math.min(size, 1 << 20)];
					r.readFully(c);
					if (id.equals("fmt ")) {
						if (le(c, 0, 2) != 1 || le(c, 14, 2) != 16)
							return null;
						w[0] = le(c, 2, 2);
						w[1] = le(c, 4, 4);
						w[2] = le(c, 12, 2);
					} else if (tags != null && new String(c, 0, 4, StandardCharsets.ISO_8859_1).equals("INFO")) {
						for (int i = 4; i + 8 <= c.length;) {
							int n = (int) Math.min(le(c, i + 4, 4), c.length - i - 8), j = "INAMIARTIPRDIGNR".indexOf(new String(c, i, 4, StandardCharsets.ISO_8859_1));
							if (j % 4 == 0)
								tags[j / 4] = new String(c, i + 8, n, StandardCharsets.UTF_8).replace("\0", "").trim();
							i += 8 + n + (n & 1);
						}
					}
				}
				r.seek(at + size + (size & 1));
			}
		} catch (IOException e) {
			return null;
		}
		return w[0] > 0 && w[0] <= 2 && w[1] > 0 && w[3] > 0 ? w : null;
	}

	/** Duration in µs. */
	static long length(File f) {
		long[] w = wav(f, null);
		return w != null ? w[4] * 1000000L / (w[1] * w[2]) : Math.max(1, f.length() / 1000) * 1000000L;
	}

	static long pos() {
		return state == 2 ? Math.min(dur, base + (System.nanoTime() - t0) / 1000) : base;
	}

	static void at(long p) {
		base = apos = Math.max(0, Math.min(dur, p));
		t0 = System.nanoTime();
	}

	static void nap(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Frame code shared by the video and subtitle pulls. */
	static synchronized int frame() {
		return state == 2 ? (pos() < dur ? 0 : -5) : state == 3 ? -6 : state == 1 ? -11 : -7;
	}

	static synchronized void stop() {
		if (dvd != null && (state == 2 || state == 3)) {
			base = pos();
			if (base < dur)
				bookmarks.put(dvd.getPath(), new long[] { curTitle, base });
			else
				bookmarks.remove(dvd.getPath());
		}
		if (state != 0)
			state = 4;
	}

	static List<File> dvds() {
		List<File> l = new ArrayList<>();
		find(root(), 0, l);
		return l;
	}

	static void find(File d, int depth, List<File> l) {
		File[] fs = d.listFiles();
		if (new File(d, "VIDEO_TS").isDirectory())
			l.add(d);
		else if (fs != null && depth < 3) {
			Arrays.sort(fs);
			for (File f : fs)
				if (f.isDirectory())
					find(f, depth + 1, l);
		}
	}

	static String rel(File f) {
		return root().toPath().relativize(f.toPath()).toString();
	}

	/** Folder of a DVD path: relative to the media folder ("/DVD/Movie/"), else as given. */
	static File dvdDir(String path) {
		File d = new File(root(), path);
		return new File(d, "VIDEO_TS").isDirectory() ? d : new File(path);
	}

	static Map<String, List<String>> ifo(File f) {
		Map<String, List<String>> m = new HashMap<>();
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1))
				if (line.indexOf('=') > 0)
					m.computeIfAbsent(line.substring(0, line.indexOf('=')).trim(), k -> new ArrayList<>()).add(line.substring(line.indexOf('=') + 1).trim());
		} catch (IOException e) {
			// no such file: defaults
		}
		return m;
	}

	static boolean loadDvd(File d) {
		File[] vs = new File(d, "VIDEO_TS").listFiles();
		TreeMap<String, TreeMap<String, Long>> g = new TreeMap<>();
		for (File v : vs == null ? new File[0] : vs) {
			Matcher m = VOB.matcher(v.getName().toUpperCase());
			if (m.matches())
				g.computeIfAbsent(m.group(1), k -> new TreeMap<>()).put(m.group(2), length(v));
		}
		if (g.isEmpty())
			return false;
		int i = 0;
		chap = new long[g.size()][];
		aud = new String[g.size()][];
		sub = new String[g.size()][];
		for (Map.Entry<String, TreeMap<String, Long>> e : g.entrySet()) {
			Map<String, List<String>> m = ifo(new File(d, "VIDEO_TS/VTS_" + e.getKey() + "_0.IFO"));
			chap[i] = e.getValue().values().stream().mapToLong(Long::longValue).toArray();
			aud[i] = m.getOrDefault("audio", List.of("Audio 1")).toArray(new String[0]);
			sub[i++] = m.getOrDefault("subtitle", List.of()).toArray(new String[0]);
		}
		region = Integer.parseInt(ifo(new File(d, "VIDEO_TS/VIDEO_TS.IFO")).getOrDefault("region", List.of("0")).get(0));
		dvd = d;
		curTitle = curAudio = 0;
		curSubtitle = -1;
		menu = false;
		return true;
	}

	static int title(int t) {
		if (dvd == null || t < 0 || t >= chap.length)
			return -1;
		curTitle = t;
		curAudio = 0;
		curSubtitle = -1;
		dur = Arrays.stream(chap[t]).sum();
		at(0);
		return 1;
	}

	static int chapterStart(int c) {
		if (dvd == null || c < 0 || c >= chap[curTitle].length)
			return -1;
		at(Arrays.stream(chap[curTitle], 0, c).sum());
		return 1;
	}

	static int[] drive() {
		String[] p = System.getProperty("pfplayer.region", "1,5").split(",");
		return new int[] { Integer.parseInt(p[0].trim()), p.length > 1 ? Integer.parseInt(p[1].trim()) : 5 };
	}

	static List<File> subtitles() {
		List<File> l = new ArrayList<>();
		if (open != null && dvd == null) {
			String n = open.getPath();
			for (String e : new String[] { ".srt", ".smi" })
				if (new File(n.substring(0, n.lastIndexOf('.')) + e).isFile())
					l.add(new File(n.substring(0, n.lastIndexOf('.')) + e));
		}
		return l;
	}

	/** URL of a file on the loopback HTTP server of the media folder, started on first use (daemon threads). */
	static String url(File f) throws Exception {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", x -> {
				File g = new File(root(), x.getRequestURI().getPath());
				byte[] b = g.isFile() ? Files.readAllBytes(g.toPath()) : new byte[0];
				x.sendResponseHeaders(g.isFile() ? 200 : 404, b.length > 0 ? b.length : -1);
				x.getResponseBody().write(b);
				x.close();
			});
			Thread t = new Thread(http::start);
			t.setDaemon(true);
			t.start();
			t.join();
		}
		return new URI("http", null, "127.0.0.1", http.getAddress().getPort(), "/" + rel(f), null, null).toASCIIString();
	}

	// ---- lifecycle and DLNA servers ----

	@Implementation
	protected static synchronized int WrapperInit(int cores) {
		return WrapperDestroy();
	}

	@Implementation
	protected static synchronized int WrapperDestroy() {
		stop();
		open = dvd = null;
		state = activeServer = 0;
		menu = false;
		return 0;
	}

	@Implementation
	protected static synchronized int WrapperDLNAGetServersCount() {
		return root().isDirectory() ? 1 : 0;
	}

	@Implementation
	protected static synchronized int WrapperDLNAFillServerNames(Object[] names, Object[] manufacturers, Object[] ips, Object[] uuids, int n) {
		if (n < 1 || !root().isDirectory())
			return -1;
		names[0] = root().getName();
		manufacturers[0] = "TSST";
		ips[0] = "127.0.0.1";
		uuids[0] = "media:" + root().getPath();
		return 1;
	}

	@Implementation
	protected static synchronized int WrapperDLNASelectServer(String uuid) {
		return ("media:" + root().getPath()).equals(uuid) ? 0 : -1;
	}

	@Implementation
	protected static synchronized int WrapperDLNAGetDirectoryChildItemsCount(Object[] path, int depth) {
		File d = root();
		for (int i = 0; i < depth && i < path.length; i++)
			if (!"/".equals(path[i]))
				d = new File(d, (String) path[i]);
		File[] fs = d.listFiles(f -> !f.isHidden() && (f.isDirectory() || kind(f) >= 0));
		kids = fs == null ? new File[0] : fs;
		Arrays.sort(kids, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
		return kids.length;
	}

	@Implementation
	protected static synchronized int WrapperDLNAGetCurrentDirNextChildItems(Object[] names, Object[] ids, int[] types, long[] durs, int[] kinds, int start, int total) {
		int i = start;
		for (; i < total && i < kids.length && i < start + 4; i++) {
			File f = kids[i];
			names[i] = f.getName();
			ids[i] = f.getPath();
			types[i] = f.isDirectory() ? 1 : 0;
			durs[i] = f.isDirectory() ? 0 : length(f) / 1000000L;
			kinds[i] = f.isDirectory() ? -1 : kind(f);
		}
		return Math.max(0, i - start);
	}

	// ---- DVD servers ----

	@Implementation
	protected static synchronized int WrapperDLNAExecuteCommand(int cmd, Object[] args, int connectionType) {
		List<File> l = dvds();
		if (cmd == 6)
			return l.size();
		for (int i = 0; (cmd == 1 || cmd == 7) && i < l.size(); i++)
			if (cmd == 1 || ("dvd:" + rel(l.get(i))).equals(args[0])) {
				activeServer = i;
				args[0] = rel(l.get(i));
				return 1;
			}
		return 0;
	}

	@Implementation
	protected static synchronized int WrapperGetDVDServersCount(int connectionType) {
		return dvds().size();
	}

	@Implementation
	protected static synchronized int WrapperDLNAGetDVDServerNames(Object[] names, Object[] uuids, int n) {
		List<File> l = dvds();
		for (int i = 0; i < n && i < l.size(); i++) {
			names[i] = l.get(i).getName();
			uuids[i] = "dvd:" + rel(l.get(i));
		}
		return activeServer < l.size() ? activeServer : 0;
	}

	@Implementation
	protected static synchronized int WrapperDVDInit(String path, int isRND, int checkMenu) {
		return loadDvd(dvdDir(path)) ? 0 : -1;
	}

	@Implementation
	protected static synchronized int WrapperDVDCheckRegionCode(int[] hr, int[] disc, int[] device) {
		if (dvd == null)
			return -1;
		int[] d = drive();
		disc[1] = region;
		device[1] = d[0];
		hr[0] = d[1];
		return region == 0 || region == d[0] ? 1 : 0;
	}

	@Implementation
	protected static synchronized int WrapperDVDChangeRegionCode(int r) {
		int[] d = drive();
		if (r <= 0 || d[1] <= 0)
			return 0;
		System.setProperty("pfplayer.region", r + "," + (d[1] - 1));
		return 1;
	}

	// ---- open, play, clock ----

	@Implementation
	protected static synchronized int WrapperSetFilePath(String path, int mode, int softOpt, int p4, int forcePost) {
		stop();
		open = null;
		wav = null;
		state = 0;
		if (mode == 1 || mode == 3) {
			File d = dvdDir(path);
			if (!d.equals(dvd) && !loadDvd(d))
				return -14;
			open = d;
			title(curTitle);
		} else {
			File f = new File(path);
			dvd = null;
			if (!f.isFile())
				return -14;
			wav = wav(f, null);
			if (kind(f) < 0 || kind(f) > 1 || kind(f) == 0 && f.length() == 0 || ext(f).equals("wav") && wav == null)
				return -13;
			open = f;
			dur = length(f);
			at(0);
		}
		state = 1;
		return 1;
	}

	@Implementation
	protected static synchronized int WrapperGetPlaybackStatus(String model) {
		return open != null ? 1 : -1;
	}

	@Implementation
	protected static synchronized int WrapperPlay() {
		if (open == null)
			return -1;
		if (state == 4)
			at(0);
		if (state != 2)
			t0 = System.nanoTime();
		state = 2;
		return 0;
	}

	@Implementation
	protected static synchronized int WrapperPause() {
		if (state == 2) {
			base = pos();
			state = 3;
		}
		return 0;
	}

	@Implementation
	protected static synchronized int WrapperStop() {
		stop();
		return 0;
	}

	@Implementation
	protected static synchronized int WrapperSeekPosition(long us) {
		if (open != null)
			at(us);
		return 0;
	}

	@Implementation
	protected static synchronized int WrapperGetCurrentPositionInfo(long[] p) {
		if (open == null)
			return -1;
		p[0] = dur;
		p[1] = pos();
		return 1;
	}

	@Implementation
	protected static int WrapperGetAudioBuffer(int[] info, byte[] buf) {
		for (;;) {
			long wait = 20;
			synchronized (ShadowPfplayer.class) {
				if (state != 1 && state != 2)
					return state == 3 ? -6 : -7;
				if (state == 2 && apos >= dur && pos() >= dur)
					return -5;
				if (state == 2 && apos >= dur)
					wait = (dur - pos()) / 1000 + 1;
				else if (state == 2 && (wait = (apos - pos()) / 1000 - 200) <= 0) {
					int ch = wav == null ? 2 : (int) wav[0], rate = wav == null ? 48000 : (int) wav[1];
					long frame = apos * rate / 1000000L;
					int n = (int) Math.max(1, Math.min(Math.min(rate / 10, buf.length / (2 * ch)), (dur - apos) * rate / 1000000L));
					Arrays.fill(buf, 0, n * 2 * ch, (byte) 0);
					if (wav != null && frame * wav[2] < wav[4])
						try (RandomAccessFile r = new RandomAccessFile(open, "r")) {
							r.seek(wav[3] + frame * wav[2]);
							r.read(buf, 0, (int) Math.min(n * 2L * ch, wav[4] - frame * wav[2]));
						} catch (IOException e) {
							// silence
						}
					apos += n * 1000000L / rate;
					info[0] = n * 2 * ch;
					info[1] = ch;
					info[2] = rate;
					return info[0];
				}
			}
			nap(Math.min(wait, 50));
		}
	}

	@Implementation
	protected static int drawVideoFrame() {
		int c = frame();
		if (c == 0 || c == -11)
			nap(40);
		return c;
	}

	@Implementation
	protected static int WrapperGetSubtitleBuffer(Object bmp) {
		int c = frame();
		if (c != 0 && c != -11)
			return c;
		nap(200);
		return 0;
	}

	@Implementation
	protected static synchronized int WrapperGetVideoInfo(int[] wh) {
		if (open == null)
			return -1;
		wh[0] = dvd != null ? 720 : 320;
		wh[1] = dvd != null ? 480 : 240;
		return 1;
	}

	@Implementation
	protected static int WrapperGetVideoAspectRatio(double[] a) {
		a[0] = 4.0 / 3;
		return 1;
	}

	/** 4 seekable, 1 decoding at 100 %, 2 no subtitle canvas of its own (-1: video size). */
	@Implementation
	protected static int WrapperGetCodecTagParams(int key, int[] out) {
		if (key == 4 || key == 1)
			out[0] = key == 4 ? 1 : 100;
		return key == 2 ? -1 : 0;
	}

	@Implementation
	protected static int WrapperAvailablePktSize(int[] q) {
		q[0] = 400;
		q[1] = 300;
		return 1;
	}

	@Implementation
	protected static synchronized int WrapperGetMediaInfo(Object[] name, int[] counts, int[] actives, long[] size) {
		if (open == null)
			return -1;
		name[0] = dvd != null ? "DVD" : ext(open).toUpperCase();
		counts[0] = dvd != null || kind(open) == 0 ? 1 : 0;
		counts[1] = 1;
		File[] fs = dvd != null ? new File(dvd, "VIDEO_TS").listFiles() : new File[] { open };
		size[0] = Arrays.stream(fs).mapToLong(File::length).sum();
		return 1;
	}

	@Implementation
	protected static synchronized int WrapperGetCodecInfo(int type, int index, int[] info, Object[] name) {
		if (open == null || index > 0)
			return -1;
		int[] v = type == 0 ? new int[] { dvd != null ? 720 : 320, dvd != null ? 480 : 240, 25, 1 } : new int[] { wav != null ? (int) wav[0] : 2, wav != null ? (int) wav[1] : 48000 };
		System.arraycopy(v, 0, info, 0, v.length);
		name[0] = type == 0 ? "blank" : wav != null ? "PCM" : "silence";
		return 0;
	}

	// ---- tags and thumbnails (do not touch the opened file) ----

	@Implementation
	protected static int WrapperGetAudioTagInfo(String file, Object[] tags, int[] fields, byte[] buf, int isDlna) {
		File a = new File(file);
		if (!a.isFile() || kind(a) != 1 || ext(a).equals("wav") && wav(a, tags) == null)
			return -1;
		fields[2] = (int) (length(a) / 1000000L);
		String n = a.getPath();
		for (String c : COVERS) {
			File i = c.startsWith("/") ? new File(a.getParent() + c) : new File(n.substring(0, n.lastIndexOf('.')) + c);
			if (i.isFile() && buf != null && i.length() <= buf.length) {
				try (RandomAccessFile r = new RandomAccessFile(i, "r")) {
					r.readFully(buf, 0, (int) i.length());
					fields[3] = (int) i.length();
				} catch (IOException e) {
					// no cover
				}
				break;
			}
		}
		return 0;
	}

	@Implementation
	protected static int WrapperGetVideoTagInfo(String file, int[] size, long[] out, Object bmp) {
		File v = new File(file);
		if (!v.isFile() || kind(v) != 0)
			return -1;
		out[1] = length(v) / 1000000L;
		if (bmp instanceof Bitmap)
			((Bitmap) bmp).eraseColor(0xFF000000);
		return 0;
	}

	// ---- DVD navigation ----

	@Implementation
	protected static synchronized int WrapperIsBookMarkAvailable() {
		return dvd != null && bookmarks.containsKey(dvd.getPath()) ? 1 : 0;
	}

	@Implementation
	protected static synchronized int WrapperGetFirstImage(int w, int h, boolean save, Bitmap bmp, long[] pos) {
		long[] m = dvd == null ? null : bookmarks.get(dvd.getPath());
		if (m == null)
			return -1;
		pos[0] = m[1];
		bmp.eraseColor(0xFF000000);
		return 1;
	}

	@Implementation
	protected static synchronized int WrapperResumeByBookMark(boolean resume) {
		long[] m = dvd == null ? null : bookmarks.get(dvd.getPath());
		if (resume && m != null && title((int) m[0]) > 0)
			at(m[1]);
		return 0;
	}

	@Implementation
	protected static synchronized int WrapperDVDGetTitlesCount() {
		return dvd == null ? 0 : chap.length;
	}

	@Implementation
	protected static synchronized int WrapperDVDSelectTitle(int t) {
		return title(t);
	}

	@Implementation
	protected static synchronized int WrapperDVDSelectChapter(int c) {
		return chapterStart(c);
	}

	@Implementation
	protected static synchronized int WrapperDVDGetCurrentTitleIndex() {
		return dvd == null ? -1 : curTitle;
	}

	@Implementation
	protected static synchronized int WrapperDVDGetCurrentChapterIndex() {
		if (dvd == null)
			return -1;
		long p = pos(), s = 0;
		for (int i = 0; i < chap[curTitle].length; i++)
			if ((s += chap[curTitle][i]) > p)
				return i;
		return chap[curTitle].length - 1;
	}

	@Implementation
	protected static synchronized int WrapperDVDGetChaptersCount(int t) {
		return dvd == null || t < 0 || t >= chap.length ? -1 : chap[t].length;
	}

	@Implementation
	protected static synchronized int WrapperDVDGetDuration(int t) {
		return dvd == null || t < 0 || t >= chap.length ? 0 : (int) (Arrays.stream(chap[t]).sum() / 1000000L);
	}

	@Implementation
	protected static synchronized int WrapperDVDGetStreamsCount(int type) {
		return dvd == null ? -1 : type == 1 ? aud[curTitle].length : type == 3 ? sub[curTitle].length : 0;
	}

	@Implementation
	protected static synchronized int WrapperDVDFillStreamNames(int type, int count, Object[] names) {
		String[] s = dvd == null ? new String[0] : type == 1 ? aud[curTitle] : type == 3 ? sub[curTitle] : new String[0];
		System.arraycopy(s, 0, names, 0, Math.min(count, s.length));
		return s.length;
	}

	@Implementation
	protected static synchronized int WrapperDVDGetActiveStreamIndex(int type) {
		return dvd == null ? -1 : type == 1 ? curAudio : curSubtitle;
	}

	/** The callers pass the stream type first, then the index (-1 turns subtitles off). */
	@Implementation
	protected static synchronized int WrapperDVDSelectStream(int type, int index) {
		if (dvd != null && type == 1 && index >= 0 && index < aud[curTitle].length)
			curAudio = index;
		else if (dvd != null && type == 3 && index >= -1 && index < sub[curTitle].length)
			curSubtitle = index;
		else
			return -1;
		return 1;
	}

	@Implementation
	protected static synchronized int WrapperDVDSetProgram(boolean next) {
		return chapterStart(WrapperDVDGetCurrentChapterIndex() + (next ? 1 : -1));
	}

	@Implementation
	protected static synchronized int WrapperDVDMenuCall() {
		menu = dvd != null;
		highlighted = curTitle;
		return menu ? 1 : -1;
	}

	@Implementation
	protected static synchronized int WrapperDVDIsMenuShowing() {
		return menu ? 1 : 0;
	}

	@Implementation
	protected static synchronized int WrapperTouchMove(int x, int y, int w, int h) {
		if (!menu || h <= 0)
			return 0;
		highlighted = Math.max(0, Math.min(chap.length - 1, y * chap.length / h));
		return 1;
	}

	/** 0 ENTER, 1 left, 2 up, 3 right, 4 down. */
	@Implementation
	protected static synchronized int WrapperTouchMoveAround(int dir) {
		if (!menu)
			return 0;
		if (dir == 0) {
			menu = false;
			title(highlighted);
		} else
			highlighted = Math.max(0, Math.min(chap.length - 1, highlighted + (dir <= 2 ? -1 : 1)));
		return 1;
	}

	@Implementation
	protected static synchronized int WrapperTouchScreen(int x, int y, int w, int h) {
		if (WrapperTouchMove(x, y, w, h) == 0)
			return 0;
		return WrapperTouchMoveAround(0);
	}

	// ---- subtitles of DLNA files ----

	@Implementation
	protected static synchronized int WrapperDLNAGetSubtitlesCount() {
		return subtitles().size();
	}

	@Implementation
	protected static synchronized int WrapperDLNAFillSubtitlesNames(Object[] names, int n) {
		List<File> l = subtitles();
		for (int i = 0; i < n && i < l.size(); i++)
			names[i] = ext(l.get(i));
		return l.size();
	}

	@Implementation
	protected static synchronized int WrapperDLNASelectSubtitle(int index, String ext, Object[] out) {
		for (File f : subtitles())
			if (ext(f).equalsIgnoreCase(ext))
				try {
					out[0] = url(f);
					return 0;
				} catch (Exception e) {
					return -1;
				}
		return -1;
	}

	@Implementation
	protected static int WrapperGetEncodingType(byte[] data, int len, Object[] out) {
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data, 0, len));
			out[0] = "UTF-8";
		} catch (CharacterCodingException e) {
			out[0] = "ISO-8859-1";
		}
		return 0;
	}

	@Implementation
	protected static int WrapperCreateVobSubtitle(String idx, String sub, long ms, int isDlna) {
		return -1;
	}

	// ---- playlists, per media folder ----

	static TreeMap<String, String[]> lists() {
		return playlists.computeIfAbsent(root().getPath(), k -> new TreeMap<>());
	}

	@Implementation
	protected static synchronized int WrapperGetPlaylistsCount() {
		return lists().size();
	}

	@Implementation
	protected static synchronized int WrapperFillPlaylistsName(String[] names, int n) {
		String[] s = lists().keySet().toArray(new String[0]);
		System.arraycopy(s, 0, names, 0, Math.min(n, s.length));
		return s.length;
	}

	@Implementation
	protected static synchronized int WrapperGetPlaylistItemsCount(String name) {
		return lists().containsKey(name) ? lists().get(name).length : 0;
	}

	@Implementation
	protected static synchronized int WrapperFillPlaylistItemsName(String name, Object[] items, int n) {
		String[] s = lists().getOrDefault(name, new String[0]);
		System.arraycopy(s, 0, items, 0, Math.min(n, s.length));
		return s.length;
	}

	@Implementation
	protected static synchronized int WrapperSavePlaylist(String name, Object[] paths, int n) {
		lists().put(name, Arrays.copyOf(paths, n, String[].class));
		return n;
	}

	@Implementation
	protected static synchronized int WrapperDeletePlaylist(String name) {
		return lists().remove(name) != null ? 0 : -1;
	}
}
