package kd.epm.eb.common.permission.enums;

/**
 * The group of a member permission record: manager permission (M) or data permission (D).
 */
public enum PermGroupEnum {
    MANAGER('M'),
    DATA('D');

    /**
     * Written as one-character text through String.valueOf, e.g. "D".
     */
    private final char value;

    PermGroupEnum(char value) {
        this.value = value;
    }

    public char getValue() {
        return value;
    }
}
