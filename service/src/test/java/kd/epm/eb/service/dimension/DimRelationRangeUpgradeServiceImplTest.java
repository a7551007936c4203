/*
 * Runs the relation range upgrade on seeded tables and checks the three dimension range columns of
 * t_eb_dimmemberrelation afterwards. run returns one result per service passed, and rows prints
 * the query as colon-joined rows separated by spaces, in fid order. The second test adds a
 * relation that cannot be written, which shows the upgrade either writes every relation or none of
 * them.
 */
package kd.epm.eb.service.dimension;

import static kd.epm.eb.service.UpgradeRun.rows;
import static kd.epm.eb.service.UpgradeRun.run;
import static kd.epm.eb.service.UpgradeRun.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.service.UpgradeRun;

class DimRelationRangeUpgradeServiceImplTest {

    /**
     * Each row prints as fid:range1:range2:range3, so a null column reads as the word null.
     */
    private static final String RANGES = "select fid, fdimension1range, fdimension2range, fdimension3range from t_eb_dimmemberrelation order by fid";

    @BeforeEach
    void seed() {
        UpgradeRun.seed();
    }

    @Test
    void membersGetAllAndPropertiesPropAllSkippingRelationsWithoutPosition() {
        assertTrue(run(new DimRelationRangeUpgradeServiceImpl())[0].isSuccess());
        // 712 has the same values here as after the failed run in the next test, so the upgrade
        // leaves it as seeded, while 711 becomes 90:1.
        assertEquals("711:90:1:null 712:10:10:null", rows(RANGES));
    }

    @Test
    void aFailingUpdateRollsBackEarlierRelations() {
        sql("insert into t_eb_dimensionrelation (fid) values (703)");
        sql("insert into t_eb_dimensionrelation_e (fentryid, fid, fseq) values (7031, 703, 3)");
        sql("insert into t_eb_dimmemberrelation (fid, frelationid) values (713, 703)");
        // The constraint rejects any non-null third range, and the added relation 703 has an entry
        // at fseq 3, so writing the range of 713 is the step that fails.
        sql("alter table t_eb_dimmemberrelation add constraint ck_range check (fdimension3range is null)");
        UpgradeResult result = run(new DimRelationRangeUpgradeServiceImpl())[0];
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().contains("ck_range"), result.getErrorInfo());
        // 711 is back at 10:10 rather than the 90:1 of a clean run, so its earlier update was
        // rolled back along with the failing one.
        assertEquals("711:10:10:null 712:10:10:null 713:null:null:null", rows(RANGES));
    }
}
