#!/usr/bin/env python3
"""Build step run by the pom (generate-sources), after the AARs are copied to target/aars.

- unzips each AAR's classes.jar (and libs/*.jar) into target/classes, so javac, kotlinc and the
  tests see the library classes;
- copies each library's res/ and rewrites what Debian's aapt (v1) with framework-res (API 29)
  refuses (GUIDE section 1);
- runs aapt: R.java for the app and every library package, and the resource table (.ap_);
- adds R.styleable.ColorStateListItem_android_lStar, which core's classes read;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
res_out = os.path.join(target, "lib-res")
r_dir = os.path.join(target, "generated-sources", "r")
main = os.path.join(base, "src", "main")
framework = "/usr/share/android-framework-res/framework-res.apk"


def unzip_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith(".class") or name.endswith(".kotlin_module"):
                jar.extract(name, classes)


def dropped_folder(folder):
    # qualifiers -v30 and higher
    return any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) >= 30 for q in folder.split("-")[1:])


def main_step():
    shutil.rmtree(res_out, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    packages, res_dirs, macros = [], [], {}
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unzip_jar(z.read(entry))
            manifest = z.read("AndroidManifest.xml").decode()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            entries = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
            if not entries:
                continue
            out = os.path.join(res_out, name)
            for entry in entries:
                folder = entry.split("/")[1]
                if dropped_folder(folder):
                    continue
                path = os.path.join(out, entry[4:])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as f:
                    f.write(z.read(entry))
            res_dirs.append(out)
    # first pass: collect and drop <macro> definitions, then rewrite every XML file
    for path in glob.glob(os.path.join(res_out, "*", "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
            macros[m.group(1)] = m.group(2).strip()
        open(path, "w", encoding="utf-8").write(re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", text, flags=re.S))
    for path in glob.glob(os.path.join(res_out, "*", "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
        elif os.path.basename(os.path.dirname(path)).startswith("layout"):
            text = re.sub(r'"@id/', '"@+id/', text)
        open(path, "w", encoding="utf-8").write(text)

    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "-J", r_dir, "-M", os.path.join(main, "AndroidManifest.xml"),
           "-S", os.path.join(main, "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["--auto-add-overlay", "--extra-packages", ":".join(sorted(set(packages))),
            "-I", framework, "-A", os.path.join(main, "assets"), "-F", apk]
    subprocess.run(cmd, check=True)

    for path in glob.glob(os.path.join(r_dir, "**", "R.java"), recursive=True):
        text = open(path, encoding="utf-8").read()
        m = re.search(r"public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);", text)
        if m and "ColorStateListItem_android_lStar" not in text:
            text = text.replace(m.group(0), m.group(0) + "\n        public static final int ColorStateListItem_android_lStar=" + m.group(2) + ";")
            open(path, "w", encoding="utf-8").write(text)

    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_manifest=%s\n" % os.path.join(main, "AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(main, "assets"))
        f.write("android_custom_package=com.garberix.app\n")


if __name__ == "__main__":
    main_step()
    sys.exit(0)
