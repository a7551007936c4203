package kd.epm.eb.common.membpermlog;

/**
 * How a member permission was changed, as written to the member permission log.
 */
public enum MembPermOpType {
    /**
     * The value is the code written to foptype of the permission log.
     */
    INTERFACE("1");

    private final String value;

    MembPermOpType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
