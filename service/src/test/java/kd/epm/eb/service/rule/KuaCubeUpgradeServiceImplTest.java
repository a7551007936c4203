/*
 * Runs KuaCubeUpgradeServiceImpl once over UpgradeRun's seed plus extra rows and then checks each
 * cube's fdatabase. The seeded cube21 and cube22 end in MD01, while cube9, on dataset 0 of model
 * 1, keeps EB01. Model MD03 has a dataset but no cube, and the run must still succeed.
 */
package kd.epm.eb.service.rule;

import static kd.epm.eb.service.UpgradeRun.rows;
import static kd.epm.eb.service.UpgradeRun.run;
import static kd.epm.eb.service.UpgradeRun.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.epm.eb.service.UpgradeRun;

class KuaCubeUpgradeServiceImplTest {

    @Test
    void cubesMoveIntoTheModelsDatabaseAndAModelWithoutCubeIsSkipped() {
        UpgradeRun.seed();
        sql("insert into t_eb_model (fid, fnumber, fshownumber, freporttype) values (3, 'MD03', 'MD03', '7')");
        sql("insert into t_eb_dataset (fid, fmodelid, fbizmodelid, fnumber) values (41, 3, 0, 'DS41')");
        sql("insert into t_olap_cube (fnumber, fmodelid, fdatasetid, fdatabase) values ('cube9', 1, 0, 'EB01')");
        // fifty newer models of the same report type come first
        sql("insert into t_eb_model (fid, fnumber, fshownumber, freporttype) select x + 100, 'N' || x, 'N' || x, '7' from system_range(1, 50)");
        assertTrue(run(new KuaCubeUpgradeServiceImpl())[0].isSuccess());
        assertEquals("cube21:MD01 cube22:MD01 cube9:EB01", rows("select fnumber, fdatabase from t_olap_cube order by fnumber"));
    }
}
