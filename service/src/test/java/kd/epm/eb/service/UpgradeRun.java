package kd.epm.eb.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * Upgrade steps as the host runs them (before step, then after step) on models.sql and upgrades.sql, and rows read back.
 */
public class UpgradeRun {

    public static void seed() {
        // User id 1 runs the steps.
        TestSupport.seed(1, "seed/models.sql", "seed/upgrades.sql");
    }

    /** The before and the after result. */
    public static UpgradeResult[] run(IUpgradeService step) {
        // Both calls use the same instance, before and then after. Any state a step keeps in its
        // fields carries from the first call into the second.
        return new UpgradeResult[]{step.beforeExecuteSqlWithResult("1.0", "1", "epm", "x.sql"),
                step.afterExecuteSqlWithResult("1.0", "1", "epm", "x.sql")};
    }

    /** Rows of a query: values joined by ':', rows by ' '. */
    public static String rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("rows", DBRoute.of("epm"), sql)) {
            // The field count is read once from the row meta and used for every row.
            int n = ds.getRowMeta().getFieldNames().length;
            for (Row row : ds) {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    // String.valueOf prints a null as "null". Example: rows (1,'a') and (2,null)
                    // give "1:a 2:null".
                    values.add(String.valueOf(row.get(i)));
                }
                rows.add(String.join(":", values));
            }
        }
        return String.join(" ", rows);
    }

    public static void sql(String sql) {
        DB.execute(DBRoute.of("epm"), sql);
    }
}
