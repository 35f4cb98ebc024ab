#!/usr/bin/env bash
# Starts the app in its host, Robolectric, beside the replacement server for its backends
# (stubs/server, on 127.0.0.1:80, so it needs root): build/start.sh [URL]
# Without a URL the app starts through the launcher intent, with one through a VIEW intent.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -cp "target/classes:$(cat target/classpath.txt)" server.Server > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=Start -Dstart.url="${1:-}" -Dsurefire.failIfNoSpecifiedTests=false
