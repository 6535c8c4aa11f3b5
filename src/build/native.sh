#!/bin/bash
# Builds the C stand-ins of the app's native libraries (stubs/native/lib<name>.c) into target/native.
set -e
base="$1"; target="$2"; jdk="$3"
mkdir -p "$target/native"
for src in "$base"/stubs/native/lib*.c; do
  [ -f "$src" ] || continue
  out="$target/native/$(basename "$src" .c).so"
  [ "$out" -nt "$src" ] || gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out" "$src"
done
