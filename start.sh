#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in poker server (stubs/pokerserver) and then the MIDlet in
# MicroEmulator: in its phone window, or without a display with --headless. Stopping the
# emulator stops the server too.
set -eu
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
classpath="target/classes:$(cat target/classpath.txt)"
java -cp "$classpath" pokerserver.PokerServer &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
if [ "${1:-}" = "--headless" ]; then
	java -Djava.awt.headless=true -cp "$classpath" org.microemu.app.Headless \
		--rms memory --appclassloader system com.soldazo.mobile.PokerMIDLet
else
	java -cp "$classpath" org.microemu.app.Main com.soldazo.mobile.PokerMIDLet
fi
