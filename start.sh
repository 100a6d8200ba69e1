#!/bin/bash
# The start: builds, then launches the app (BaseApplication, BaseActivity) under Robolectric
# against the app server stand-in (stubs/appserver) on loopback, with the data of start/data.
# User actions come one per line from the file given, else from stdin:
#   tap TEXT | type TEXT | back | menu TITLE | js CALL | wait MS      ("#" starts a comment)
# After each it prints what the screen shows and saves target/start/step-NN.png (and screen.png).
# Usage: ./start.sh [actions-file]
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start-classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Dstart.actions="${1:--}" ${START_OPTS} \
	-cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" start.StartApp
