#!/usr/bin/env python3
"""Rewrites the pom's <excludes> from the probe's target/probe/compiles.txt: every file of src/main/java and stubs/ that does
not compile yet stays out (a whole folder where none of its files compiles)."""
import os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ROOTS = ["src/main/java", "stubs"]
good = set(open(os.path.join(ROOT, "target", "probe", "compiles.txt")).read().split())
ok = {}
for src in ROOTS:
    for dp, dn, fn in os.walk(os.path.join(ROOT, src)):
        for f in fn:
            if f.endswith(".java"):
                rel = os.path.relpath(os.path.join(dp, f), os.path.join(ROOT, src))
                ok[rel] = ok.get(rel, True) and os.path.join(src, rel) in good
pats, covered = [], []
for d in sorted(set(os.path.dirname(p) for p in ok), key=lambda d: (d.count("/"), d)):
    if any(d.startswith(c + "/") for c in covered):
        continue
    if not any(v for p, v in ok.items() if p.startswith(d + "/")):
        pats.append(d + "/**")
        covered.append(d)
pats += [p for p, v in sorted(ok.items()) if not v and not any(p.startswith(c + "/") for c in covered)]
pom_path = os.path.join(ROOT, "pom.xml")
pom = open(pom_path).read()
body = "".join("\n                        <exclude>%s</exclude>" % p for p in pats)
pom, n = re.subn(r"(<!--EXCLUDES-->)(.*?)(\s*</excludes>)", lambda m: m.group(1) + body + "\n                    </excludes>",
                 pom, count=1, flags=re.S)
assert n == 1, "no <!--EXCLUDES--> block in the pom"
open(pom_path, "w").write(pom)
print("%d of %d files in the build, %d exclude patterns" % (sum(ok.values()), len(ok), len(pats)))
