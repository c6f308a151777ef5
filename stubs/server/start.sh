#!/usr/bin/env bash
# Starts the stand-in backend: parse-server (stands in for the app's hosted Parse backend, with the
# cloud functions of cloud/main.js and LiveQuery) on PostgreSQL 15, seeded by seed.js, and the
# Tollsmart toll API stand-in (toll-server.js, https) behind hosts entries, with a self-signed
# certificate for its host names and a truststore holding it, which the tests' JVM trusts (pom.xml).
# Settings: config.json. Run as root; does nothing when both already answer. Logs and the
# certificate: /tmp/onthego-backend/.
set -euo pipefail
cd "$(dirname "$0")"

LOG_DIR=/tmp/onthego-backend
conf() { node -p "const c = require('./config.json'); $1"; }
APP_ID=$(conf 'c.apps[0].appId')
SERVER_URL=$(conf 'c.apps[0].serverURL')
DB_URI=$(conf 'c.apps[0].databaseURI')
TOLL_PORT=$(conf 'c.tollsmart.port')
TOLL_HOSTS=$(conf 'c.tollsmart.hosts.join(" ")')
TOLL_KEY=$(conf 'c.tollsmart.tlsKey')
TOLL_CERT=$(conf 'c.tollsmart.tlsCert')
# pom.xml's surefire argLine names this truststore and its password.
TRUSTSTORE=$LOG_DIR/toll-truststore.p12
TRUSTSTORE_PASS=onthego-stand-in

parse_up() { curl -fsS -o /dev/null -H "X-Parse-Application-Id: $APP_ID" "$SERVER_URL/health" 2>/dev/null; }
toll_up() {
  local host
  for host in $TOLL_HOSTS; do
    curl -sS -o /dev/null --cacert "$TOLL_CERT" -H 'Content-Type: application/json' -d '{}' \
      "https://$host:$TOLL_PORT/TollsAPI/tolls" 2>/dev/null || return 1
  done
}

mkdir -p "$LOG_DIR"
# The toll stand-in's self-signed certificate for its host names, and the truststore holding it.
if [ ! -f "$TOLL_CERT" ] || [ ! -f "$TOLL_KEY" ]; then
  san=$(for host in $TOLL_HOSTS; do printf 'DNS:%s,' "$host"; done)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=${TOLL_HOSTS%% *}" \
    -addext "subjectAltName=${san%,}" -keyout "$TOLL_KEY" -out "$TOLL_CERT" 2>/dev/null
  rm -f "$TRUSTSTORE"
fi
if [ ! -f "$TRUSTSTORE" ]; then
  keytool -importcert -noprompt -alias toll-stand-in -file "$TOLL_CERT" -keystore "$TRUSTSTORE" \
    -storetype PKCS12 -storepass "$TRUSTSTORE_PASS" >/dev/null
fi

if parse_up && toll_up; then
  exit 0
fi

# Hosts entries for the toll API host names.
for host in $TOLL_HOSTS; do
  grep -qE "^127\.0\.0\.1[[:space:]]+$host([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done

if ! parse_up; then
  # PostgreSQL 15 (Debian cluster), role, database and postgis.
  if ! pg_lsclusters -h | grep -qE '^15[[:space:]]+main[[:space:]]'; then
    pg_createcluster 15 main
  fi
  if ! pg_lsclusters -h | grep -qE '^15[[:space:]]+main[[:space:]]+[0-9]+[[:space:]]+online'; then
    pg_ctlcluster 15 main start
  fi
  DB_USER=$(node -p "new URL(process.argv[1]).username" "$DB_URI")
  DB_PASS=$(node -p "decodeURIComponent(new URL(process.argv[1]).password)" "$DB_URI")
  DB_NAME=$(node -p "new URL(process.argv[1]).pathname.slice(1)" "$DB_URI")
  runuser -u postgres -- psql -q -X -v ON_ERROR_STOP=1 \
    -v db_user="$DB_USER" -v db_pass="$DB_PASS" -v db_name="$DB_NAME" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'db_user', :'db_pass')
 WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'db_user') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db_name', :'db_user')
 WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db_name') \gexec
\connect :"db_name"
SET client_min_messages = warning;
CREATE EXTENSION IF NOT EXISTS postgis;
SQL

  [ -d node_modules ] || npm ci --no-audit --no-fund

  PARSE_SERVER_LOGS_FOLDER="$LOG_DIR/logs" setsid nohup node node_modules/parse-server/bin/parse-server config.json \
    > "$LOG_DIR/parse-server.log" 2>&1 < /dev/null &
  echo $! > "$LOG_DIR/parse-server.pid"
fi

if ! toll_up; then
  setsid nohup node toll-server.js > "$LOG_DIR/toll-server.log" 2>&1 < /dev/null &
  echo $! > "$LOG_DIR/toll-server.pid"
fi

# Bounded wait for both, then seed.
for _ in $(seq 1 90); do
  parse_up && toll_up && break
  sleep 1
done
if ! parse_up; then
  echo "parse-server did not answer at $SERVER_URL:" >&2
  tail -n 50 "$LOG_DIR/parse-server.log" >&2
  exit 1
fi
if ! toll_up; then
  echo "the toll stand-in did not answer:" >&2
  tail -n 50 "$LOG_DIR/toll-server.log" >&2
  exit 1
fi
node seed.js
