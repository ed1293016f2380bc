#!/bin/sh
# Starts the stand-in for the app's servers (server.js) in the background on this machine, with
# what a JVM needs to reach it instead of the real hosts: a self-signed certificate for them, a
# trust store holding it and a hosts file mapping them to 127.0.0.1 (made once, in the directory
# given, default target/stub). Needs root (ports 443 and 80) and `npm ci` run here first.
# Usage: stubs/server/start.sh [dir]; stop with stubs/server/stop.sh [dir].
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-$here/../../target/stub}
mkdir -p "$dir"
dir=$(cd "$dir" && pwd)
hosts="learning-platform.example classroom.example portfolio.example app.example www.msftncsi.com"

if [ ! -f "$dir/stub.jks" ]; then
    san=$(for h in $hosts; do printf 'DNS:%s,' "$h"; done)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=croqueta-server-stub \
        -addext "subjectAltName=${san%,}" -keyout "$dir/stub.key" -out "$dir/stub.crt" 2>/dev/null
    keytool -importcert -noprompt -alias croqueta-server-stub -file "$dir/stub.crt" \
        -keystore "$dir/stub.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
fi
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$dir/hosts"

if [ -f "$dir/server.pid" ] && kill -0 "$(cat "$dir/server.pid")" 2>/dev/null; then
    echo "server stub already running (pid $(cat "$dir/server.pid"))"
else
    rm -f "$dir/ready"
    STUB_CERT="$dir/stub.crt" STUB_KEY="$dir/stub.key" STUB_READY="$dir/ready" \
        nohup node "$here/server.js" > "$dir/server.log" 2>&1 &
    echo $! > "$dir/server.pid"
    i=0
    while [ ! -f "$dir/ready" ]; do
        if ! kill -0 "$(cat "$dir/server.pid")" 2>/dev/null || [ $i -ge 100 ]; then
            echo "server stub did not start, see $dir/server.log" >&2
            cat "$dir/server.log" >&2
            exit 1
        fi
        i=$((i + 1))
        sleep 0.1
    done
    echo "server stub running (pid $(cat "$dir/server.pid"), log $dir/server.log)"
fi
echo "JVM flags: -Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$dir/stub.jks -Djavax.net.ssl.trustStorePassword=changeit"
