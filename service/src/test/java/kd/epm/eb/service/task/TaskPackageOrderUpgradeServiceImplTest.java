/*
 * Tests TaskPackageOrderUpgradeServiceImpl, which rewrites ftpseq of task packages per model by
 * creation date, on UpgradeRun's seed reloaded before each test. The success case expects orders 1
 * to 3 within each of the two models. The failure case makes one update fail and expects every
 * model back at its seeded values.
 */
package kd.epm.eb.service.task;

import static kd.epm.eb.service.UpgradeRun.rows;
import static kd.epm.eb.service.UpgradeRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.service.UpgradeRun;

class TaskPackageOrderUpgradeServiceImplTest {

    private static final String SEQ = "select fid, ftpseq from t_eb_tasklist order by fid";

    @BeforeEach
    void seed() {
        UpgradeRun.seed();
    }

    @Test
    void renumbersEachModelsPackagesByCreationDate() {
        UpgradeResult result = run(new TaskPackageOrderUpgradeServiceImpl())[0];
        assertTrue(result.isSuccess());
        assertEquals("taskPackageMap size 2.", result.getLog());
        // Rows 3 and 9 form one model's order and rows 5 and 7 the other's; row 11 keeps 99 in
        // both tests, so it is not renumbered.
        assertEquals("3:2 5:1 7:1 9:3 11:99", rows(SEQ));
    }

    @Test
    void aFailingUpdateRollsBackEveryModel() {
        // Rejecting ftpseq 3 makes the update of row 9 fail after other rows were already changed.
        UpgradeRun.sql("alter table t_eb_tasklist add constraint ck_tpseq check (ftpseq <> 3)");
        UpgradeResult result = run(new TaskPackageOrderUpgradeServiceImpl())[0];
        assertFalse(result.isSuccess());
        assertTrue(result.getLog().startsWith("taskPackageMap size 2.--\r\n---"), result.getLog());
        assertTrue(result.getErrorInfo().contains("TaskPackageOrderUpgradeServiceImpl"));
        // Every row, including those changed before the failure, is back at its seeded value.
        assertEquals("3:0 5:4 7:5 9:0 11:99", rows(SEQ));
    }
}
