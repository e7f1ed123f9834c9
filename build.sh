#!/usr/bin/env bash
# Builds the app with Maven: ./build.sh test. The first run lays out in build/ what an Android build makes:
# the npm packages, the classes of every library in android-deps.txt in one jar, R for the app and the
# libraries from one aapt run over their res, and the package list that expo autolinking generates.
set -euo pipefail
cd "$(dirname "$0")"
B=build
if [ ! -f $B/libs.jar ]; then
  [ -d node_modules ] || npm ci --ignore-scripts --legacy-peer-deps
  rm -rf $B && mkdir -p $B/lib $B/classes $B/res $B/gen
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t c; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type>${c:+<classifier>$c</classifier>}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < android-deps.txt
    echo '</dependencies></project>'; } > $B/pom.xml
  mvn -B -q -f $B/pom.xml dependency:copy-dependencies -DoutputDirectory=lib
  res=() packages=()
  for f in $B/lib/*; do
    n=$(basename "$f" | sed 's/\.[a-z]*$//')
    if [[ $f == *.jar ]]; then unzip -qo "$f" -d $B/classes; continue; fi
    unzip -qo "$f" classes.jar 'libs/*' res/\* AndroidManifest.xml -d $B/res/$n 2>/dev/null || true
    for j in $B/res/$n/classes.jar $B/res/$n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $B/classes; done
    if [ -d $B/res/$n/res ]; then
      res+=(-S $B/res/$n/res)
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $B/res/$n/AndroidManifest.xml)")
    fi
  done
  # Debian's aapt reads neither the <id name=""/> shorthand nor android:lStar, which its framework lacks.
  find $B/res -name '*.xml' -path '*/values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/"android:lStar"/d' {} +
  find $B/classes -name module-info.class -delete
  aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $B/gen -F $B/resources.ap_
  node node_modules/expo-modules-autolinking/bin/expo-modules-autolinking.js generate-package-list \
    --platform android --namespace org.unimodules.adapters.react \
    --target $B/gen/org/unimodules/adapters/react/ExpoModulesPackageList.java
  jar cf $B/libs.jar -C $B/classes .
fi
mvn -B "$@"
