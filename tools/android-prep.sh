#!/usr/bin/env bash
# Makes the Android parts that Maven can't: puts each AAR's classes.jar in the local repository as
# that coordinate's jar, then runs Debian's aapt over the app's res and the res of every AAR,
# writing R classes, the resource APK and the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
BUILD_DIR="${BUILD_DIR:-target}"
OUT="$BUILD_DIR/android"
REPO="${MAVEN_REPO:-$HOME/.m2/repository}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT"

path_of() { # g:a:v -> folder in the local repository
  local g a v; IFS=: read -r g a v <<<"$1"; echo "$REPO/${g//.//}/$a/$v"
}

# 1. Resolve; every "jar" Maven can't find is an AAR: fetch them all and install each classes.jar as the jar.
if [ ! -f "$REPO/local/build/aar-as-jar/1/aar-as-jar-1.jar" ]; then
  ext=$(mktemp -d) && mkdir -p "$ext/META-INF/plexus"
  cat >"$ext/META-INF/plexus/components.xml" <<'XML'
<component-set><components><component>
  <role>org.apache.maven.artifact.handler.ArtifactHandler</role><role-hint>aar</role-hint>
  <implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
  <configuration><type>aar</type><extension>jar</extension><language>java</language><addedToClasspath>true</addedToClasspath></configuration>
</component></components></component-set>
XML
  (cd "$ext" && jar cf aar-as-jar.jar META-INF && mvn -B -q install:install-file -Dfile=aar-as-jar.jar \
    -DgroupId=local.build -DartifactId=aar-as-jar -Dversion=1 -Dpackaging=jar)
fi
for round in 1 2 3 4; do
  if mvn -B -q -Dbuild.dir="$BUILD_DIR" dependency:list -DincludeScope=test -DoutputFile="$OUT/deps.txt" >"$OUT/resolve.log" 2>&1; then
    break
  fi
  missing=$(grep -o 'could not be resolved: .*' "$OUT/resolve.log" | grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+' | sort -u || true)
  [ -n "$missing" ] || { cat "$OUT/resolve.log"; exit 1; }
  fetch=$(mktemp -d)
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>'
    for m in $missing; do
      IFS=: read -r g a _ v <<<"$m"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
      echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } >"$fetch/pom.xml"
  (cd "$fetch" && mvn -B -q dependency:resolve >/dev/null)
  for m in $missing; do
    IFS=: read -r g a _ v <<<"$m"
    dir=$(path_of "$g:$a:$v")
    unzip -p "$dir/$a-$v.aar" classes.jar >"$dir/$a-$v.jar" || (cd "$fetch" && jar cf "$dir/$a-$v.jar" pom.xml)
  done
done
[ -f "$OUT/deps.txt" ] || { cat "$OUT/resolve.log"; exit 1; }

# 2. Unpack the res of every AAR on the class path, and note its package.
rm -rf "$OUT/aars" "$OUT/gen" && mkdir -p "$OUT/aars" "$OUT/gen"
RES_ARGS=() PKGS=()
for coord in $(grep -oE '^ +[^ ]+' "$OUT/deps.txt" | tr -d ' '); do
  IFS=: read -r g a t v s <<<"$coord"
  aar="$(path_of "$g:$a:$v")/$a-$v.aar"
  [ -f "$aar" ] || continue
  d="$OUT/aars/$g-$a"
  mkdir -p "$d" && unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 knows neither API 31's lStar nor <id> tags, and refuses a format on android: attrs.
    { grep -rl 'lStar' "$d/res" || true; } | xargs -r sed -i '/lStar/d'
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's#<id name=#<item type="id" name=#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$pkg")
  fi
done

# 3. One aapt run: R for the app and every library that reads its own R, and the resource APK.
EXTRA=$(printf '%s\n' com.evvirio.common com.getcapacitor.android "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$OUT/gen" -F "$OUT/resources.ap_" --extra-packages "$EXTRA"
# The two hand-held R classes stay the project's own.
rm -f "$OUT/gen/com/evvirio/lbicon/R.java" "$OUT/gen/com/selmelin/scancamera/R.java"

mkdir -p "$OUT/test-config/com/android/tools"
cat >"$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$OUT/resources.ap_
android_custom_package=com.selmelin.capacitor
PROPS
