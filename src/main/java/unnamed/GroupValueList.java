package unnamed;

/**
 * The texts of a match's groups; a group that took part in no match gives "".
 */
public final class GroupValueList {
    public final RegexMatch match;

    public GroupValueList(RegexMatch match) {
        this.match = match;
    }

    public String get(int index) {
        String group = match.matcher.group(index);
        return group == null ? "" : group;
    }
}
