// Stand-in for the SDK (no registry serves it): the working folders of the containers.
package nl.coinsweb.sdk;

import java.nio.file.Path;

public class FileManager {

    public static Path TEMP_ZIP_PATH;
    public static Path TEMP_LIB_PATH;

    public static void destroyAll() {
        throw new UnsupportedOperationException("stand-in: not yet written");
    }
}
