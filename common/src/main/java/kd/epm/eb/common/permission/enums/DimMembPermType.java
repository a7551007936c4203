package kd.epm.eb.common.permission.enums;

/**
 * The permission bits of a member permission detail (its permVal): one bit per kind.
 * DATAPERMEXTENDS ("include") extends a data permission on a member to its descendants.
 */
public enum DimMembPermType {
    /**
     * Each divNum is a distinct power of two, so kinds combine by OR, to at most 31.
     */
    READ((byte) 1, "读取"),
    WRITE((byte) 2, "写入"),
    GIVE((byte) 4, "授权"),
    DATAPERMEXTENDS((byte) 8, "包含下级"),
    MANAGER((byte) 16, "管理");

    private final byte divNum;
    private final String name;

    DimMembPermType(byte divNum, String name) {
        this.divNum = divNum;
        this.name = name;
    }

    public byte getDivNum() {
        return divNum;
    }

    public String getName() {
        return name;
    }

    /**
     * True when the bit is set. For example, 19 (16 + 2 + 1) has MANAGER, WRITE and READ but not
     * GIVE.
     */
    public boolean hasPerm(byte permVal) {
        return (permVal & divNum) != 0;
    }
}
