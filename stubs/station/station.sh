#!/bin/bash
# Starts and stops the stand-in for the station's servers (Station.java), as its own process.
#   station.sh start [OWNER]  starts it unless it is running, and waits until it listens;
#   station.sh stop [OWNER]   lets go of it: it stops when no owner is left.
# An owner is a process id, by default the caller's (the Maven build, the start command). The stand-in also
# stops by itself within seconds once all its owners have ended, e.g. after a build whose tests failed.
# Its ports are the machine's, so its pid, owners and log are the machine's too: in $STATE.
set -euo pipefail
DIR=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$DIR/../.." && pwd)
STATE=${TMPDIR:-/tmp}/velsalix-station
PIDF=$STATE/pid
OWNERS=$STATE/owners
LOG=$STATE/station.log
OWNER=${2:-$PPID}
mkdir -p "$STATE"
touch "$OWNERS"
exec 9>"$STATE/lock"

running() { [ -s "$PIDF" ] && kill -0 "$(cat "$PIDF")" 2>/dev/null; }

# keeps the owners still alive; true when there is one
owned() {
    local p live=""
    while read -r p; do
        if [ -n "$p" ] && kill -0 "$p" 2>/dev/null; then live+="$p"$'\n'; fi
    done < "$OWNERS"
    printf '%s' "$live" > "$OWNERS"
    [ -n "$live" ]
}

halt() {
    if running; then
        kill "$(cat "$PIDF")" 2>/dev/null || true
        for _ in $(seq 50); do running || break; sleep 0.2; done
        echo "station: stopped"
    fi
    rm -f "$PIDF"
}

keeper() {
    exec 9>"$STATE/lock"
    while sleep 2; do
        flock 9
        if ! running; then rm -f "$PIDF"; exit 0; fi
        if ! owned; then halt; exit 0; fi
        flock -u 9
    done
}

case "${1:-}" in
start)
    flock 9
    owned || true
    echo "$OWNER" >> "$OWNERS"
    if running; then
        echo "station: already running (pid $(cat "$PIDF"), log $LOG)"
        exit 0
    fi
    : > "$LOG"
    nohup java -Djdk.net.hosts.file="$DIR/hosts" "$DIR/Station.java" "$ROOT/res/values/strings.xml" \
        "$DIR/playlist.txt" "$DIR/keystore.p12" stand-in > "$LOG" 2>&1 < /dev/null 9>&- &
    echo $! > "$PIDF"
    for _ in $(seq 240); do
        if grep -q '^station: listening' "$LOG"; then
            grep "^station: listening" "$LOG"
            keeper > /dev/null 2>&1 < /dev/null &
            exit 0
        fi
        if ! running; then break; fi
        sleep 0.5
    done
    cat "$LOG" >&2
    halt
    exit 1
    ;;
stop)
    flock 9
    grep -vxF "$OWNER" "$OWNERS" > "$OWNERS.new" || true
    mv "$OWNERS.new" "$OWNERS"
    if ! owned; then halt; fi
    ;;
*)
    echo "usage: $0 start|stop [OWNER_PID]" >&2
    exit 2
    ;;
esac
