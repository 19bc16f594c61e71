// Stand-in for the SDK (no registry serves it): the working folders of the containers.
package nl.coinsweb.sdk;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

public class FileManager {

    public static Path TEMP_ZIP_PATH;
    public static Path TEMP_LIB_PATH;

    // The folders and files made here, which destroyAll deletes.
    private static final Set<Path> made = new LinkedHashSet<>();

    /** Used by the container: a new working folder for one container, under TEMP_ZIP_PATH. */
    public static synchronized Path newContainerFolder() {
        Path root = TEMP_ZIP_PATH != null ? TEMP_ZIP_PATH : Paths.get(System.getProperty("java.io.tmpdir"), "navigator-containers");
        try {
            Path folder = Files.createTempDirectory(Files.createDirectories(root), "container");
            made.add(folder);
            return folder;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Used by the container: the place of a library file in TEMP_LIB_PATH. */
    public static synchronized File newLibraryFile(String fileName) {
        Path root = TEMP_LIB_PATH != null ? TEMP_LIB_PATH : Paths.get(System.getProperty("java.io.tmpdir"), "navigator-libraries");
        try {
            Path file = Files.createDirectories(root).resolve(fileName);
            made.add(file);
            return file.toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void destroyAll() {
        for (Path path : made) {
            if (Files.exists(path)) {
                try (Stream<Path> walk = Files.walk(path)) {
                    walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        made.clear();
    }
}
