package unnamed;

import java.io.File;
import java.io.IOException;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;

public final class FileHelper {
    private FileHelper() {
    }

    /** Copies the file to the target, replacing a file already there; a file that is its own target stays as it is. */
    public static File copyTo(File source, File target) throws IOException {
        if (source.getCanonicalFile().equals(target.getCanonicalFile())) {
            return target;
        }
        return FilesKt.copyTo(source, target, true, ConstantsKt.DEFAULT_BUFFER_SIZE);
    }
}
