#!/usr/bin/env bash
# Starts the app in MicroEmulator (320x240 screen, JSR-75 file system, the app properties of
# PosterMidlet.jad) with the stub server beside it; the server stops when the emulator closes.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p ~/.microemulator/filesystem/photos
java -cp target/classes StubServer &
server=$!
trap 'kill $server' EXIT
java -Dfileconn.dir.photos=file:///photos/ -cp "$(cat target/classpath.txt):target/classes:emulator" org.microemu.app.Main \
	--device org/microemu/device/resizable/phone320x240.xml --appclassloader system --impl org.microemu.cldc.file.FileSystem \
	--propertiesjad PosterMidlet.jad --quit "$@" PosterMidlet
