#!/usr/bin/env bash
# Prepares the Android parts of the build (run by Maven in generate-sources):
# unpacks the AARs that copy-dependencies put in target/aar-files, puts their classes
# in target/classes, and runs aapt once over the app's and the AARs' resources, which
# writes R.java for every package and the resource APK that Robolectric reads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "android-prep: aapt and $framework are needed: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
aars=("$target"/aar-files/*.aar)
if [ ! -f "${aars[0]}" ]; then
  echo "android-prep: no AARs in $target/aar-files (copy-dependencies runs in initialize)" >&2
  exit 1
fi

# 1. unpack the AARs and their classes, unless none changed since the last run
stamp=$target/aar/.stamp
mkdir -p "$target/aar" "$target/classes"
if [ ! -f "$stamp" ] || [ -n "$(find "$target/aar-files" -name '*.aar' -newer "$stamp")" ]; then
  for aar in "${aars[@]}"; do
    name=$(basename "$aar" .aar)
    rm -rf "$target/aar/$name"
    mkdir -p "$target/aar/$name"
    (cd "$target/aar/$name" && jar xf "$aar")
    if [ -f "$target/aar/$name/classes.jar" ]; then
      (cd "$target/classes" && jar xf "$target/aar/$name/classes.jar")
    fi
  done
  rm -f "$target/classes/META-INF/MANIFEST.MF"
  touch "$stamp"
fi

# 2. resource dirs: the app's first (it wins), then dependents before their dependencies
first="com.mikepenz.materialdrawer com.mikepenz.fastadapter-extensions-expandable com.mikepenz.fastadapter-commons
  com.mikepenz.fastadapter com.mikepenz.iconics-core com.mikepenz.materialize
  com.android.support.design com.android.support.appcompat-v7 com.android.support.recyclerview-v7
  com.android.support.cardview-v7 com.android.support.transition com.android.support.coordinatorlayout
  com.android.support.support-media-compat com.android.support.support-compat"
dirs=(-S "$base/src/main/res")
packages=com.galdaro.mas.android.library:com.galdaro.rsslibrary
add() {
  local dir=$target/aar/$1
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || return 0
  case " ${dirs[*]} " in *" $dir/res "*) return 0 ;; esac
  dirs+=(-S "$dir/res")
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages=$packages:$pkg
  return 0
}
for name in $first; do add "$name"; done
for aar in "${aars[@]}"; do add "$(basename "$aar" .aar)"; done

# 3. aapt, unless res, manifest and assets are older than the APK
apk=$target/resources.ap_
mkdir -p "$base/src/main/assets"
if [ -f "$apk" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$stamp" -newer "$apk" | head -n 1)" ]; then
  exit 0
fi
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${dirs[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" -F "$apk" \
  --extra-packages "$packages"
