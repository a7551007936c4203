package kd.epm.eb.common.approveBill.Entity;

/**
 * The reject status of an approval bill's workflow process (t_eb_approvereject.fstatus holds the index).
 */
public enum RejectStatus {
    NONE("0"),
    REJECT_TO_SUBMITTER("1"),
    REJECT_TO_NODE("2");

    private final String index;

    RejectStatus(String index) {
        this.index = index;
    }

    /**
     * Compares the stored text. A null or unknown index gives NONE, never an exception.
     */
    public static RejectStatus getByIndex(String index) {
        for (RejectStatus status : values()) {
            if (status.index.equals(index)) {
                return status;
            }
        }
        return NONE;
    }
}
