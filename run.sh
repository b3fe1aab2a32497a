#!/usr/bin/env bash
# Starts the app under Robolectric and does the actions read from standard input, one a line (see README.md).
set -euo pipefail
cd "$(dirname "$0")"
cp=target/launcher.cp
if [ ! -f $cp ] || [ -n "$(find src stubs pom.xml -newer $cp -print -quit)" ]; then
  mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=$cp -Dmdep.includeScope=test </dev/null >&2
  touch $cp
fi
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g -cp "target/test-classes:target/classes:$(cat $cp)" \
  com.dalvomex.hap.launcher.Launcher
