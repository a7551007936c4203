/*
 * Tests two upgrade steps on UpgradeRun's seed. ExamineUpgradeImpl records one t_examine_upgrade
 * row per model. ReportQueryCatalogUpgradeServiceImpl creates a private catalog under the root
 * catalog, moves some root children under it with rewritten long numbers and levels, writes its
 * localized names and repoints report queries. A second run adds no catalog. A failing statement
 * undoes all catalog changes and leaves the step unmarked in UpdateRecordHelper.
 */
package kd.epm.eb.service.upgrade;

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

class UpgradeStepsTest {

    /**
     * Seeded catalogs have ids below 1000, and the upgrade creates ids above it.
     */
    private static final String CATALOGS = "select fid, fnumber, fparentid from t_eb_reportcatalog where fid < 1000 order by fid";
    private static final String NEW = "select c.fid from t_eb_reportcatalog c where c.fid > 1000";

    @BeforeEach
    void seed() {
        UpgradeRun.seed();
    }

    @Test
    void examineUpgradeHandedToTheEngineForEveryModel() {
        assertTrue(run(new ExamineUpgradeImpl())[0].isSuccess());
        // Both seeded models, 1 and 2, get a row.
        assertEquals("1 2", rows("select fmodelid from t_examine_upgrade order by fmodelid"));
    }

    @Test
    void privateCatalogPerRootTakesItsChildrenAndQueriesOnce() {
        // A grandchild shows that descendants are rewritten too: root.c1.c11 at level 3 becomes
        // root.01_sys.c1.c11 at level 4.
        sql("insert into t_eb_reportcatalog (fid, fnumber, flongnumber, flevel, fparentid, fmodelid) values (806, 'c11', 'root.c1.c11', 3, 803, 2)");
        assertTrue(run(new ReportQueryCatalogUpgradeServiceImpl())[0].isSuccess());
        // self is the new catalog's id, put in place of S in the expected strings.
        String self = rows(NEW);
        // The new catalog takes number 01_sys under root 801 at level 2, which is why the seeded
        // 804 is renamed 01_sys_1.
        assertEquals(self + ":01_sys:801:root.01_sys:2:C:10:2:1", rows("select fid, fnumber, fparentid, flongnumber, flevel,"
                + " fstatus, fcreatorid, fmodelid, fsequence from t_eb_reportcatalog where fid > 1000"));
        // c1 (803) and 01_sys_1 (804) now hang under the new catalog, while share (802) and 02_sys
        // (805) stay under the root.
        assertEquals("801:root:0 802:share:801 803:c1:S 804:01_sys_1:S 805:02_sys:801 806:c11:803".replace("S", self), rows(CATALOGS));
        assertEquals("803:root.01_sys.c1:3 804:root.01_sys.01_sys_1:3 806:root.01_sys.c1.c11:4",
                rows("select fid, flongnumber, flevel from t_eb_reportcatalog where fid in (803, 804, 806) order by fid"));
        // the stand-in has no en_US text, so that row keeps its name
        assertEquals("All", rows("select fname from t_eb_reportcatalog_l where fpkid = 'l2'"));
        // Each full name joins the parent's names with dots, so the new catalog's reads 全部分类.私有.
        assertEquals("801:zh_CN:全部分类:全部分类 802:zh_CN:分享给我的:全部分类.分享给我的 S:zh_CN:私有:全部分类.私有".replace("S", self),
                rows("select fid, flocaleid, fname, ffullname from t_eb_reportcatalog_l where flocaleid = 'zh_CN' order by fid"));
        assertEquals("901:S 902:803".replace("S", self), rows("select fid, freportcatalogid from t_eb_reportquery order by fid"));
        // With every query reset to the root, the second run creates no further catalog and leaves
        // both queries at 801.
        sql("update t_eb_reportquery set freportcatalogid = 801");
        assertTrue(run(new ReportQueryCatalogUpgradeServiceImpl())[0].isSuccess());
        assertEquals(self, rows(NEW));
        assertEquals("901:801 902:801", rows("select fid, freportcatalogid from t_eb_reportquery order by fid"));
    }

    @Test
    void aFailingStatementRollsBackEveryCatalogChange() {
        // '私有' is the zh_CN name written for the new catalog, so its insert fails.
        sql("alter table t_eb_reportcatalog_l add constraint ck_name check (fname <> '私有')");
        UpgradeResult result = run(new ReportQueryCatalogUpgradeServiceImpl())[0];
        assertFalse(result.isSuccess());
        assertTrue(result.getLog().contains("ck_name"), result.getLog());
        // The seeded tree, the root's name in l1 and the missing marker show that the whole change
        // was undone, including 804's renaming.
        assertEquals("801:root:0 802:share:801 803:c1:801 804:01_sys:801 805:02_sys:801", rows(CATALOGS));
        assertEquals("", rows(NEW));
        assertEquals("全部", rows("select fname from t_eb_reportcatalog_l where fpkid = 'l1'"));
        assertFalse(UpdateRecordHelper.isUpdated("ReportQueryCatalogUpgradeV1"));
    }
}
