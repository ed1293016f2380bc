#!/bin/sh
# Stops the stand-in for the app's servers started by start.sh [dir] (default target/stub).
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-$here/../../target/stub}
if [ -f "$dir/server.pid" ]; then
    kill "$(cat "$dir/server.pid")" 2>/dev/null || true
    rm -f "$dir/server.pid" "$dir/ready"
fi
