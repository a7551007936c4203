/*
 * Checks ApproveBillService on seed/approve.sql with current user 10. After each call every bill
 * is read back as its id followed by its split type and status letters. The result is compared
 * with the expected string, so a test shows both which bills change and which stay as seeded.
 */
package kd.epm.eb.service.approve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.approveBill.Entity.RejectStatus;
import kd.epm.eb.service.TestSupport;

class ApproveBillServiceTest {

    /**
     * The seeded bills, written in the same form bills() produces; tests that should change
     * nothing compare against this.
     */
    private static final String SEEDED = "500MB 501CB 502CB 503CB 600NB 700MB 701CB";

    private final ApproveBillService service = new ApproveBillService();

    @BeforeEach
    void seed() {
        TestSupport.seed(10, "seed/approve.sql");
    }

    /** Each bill as id, split type, status. */
    private static String bills() {
        // Rows are ordered by fid, so the text is stable across runs.
        StringBuilder text = new StringBuilder();
        try (DataSet ds = DB.queryDataSet("bills", DBRoute.of("epm"), "select fid, fsplitbilltype, fbillstatus from t_eb_approvebill order by fid")) {
            for (Row row : ds) {
                text.append(row.getLong("fid")).append(row.getString("fsplitbilltype")).append(row.getString("fbillstatus")).append(' ');
            }
        }
        return text.toString().trim();
    }

    @Test
    void processStopDiscardsChildOrAllChildren() {
        // Stopping bill 701 with S1 moves it from B to D and turns 700 from M to N. Stopping 500
        // with S3 turns it N and moves 501–503 to D.
        service.dealBillWFProcessStop(701L, "S1");
        assertEquals("500MB 501CB 502CB 503CB 600NB 700NB 701CD", bills());
        service.dealBillWFProcessStop(500L, "S3");
        assertEquals("500NB 501CD 502CD 503CD 600NB 700NB 701CD", bills());
        // The reseed restores the seeded rows, so the unknown id 999 is checked against untouched
        // data.
        TestSupport.seed(10, "seed/approve.sql");
        service.dealBillWFProcessStop(999L, "S1");
        assertEquals(SEEDED, bills());
    }

    @Test
    void forwardFinishesPreNodeSplits() {
        // Entering A2 from proc_S1 moves 501 and 502 to status C, while 503 stays B.
        service.handleNodeEnter(500L, "A2", "{\"srcNode\":\"proc_S1\"}", "enter");
        assertEquals("500MB 501CC 502CC 503CB 600NB 700MB 701CB", bills());
    }

    @Test
    void backDiscardsChildrenOfTheNodeAndLater() {
        // Going from proc_S3 back to A2 discards only 503. Going back further to S1 discards all
        // three and turns 500 into N.
        service.handleNodeEnter(500L, "A2", "{\"srcNode\":\"proc_S3\"}", "enter");
        assertEquals("500MB 501CB 502CB 503CD 600NB 700MB 701CB", bills());
        service.handleNodeEnter(500L, "S1", "{\"srcNode\":\"proc_S3\"}", "enter");
        assertEquals("500NB 501CD 502CD 503CD 600NB 700MB 701CB", bills());
    }

    @Test
    void otherTransitionsChangeNothing() {
        // Empty variables, a srcNode without the proc_ prefix, a source of proc_Submit, and a
        // child bill 701 as target all leave every bill as seeded.
        service.handleNodeEnter(500L, "A2", "", "enter");
        service.handleNodeEnter(500L, "A2", "{\"srcNode\":\"S1\"}", "enter");
        service.handleNodeEnter(500L, "S1", "{\"srcNode\":\"proc_Submit\"}", "enter");
        service.handleNodeEnter(701L, "S1", "{\"srcNode\":\"proc_S3\"}", "enter");
        assertEquals(SEEDED, bills());
    }

    @Test
    void rejectStatusOfProcessAndBill() {
        // Process 9001 reports REJECT_TO_NODE for bill 500 and NONE for bill 600.
        assertEquals(RejectStatus.REJECT_TO_NODE, service.getProcessRejectStatusForService(9001L, 500L));
        assertEquals(RejectStatus.NONE, service.getProcessRejectStatusForService(9001L, 600L));
    }
}
