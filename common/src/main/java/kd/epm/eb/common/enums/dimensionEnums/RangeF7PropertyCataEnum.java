package kd.epm.eb.common.enums.dimensionEnums;

/**
 * What a range item names: a member or a custom property value.
 */
public enum RangeF7PropertyCataEnum {
    /**
     * Codes are strings, so compare them against getIndex with equals, not by ordinal.
     */
    Member("1"),
    Property("2");

    private final String index;

    RangeF7PropertyCataEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
