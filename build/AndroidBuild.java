// Build helper run by maven-antrun-plugin at generate-sources: jetifies the support-library AARs,
// unpacks every AAR's classes where compile and tests see them, runs Debian's aapt for the R classes
// and the resource apk, and writes Robolectric's test_config.properties.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AndroidBuild {
    /**
     * aapt gets this framework apk through -I so that android: attributes and resources resolve;
     * if the file is missing, aapt fails and main throws.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * args[0] is the project directory and args[1] the build output directory. Each AAR in
     * aars-all goes through jetify-if-needed, unzip and class unpacking in turn. aapt runs once
     * after the loop, because it needs every -S directory and every extra package gathered first,
     * and test_config.properties is written last, once the resource apk exists.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path work = target.resolve("aar-work");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(work);

        // An AAR from aars-all counts as a main dependency only when aars holds a file of the same
        // name; its classes then go to classes and its resources to aapt, while every other AAR is
        // treated as test-only.
        File[] mainAars = aars(target.resolve("aars"));
        Set<String> mainNames = new HashSet<>();
        for (File f : mainAars) mainNames.add(f.getName());

        // -m makes package directories under the -J output. With several -S directories aapt takes
        // the first match from the left, so the app's own res, placed first, wins over library
        // resources, and --auto-add-overlay lets the later directories add resources the app
        // lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (File aar : aars(target.resolve("aars-all"))) {
            // The jetified copy is written as jetified-<name> in work, but the AAR's own file name
            // still decides the unpack directory and whether it is main or test.
            File input = needsJetifier(aar) ? jetify(aar, work) : aar;
            // For example, appcompat-1.0.0.aar unpacks into aar-work/appcompat-1.0.0.
            Path dir = work.resolve(aar.getName().replace(".aar", ""));
            unzip(input, dir);
            Path out = mainNames.contains(aar.getName()) ? classes : testClasses;
            unpackJar(dir.resolve("classes.jar"), out);
            // listFiles returns null when the AAR has no libs directory, and the check skips it in
            // that case.
            File[] libs = dir.resolve("libs").toFile().listFiles();
            if (libs != null) for (File lib : libs) unpackJar(lib.toPath(), out);

            Path res = dir.resolve("res");
            // Resources of test-only AARs are left out, so they appear neither in the generated R
            // classes nor in resources.ap_.
            if (Files.isDirectory(res) && mainNames.contains(aar.getName())) {
                command.add("-S");
                command.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // A library with a non-empty R.txt declares resources, so its manifest package goes to
            // --extra-packages and aapt writes an R class in that package as well.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // -A adds the app's assets, -J takes the generated R.java sources and -F names the
        // packaged resource apk; the extra packages are joined with colons, e.g. "a.b:c.d".
        command.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-I", FRAMEWORK,
                "--extra-packages", String.join(":", packages), "-J", gen.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log, and a non-zero exit code stops the build
        // through the exception.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric looks up com/android/tools/test_config.properties on the test classpath,
        // which is why the file goes under test-classes.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The app's own manifest serves as the merged manifest, since no merge step is run; the
        // resource apk is the one aapt has just written.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.jaldarel.workoutformen\n");
    }

    /**
     * A missing or unreadable directory gives an empty array, so the loops over it run zero times.
     */
    static File[] aars(Path dir) {
        File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".aar"));
        return files == null ? new File[0] : files;
    }

    /**
     * classes.jar is read as a stream nested inside the AAR, without extracting it. The method
     * returns false when classes.jar is absent, false as soon as an entry named under androidx/ is
     * reached, and otherwise true if any entry's bytes contain android/support/. A jar holding
     * both kinds therefore depends on entry order: a support reference before the first androidx
     * entry still yields false.
     */
    static boolean needsJetifier(File aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            ZipEntry entry = zip.getEntry("classes.jar");
            if (entry == null) return false;
            // AndroidX's own libraries keep support-library names as strings; they are never jetified.
            boolean support = false;
            ZipInputStream classes = new ZipInputStream(zip.getInputStream(entry));
            for (ZipEntry e; (e = classes.getNextEntry()) != null; ) {
                if (e.getName().startsWith("androidx/")) return false;
                // ISO_8859_1 maps each byte to exactly one char, so a plain substring search works
                // on binary class files.
                support |= new String(classes.readAllBytes(), StandardCharsets.ISO_8859_1).contains("android/support/");
            }
            return support;
        }
    }

    /**
     * The AAR is rewritten with jetifier's default mapping config, and the result is written to
     * jetified-<name> in work; the File returned points at that output.
     */
    static File jetify(File aar, Path work) {
        File out = work.resolve("jetified-" + aar.getName()).toFile();
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(Set.of(new FileMapping(aar, out)), true, false);
        return out;
    }

    /**
     * The first package="..." attribute in the manifest text is returned, e.g.
     * package="androidx.core" gives androidx.core; a manifest without one stops the build.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /**
     * The whole archive is unpacked, META-INF included, so res, R.txt, AndroidManifest.xml,
     * classes.jar and libs all become available to main.
     */
    static void unzip(File zip, Path dir) throws IOException {
        try (InputStream in = Files.newInputStream(zip.toPath())) {
            extract(in, dir, false);
        }
    }

    /**
     * A missing jar is skipped without error, which covers AARs that ship no classes.jar.
     */
    static void unpackJar(Path jar, Path dir) throws IOException {
        if (!Files.exists(jar)) return;
        try (InputStream in = Files.newInputStream(jar)) {
            extract(in, dir, true);
        }
    }

    /**
     * With classesOnly set, META-INF entries are dropped so that the jars' manifests and signature
     * files do not pile up in the class output directories. Because of REPLACE_EXISTING, when two
     * jars hold the same path, the one unpacked last wins.
     */
    static void extract(InputStream in, Path dir, boolean classesOnly) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (e.isDirectory() || (classesOnly && e.getName().startsWith("META-INF/"))) continue;
            Path out = dir.resolve(e.getName()).normalize();
            // An entry name such as ../x resolves outside dir after normalize, and the entry is
            // skipped.
            if (!out.startsWith(dir)) continue;
            Files.createDirectories(out.getParent());
            // Files.copy reads from the ZipInputStream only up to the end of the current entry,
            // and the next getNextEntry moves on to the next one.
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
