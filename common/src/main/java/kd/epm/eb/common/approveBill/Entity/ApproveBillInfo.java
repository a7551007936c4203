package kd.epm.eb.common.approveBill.Entity;

import kd.epm.eb.common.utils.IDUtils;

/**
 * An approval bill (eb_approvebill) as the workflow services see it: its id and its main bill's id (0 when none).
 */
public class ApproveBillInfo {

    private final Long billId;
    private final Long parentBillId;

    public ApproveBillInfo(Long billId, Long parentBillId) {
        this.billId = billId;
        this.parentBillId = parentBillId;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getParentBillId() {
        return parentBillId;
    }

    /** Whether the bill is a split child of a main bill. */
    public boolean isCentralBill() {
        // Decided by the main bill id alone. The bill's own id plays no part.
        return IDUtils.isNotNull(parentBillId);
    }
}
