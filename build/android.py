#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

Maven puts no AAR on a class path, and there is no Android SDK here, so this script:
1. unzips every AAR listed in target/aar-runtime.txt / aar-test.txt into target/aar/NAME/ and
   its classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
2. rewrites the aapt2-only forms in the AARs' res/ so that Debian's aapt v1 reads them;
3. pins the ids of the committed androidx/cardview/R.java and androidx/recyclerview/R.java
   in a generated public.xml;
4. runs aapt once over the app's res/ and every AAR's res/: R.java for the app, the resource apk;
5. writes one R class per library package with that library's own symbols and the final ids.
Usage: android.py BASEDIR
"""
import os
import re
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
T = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
COMMITTED_R = {"androidx.cardview": "src/main/java/androidx/cardview/R.java",
               "androidx.recyclerview": "src/main/java/androidx/recyclerview/R.java"}
# type ids for the public.xml pins: 0x01 stays empty, aapt v1 wants attr or nothing there
TYPE_IDS = ["anim", "animator", "attr", "bool", "color", "dimen", "drawable", "id", "integer",
            "interpolator", "layout", "plurals", "raw", "string", "xml", "array", "menu", "style"]


def read_list(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, "aar", name)
    stamp = os.path.join(out, ".done")
    if not os.path.exists(stamp):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_res(os.path.join(out, "res"))
    os.makedirs(classes_dir, exist_ok=True)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if not member.endswith("/") and not re.match(r"META-INF/([^/]+\.(SF|RSA|DSA)|MANIFEST\.MF)$", member):
                        z.extract(member, classes_dir)
    open(stamp, "w").close()
    return out


def fix_res(res):
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        for f in os.listdir(os.path.join(res, folder)):
            if not f.endswith(".xml"):
                continue
            path = os.path.join(res, folder, f)
            text = open(path, encoding="utf-8").read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
            if not folder.startswith("values"):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def package_of(aar_dir):
    manifest = os.path.join(aar_dir, "AndroidManifest.xml")
    if not os.path.exists(manifest):
        return None
    m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    return m.group(1) if m else None


def pins():
    """public.xml giving the resources of the committed R classes their committed ids."""
    entries, types = {}, {}
    for path in COMMITTED_R.values():
        text = open(os.path.join(BASE, path), encoding="utf-8").read()
        for block in text.split("public static final class ")[1:]:
            kind = block.split(" ", 1)[0]
            if kind == "styleable":
                continue
            for name, value in re.findall(r"public static final int (\w+) = (\d+);", block):
                entries[(kind, name)] = int(value)
                types[kind] = (int(value) >> 16) & 0xff
    used = set(types.values())
    free = (i for i in range(2, 0x40) if i not in used)
    out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (kind, name), value in sorted(entries.items(), key=lambda e: e[1]):
        # R turns the dots of style names into underscores
        name = name.replace("_", ".") if kind == "style" else name
        out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    # aapt v1 numbers types in the order it meets them: pin one entry of every other type too
    placeholders = []
    for kind in TYPE_IDS:
        if kind not in types:
            tid = next(free)
            types[kind] = tid
            placeholders.append(kind)
            out.append('    <public type="%s" name="newaa_pin_%s" id="0x7f%02x0000"/>' % (kind, kind, tid))
    out.append("</resources>")
    d = os.path.join(T, "pins", "values")
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "public.xml"), "w").write("\n".join(out) + "\n")
    decl = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for kind in placeholders:
        if kind == "attr":
            decl.append('    <attr name="newaa_pin_attr" format="string"/>')
        elif kind == "style":
            decl.append('    <style name="newaa_pin_style"/>')
        elif kind in ("id",):
            decl.append('    <item type="id" name="newaa_pin_id"/>')
        elif kind in ("string", "color", "dimen", "bool", "integer", "fraction"):
            value = {"string": "", "color": "#000000", "dimen": "0dp", "bool": "false",
                     "integer": "0", "fraction": "0%"}[kind]
            decl.append('    <item type="%s" name="newaa_pin_%s">%s</item>' % (kind, kind, value))
        elif kind == "array":
            decl.append('    <array name="newaa_pin_array"/>')
        elif kind == "plurals":
            decl.append('    <plurals name="newaa_pin_plurals"><item quantity="other">x</item></plurals>')
    decl.append("</resources>")
    open(os.path.join(d, "pins.xml"), "w").write("\n".join(decl) + "\n")
    files = {"anim": '<alpha xmlns:android="http://schemas.android.com/apk/res/android"/>',
             "animator": '<objectAnimator xmlns:android="http://schemas.android.com/apk/res/android"/>',
             "drawable": '<shape xmlns:android="http://schemas.android.com/apk/res/android"/>',
             "interpolator": '<linearInterpolator xmlns:android="http://schemas.android.com/apk/res/android"/>',
             "layout": '<View xmlns:android="http://schemas.android.com/apk/res/android" '
                       'android:layout_width="0dp" android:layout_height="0dp"/>',
             "xml": "<pin/>", "menu": '<menu xmlns:android="http://schemas.android.com/apk/res/android"/>',
             "mipmap": '<shape xmlns:android="http://schemas.android.com/apk/res/android"/>',
             "transition": '<fade xmlns:android="http://schemas.android.com/tools"/>',
             "font": None, "raw": None}
    for kind in placeholders:
        body = files.get(kind)
        if body is None:
            if kind == "raw":
                os.makedirs(os.path.join(T, "pins", "raw"), exist_ok=True)
                open(os.path.join(T, "pins", "raw", "newaa_pin_raw.txt"), "w").write("pin\n")
            continue
        fd = os.path.join(T, "pins", kind)
        os.makedirs(fd, exist_ok=True)
        open(os.path.join(fd, "newaa_pin_%s.xml" % kind), "w").write(
            '<?xml version="1.0" encoding="utf-8"?>\n' + body + "\n")


def main():
    runtime = read_list("aar-runtime.txt")
    test_only = [a for a in read_list("aar-test.txt") if a not in runtime]
    dirs = [unpack(a, os.path.join(T, "classes")) for a in runtime]
    for a in test_only:
        unpack(a, os.path.join(T, "test-classes"))
    pins()
    gen = os.path.join(T, "generated-sources", "r")
    symbols = os.path.join(T, "r-txt")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(T, "pins"), "-S", os.path.join(BASE, "src/main/res")]
    for d in dirs:
        if os.path.isdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
    assets = [os.path.join(BASE, "src/main/assets")] + [os.path.join(d, "assets") for d in dirs]
    for a in assets:
        if os.path.isdir(a):
            cmd += ["-A", a]
    cmd += ["-J", gen, "--output-text-symbols", symbols, "-F", os.path.join(T, "newaa.apk")]
    open(os.path.join(T, "aapt-cmd.txt"), "w").write("\0".join(cmd))
    subprocess.run(cmd, check=True)
    final = {}
    for line in open(os.path.join(symbols, "R.txt"), encoding="utf-8"):
        parts = line.split(" ", 3)
        final[(parts[1], parts[2])] = line
    done = {"com.teltario.newaa"} | set(COMMITTED_R)
    for d in dirs:
        pkg = package_of(d)
        if not pkg or pkg in done:
            continue
        rtxt = os.path.join(d, "R.txt")
        names = []
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            names = [tuple(line.split(" ", 3)[1:3]) for line in open(rtxt, encoding="utf-8") if line.strip()]
        elif os.path.isdir(os.path.join(d, "res")):
            names = symbols_of_res(os.path.join(d, "res"), final)
        if not names:
            continue
        done.add(pkg)
        write_r(gen, pkg, [final[n] for n in names if n in final])


def symbols_of_res(res, final):
    """Symbols of an AAR that ships no R.txt: every resource its own res/ declares."""
    names = set()
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            if kind != "values":
                names.add((kind, f.split(".")[0]))
            text = open(path, encoding="utf-8", errors="ignore").read() if f.endswith(".xml") else ""
            for ident in re.findall(r'@\+id/(\w+)', text):
                names.add(("id", ident))
            if kind == "values":
                for tag, name in re.findall(r'<(\w+)[^>]*?name="([\w.]+)"', text):
                    tag = {"item": None, "declare-styleable": "styleable", "string-array": "array",
                           "integer-array": "array"}.get(tag, tag)
                    if tag:
                        names.add((tag, name.replace(".", "_")))
                for block in re.findall(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', text, re.S):
                    for attr in re.findall(r'<attr name="([\w:]+)"', block[1]):
                        names.add(("styleable", block[0] + "_" + attr.replace(":", "_")))
    return sorted(n for n in names if n in final)


def write_r(gen, pkg, lines):
    by_type = {}
    for line in lines:
        kind_type, kind, name, value = line.rstrip("\n").split(" ", 3)
        by_type.setdefault(kind, []).append((kind_type, name, value))
    out = ["package %s;" % pkg, "", "public final class R {"]
    for kind in sorted(by_type):
        out.append("    public static final class %s {" % kind)
        for kind_type, name, value in by_type[kind]:
            if kind_type == "int[]":
                out.append("        public static final int[] %s = %s;" % (name, value))
            else:
                out.append("        public static final int %s = %s;" % (name, value))
        out.append("    }")
    out.append("}")
    d = os.path.join(gen, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w", encoding="utf-8").write("\n".join(out) + "\n")


if __name__ == "__main__":
    main()
