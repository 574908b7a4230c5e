#!/bin/bash
# Builds the api-keys stand-in (api_keys.c) with gcc for the machine this runs on, into
# target/native/libapi-keys.so, which the tests find through java.library.path.
# JDK_HOME: the JDK whose JNI headers to use (Maven passes java.home).
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk=${JDK_HOME:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o target/native/libapi-keys.so stubs/api-keys/api_keys.c
