package unnamed;

import java.util.regex.Matcher;

/**
 * A successful match of a pattern in its input; its group values are built on first use.
 */
public final class RegexMatch {
    public final Matcher matcher;
    public final String input;
    public GroupValueList groupValues;

    public RegexMatch(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
    }
}
