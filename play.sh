#!/usr/bin/env bash
# Starts the stand-in game's console on a world folder: bash play.sh WORLD_FOLDER (build first: mvn -B verify).
here=$(cd "$(dirname "$0")" && pwd)
agent="$here/stubs/target/standin.jar"
exec java -javaagent:"$agent" -cp "$here/mod/target/emove.jar:$here/mod/target/lib/*" standin.Console "$@"
