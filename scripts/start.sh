#!/usr/bin/env bash
# Starts the app (or the Activity named first) under Robolectric, prints what the screen shows and
# saves a screenshot: scripts/start.sh [com.tw.alterel.x.SomeActivity] [--es key value] [--ei key value] [--out f.png]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile -DskipTests
mvn -B -q exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-cp %classpath com.tw.alterel.start.StartKt $*"
