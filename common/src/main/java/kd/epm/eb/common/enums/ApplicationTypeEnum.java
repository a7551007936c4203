package kd.epm.eb.common.enums;

/**
 * The application type of a model (its report type) and the app that owns it.
 */
public enum ApplicationTypeEnum {
    /**
     * The index is the report type stored on the model. The codes are 1, 2, 3 and 7, not
     * consecutive.
     */
    EB("1", "eb"),
    BG("2", "bgm"),
    BGBD("3", "bgbd"),
    BGMD("7", "bgmd");

    private final String index;
    private final String appnum;

    ApplicationTypeEnum(String index, String appnum) {
        this.index = index;
        this.appnum = appnum;
    }

    public String getIndex() {
        return index;
    }

    public String getAppnum() {
        return appnum;
    }

    /**
     * "1" gives EB. An unknown or null index gives null.
     */
    public static ApplicationTypeEnum getEnumByIndex(String index) {
        for (ApplicationTypeEnum e : values()) {
            if (e.index.equals(index)) {
                return e;
            }
        }
        return null;
    }
}
