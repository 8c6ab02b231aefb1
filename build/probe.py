#!/usr/bin/env python3
"""The probe: compiles every Java source (src/main/java, stubs/, R) with no exclusion and keeps javac's log.

mvn -B -Pprobe process-sources        (runs: python3 build/probe.py OUT_DIR CLASSPATH)
  OUT_DIR/javac.log    javac's log of the whole tree (../shared/tools/gaps.py turns it into per-part gap lists)
  OUT_DIR/compiles.txt the source files that compile once the files with errors (and those that need them) are
                       left out: what the pom's <excludes> may let in
"""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT, CP = sys.argv[1], sys.argv[2]
ROOTS = ["src/main/java", "stubs", sys.argv[3] if len(sys.argv) > 3 else "target/generated-sources/r"]


def javac(files, log):
    os.makedirs(os.path.join(OUT, "classes"), exist_ok=True)
    listing = os.path.join(OUT, "sources.txt")
    with open(listing, "w") as fh:
        fh.write("\n".join(sorted(files)))
    cp = CP + os.pathsep + os.path.join(OUT, "kotlin-classes")
    r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "-Xmaxerrs", "100000",
                        "-d", os.path.join(OUT, "classes"), "-cp", cp, "@" + listing],
                       capture_output=True, text=True)
    with open(log, "w") as fh:
        fh.write(r.stderr)
    return set(os.path.abspath(p) for p in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M))


def main():
    files = set()
    for d in ROOTS:
        for dp, dn, fn in os.walk(os.path.join(ROOT, d)):
            files.update(os.path.join(dp, f) for f in fn if f.endswith(".java"))
    bad = javac(files, os.path.join(OUT, "javac.log"))
    print("probe: %d files, %d with errors; log in %s" % (len(files), len(bad), os.path.join(OUT, "javac.log")))
    while bad and not os.environ.get("PROBE_ONCE"):
        files -= bad
        bad = javac(files, os.path.join(OUT, "javac-rest.log"))
    with open(os.path.join(OUT, "compiles.txt"), "w") as fh:
        fh.write("\n".join(sorted(os.path.relpath(f, ROOT) for f in files)) + "\n")
    print("probe: %d files compile without the rest" % len(files))


if __name__ == "__main__":
    main()
