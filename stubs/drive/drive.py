#!/usr/bin/env python3
"""Stand-in for the Wi-Fi DVD drive's own servers, on 127.0.0.1: the command protocol on TCP 6311
and the web server on 8080 (configuration page at /, the audio CD's tracks under /cd/).

Usage: drive.py STATE_ROOT (started by drive.sh). Every reply is computed from the state root:
odd/ (the disc's files), usb/ (the USB stick), cd/ (the audio CD's tracks) and the settings file
drive.conf, which is read again at each request (keys: see README.md). It also keeps the SMB
password of the settings file in smbd's passdb (user root, which jcifs's default user GUEST maps
to), checking the file every 0.1 s.
"""
import html, http.server, io, os, shutil, socketserver, subprocess, sys, threading, time, urllib.parse

ROOT = os.path.abspath(sys.argv[1])
ODD, USB, CD = (os.path.join(ROOT, d) for d in ("odd", "usb", "cd"))
SETTINGS = os.path.join(ROOT, "drive.conf")
SMB_CONF = os.path.join(ROOT, "smb", "smb.conf")
DEFAULTS = {"disc": "1A", "blocks": "", "serial": "RSE208BW0012345KR", "password": "", "dlna": "on",
	"index_seconds": "3", "speed": "8388608"}
