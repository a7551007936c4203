/*
 * Lists the events that can set off an examine check; getTriggerEventEnum maps a stored number
 * such as "submit" to SUBMIT, and gives null for an unknown or null number.
 */
package kd.epm.eb.common.enums;

/**
 * The event that sets off an examine check.
 */
public enum TriggerEventEnum {
    SAVE("save"),
    SUBMIT("submit"),
    APPROVE("approve"),
    MANUAL("manual");

    private final String number;

    TriggerEventEnum(String number) {
        this.number = number;
    }

    public static TriggerEventEnum getTriggerEventEnum(String number) {
        for (TriggerEventEnum e : values()) {
            if (e.number.equals(number)) {
                return e;
            }
        }
        return null;
    }
}
