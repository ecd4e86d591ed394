#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars: their classes onto the class path (androidx.test's
# onto the test class path), their res/ linked with the app's by Debian's aapt into R for the app and
# for every library package, and the resources file that Robolectric loads (TARGET/resources.ap_).
# Usage: tools/link-resources.sh TARGET
set -euo pipefail
target=$1
out=$target/resources.ap_
# Nothing to do when neither the pom, this script, the manifest nor res/ changed since the last link.
if [[ -f $out && -z $(find pom.xml tools/link-resources.sh src/main/AndroidManifest.xml src/main/res -newer "$out" | head -n 1) ]]; then
  exit 0
fi
res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case $(basename "$aar") in
    androidx.test.*) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$classes"
  done
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$out" --extra-packages "$extra"
