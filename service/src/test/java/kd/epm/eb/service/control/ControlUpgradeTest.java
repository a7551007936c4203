/*
 * Runs the control upgrade steps through UpgradeRun on the models and upgrades seeds. The tests
 * read back mappings, their copies and children, control record tables and indexes. Index 0 of a
 * run is the before result and index 1 the after result. Tests that rerun a step check that it
 * does not apply twice.
 */
package kd.epm.eb.service.control;

import static kd.epm.eb.service.UpgradeRun.rows;
import static kd.epm.eb.service.UpgradeRun.run;
import static kd.epm.eb.service.UpgradeRun.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.service.UpgradeRun;

class ControlUpgradeTest {

    /**
     * fid below 2000 selects only seeded mappings, leaving out the copy the step inserts with a
     * higher id.
     */
    private static final String MAPPINGS = "select fid, fbusinessmodel from t_eb_recipientmapping where fid < 2000 order by fid";

    @BeforeEach
    void seed() {
        UpgradeRun.seed();
    }

    @Test
    void mappingsGetTheDefaultBusinessModelOrACopyForTheSchemesOneOnce() {
        // This step does its work in the after stage, so index 1 is checked.
        assertTrue(run(new ReceptMappingAddBusinessModelImpl())[1].isSuccess());
        // 1501 and 1502 get business model 30 and 1503 gets 31.
        assertEquals("1501:30 1502:30 1503:31", rows(MAPPINGS));
        String copy = rows("select fid from t_eb_recipientmapping where fid > 2000");
        // rows joins rows with spaces, so matching the whole fid>2000 result proves exactly one
        // copy exists, with number RM1 and business model 31.
        assertEquals(copy + ":RM1:31", rows("select fid, fnumber, fbusinessmodel from t_eb_recipientmapping where fid > 2000"));
        // The copy gets its own name row, and one entry with one person row whose base data is 10.
        assertEquals("zh_CN:Heads", rows("select flocaleid, fname from t_eb_recipientmapping_l where fid = " + copy));
        assertEquals("11511:1002:11511:10", rows("select e.fentryid, e.forg, p.fpkid, p.fbasedataid from t_eb_recipientmapentry e"
                + " join t_eb_recipientmapperson p on p.fentryid = e.fentryid where e.fid = " + copy));
        // Receiver 1602 now points at the copy, while 1601 keeps 1501.
        assertEquals("1601:1501 1602:" + copy, rows("select fid, fbasedataid from t_eb_warnningreceiver order by fid"));
        // Zeroing 1502 and rerunning leaves it 0, so the step does not fill the column again.
        sql("update t_eb_recipientmapping set fbusinessmodel = 0 where fid = 1502");
        run(new ReceptMappingAddBusinessModelImpl());
        assertEquals("1501:30 1502:0 1503:31", rows(MAPPINGS));
    }

    @Test
    void controlRecordsMoveIntoTheBusinessModelsTableWithTheirBaseDataColumns() {
        // Records move into t_eb_cr30 with the base data value in fcustom1 and fentryid defaulting
        // to 0. Only index row 1801 is repointed to the new table.
        assertTrue(run(new ControlRecordUpImpl())[0].isSuccess());
        assertEquals("1:B1:NO-1:100.000000:5001:0 2:B2:NO-2:50.000000:5002:0",
                rows("select fid, fbizid, fbiznumber, famount, fcustom1, fentryid from t_eb_cr30 order by fid"));
        assertEquals("1801:t_eb_cr30 1802:t_eb_bgcontrolrecord", rows("select fid, ftable from t_eb_bgcontrolindex order by fid"));
        // The new table ends up with three indexes.
        assertEquals(3, rows("select index_name from information_schema.indexes where table_name = 't_eb_cr30'").split(" ").length);
    }

    @Test
    void anEntryIdColumnOfTheOldTableIsCopiedOnce() {
        // When the old table already has fentryid, its values are carried over: 7 for record 1 and
        // 0 for record 2.
        sql("alter table t_eb_cr2 add fentryid bigint not null default 0");
        sql("update t_eb_cr2 set fentryid = 7 where fid = 1");
        run(new ControlRecordUpImpl());
        assertEquals("1:7 2:0", rows("select fid, fentryid from t_eb_cr30 order by fid"));
    }

    @Test
    void aModelWithTwoOrMoreBusinessModelsIsLeftForManualUpgrade() {
        // Model 2 now has control dimensions under business models 31 and 32, so the step stops
        // with this message. It does not create t_eb_cr30, and index 1801 keeps the old table.
        sql("insert into t_eb_bgmcontroldimension (fid, fmodel, fbusinessmodel, fbasedatafield) values (1702, 2, 31, 105), (1703, 2, 32, 106)");
        UpgradeResult result = run(new ControlRecordUpImpl())[0];
        assertEquals("预算控制维度存在两个业务模型，请先删除一个再进行手动升级", result.getErrorInfo());
        assertFalse(DB.exitsTable(DBRoute.of("epm"), "t_eb_cr30"));
        assertEquals("1801:t_eb_cr2", rows("select fid, ftable from t_eb_bgcontrolindex where fid = 1801"));
    }
}
