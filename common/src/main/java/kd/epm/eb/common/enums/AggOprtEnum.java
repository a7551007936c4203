package kd.epm.eb.common.enums;

/**
 * The aggregation of a member into its parent: the code stored in faggoprt (sign) and the symbol that names it.
 */
public enum AggOprtEnum {
    ADD("1", "+"),
    SUBSTRACT("2", "-"),
    SKIP("5", "~");

    private final String sign;
    private final String name;

    AggOprtEnum(String sign, String name) {
        this.sign = sign;
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    /**
     * For example, "-" gives SUBSTRACT with sign "2". An unknown or null symbol gives null.
     */
    public static AggOprtEnum getAggOprtEnumByName(String name) {
        for (AggOprtEnum e : values()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }
}
