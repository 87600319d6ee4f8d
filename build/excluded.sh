#!/bin/sh
# Rewrites build/excluded.txt, the files of src/main/java that the build leaves out: the Java files
# outside ../shared/gaps' list of those that compile together (target/gaps/clean.txt), and the
# Kotlin files named in build/left-out.txt. Run from the project's root after
# `mvn -q compile` and `../shared/gaps --clean`.
set -e
find src/main/java -name '*.java' | sort > target/gaps/all.txt
sort target/gaps/clean.txt | comm -23 target/gaps/all.txt - | sed 's|^src/main/java/||' > build/excluded.txt
grep -v '^#' build/left-out.txt >> build/excluded.txt || true
