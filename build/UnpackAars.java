/*
 * Copies classes out of AAR archives: main scans the folder in the first argument, opens each .aar
 * as a zip and passes classes.jar and each libs/ jar to copyJar, which writes that jar's entries
 * under the folder in the second argument at their own paths.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Copies the classes of each AAR in a folder (its classes.jar and libs/*.jar) into a class folder. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        Path out = Paths.get(args[1]);
        // listFiles gives null when the first argument is not a listable folder; then nothing is
        // copied.
        if (aars == null) return;
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        copyJar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void copyJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            // Reads only to the end of the current entry; a file already written from another jar
            // at the same path is replaced.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
