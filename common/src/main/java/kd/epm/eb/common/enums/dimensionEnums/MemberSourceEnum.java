package kd.epm.eb.common.enums.dimensionEnums;

/**
 * Where a member comes from (fmembersource); members added by hand have none ('').
 */
public enum MemberSourceEnum {
    PRESET("1"),
    API_ADD("2"),
    /**
     * This code marks a member as an analyze member when the cache is loaded.
     */
    ANALYZE_VIEW("3"),
    COSMIC_INVISIBLE("4");

    private final String index;

    MemberSourceEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
