package unnamed;

import kotlin.text.CharsKt;

public class w80 {
    /** Compares two characters, optionally ignoring case. */
    public static boolean g(char first, char second, boolean ignoreCase) {
        return CharsKt.equals(first, second, ignoreCase);
    }
}
