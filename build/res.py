#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin at generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and libs/*.jar
   into target/classes (test-only AARs into target/test-classes), its res into target/aar/<name>.
2. Mends the library resources that Debian's aapt v1 refuses (see shared BUILD-FACTS).
3. Links src/main/res with the libraries' res into target/resources.ap_ and generates com.torverio.R.
4. Writes each library's R class from its R.txt with the values of the app's final R.txt.
5. Writes Robolectric's test_config.properties (binary resource mode).
"""
import os
import re
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
GEN = os.path.join(T, "generated-sources/r")
# R classes that the first commit holds itself
OWN_R = {"androidx.fragment", "androidx.recyclerview", "com.torverio"}
# -S order: the first wins a clash, so higher-level libraries come before those they build on
FIRST = ["material", "appcompat", "appcompat-resources", "constraintlayout"]
LAST = ["core"]


def unpack(aar, dest, classes_dir):
    stamp = os.path.join(dest, ".done")
    if os.path.exists(stamp):
        return
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir)
    mend_res(os.path.join(dest, "res"))
    open(stamp, "w").close()


def inline_macros(res):
    """Material's <macro> (aapt2 only): inline each @macro/x and drop the definitions."""
    macros = {}
    files = []
    for d, _, names in os.walk(res):
        for n in names:
            if n.endswith(".xml"):
                p = os.path.join(d, n)
                files.append(p)
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', read(p)):
                    macros[m.group(1)] = m.group(2).strip()
    if not macros:
        return
    for p in files:
        s = read(p)
        if "macro" not in s:
            continue
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
        for _ in range(5):
            s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        write(p, s)


def mend_res(res):
    if not os.path.isdir(res):
        return
    inline_macros(res)
    for d, _, names in os.walk(res):
        for n in names:
            if not n.endswith(".xml"):
                continue
            p = os.path.join(d, n)
            s = o = read(p)
            s = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", s)
            s = re.sub(r'\s*android:lStar="[^"]*"', "", s)
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', s)
            s = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', s)
            s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
            s = re.sub(r'@android:color/system_[\w]+', "#FF808080", s)
            if s != o:
                write(p, s)


def read(p):
    with open(p, encoding="utf-8") as f:
        return f.read()


def write(p, s):
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, "w", encoding="utf-8") as f:
        f.write(s)


def lib_name(aar):
    # group.artifact-version.aar -> artifact (prependGroupId)
    base = os.path.basename(aar)[:-4]
    return base


def artifact_of(name):
    m = re.match(r"(.*)-\d[\w.\-]*$", name)
    a = m.group(1) if m else name
    return a.split(".")[-1] if "." in a else a


def main():
    main_aars = sorted(os.listdir(os.path.join(T, "aars/main")))
    test_aars = sorted(set(os.listdir(os.path.join(T, "aars/test"))) - set(main_aars))
    libs = []
    for names, sub, classes in ((main_aars, "main", "classes"), (test_aars, "test", "test-classes")):
        for n in names:
            dest = os.path.join(T, "aar", n[:-4])
            unpack(os.path.join(T, "aars", sub, n), dest, os.path.join(T, classes))
            libs.append(dest)

    def order(lib):
        a = artifact_of(os.path.basename(lib))
        if a in FIRST:
            return (0, FIRST.index(a))
        if a in LAST:
            return (2, 0)
        return (1, 0)
    libs.sort(key=order)

    # material's layouts use @id/x before any @+id/x: declare every id up front
    ids = set()
    for lib in libs:
        for d, _, names in os.walk(os.path.join(lib, "res")):
            if os.path.basename(d).startswith("layout"):
                for n in names:
                    ids.update(re.findall(r'@\+?id/([\w.]+)', read(os.path.join(d, n))))
    ids_xml = "".join('  <item name="%s" type="id"/>\n' % i for i in sorted(ids))
    write(os.path.join(T, "gen-res/values/ids.xml"), "<resources>\n%s</resources>\n" % ids_xml)

    os.makedirs(GEN, exist_ok=True)
    rtxt = os.path.join(T, "rtxt")
    os.makedirs(rtxt, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-S", os.path.join(ROOT, "src/main/res"),
           "-S", os.path.join(T, "gen-res")]
    for lib in libs:
        if os.path.isdir(os.path.join(lib, "res")):
            cmd += ["-S", os.path.join(lib, "res")]
    cmd += ["-F", os.path.join(T, "resources.ap_"), "-J", GEN, "--custom-package", "com.torverio",
            "--output-text-symbols", rtxt]
    r = subprocess.run(cmd)
    if r.returncode:
        sys.exit(r.returncode)

    values = {}
    for line in read(os.path.join(rtxt, "R.txt")).splitlines():
        kind, typ, name, val = line.split(" ", 3)
        values[(typ, name)] = (kind, val)

    by_pkg = {}
    for lib in libs:
        rt = os.path.join(lib, "R.txt")
        man = os.path.join(lib, "AndroidManifest.xml")
        if not (os.path.exists(rt) and os.path.exists(man)):
            continue
        pkg = re.search(r'package="([^"]+)"', read(man)).group(1)
        if pkg in OWN_R:
            continue
        entries = by_pkg.setdefault(pkg, set())
        for line in read(rt).splitlines():
            parts = line.split(" ", 3)
            if len(parts) == 4:
                entries.add((parts[1], parts[2]))
    for pkg, entries in by_pkg.items():
        types = {}
        for typ, name in sorted(entries):
            if (typ, name) not in values and "_android_" in name:
                # android:lStar was dropped from the styleable for aapt v1: its index is that of lStar
                values[(typ, name)] = values.get((typ, name.replace("_android_", "_")))
            if values.get((typ, name)):
                types.setdefault(typ, []).append(name)
        out = ["package %s;\n\npublic final class R {\n" % pkg]
        for typ, names in sorted(types.items()):
            out.append("  public static final class %s {\n" % typ)
            for name in names:
                kind, val = values[(typ, name)]
                if kind == "int[]":
                    out.append("    public static int[] %s = new int[] %s;\n" % (name, val))
                else:
                    out.append("    public static final int %s = %s;\n" % (name, val))
            out.append("  }\n")
        out.append("}\n")
        write(os.path.join(GEN, pkg.replace(".", "/"), "R.java"), "".join(out))

    write(os.path.join(T, "test-classes/com/android/tools/test_config.properties"),
          "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.torverio\n"
          % (MANIFEST, os.path.join(T, "resources.ap_")))


if __name__ == "__main__":
    main()
