#!/usr/bin/env bash
# compile check for developers: offline, quiet; full output in /tmp/build-errors.txt, last 40 lines shown
cd /work/main
flock /tmp/mangaslayer-build.lock bash -c 'mvn -B -o -q test-compile > /tmp/build-errors.txt 2>&1; echo $? > /tmp/build-rc; tail -n 40 /tmp/build-errors.txt'
exit "$(cat /tmp/build-rc)"
