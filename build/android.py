#!/usr/bin/env python3
"""Android build steps Maven has no plugin for (run at generate-sources, see pom.xml).

- unzips each AAR in target/aars: its classes (classes.jar, libs/*.jar) into target/classes, its assets
  merged with src/main/assets into target/merged-assets, its res/ handed to aapt;
- aapt makes the R classes of the app and of every library into target/generated-sources/r and the
  resource package target/resources.ap_;
- gcc builds src/main/cpp into target/native/libnative-lib.so (surefire's java.library.path);
- writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
ASSETS = os.path.join(T, "merged-assets")
CLASSES = os.path.join(T, "classes")


def unzip_classes(jar):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                z.extract(name, CLASSES)


def unpack_aars():
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        out = os.path.join(T, "aar", os.path.basename(aar)[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                unzip_classes(jar)
        if os.path.isdir(os.path.join(out, "assets")):
            shutil.copytree(os.path.join(out, "assets"), ASSETS, dirs_exist_ok=True)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and any(files for _, _, files in os.walk(res)):
            # aapt v1 rejects <id name="x"/> in values files.
            for values in glob.glob(os.path.join(res, "values*", "*.xml")):
                with open(values, encoding="utf-8") as f:
                    text = f.read()
                fixed = re.sub(r"<id name=", '<item type="id" name=', text)
                if fixed != text:
                    with open(values, "w", encoding="utf-8") as f:
                        f.write(fixed)
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
            res_dirs.append(res)
    return res_dirs, packages


def main():
    shutil.rmtree(ASSETS, ignore_errors=True)
    shutil.copytree(os.path.join(ROOT, "src/main/assets"), ASSETS)
    os.makedirs(CLASSES, exist_ok=True)
    res_dirs, packages = unpack_aars()

    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-S", os.path.join(ROOT, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", ASSETS, "-I", FRAMEWORK, "--extra-packages", ":".join(sorted(set(packages))),
            "-J", gen, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)

    javac = os.path.realpath(shutil.which("javac"))
    java_home = os.path.dirname(os.path.dirname(javac))
    native = os.path.join(T, "native")
    os.makedirs(native, exist_ok=True)
    subprocess.run(["gcc", "-shared", "-fPIC", "-O2",
                    "-I" + os.path.join(java_home, "include"), "-I" + os.path.join(java_home, "include", "linux"),
                    "-o", os.path.join(native, "libnative-lib.so")]
                   + glob.glob(os.path.join(ROOT, "src/main/cpp", "*.c")), check=True)

    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=com.ixdetix.world.clock\n"
                % (MANIFEST, os.path.join(T, "resources.ap_"), ASSETS))


if __name__ == "__main__":
    main()
