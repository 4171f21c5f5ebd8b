#!/bin/sh
# Starts the stand-in for the app's server (server.py) on this machine: http :80, https :443.
# Makes target/stub-server/ with a self-signed certificate for every name in ./hosts and the
# truststore the test JVM reads (pom.xml). Does nothing if it is already running.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
OUT="$(cd "$HERE/../.." && pwd)/target/stub-server"
mkdir -p "$OUT"
alive() {
    [ -f "$OUT/server.pid" ] && kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null
}
if alive; then
    echo "stub server already running (pid $(cat "$OUT/server.pid"))"
    exit 0
fi
SAN=$(grep -v '^#' "$HERE/hosts" | awk '{for (i = 2; i <= NF; i++) printf "DNS:%s,", $i}')IP:127.0.0.1
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=stub-server" -addext "subjectAltName=$SAN" \
    -keyout "$OUT/server.key" -out "$OUT/server.crt" 2>/dev/null
rm -f "$OUT/truststore.jks"
keytool -importcert -noprompt -alias stub-server -file "$OUT/server.crt" -keystore "$OUT/truststore.jks" \
    -storetype JKS -storepass changeit >/dev/null 2>&1
nohup python3 -u "$HERE/server.py" "$OUT/server.crt" "$OUT/server.key" >"$OUT/server.log" 2>&1 &
echo $! >"$OUT/server.pid"
i=0
# server.py logs its first line once both ports are bound
until grep -q '^stub server:' "$OUT/server.log"; do
    i=$((i + 1))
    if [ $i -ge 50 ] || ! alive; then
        echo "stub server did not start; see $OUT/server.log" >&2
        cat "$OUT/server.log" >&2
        exit 1
    fi
    sleep 0.2
done
echo "stub server running (pid $(cat "$OUT/server.pid")), log: $OUT/server.log"
