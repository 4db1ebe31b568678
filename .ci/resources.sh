#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar (and target/aar-test) on the class paths, and makes R and the
# resources apk with Debian's aapt. Called by the pom (maven-antrun, phase generate-sources): $1 target, $2 framework-res.apk
set -euo pipefail
T=$1; FW=$2
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
unpack() { # $1 aar folder, $2 class output
  [ -d "$1" ] || return 0
  while IFS= read -r a; do
    d="${a%.aar}.x"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2" >/dev/null; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done < <(find "$1" -name '*.aar' | sort)
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
