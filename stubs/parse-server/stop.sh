#!/bin/sh
# Stops the stand-in parse-server started by start.sh (PostgreSQL is left running).
cd "$(dirname "$0")"
if [ -f server.pid ]; then
  pid=$(cat server.pid)
  if kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    i=0
    while kill -0 "$pid" 2>/dev/null && [ $i -lt 20 ]; do sleep 0.5; i=$((i + 1)); done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f server.pid
  echo "parse-server stopped"
else
  echo "parse-server not running (no server.pid)"
fi
