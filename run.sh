#!/usr/bin/env bash
# The program's start: the backend stand-in on 127.0.0.1, then Robolectric creates App, launches
# FirstSplashActivity and runs it until the screen settles, and prints what the user would see.
# usage: bash run.sh [application id]     (default com.dralevan.app)
set -eo pipefail
cd "$(dirname "$0")"
mvn -B -ntp test -Dapp.id="${1:-com.dralevan.app}" -Dtest=StartApp -Dskip.variants=true 2>&1 \
  | sed -n '/^==== screen/,/^================/p; /BUILD FAILURE/,$p'
