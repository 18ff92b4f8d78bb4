#!/usr/bin/env bash
# Unpacks the AAR dependencies, then makes R (for com.evvador and every other R package) and the resource apk
# that Robolectric loads, with Debian's aapt v1 against the API 29 framework-res.apk.
# Usage: build/resources.sh <target dir>    (run by the build at generate-sources)
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes"

# R packages that the code imports, besides those of the AARs; the first commit holds the R classes of
# androidx.lifecycle.*, androidx.savedstate.ktx, com.alnolix.sdk, com.solralio.commerce, com.example.odermanpos and
# com.norsarel.ncr_posprinter_interface itself.
code_packages=(
  com.lornerex com.torterio com.fenmeza com.solvovex ir.dratetec.datatable
  com.zalsavel.android.sdk.core com.zalsavel.payments.android.ui com.zalsavel.android.qrc.sdk.api
  com.zalsavel.android.qrc.paypal.sdk com.zalsavel.android.qrc.venmo.sdk com.zalsavel.payments.android.readers.core
  com.zalsavel.payments.android.readers com.zalsavel.payments.android.payment com.zalsavel.android.tipping.ui
)
own_r=" androidx.lifecycle.ktx androidx.lifecycle.runtime androidx.lifecycle.viewmodel.ktx
  androidx.lifecycle.viewmodel.savedstate androidx.savedstate.ktx com.alnolix.sdk com.solralio.commerce
  com.example.odermanpos com.norsarel.ncr_posprinter_interface "

unpack() { # aar, classes dir
  local aar=$1 classes=$2 dir
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt2-only syntax that aapt v1 does not read
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<dimen name="([^"]*)">(-?[0-9.]+)</dimen>#<item name="\1" type="dimen" format="float">\2</item>#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    # Kotlin finds the top-level functions of a library (e.g. viewModels, isVisible) through its
    # META-INF/*.kotlin_module
    [ -f "$jar" ] && { unzip -qq -o "$jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}

res_args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$own_r" in *" $pkg "*) ;; *) packages+=("$pkg") ;; esac
  fi
done
for aar in "$target"/test-aar-files/*.aar; do
  [ -f "$target/aar-files/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

r_dir=$target/generated-sources/r
rm -rf "$r_dir"
mkdir -p "$r_dir"
extra=$(printf '%s\n' "${packages[@]}" "${code_packages[@]}" | sort -u | paste -sd:)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$r_dir" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
