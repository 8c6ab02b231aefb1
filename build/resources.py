#!/usr/bin/env python3
"""Build step for the AARs and the resources (run by the pom in generate-sources).

python3 build/resources.py TARGET_DIR FRAMEWORK_RES_APK [R_OUT_DIR]

1. Each AAR that maven-dependency-plugin copied to TARGET/aar-files/ is unpacked to TARGET/aar/<name>/ and gives its classes.jar (and libs/*.jar)
   to TARGET/classes, which is on the compile and test class path.
2. Its res/ is copied to TARGET/aar-res/<name>/ with the small fixes aapt 1 needs.
3. Debian's aapt builds im.yixin.qiye.R (and the R classes of the library packages the code uses) from
   src/main/res and the AARs' res, and packs the resources into TARGET/resources.ap_.
4. TARGET/test-classes/com/android/tools/test_config.properties points Robolectric at that apk and the manifest.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET, FRAMEWORK = sys.argv[1], sys.argv[2]
R_OUT = sys.argv[3] if len(sys.argv) > 3 else os.path.join(TARGET, "generated-sources", "r")
AAR_FILES = os.path.join(TARGET, "aar-files")
AAR_DIR = os.path.join(TARGET, "aar")
AAR_RES = os.path.join(TARGET, "aar-res")
CLASSES = os.path.join(TARGET, "classes")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
APP_ASSETS = os.path.join(ROOT, "src", "main", "assets")
# packages whose R the code imports without holding a library of that package
EXTRA = ["androidx.room", "im.yixin.aacex"]


def fix_values(text):
    # aapt 1 reads no <id name="x"/> with a body-less form in some files, nor attributes newer than its framework
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<item name="android:lStar"[^>]*>[^<]*</item>', "", text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    return text


# framework attributes newer than aapt's framework-res that library code reads through its R.styleable:
# aapt leaves them out of the arrays (fix_values drops them), so they are put back in the generated R classes
NEWER_ATTRS = [("ColorStateListItem", "lStar", 0x01010647)]


def add_newer_attrs(r_dir):
    for dp, dn, fn in os.walk(r_dir):
        if "R.java" not in fn:
            continue
        path = os.path.join(dp, "R.java")
        text = open(path, encoding="utf-8").read()
        for styleable, name, attr in NEWER_ATTRS:
            m = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % styleable, text)
            if not m:
                continue
            ids = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
            new = sorted(ids + [attr])
            array = "%s\n            %s\n        %s\n        public static final int %s_android_%s = %d;" % (
                m.group(1), ", ".join("0x%08x" % v for v in new), m.group(3), styleable, name, new.index(attr))
            text = text[:m.start()] + array + text[m.end():]
            text = re.sub(r"(public static final int %s_(?!android_%s )\w+ = )(\d+);" % (styleable, name),
                          lambda f: "%s%d;" % (f.group(1), new.index(ids[int(f.group(2))])), text)
        with open(path, "w", encoding="utf-8") as fh:
            fh.write(text)


def unpack_aars():
    packages, res_dirs = [], []
    if not os.path.isdir(AAR_FILES):
        return packages, res_dirs
    for f in os.listdir(AAR_FILES):
        if f.endswith(".aar"):
            with zipfile.ZipFile(os.path.join(AAR_FILES, f)) as z:
                z.extractall(os.path.join(AAR_DIR, f[:-4]))
    os.makedirs(CLASSES, exist_ok=True)
    for name in sorted(os.listdir(AAR_DIR)):
        aar = os.path.join(AAR_DIR, name)
        jars = [os.path.join(aar, "classes.jar")]
        libs = os.path.join(aar, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith(".class") and not entry.startswith("META-INF/"):
                            z.extract(entry, CLASSES)
        man = os.path.join(aar, "AndroidManifest.xml")
        if os.path.isfile(man):
            m = re.search(r'package="([^"]+)"', open(man, encoding="utf-8").read())
            if m:
                packages.append(m.group(1))
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and os.listdir(res):
            out = os.path.join(AAR_RES, name)
            shutil.rmtree(out, ignore_errors=True)
            for dp, dn, fn in os.walk(res):
                rel = os.path.relpath(dp, res)
                # aapt 1 does not know the newest qualifiers
                if re.search(r"-v(3[1-9]|[4-9]\d)\b", rel):
                    continue
                os.makedirs(os.path.join(out, rel), exist_ok=True)
                for f in fn:
                    src, dst = os.path.join(dp, f), os.path.join(out, rel, f)
                    if f.endswith(".xml"):
                        with open(src, encoding="utf-8") as fh:
                            text = fh.read()
                        with open(dst, "w", encoding="utf-8") as fh:
                            fh.write(fix_values(text))
                    else:
                        shutil.copyfile(src, dst)
            res_dirs.append(out)
    return packages, res_dirs


def main():
    packages, res_dirs = unpack_aars()
    os.makedirs(R_OUT, exist_ok=True)
    apk = os.path.join(TARGET, "resources.ap_")
    extra = sorted(set(p for p in packages + EXTRA if p != "im.yixin.qiye"))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", R_OUT, "-F", apk,
           "--extra-packages", ":".join(extra)]
    if os.path.isdir(APP_ASSETS):
        cmd += ["-A", APP_ASSETS]
    for d in [APP_RES] + res_dirs:
        if os.path.isdir(d):
            cmd += ["-S", d]
    subprocess.run(cmd, check=True)
    add_newer_attrs(R_OUT)
    props = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, "test_config.properties"), "w") as fh:
        fh.write("android_merged_manifest=%s\n" % MANIFEST)
        fh.write("android_resource_apk=%s\n" % apk)
        if os.path.isdir(APP_ASSETS):
            fh.write("android_merged_assets=%s\n" % APP_ASSETS)
        fh.write("android_custom_package=im.yixin.qiye\n")


if __name__ == "__main__":
    main()
