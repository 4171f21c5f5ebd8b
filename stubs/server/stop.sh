#!/bin/sh
# Stops the stand-in server started by start.sh.
OUT="$(cd "$(dirname "$0")/../.." && pwd)/target/stub-server"
if [ -f "$OUT/server.pid" ]; then
    kill "$(cat "$OUT/server.pid")" 2>/dev/null || true
    rm -f "$OUT/server.pid"
fi
