/*
 * Provides static string helpers: splitting into two-character chunks, substring search with
 * optional case folding, whitespace trimming, and fixed-length prefix and suffix cuts.
 * containsString and indexOfFrom both go through indexOfString. For a case-sensitive String,
 * indexOfString uses String.indexOf; otherwise it tries each start position with regionMatches or
 * regionMatchesAt.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.ranges.IntRange;
import kotlin.text.CharsKt;

public abstract class StringHelper extends TextBase {
    /**
     * Returns consecutive two-character chunks, with a shorter last chunk when the length is odd:
     * "abcde" gives ab, cd, e, and the capacity is 3. Empty input gives an empty list.
     */
    public static ArrayList splitIntoPairs(String input) {
        int len = input.length();
        int resultSize = (len / 2) + (len % 2 == 0 ? 0 : 1);
        ArrayList result = new ArrayList(resultSize);
        int startIndex = 0;
        while (startIndex >= 0 && startIndex < len) {
            String pair = input.subSequence(startIndex,
                    (startIndex + 2) < 0 || (startIndex + 2) > len ? len : (startIndex + 2)).toString();
            result.add(pair);
            startIndex = startIndex + 2;
        }
        return result;
    }
        /**
         * Flags value 2 forces the search to start at 0, so this is a case-sensitive contains over
         * the whole input.
         */
        public static boolean containsString(String input, String pattern) {
        int idx = indexOfFrom(input, pattern, 0, 2);
        return idx >= 0;
    }


    /**
     * Returns the first index at or after startIndex where other occurs, or -1; a negative
     * startIndex is treated as 0.
     */
    public static final int indexOfString(CharSequence sequence,
                                          String other,
                                          int startIndex,
                                          boolean ignoreCase
                                          ) {

        other.getClass();

        if (!ignoreCase && sequence instanceof String) {
            return ((String) sequence).indexOf(other, startIndex);
        }

        int length = sequence.length();
        startIndex = startIndex < 0 ? 0 : startIndex;
        int sequenceLength = sequence.length();

        // The scan ends at the sequence length, so a startIndex past the end yields -1.
        IntRange range = new IntRange(startIndex, length > sequenceLength ? sequenceLength : length);

        int last = range.getLast();

        if (sequence instanceof String) {
            if (startIndex <= last) {
                while (true) {
                    String text = (String) sequence;
                    int otherLength = other.length();
                    boolean matches;
                    if (!ignoreCase) {
                        // regionMatches returns false when the window runs past the text's end, so
                        // positions near the end simply don't match.
                        matches = other.regionMatches(0, text, startIndex, otherLength);
                    } else {
                        matches = other.regionMatches(ignoreCase, 0, text, startIndex, otherLength);
                    }
                    if (matches) {
                        return startIndex;
                    }
                    // Stops once the last position has been tested without a match.
                    if (startIndex == last) {
                        return -1;
                    }
                    startIndex++;
                }
            }
        } else if (startIndex <= last) {
            // Non-String sequences are compared char by char through regionMatchesAt.
            for (; !regionMatchesAt(other, sequence, startIndex, other.length(), ignoreCase); startIndex++) {
                if (startIndex == last) {
                    return -1;
                }
            }
            return startIndex;
        }
        return -1;
    }


    public static int indexOfChar(char c, int flags, String str) {

        // With bit 2 set the search starts at 0; otherwise it starts at 1 and skips the first
        // character.
        int start = (flags & 2) != 0 ? 0 : 1;

        return str.indexOf(c, start);

    }

    public static int lastDotIndex(String str) {
        // For "" the start index is -1, and the result is -1.
        return str.lastIndexOf('.', str.length() - 1);
    }

    /**
     * Returns true when the first length chars of other equal receiver from thisOffset, with
     * optional case folding. It returns false when the offset is negative, other is shorter than
     * length, or the window runs past receiver's end.
     */
    public static final boolean regionMatchesAt(String other, CharSequence receiver, int thisOffset, int length, boolean ignoreCase) {
        other.getClass();
        if (thisOffset >= 0 && other.length() - length >= 0 && thisOffset <= receiver.length() - length) {
            for (int index = 0; index < length; index++) {
                if (!CharsKt.equals(other.charAt(index), receiver.charAt(thisOffset + index), ignoreCase)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static int indexOfFrom(CharSequence str, String value, int start, int flags) {
        // Bit 2 resets start to 0; otherwise start is used as given.
        if ((flags & 2) != 0) {
            start = 0;
        }
        return indexOfString(str, value, start, false);
    }

    /**
     * Moves start right past leading whitespace, then moves length left past trailing whitespace:
     * "  ab " gives start 2 and length 3, and so "ab". All-whitespace or empty input returns an
     * empty sequence.
     */
    public static CharSequence trimSpaces(String input) {
        input.getClass();
        int length = input.length() - 1;
        boolean isLeft = false;
        int start = 0;
        while (start <= length) {
            char charAt = input.charAt(!isLeft ? start : length);
            // isSpaceChar also catches space separators such as the no-break space, which
            // isWhitespace rejects.
            boolean isWhitespace = (Character.isWhitespace(charAt) || Character.isSpaceChar(charAt));
            if (!isLeft) {
                if (!isWhitespace) {
                    isLeft = true;
                } else {
                    start++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                length--;
            }
        }
        return input.subSequence(start, length + 1);
    }

    /**
     * Returns the first 16 characters, or the whole string when it is shorter.
     */
    public static String prefix16(String value) {
        value.getClass();
        int min = value.length();
        int max = 16;
        if (max > min) {
            max = min;
        }
        return value.substring(0, max);
    }

    /**
     * Returns the last 12 characters, or the whole string when it is shorter; "abc" gives "abc".
     */
    public static String suffix12(String params) {
        int length = params.length();
        int min = 12;
        if (min > length) {
            min = length;
        }
        return params.substring(length - min);
    }

}
