#!/usr/bin/env bash
# Starts the app in its host, Robolectric: the Twitter API stand-in on a free 127.0.0.1 port with a data folder
# (argument, default an empty temporary folder), a Remote Config file with the server's keys, then AppStart.
set -euo pipefail
cd "$(dirname "$0")/.."
DATA_DIR="${1:-$(mktemp -d)}"
KEY=start-key
SECRET=start-secret
PORT="${PORT:-$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')}"
CONFIG="$(mktemp)"
printf 'twitterKey=%s\ntwitterSecret=%s\ntwitterKeyNew=%s\ntwitterSecretNew=%s\n' "$KEY" "$SECRET" "$KEY" "$SECRET" > "$CONFIG"
java stubs/server/TwitterApiServer.java "$PORT" "$KEY" "$SECRET" "$DATA_DIR" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null; rm -f "$CONFIG"' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dtwitter.api.url="http://127.0.0.1:$PORT" -Dremoteconfig.file="$CONFIG"
