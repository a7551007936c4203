package kd.epm.eb.business.approvetype;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;
import kd.epm.eb.common.approveBill.Entity.RejectStatus;
import kd.epm.eb.common.utils.StringUtils;

/**
 * Split approval bills (t_eb_approvebill) as their workflow moves: discarding and finishing split children, split types.
 */
public class ApproveUtils {

    /**
     * Status codes written to fbillstatus. Discarded children are left as they are by the finish
     * step and are not counted when split types are set.
     */
    public static final String STATUS_FINISHED = "C";
    public static final String STATUS_DISCARDED = "D";

    private static final DBRoute ROUTE = DBRoute.of("epm");
    private static final ApproveUtils INSTANCE = new ApproveUtils();

    public static ApproveUtils getInstance() {
        return INSTANCE;
    }

    /** Discards those split children of the main bill. */
    public void discardApproveBills(Long parentBillId, List<Long> childBillIds) {
        // The text ends in "and" because appendIn adds the fid list after it. Only rows under this
        // parent change, even if an id of another bill's child is passed.
        SqlBuilder sql = new SqlBuilder().append("update t_eb_approvebill set fbillstatus = ? where fparentbillid = ? and",
                STATUS_DISCARDED, parentBillId);
        DB.execute(ROUTE, sql.appendIn("fid", childBillIds.toArray()));
    }

    /** Discards the bill's split children made at that node, or all of them when the node is null. */
    public void discardAllChildBills(ApproveBillInfo bill, String nodeNumber) {
        discardAllChildBills(bill, nodeNumber, Collections.emptySet());
    }

    /** Discards the bill's split children made at the node or at any of the nodes; all of them when none is given. */
    public void discardAllChildBills(ApproveBillInfo bill, String nodeNumber, Set<String> nodeNumbers) {
        // The caller's set is copied, so adding nodeNumber never changes it.
        Set<String> nodes = new HashSet<>(nodeNumbers);
        if (StringUtils.isNotEmpty(nodeNumber)) {
            nodes.add(nodeNumber);
        }
        SqlBuilder sql = new SqlBuilder().append("update t_eb_approvebill set fbillstatus = ? where fparentbillid = ?",
                STATUS_DISCARDED, bill.getBillId());
        // With no node at all the node filter is left out, and every split child of the bill is
        // discarded, whatever node made it.
        if (!nodes.isEmpty()) {
            sql.append(" and").appendIn("fsplitnode", nodes.toArray());
        }
        DB.execute(ROUTE, sql);
    }

    /**
     * Sets the split type of the bills: C for a bill with a main bill, M for a bill with split children that are not
     * discarded, else N.
     */
    public void updateApproveSplitBillType(Set<Long> billIds) {
        // A bill with a main bill is always C, even when it has children of its own. A main bill
        // whose children are all discarded falls back to N.
        SqlBuilder sql = new SqlBuilder().append("update t_eb_approvebill b set fsplitbilltype = case when b.fparentbillid <> 0 then 'C'"
                + " when exists (select 1 from t_eb_approvebill c where c.fparentbillid = b.fid and c.fbillstatus <> ?) then 'M'"
                + " else 'N' end where", STATUS_DISCARDED);
        // Only the listed bills are set. The children's statuses are read when this runs, so call
        // it after discarding or finishing them.
        DB.execute(ROUTE, sql.appendIn("b.fid", billIds.toArray()));
    }

    /** Finishes the bill's split children made at those (pre) nodes, except the discarded ones. */
    public void finishPreCentralBill(Long billId, Set<String> preNodeNumbers) {
        // Children already discarded keep that status. The rest made at those nodes become
        // finished.
        SqlBuilder sql = new SqlBuilder().append("update t_eb_approvebill set fbillstatus = ? where fparentbillid = ? and fbillstatus <> ? and",
                STATUS_FINISHED, billId, STATUS_DISCARDED);
        DB.execute(ROUTE, sql.appendIn("fsplitnode", preNodeNumbers.toArray()));
    }

    /** The reject status recorded for the process and bill; NONE when nothing is recorded. */
    public RejectStatus getProcessRejectStatus(Long processId, Long billId) {
        try (DataSet ds = DB.queryDataSet("getProcessRejectStatus", ROUTE,
                "select fstatus from t_eb_approvereject where fprocessid = ? and fbillid = ?", new Object[]{processId, billId})) {
            // Only the first row is read. An unknown or null fstatus also yields NONE, through
            // getByIndex.
            return ds.hasNext() ? RejectStatus.getByIndex(ds.next().getString("fstatus")) : RejectStatus.NONE;
        }
    }
}
