#!/usr/bin/env bash
# Starts the app in Robolectric against the stub server, prints the visible texts and saves a PNG
# under target/: bash start.sh [Activity [name=value name:int=1 name:bool=true ...]]
cd "$(dirname "$0")" && exec mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart="$*"
