#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each AAR's classes on the class path,
# compiles the app's and the AARs' resources with aapt v1 into target/resources.ap_, and
# compiles the libraries' R classes into target/r-classes (the app's own R is src/main/java's R.java).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/gen" "$T/r-classes" "$T/public"
mkdir -p "$T/classes" "$T/aar" "$T/gen" "$T/r-classes"

res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
  if [ -d "$dir/res" ]; then
    # aapt v1 and API 29 read what aapt2 and API 31 write only after these rewrites.
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar"/>#g' \
      -e 's#android:lStar=#app:lStar=#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    if grep -rqs 'name="android_lStar"' "$dir/res/values"; then
      printf '<resources><attr name="android_lStar" format="float"/></resources>\n' > "$dir/res/values/lstar.xml"
    fi
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# public.xml pins the ids of the committed R classes (the app's R.java and appcompat's R$string)
# for every resource that res/ or the libraries define; ids made only by "@+id/" are declared too.
mkdir -p "$T/public/values"
python3 - "$T/public/values/public.xml" "$T/aar" <<'PY'
import glob, os, re, sys
out, aars = sys.argv[1], sys.argv[2]
pinned = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', open('src/main/java/com/brivovel/ambitious/R.java').read(), re.S):
    for name, value in re.findall(r'int (\w+) = (\d+);', m.group(2)):
        pinned[(m.group(1), name)] = int(value)
for name, value in re.findall(r'int (\w+) = (\d+);', open('src/main/java/androidx/appcompat/R$string.java').read()):
    pinned[('string', name)] = int(value)
defined, made_ids = {}, set()
for f in glob.glob('src/main/res/*/*') + glob.glob(aars + '/*/res/*/*'):
    kind = os.path.basename(os.path.dirname(f)).split('-')[0]
    text = open(f, errors='replace').read() if f.endswith('.xml') else ''
    made_ids.update(re.findall(r'@\+id/(\w+)', text))
    if kind != 'values':
        defined[(kind, os.path.basename(f).split('.')[0])] = os.path.basename(f).split('.')[0]
        continue
    for tag, name in re.findall(r'<(\w+(?:-\w+)?)\s[^>]*?name="([^"]+)"', text):
        tag = re.search(r'type="(\w+)"', tag) and tag or tag
        kinds = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}
        kind2 = kinds.get(tag, tag)
        if kind2 == 'item':
            continue
        if kind2:
            defined[(kind2, name.replace('.', '_'))] = name
    for t, name in re.findall(r'<item[^>]*type="(\w+)"[^>]*name="([^"]+)"', text) + [(t, n) for n, t in re.findall(r'<item[^>]*name="([^"]+)"[^>]*type="(\w+)"', text)]:
        defined[(t, name)] = name
lines = ['<resources>']
for (kind, name), value in sorted(pinned.items()):
    if (kind, name) in defined:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, defined[(kind, name)], value))
    elif kind == 'id' and name in made_ids:
        lines.append('    <item type="id" name="%s"/>' % name)
        lines.append('    <public type="id" name="%s" id="0x%08x"/>' % (name, value))
lines.append('</resources>')
open(out, 'w').write('\n'.join(lines) + '\n')
PY

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$T/public" "${res_args[@]}" -I "$FRAMEWORK" -A src/main/assets \
  -F "$T/resources.ap_" -J "$T/gen" ${extra:+--extra-packages "$extra"}

rm -f "$T/gen/com/brivovel/ambitious/R.java"
find "$T/gen" -name R.java > "$T/gen/sources.txt"
[ -s "$T/gen/sources.txt" ] && javac -nowarn -d "$T/r-classes" @"$T/gen/sources.txt"
exit 0
