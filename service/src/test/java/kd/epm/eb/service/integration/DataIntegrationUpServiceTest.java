/*
 * Runs the data integration upgrade on seeded tables and checks integration maps and queries
 * afterwards. A successful run fills source or target settings and the scheme type on the maps
 * that get them. For queries it sets a business model id and adds a row to
 * t_eb_integrationquery_ins. A rerun after zeroing the model ids shows the query step is not
 * repeated. A constraint on the insert table shows the maps and queries are written together or
 * not at all.
 */
package kd.epm.eb.service.integration;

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

class DataIntegrationUpServiceTest {

    private static final String MAPS = "select fid, fsourcesysinfo, ftargetsysinfo, fschemetype from t_eb_integration_map order by fid";
    /**
     * The left join keeps queries without an ins row, which print null; a query with two ins rows
     * would print twice.
     */
    private static final String QUERIES = "select q.fid, q.fbizmodelid, i.fbasedataid from t_eb_integration_query q"
            + " left join t_eb_integrationquery_ins i on i.fid = q.fid order by q.fid";

    @BeforeEach
    void seed() {
        UpgradeRun.seed();
    }

    @Test
    void mapsGetSettingsAndQueriesTheirBusinessModelAndSchemeOnce() {
        assertTrue(run(new DataIntegrationUpService())[0].isSuccess());
        // 1203 stays null in every column, so not every map is converted.
        assertEquals("1201:null:{\"dataset\":21,\"dim\":101}:custom 1202:{\"dim\":102,\"view\":5}:null:custom 1203:null:null:null",
                rows(MAPS));
        assertEquals("1301:30:1401 1302:0:null", rows(QUERIES));
        // Zeroing the business model id lets the rerun show whether the query step runs again.
        sql("update t_eb_integration_query set fbizmodelid = 0");
        assertTrue(run(new DataIntegrationUpService())[0].isSuccess());
        // 1301 keeps model id 0 and a single ins row, so the second run neither looks the model up
        // again nor inserts again.
        assertEquals("1301:0:1401 1302:0:null", rows(QUERIES));
    }

    @Test
    void aFailingInsertRollsBackTheMaps() {
        // Rejects exactly the ins row that a successful run writes, so the upgrade fails at that
        // insert.
        sql("alter table t_eb_integrationquery_ins add constraint ck_ins check (fbasedataid <> 1401)");
        UpgradeResult result = run(new DataIntegrationUpService())[0];
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().contains("ck_ins"), result.getErrorInfo());
        // The maps keep their seeded nulls and 1301 its zero model id, so nothing the run wrote
        // survives the failed insert.
        assertEquals("1201:null:null:null 1202:null:null:null 1203:null:null:null", rows(MAPS));
        assertEquals("1301:0:null 1302:0:null", rows(QUERIES));
    }
}
