#!/bin/bash
# Starts the backend stand-in (Server.java) on 127.0.0.1:80/443, runs the given command, stops it.
# Usage: stubs/backend/with-backend.sh <command...>   (work folder: .backend/)
cd "$(dirname "$0")/../.."
mkdir -p .backend
java stubs/backend/Server.java .backend > .backend/server.log 2>&1 &
pid=$!
for i in $(seq 1 120); do grep -q ready .backend/server.log && break; kill -0 $pid 2>/dev/null || break; sleep 0.5; done
if ! grep -q ready .backend/server.log; then cat .backend/server.log; kill $pid 2>/dev/null; exit 1; fi
"$@"
status=$?
kill $pid 2>/dev/null
wait $pid 2>/dev/null
exit $status
