package unnamed;

import java.io.File;

import kotlin.io.FilesKt;

public final class FileHelper {
    private FileHelper() {
    }

    public static void writeText(File file, String text) {
        FileText.writeText(file, text);
    }

    /** Copies the file to the target, replacing a file already there. */
    public static File copyTo(File source, File target) {
        return FilesKt.copyTo(source, target, true, 8192);
    }
}
