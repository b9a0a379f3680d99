#!/bin/bash
# Build step run by Maven (pom.xml): Debian's aapt makes com.evbetia.chatheads.R, the libraries'
# R classes and the resources apk that Robolectric reads. Each aar is unpacked, and its classes
# join the class path (target/aars: the app's libraries, target/test-aars: the tests').
set -e
cd "$(dirname "$0")"
gen=target/generated-sources/r
mkdir -p "$gen" target/classes target/test-classes
res=()
packages=()
for aar in target/aars/*.aar target/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    into=target/classes
    [[ $aar == target/test-aars/* ]] && into=target/test-classes
    rm -rf "$dir" && mkdir "$dir" && (cd "$dir" && jar xf "../../../$aar")
    [ -f "$dir/classes.jar" ] && (cd "$into" && jar xf "../../$dir/classes.jar")
    if [ -d "$dir/res" ] && [ $into = target/classes ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
