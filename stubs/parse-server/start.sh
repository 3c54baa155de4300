#!/bin/sh
# Starts the stand-in Parse backend (PostgreSQL + PostGIS + parse-server) and loads the sample data.
# Idempotent: whatever already runs or exists is left as it is.
set -e
cd "$(dirname "$0")"
DIR=$(pwd)
DB_USER=utrac
DB_PASS=utrac
DB_NAME=utrac

as_postgres() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -n -u postgres "$@"; fi
}

# 1. PostgreSQL
if ! pg_isready -q -h 127.0.0.1 -p 5432; then
  if command -v pg_ctlcluster >/dev/null 2>&1; then
    pg_ctlcluster 15 main start || service postgresql start
  else
    service postgresql start
  fi
  i=0
  until pg_isready -q -h 127.0.0.1 -p 5432; do
    i=$((i + 1)); [ $i -gt 30 ] && { echo "PostgreSQL did not start" >&2; exit 1; }
    sleep 1
  done
fi

# 2. role, database, PostGIS
if [ "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" != 1 ]; then
  as_postgres psql -q -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
fi
if [ "$(as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" != 1 ]; then
  as_postgres createdb -O "$DB_USER" "$DB_NAME"
fi
as_postgres psql -q -d "$DB_NAME" -c "CREATE EXTENSION IF NOT EXISTS postgis" 2>&1 | grep -v 'already exists' || true

# 3. node modules
[ -d node_modules ] || npm ci --no-audit --no-fund

# 4. server
mkdir -p "$DIR/logs"
running=0
if [ -f "$DIR/server.pid" ] && kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null; then
  running=1
elif curl -s -m 2 http://127.0.0.1:1337/parse/health | grep -q '"ok"'; then
  echo "Something else already answers on 127.0.0.1:1337" >&2
  running=1
fi
if [ $running = 0 ]; then
  nohup node index.js >> "$DIR/logs/server.log" 2>&1 &
  echo $! > "$DIR/server.pid"
fi
i=0
until curl -s -m 2 http://127.0.0.1:1337/parse/health | grep -q '"ok"'; do
  i=$((i + 1))
  if [ $i -gt 60 ]; then echo "parse-server did not answer; see $DIR/logs/server.log" >&2; exit 1; fi
  sleep 1
done

# 5. sample data (the loader skips data that is already there)
node seed.js
echo "Parse stand-in ready: http://127.0.0.1:1337/parse/ (log: $DIR/logs/server.log)"
