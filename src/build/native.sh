#!/usr/bin/env bash
# Builds the stand-ins of the two native libraries that com.evvinex.carevision.CareVision loads
# (libcarevision.so and libexif-cz.so) from stubs/native, for the JVM that runs the tests.
set -euo pipefail
base="$(cd "$(dirname "$0")/../.." && pwd)"
out="$1/native"
jdk="$2"
mkdir -p "$out"
flags=(-shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
gcc "${flags[@]}" -o "$out/libexif-cz.so" "$base"/stubs/native/exif-cz/*.c
gcc "${flags[@]}" -o "$out/libcarevision.so" "$base"/stubs/native/carevision/*.c -ljpeg -lm
