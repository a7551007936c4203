package kd.epm.eb.common.enums;

/**
 * Ranges over the values of a dimension property.
 */
public enum PropRangeEnum {
    /** every value of the property */
    PROP_ALL(1);

    /**
     * The index is the stored range code.
     */
    private final int index;

    PropRangeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
