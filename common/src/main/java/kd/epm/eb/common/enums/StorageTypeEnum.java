package kd.epm.eb.common.enums;

/**
 * The storage type of a member (fstoragetype): stored, or shared (a member shown once more under another parent).
 */
public enum StorageTypeEnum {
    STORAGE("2"),
    SHARE("3");

    private final String index;

    StorageTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    /**
     * "3" gives SHARE. Any other code, or null, gives null.
     */
    public static StorageTypeEnum getStorageTypeEnumByIndex(String index) {
        for (StorageTypeEnum e : values()) {
            if (e.index.equals(index)) {
                return e;
            }
        }
        return null;
    }
}
