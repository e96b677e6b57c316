#!/usr/bin/env bash
# Builds the native stand-ins into target/native (on java.library.path for tests and the start).
set -euo pipefail
cd "$(dirname "$0")"
out=../../target/native
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for lib in sdk_tts sdk_decrypt locSDK3; do
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out/lib$lib.so" "$lib.c"
done
