// Build step run by exec-maven-plugin at generate-sources (`java build/Prep.java <basedir> <framework-res.apk>`):
// 1. copies src/main/java and stubs/java into target/generated-sources/app, leaving out the globs of build-excludes.txt;
// 2. unpacks each AAR of target/aars (classes.jar and libs/*.jar into target/classes, res/ kept for aapt), and the
//    test-only AARs' classes into target/test-classes;
// 3. runs aapt for the app's resources and the AARs' (R.java for every package, resources.ap_ for Robolectric);
// 4. writes the Robolectric test config that points at the merged manifest and the resource apk.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Prep {
    public static void main(String[] args) throws Exception {
        // Made absolute so every path derived from it, including those passed to aapt and written
        // into the test config, is absolute too.
        Path base = Paths.get(args[0]).toAbsolutePath();
        String framework = args[1];
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);

        // 1. sources
        List<PathMatcher> excludes = new ArrayList<>();
        Path excludeFile = base.resolve("build-excludes.txt");
        if (Files.exists(excludeFile)) {
            for (String line : Files.readAllLines(excludeFile)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) excludes.add(FileSystems.getDefault().getPathMatcher("glob:" + line));
            }
        }
        Path app = target.resolve("generated-sources/app");
        // Cleared first so files that are now excluded, or gone from the source roots, do not
        // linger from an earlier run.
        deleteTree(app);
        for (String root : new String[]{"src/main/java", "stubs/java"}) {
            Path dir = base.resolve(root);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path rel = base.relativize(f);
                    if (excludes.stream().anyMatch(m -> m.matches(rel))) continue;
                    Path out = app.resolve(dir.relativize(f));
                    Files.createDirectories(out.getParent());
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        // 2. AARs
        Path aars = target.resolve("aars");
        List<Path> resDirs = new ArrayList<>();
        // A sorted set without duplicates, seeded with two packages; each AAR manifest's package
        // is added, and the set later becomes aapt's colon-joined --extra-packages list.
        Set<String> packages = new TreeSet<>(Arrays.asList("com.en.libcommon", "com.xx.baseuilibrary"));
        File[] list = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the unzip order, so when two AARs ship the same class file,
        // the same one wins on every run.
        Arrays.sort(list);
        for (File aar : list) {
            Path out = aars.resolve(aar.getName().replace(".aar", ""));
            deleteTree(out);
            unzip(aar.toPath(), out);
            Path jar = out.resolve("classes.jar");
            if (Files.exists(jar)) unzip(jar, classes);
            // With androidx's Fragment on the compile class path the synthetic-view plugin binds fragments to it
            // instead of the support library's: it stays for the tests and runs (utilcode needs it) only.
            Path axFragment = classes.resolve("androidx/fragment/app/Fragment.class");
            // Checked after every AAR's classes.jar, so whichever AAR brings this class, it ends
            // up under test-classes rather than classes.
            if (Files.exists(axFragment)) {
                Path moved = target.resolve("test-classes/androidx/fragment/app/Fragment.class");
                Files.createDirectories(moved.getParent());
                Files.move(axFragment, moved, StandardCopyOption.REPLACE_EXISTING);
            }
            Path libs = out.resolve("libs");
            if (Files.isDirectory(libs)) {
                for (File lib : libs.toFile().listFiles((d, n) -> n.endsWith(".jar"))) unzip(lib.toPath(), classes);
            }
            // androidx resources clash with the support library's in aapt: their classes stay, their res is left out
            if (aar.getName().startsWith("androidx.")) continue;
            Path manifest = out.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Takes the first package attribute in the manifest text; for example,
                // package="com.example.lib" adds com.example.lib.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                try (Stream<Path> entries = Files.list(res)) {
                    // An empty res folder is not passed to aapt.
                    if (entries.findAny().isPresent()) resDirs.add(res);
                }
            }
        }
        // The app's own package is kept out of the extra list; it is the custom package the test
        // config names.
        packages.remove("com.misaria.g08android");
        // test-only AARs (androidx.test monitor for Robolectric): classes into target/test-classes
        File[] testAars = target.resolve("test-aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        for (File aar : testAars == null ? new File[0] : testAars) {
            // AARs that also sit in target/aars under the same file name are skipped, because
            // their classes are already in target/classes.
            if (Files.exists(aars.resolve(aar.getName()))) continue;
            Path out = target.resolve("test-aars").resolve(aar.getName().replace(".aar", ""));
            unzip(aar.toPath(), out);
            if (Files.exists(out.resolve("classes.jar"))) unzip(out.resolve("classes.jar"), target.resolve("test-classes"));
        }

        // 3. aapt
        Path android = target.resolve("android");
        Files.createDirectories(android);
        String manifestText = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // Runs only when the manifest has no uses-sdk element; the element goes right after the
        // opening manifest tag, which $1 puts back unchanged.
        if (!manifestText.contains("<uses-sdk")) {
            manifestText = manifestText.replaceFirst("(<manifest[^>]*>)",
                    "$1\n    <uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"34\" />");
        }
        Path merged = android.resolve("AndroidManifest.xml");
        Files.writeString(merged, manifestText);
        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -f overwrites existing output, -m writes R.java into package folders under -J, and
        // --auto-add-overlay lets later resource folders add resources that the app's own folder
        // lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", merged.toString(), "-I", framework, "-J", rDir.toString(),
                "-F", android.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        // AAR res folders follow the app's, in sorted AAR order; aapt takes the first match from
        // left to right, so the app's resources win on a name clash.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log, and any non-zero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // 4. Robolectric config
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Written under test-classes so it is on the test class path; both paths derive from the
        // absolute base directory.
        Files.writeString(config, "android_merged_manifest=" + merged + "\nandroid_resource_apk="
                + android.resolve("resources.ap_") + "\nandroid_custom_package=com.misaria.g08android\n");
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Normalizing and then checking startsWith skips entries whose name leads out of
                // dir, such as ../x.class; startsWith compares whole path elements.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copies only the current entry, since the zip stream stops at the entry's end; an
                // existing file, such as the same class from an earlier jar, is overwritten.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, for example a/b/c.txt, then a/b,
            // then a, so every directory is empty by the time it is deleted.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
