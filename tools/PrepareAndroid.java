/*
 * Builds the inputs for Robolectric tests in a fixed order: it unpacks each AAR only when the AAR
 * is newer than its stamp, runs aapt once over all resource directories, patches the generated R
 * sources, hard-links the sources, and writes the config last. extractAar sends jars to
 * unzipClasses and resource XML to rewrite. deleteTree and copyTree rebuild the generated
 * directories on each run, so no files from an earlier run remain. The package names read from the
 * AAR manifests decide which extra R classes aapt writes.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by Maven in phase initialize, as "java tools/PrepareAndroid.java BASEDIR TARGET"):
 * puts the classes of the AARs that Maven copied to TARGET/aars into TARGET/classes, links the app's resources
 * with the AARs' resources through Debian's aapt (writing R for the app and for each AAR package), and writes the
 * test_config.properties through which Robolectric finds the linked resources and the manifest.
 */
public class PrepareAndroid {
    /**
     * Given to aapt with -I as the base that android: attributes resolve against.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        Path classes = target.resolve("classes"), aarRes = target.resolve("aar-res");
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>();
        if (Files.isDirectory(base.resolve("src/main/assets"))) assetDirs.add(base.resolve("src/main/assets"));
        Set<String> packages = new TreeSet<>();
        List<Path> aars = new ArrayList<>();
        // This throws if TARGET/aars does not exist. The stream's order is unspecified, so the
        // sort fixes the -S order and which AAR's class wins when two AARs write the same path.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(target.resolve("aars"), "*.aar")) { ds.forEach(aars::add); }
        Collections.sort(aars);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarRes.resolve(name), stamp = out.resolve(".extracted");
            // A re-extract clears only this AAR's resource directory. Its classes are overwritten
            // in place in the shared classes tree.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(out);
                Files.createDirectories(out);
                extractAar(aar, classes, out);
                // The stamp is written after a successful extract, so an extract that throws
                // part-way is retried on the next run.
                Files.writeString(stamp, "");
            }
            if (Files.isDirectory(out.resolve("assets"))) assetDirs.add(out.resolve("assets"));
            if (Files.isDirectory(out.resolve("res"))) {
                resDirs.add(out.resolve("res"));
                // An AAR with res but no package attribute in its manifest has no package file,
                // and this read throws.
                packages.add(Files.readString(out.resolve("package")).trim());
            }
        }
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // With -m, aapt writes R.java under package directories inside -J. --auto-add-overlay lets
        // the extra -S directories add resources that the app's res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = target.resolve("merged-assets");
        deleteTree(assets);
        Files.createDirectories(assets);
        // The app's assets are copied first. An AAR asset with the same relative path replaces the
        // app's copy, and a later AAR replaces an earlier one.
        for (Path a : assetDirs) copyTree(a, assets);
        cmd.add("-A");
        cmd.add(assets.toString());
        // The app's R already comes from its manifest package, which is the same name as
        // android_custom_package below. Removing it keeps that R out of the extra packages. With
        // no AAR packages left, an empty string is passed.
        packages.remove("co.lorlevan.skiplino");
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before the R patch and the config, so no properties file
        // points at a missing resources.ap_.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // android:lStar is newer than Debian's framework-res, so aapt dropped it from the styleable (rewrite above);
        // androidx.core still reads its index: point it at the slot of the app-namespace lStar beside it.
        try (var s = Files.walk(gen)) {
            // For example, "public static final int ColorStateListItem_lStar = 4;" is kept, and a
            // line with ColorStateListItem_android_lStar = 4 is added after it. R files without
            // that field stay unchanged.
            for (Path r : (Iterable<Path>) s.filter(f -> f.getFileName().toString().equals("R.java"))::iterator)
                Files.writeString(r, Files.readString(r).replaceAll(
                        "(public static final int ColorStateListItem_lStar\\s*=\\s*(\\w+);)",
                        "$1\n        public static final int ColorStateListItem_android_lStar = $2;"));
        }

        linkSources(base, target.resolve("src-main"));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=co.lorlevan.skiplino\n");
    }

    /** TARGET/src-main: src/main/java less the files that tools/excluded-sources.txt names (they wait for a missing class). */
    static void linkSources(Path base, Path dest) throws IOException {
        Set<String> excluded = new HashSet<>();
        Path list = base.resolve("tools/excluded-sources.txt");
        if (Files.exists(list))
            for (String l : Files.readAllLines(list)) if (!l.isBlank() && !l.startsWith("#")) excluded.add(l.trim().split("\\s+")[0]);
        // createLink fails on an existing file, so the old tree must be gone first.
        deleteTree(dest);
        Path src = base.resolve("src/main/java");
        try (var s = Files.walk(src)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(f).toString();
                if (excluded.contains(rel)) continue;
                Path to = dest.resolve(rel);
                Files.createDirectories(to.getParent());
                // These are hard links, so dest must be on the same file system as src/main/java.
                Files.createLink(to, f);
            }
        }
    }

    static void extractAar(Path aar, Path classes, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The inner stream is closed by try-with-resources while the outer zip stays
                    // open for the next entries.
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) { unzipClasses(in, classes); }
                } else if (n.equals("AndroidManifest.xml")) {
                    // Only the first package attribute is used. The bytes are decoded with the
                    // platform default charset.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                    if (m.find()) Files.writeString(out.resolve("package"), m.group(1));
                } else if (n.startsWith("assets/")) {
                    Path f = out.resolve(n);
                    Files.createDirectories(f.getParent());
                    Files.copy(zip.getInputStream(e), f, StandardCopyOption.REPLACE_EXISTING);
                } else if (n.startsWith("res/")) {
                    // "res/values-v31/values.xml" and "res/values-night-v30-land/x.xml" match and
                    // are skipped. "res/drawable-v21/a.xml" is kept because 21 < 30. Only the
                    // first -vN in the path is checked.
                    Matcher v = Pattern.compile("-v(\\d+)(/|-)").matcher(n);
                    if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue; // newer than Debian's framework-res
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML text is rewritten. Binary files such as PNGs are written byte for
                    // byte.
                    if (n.endsWith(".xml")) data = rewrite(n, new String(data, "UTF-8")).getBytes("UTF-8");
                    Path f = out.resolve(n);
                    Files.createDirectories(f.getParent());
                    Files.write(f, data);
                }
            }
        }
    }

    /** What Debian's aapt (v1, API 29) cannot read in newer AAR resources, rewritten as it can. */
    static String rewrite(String name, String xml) {
        // For example, <id name="a"/> becomes <item type="id" name="a"/>.
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Both uses of android:lStar are removed: the attribute on elements here, and its attr
        // declaration on the next line.
        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        xml = xml.replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "");
        // A format is dropped from a redeclared android: attr in either attribute order. For
        // example, <attr format="color" name="android:textColor" becomes <attr
        // name="android:textColor".
        xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        xml = xml.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
        // In layouts, each @id/ reference becomes @+id/, so aapt creates the id if no other file
        // declares it.
        if (name.startsWith("res/layout")) xml = xml.replace("\"@id/", "\"@+id/");
        return xml;
    }

    static void unzipClasses(ZipInputStream in, Path classes) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            // && binds tighter than ||. The loop skips directories, META-INF entries other than
            // services/ and *.kotlin_module, and every module-info.class.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module") || n.endsWith("module-info.class")) continue;
            Path f = classes.resolve(n);
            Files.createDirectories(f.getParent());
            // Files.copy reads the stream only to the end of the current entry, so the next
            // getNextEntry call continues from there.
            Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (var s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                // The path goes through toString so it resolves even when from and to belong to
                // different file systems.
                Path d = to.resolve(from.relativize(f).toString());
                Files.createDirectories(d.getParent());
                Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order puts children before their parents, so each directory is empty when it is
        // deleted.
        try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
    }
}
