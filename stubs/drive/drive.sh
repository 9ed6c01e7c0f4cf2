#!/bin/bash
# Stand-in for the Wi-Fi DVD drive on 127.0.0.1: Debian's smbd serving the shares TSST_ODD (the
# disc, read-only) and USB_STORAGE (the USB stick), and drive.py (command protocol on TCP 6311, web
# server on 8080). State root: $DRIVE_ROOT, default <repo>/target/drive (see README.md).
#   drive.sh start | stop | run CMD...   (run: start, run CMD, stop; exits with CMD's status)
# Drives share the ports: run it under `flock /tmp/drive.lock ...` when others may run one.
here=$(cd "$(dirname "$0")" && pwd)
root=${DRIVE_ROOT:-$here/../../target/drive}
mkdir -p "$root" && root=$(cd "$root" && pwd)
smb=$root/smb

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

start() {
	for port in 445 6311 8080; do
		if up $port; then echo "drive.sh: port $port is in use (another drive?)" >&2; return 1; fi
	done
	mkdir -p "$root/odd" "$root/usb" "$root/cd" "$smb/private" "$smb/lock"
	rm -f "$smb/lock/smbd.pid"
	sed "s|@ROOT@|$root|g" "$here/smb.conf" > "$smb/smb.conf"
	echo 'root = guest' > "$smb/users.map"
	/usr/sbin/smbd --foreground -l "$smb" -s "$smb/smb.conf" </dev/null >>"$smb/smbd.out" 2>&1 &
	echo $! > "$smb/smbd.run"
	python3 "$here/drive.py" "$root" </dev/null >>"$root/drive.log" 2>&1 &
	echo $! > "$smb/drive.run"
	for i in $(seq 100); do
		up 445 && up 6311 && up 8080 && return 0
		sleep 0.1
	done
	echo "drive.sh: the drive did not start, see $smb/smbd.log and $root/drive.log" >&2
	stop
	return 1
}

stop() {
	for name in drive smbd; do
		pid=$(cat "$smb/$name.run" 2>/dev/null) || continue
		kill -TERM "$pid" 2>/dev/null
		for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		rm -f "$smb/$name.run"
	done
}

case $1 in
start) start ;;
stop) stop ;;
run)
	shift
	start || exit 1
	trap stop EXIT
	export DRIVE_ROOT=$root
	"$@"
	;;
*) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
