/*
 * Runs approve-bill upgrade steps through UpgradeRun on the models and upgrades seeds and reads
 * the bill table back. Index 0 of each run is the result of the before step.
 */
package kd.epm.eb.service.approve;

import static kd.epm.eb.service.UpgradeRun.rows;
import static kd.epm.eb.service.UpgradeRun.run;
import static kd.epm.eb.service.UpgradeRun.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.utils.UpdateRecordHelper;
import kd.epm.eb.service.UpgradeRun;

class ApproveBillUpgradeTest {

    /**
     * Each bill as fid:forgviewid, in fid order.
     */
    private static final String VIEWS = "select fid, forgviewid from t_eb_approvebill order by fid";

    @BeforeEach
    void seed() {
        UpgradeRun.seed();
    }

    @Test
    void splitTypesNormalMainAndChild() {
        assertTrue(run(new CentralBillTypeUpgradeServiceImpl())[0].isSuccess());
        // After the step, the split types read N for 501, M for 502, and C for 503 and 504.
        assertEquals("501:N 502:M 503:C 504:C", rows("select fid, fsplitbilltype from t_eb_approvebill order by fid"));
    }

    @Test
    void viewsOfTaskAndSchemeCopiedOnce() {
        assertTrue(run(new ApproveBillViewUpgradeServiceImpl())[0].isSuccess());
        // The first run copies views 77 and 66. After they are zeroed, a second run copies
        // nothing, so the step applies only once.
        assertEquals("501:77 502:66 503:0 504:0", rows(VIEWS));
        sql("update t_eb_approvebill set forgviewid = 0");
        assertTrue(run(new ApproveBillViewUpgradeServiceImpl())[0].isSuccess());
        assertEquals("501:0 502:0 503:0 504:0", rows(VIEWS));
    }

    @Test
    void aFailingUpdateRollsBackAndIsRetried() {
        // The check constraint rejects 66, so writing bill 502 fails.
        sql("alter table t_eb_approvebill add constraint ck_view check (forgviewid <> 66)");
        UpgradeResult result = run(new ApproveBillViewUpgradeServiceImpl())[0];
        // The step reports failure with the constraint name in its log.
        assertFalse(result.isSuccess());
        assertTrue(result.getLog().contains("ck_view"), result.getLog());
        // Bill 501 also stays 0, so no row of the failed run persists.
        assertEquals("501:0 502:0 503:0 504:0", rows(VIEWS));
        // The step is not recorded as done, so a later run tries again.
        assertFalse(UpdateRecordHelper.isUpdated("AppBillViewUpgrade"));
    }
}
