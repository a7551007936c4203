package kd.epm.eb.common.enums;

/**
 * The kind of report process (as frptprocesstype of approval bills): 1 task, 2 report scheme.
 */
public enum ProcessTypeEnum {
    TASK(1),
    SCHEME(2);

    private final int index;

    ProcessTypeEnum(int index) {
        this.index = index;
    }

    /**
     * 1 gives TASK and 2 gives SCHEME; any other index gives null.
     */
    public static ProcessTypeEnum getProcessTypeByIndex(int index) {
        for (ProcessTypeEnum e : values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    }
}
