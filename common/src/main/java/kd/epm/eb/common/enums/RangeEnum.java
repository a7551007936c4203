package kd.epm.eb.common.enums;

/**
 * Member ranges: which members around a given member a range takes.
 */
public enum RangeEnum {
    /** the member only */
    ONLY(10),
    /** the direct children, without the member */
    DIRECTSUB_EXCLUDE(30),
    /** the member and its descendants down to a given number of levels below it */
    LEVEL(50),
    /** the descendants down to a given number of levels below the member, without it */
    LEVEL_EXCLUDE(60),
    /** the member and all its descendants */
    ALL(90);

    /**
     * Indexes are the stored codes and are not consecutive.
     */
    private final int index;

    RangeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** The range of an index, or null for an unknown one. */
    public static RangeEnum getRangeByVal(int index) {
        // 50 gives LEVEL. getMemberSort throws when this returns null.
        for (RangeEnum range : values()) {
            if (range.index == index) {
                return range;
            }
        }
        return null;
    }
}