BLOCK = 2048
WRITABLE = {0x09, 0x0A, 0x11, 0x13, 0x14, 0x15, 0x16, 0x1A, 0x1B, 0x2B}
REWRITABLE = {0x0A, 0x13, 0x14, 0x1A}
AUDIO = (".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".wma")
# error codes in byte 2 of an error reply ([1] = 2)
NO_DISC, NOT_WRITABLE, NO_SPACE, BAD_LIST, BUSY, DLNA_OFF, UNKNOWN, COPY_FAILED = 1, 2, 3, 4, 5, 6, 0x0F, 0x10


def settings():
	s = dict(DEFAULTS)
	try:
		with open(SETTINGS) as f:
			for line in f:
				key, eq, value = line.partition("=")
				if eq and not key.strip().startswith("#"):
					s[key.strip()] = value.strip()
	except FileNotFoundError:
		pass
	return s


def profile(s):
	"""The disc's MMC profile, None when there is no disc."""
	return None if s["disc"].lower() == "none" else int(s["disc"], 16)


def total_blocks(s, p):
	if s["blocks"]:
		return int(s["blocks"])
	return 359847 if p < 0x10 else 4173824 if p in (0x15, 0x16, 0x2B) else 2295104


def files(path):
	"""(path, size) of each file under path, or path itself when it is a file."""
	if os.path.isfile(path):
		return [(path, os.path.getsize(path))]
	found = []
	for d, _, names in os.walk(path):
		found += [(os.path.join(d, n), os.path.getsize(os.path.join(d, n))) for n in sorted(names)]
	return found


def blocks(pairs):
	return sum(-(-size // BLOCK) for _, size in pairs)


def free_blocks(s, p):
	return max(0, total_blocks(s, p) - blocks(files(ODD)))


class Job(threading.Thread):
	"""A burn (usb/ -> odd/) or the drive's own copy (odd/ -> usb/TARGET), at the settings' speed."""

	def __init__(self, sources, target, speed):
		super().__init__(daemon=True)
		self.sources, self.target, self.speed = sources, target, speed
		self.total = sum(size for src in sources for _, size in files(src))
		self.copied, self.state, self.code, self.stop = 0, "running", 0, False

	def run(self):
		start = time.time()
		try:
			for src in self.sources:
				base = os.path.dirname(src.rstrip("/"))
				for path, _ in files(src):
					dest = os.path.join(self.target, os.path.relpath(path, base))
					os.makedirs(os.path.dirname(dest), exist_ok=True)
					with open(path, "rb") as fin, open(dest, "wb") as fout:
						for chunk in iter(lambda: fin.read(65536), b""):
							if self.stop:
								self.state = "stopped"
								return
							fout.write(chunk)
							self.copied += len(chunk)
							time.sleep(max(0, start + self.copied / self.speed - time.time()))
			self.state = "done"
		except OSError:
			self.state, self.code = "failed", COPY_FAILED


class Drive:
	def __init__(self):
		self.lock = threading.Lock()
		self.list, self.list_target, self.job = [], None, None
		self.indexed_at = 0.0
		self.password = None

	def busy(self):
		return self.job is not None and self.job.state == "running"

	def answer(self, cmd, data, host):
		"""Reply bytes for one request: [0] opcode | 0x80, [1] status (2 = error), [2], [3..4] length, payload."""
		with self.lock:
			s = settings()
			self.apply_password(s["password"])
			op, sub, par = cmd[0], cmd[1], cmd[2]
			handler = {0x20: self.disc_status, 0x21: self.disc_info, 0x25: self.track_list, 0x30: self.burn_list,
				0x32: self.start, 0x33: self.stop, 0x34: self.progress, 0x50: self.eject, 0x60: self.mount,
				0x61: self.dlna, 0x62: self.serial}.get(op)
			status, second, payload = handler(s, sub, par, data, host) if handler else (2, UNKNOWN, b"")
			return bytes([op | 0x80, status, second & 0xFF, len(payload) >> 8, len(payload) & 0xFF]) + payload

	def disc_status(self, s, *_):
		return (0x19 if profile(s) is not None else 0x01), 0, b""

	def disc_info(self, s, *_):
		p = profile(s)
		if p is None:
			return 2, NO_DISC, b""
		used = blocks(files(ODD))
		state = 0x04 if p not in WRITABLE else 0x00 if used == 0 else 0x02  # recorded, blank, incomplete
		total = total_blocks(s, p)
		return p, state, bytes(2) + total.to_bytes(4, "big") + free_blocks(s, p).to_bytes(4, "big")

	def track_list(self, s, sub, par, data, host):
		tracks = sorted(n for n in os.listdir(CD) if n.lower().endswith(AUDIO)) if os.path.isdir(CD) else []
		if profile(s) is None or not tracks:
			return 2, 0x25, b""  # [2] = 0x25: no audio CD
		urls = ["http://%s:8080/cd/%s" % (host, urllib.parse.quote(n)) for n in tracks]
		return len(tracks), 0, ";".join(urls).encode()

	def burn_list(self, s, sub, par, data, host):
		if self.busy():
			return 2, BUSY, b""
		text = data.decode("utf-8", "replace")
		if sub == 0x10:
			self.list, self.list_target = [], None
		elif sub == 0x09:  # files on the USB share, to burn
			self.list, self.list_target = [e for e in text.split(":") if e], ODD
		elif sub == 0x69:  # files on the disc, then ">/" and the target folder on the USB share
			entries, _, target = text.partition(">/")
			self.list, self.list_target = [e for e in entries.split(":") if e], os.path.join(USB, target)
		else:
			return 2, UNKNOWN, b""
		return 0, par, b""

	def start(self, s, sub, par, data, host):
		p = profile(s)
		if self.busy():
			return 2, BUSY, b""
		if p is None:
			return 2, NO_DISC, b""
		if par == 0x02 and sub in (0x07, 0x27):  # erase
			if p not in REWRITABLE:
				return 2, NOT_WRITABLE, b""
			for name in os.listdir(ODD):
				path = os.path.join(ODD, name)
				shutil.rmtree(path) if os.path.isdir(path) and not os.path.islink(path) else os.remove(path)
			return 0, 0, b""
		burn = sub == 0x07 and par in (0x00, 0x01)  # BackupFromSMBToDisc sends 0, BackupFromLocalToDisc 1
		if not (burn or sub == ord("G")):
			return 2, UNKNOWN, b""
		source = USB if burn else ODD
		if not self.list or (self.list_target == ODD) != burn:
			return 2, BAD_LIST, b""
		sources = [os.path.join(source, e.lstrip("/")) for e in self.list]
		if not all(os.path.exists(src) for src in sources):
			return 2, BAD_LIST, b""
		if burn and (p not in WRITABLE or free_blocks(s, p) < blocks(f for src in sources for f in files(src))):
			return 2, NOT_WRITABLE if p not in WRITABLE else NO_SPACE, b""
		self.job = Job(sources, self.list_target, max(1, int(s["speed"])))
		self.job.start()
		return 0, 0, b""

	def stop(self, *_):
		if self.busy():
			self.job.stop = True
			self.job.join()
		return 0, 0, b""

	def progress(self, *_):
		job = self.job
		if job is None or job.state == "stopped":
			return 0, 0, b""
		if job.state == "failed":
			return 2, job.code, b""
		if job.state == "done":
			return 0x80, 100, b""
		return 0x01, job.copied * 100 // job.total if job.total else 100, b""

	def eject(self, s, *_):
		if profile(s) is None:
			return 2, NO_DISC, b""
		lines = open(SETTINGS).read().splitlines() if os.path.exists(SETTINGS) else []
		lines = [l for l in lines if l.partition("=")[0].strip() != "disc"] + ["disc=none"]
		with open(SETTINGS, "w") as f:
			f.write("\n".join(lines) + "\n")
		return 0, 0, b""

	def mount(self, s, sub, par, *_):
		if par == 0x01 and profile(s) is None:
			return 2, NO_DISC, b""
		return 0, 0, b""

	def dlna(self, s, sub, *_):
		on = s["dlna"] == "on"
		if sub == 0x10:  # rescan
			if not on:
				return 2, DLNA_OFF, b""
			self.indexed_at = time.time() + float(s["index_seconds"])
			return 0, 0, b""
		# indexing status: bits 7-6 the USB stick, 5-4 the disc; 11 indexed, 01 indexing, 00 none
		state = 0 if not on else 0b01 if time.time() < self.indexed_at else 0b11
		return (state << 6) | ((state if profile(s) is not None else 0) << 4), 0, b""

	def serial(self, s, sub, par, data, host):
		keys = [k for k in data.decode("ascii", "replace").split(";") if k]
		if not s["serial"] or keys != ["SerialNumber"]:
			return 2, UNKNOWN, b""
		return 0, 0, ("SerialNumber;%s;" % s["serial"]).encode()

	def apply_password(self, password):
		"""Sets smbd's password for jcifs's default user: none lets any password in."""
		if password == self.password:
			return
		smbpasswd = ["smbpasswd", "-c", SMB_CONF, "-s"]
		done = subprocess.run(smbpasswd + ["-a", "root"], input="%s\n%s\n" % (password, password), text=True,
			stdout=subprocess.DEVNULL).returncode == 0
		if done and not password:
			done = subprocess.run(smbpasswd + ["-n", "root"], stdout=subprocess.DEVNULL).returncode == 0
		if done:  # else tried again at the next check
			self.password = password


DRIVE = Drive()


class Command(socketserver.BaseRequestHandler):
	def handle(self):
		cmd = self.read(5)
		if len(cmd) == 5:
			data = self.read(cmd[3] << 8 | cmd[4])
			self.request.sendall(DRIVE.answer(cmd, data, self.request.getsockname()[0]))

	def read(self, n):
		data = b""
		while len(data) < n:
			chunk = self.request.recv(n - len(data))
			if not chunk:
				break
			data += chunk
		return data


class Web(http.server.SimpleHTTPRequestHandler):
	def __init__(self, *args, **kwargs):
		super().__init__(*args, directory=ROOT, **kwargs)

	def send_head(self):
		if self.path.startswith("/cd/"):
			return super().send_head()
		if self.path != "/":
			self.send_error(404)
			return None
		s = settings()
		p = profile(s)
		rows = [("Serial number", s["serial"]), ("Disc", "none" if p is None else "profile %02X, %d of %d blocks free"
			% (p, free_blocks(s, p), total_blocks(s, p))), ("USB storage", "%d MB free" % (shutil.disk_usage(USB).free >> 20)),
			("SMB password", "set" if s["password"] else "none"), ("DLNA server", s["dlna"])]
		body = ("<html><head><title>Wi-Fi DVD drive</title></head><body><h1>Wi-Fi DVD drive configuration</h1><table>"
			+ "".join("<tr><td>%s</td><td>%s</td></tr>" % (k, html.escape(v)) for k, v in rows)
			+ "</table></body></html>").encode()
		self.send_response(200)
		self.send_header("Content-Type", "text/html; charset=utf-8")
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		return io.BytesIO(body)

	def log_message(self, *args):
		pass


def watch_password():
	while True:
		time.sleep(0.1)
		with DRIVE.lock:
			DRIVE.apply_password(settings()["password"])


if __name__ == "__main__":
	DRIVE.apply_password(settings()["password"])
	socketserver.ThreadingTCPServer.allow_reuse_address = True
	socketserver.ThreadingTCPServer.daemon_threads = True
	web = http.server.ThreadingHTTPServer(("127.0.0.1", 8080), Web)
	threading.Thread(target=web.serve_forever, daemon=True).start()
	threading.Thread(target=watch_password, daemon=True).start()
	socketserver.ThreadingTCPServer(("127.0.0.1", 6311), Command).serve_forever()
