#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources: copies src/main/java to the compiled source folder,
# less the first-commit files listed in build/pending.txt (files that don't compile yet; the list
# only shrinks). Usage: sources.sh BASEDIR OUT_DIR
set -euo pipefail
base=$1 out=$2
rm -rf "$out"
mkdir -p "$out"
cp -r "$base/src/main/java/." "$out/"
n=0
while read -r f; do
    case "$f" in ''|'#'*) continue ;; esac
    rm -f "$out/${f#src/main/java/}"
    n=$((n + 1))
done < "$base/build/pending.txt"
echo "sources.sh: $(find "$out" -name '*.kt' -o -name '*.java' | wc -l) sources, $n pending"
