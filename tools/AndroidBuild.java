// Build step run by Maven (exec-maven-plugin) in place of the Android Gradle plugin: puts the
// libraries' AAR classes on the class paths, compiles the resources with Debian's aapt into the
// resource APK that Robolectric loads (writing com.quarira.R and the libraries' R classes), and
// makes the backend stand-in's certificate.
// Usage: java tools/AndroidBuild.java <project dir> <target dir>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Turns the AAR libraries and the app's resources into what the tests load, working in one pass
 * through main. Each AAR's jars are unpacked into the class output, its resource XML is passed
 * through aapt1 and copied under target/aar/res, and its package name is collected. The resource
 * directories and package names then feed one aapt run that writes the R sources and
 * resources.ap_. A properties file points the test runtime at that APK, and keytool makes a key
 * store and trust store once, using run for every external command.
 */
public class AndroidBuild {

    /**
     * Passed to aapt as -I so that android: attributes and framework resources resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    // The first commit holds these two R classes; aapt must not write them.
    static final Set<String> OWN_R = Set.of("com.quarira", "androidx.cardview", "com.google.android.gms.maps");

    /**
     * args[0] is the project directory holding src/main; args[1] is the build output directory
     * that already holds aar/main and aar/test.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path aars = target.resolve("aar"), resDir = aars.resolve("res");
        Set<String> mainNames = new TreeSet<>();
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // main runs before test so mainNames is complete when test AARs are checked; a test AAR
        // with the same file name as a main one is skipped entirely.
        for (String scope : new String[]{"main", "test"}) {
            File[] files = aars.resolve(scope).toFile().listFiles();
            // Sorting fixes the order of the -S directories and of the class overwrites from run
            // to run; each scope directory must exist, since listFiles returns null otherwise.
            Arrays.sort(files);
            for (File aar : files) {
                if (scope.equals("main")) mainNames.add(aar.getName());
                else if (mainNames.contains(aar.getName())) continue;
                String name = aar.getName().replaceAll("\\.aar$", "");
                Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        // Both the AAR's classes.jar and any bundled jars under libs/ go to
                        // classes for main and to test-classes for test.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (scope.equals("main") && n.startsWith("res/") && !e.isDirectory()) {
                            Path out = resDir.resolve(name).resolve(n);
                            Files.createDirectories(out.getParent());
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // Only XML goes through aapt1; images and other files are copied byte
                            // for byte.
                            if (n.endsWith(".xml")) data = aapt1(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                            Files.write(out, data);
                        }
                    }
                    ZipEntry rtxt = zip.getEntry("R.txt"), manifest = zip.getEntry("AndroidManifest.xml");
                    // A package is added only for main AARs whose R.txt is present and non-empty,
                    // so a library without resources gets no R class, and each package is listed
                    // once.
                    if (scope.equals("main") && rtxt != null && rtxt.getSize() != 0 && manifest != null) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find() && !OWN_R.contains(m.group(1)) && !packages.contains(m.group(1))) packages.add(m.group(1));
                    }
                }
                if (Files.isDirectory(resDir.resolve(name).resolve("res"))) resDirs.add(resDir.resolve(name).resolve("res"));
            }
        }

        Path gen = target.resolve("generated-sources/aapt"), apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Files.createDirectories(gen);
        // -m creates package folders under the -J output, and --auto-add-overlay lets later -S
        // directories add resources the app's own res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        // aapt writes one extra R class per listed package, all with the app's resource ids.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        run(cmd);

        // The test runtime reads this file from the test class path to find the manifest, the
        // resource APK and the R package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\nandroid_resource_apk="
                + apk.toAbsolutePath() + "\nandroid_custom_package=com.quarira\n");

        // The backend stand-in's certificate for the five host names, and the trust store the app's JVM uses.
        Path backend = target.resolve("backend"), keystore = backend.resolve("keystore.p12");
        // Skipped when the key store exists, so reruns keep the same certificate and trust store.
        if (!Files.exists(keystore)) {
            Files.createDirectories(backend);
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            run(List.of(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.example", "-ext", "SAN=dns:api.example,dns:app.example,dns:backend.example,dns:service.example,dns:shop.example,ip:127.0.0.1",
                    "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit"));
            // The exported certificate is then imported into a separate trust store holding only
            // that certificate.
            run(List.of(keytool, "-exportcert", "-alias", "backend", "-keystore", keystore.toString(), "-storepass", "changeit",
                    "-file", backend.resolve("backend.cer").toString()));
            run(List.of(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", backend.resolve("backend.cer").toString(),
                    "-keystore", backend.resolve("truststore.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
        }
    }

    // Rewrites the forms that only aapt2 accepts into ones that aapt 1 reads.
    static String aapt1(String name, String xml) {
        // Any file using an inline aapt:attr is replaced whole by an empty selector, dropping its
        // content.
        if (xml.contains("aapt:attr")) return "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\"/>\n";
        if (name.contains("/values")) {
            xml = xml.replaceAll("<id name=", "<item type=\"id\" name=");
            xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        } else {
            // Outside values, a reference "@id/x" becomes "@+id/x" so aapt 1 creates the id where
            // it is first used.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // Jar signature files are dropped; REPLACE_EXISTING lets a later jar overwrite a
                // class of the same path.
                if (e.isDirectory() || e.getName().matches("META-INF/[^/]*\\.(MF|SF|RSA|DSA)")) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The message names only the tool and its first argument; the tool's own output already
        // went to the console through inheritIO.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }
}
