/*
 * Checks the data integration service on the models seed plus an integration seed. Each request is
 * built as JSON over model MD01 and scheme IN01, and its reply is compared as text. After a
 * successful start, the newest t_di_run row is read back to see the scheme, business model,
 * filters, replace members and delete flag that were recorded.
 */
package kd.epm.eb.service.dataintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.service.TestSupport;

class DataIntegrationMSServiceImplTest {

    private final DataIntegrationMSServiceImpl service = new DataIntegrationMSServiceImpl();

    @BeforeEach
    void seed() {
        TestSupport.seed(1, "seed/models.sql", "seed/bcm_examine_integration.sql");
    }

    private String run(String request) {
        // Tests write single quotes; they are swapped to double quotes for the request and back in
        // the reply.
        return service.executeInTask(("{'modelNumber':'MD01','number':'IN01'," + request + "}").replace('\'', '"')).replace('"', '\'');
    }

    /** The last run recorded: scheme, business model, filters, replace members, delete flag. */
    private static String lastRun() {
        // The newest run is the row with the highest factionid.
        try (DataSet ds = DB.queryDataSet("t", DBRoute.of("epm"), "select * from t_di_run order by factionid desc limit 1")) {
            Row r = ds.next();
            return (r.get("fschemeids") + " " + r.get("fbizmodelid") + " " + r.get("ffilters") + " " + r.get("freplacemembers") + " "
                    + r.get("fdelolddata")).replace('"', '\'');
        }
    }

    @Test
    void startsRunsByQueryQueryWithMembersOrMembersOnly() {
        // queryModel 1 takes its filters from query Q01 and leaves replace members empty.
        assertEquals("{'success':true,'message':null}", run("'queryModel':'1','executeQueryNumber':'Q01'"));
        assertEquals("701 30 {'Entity':['E11'],'Account':['A1']} {} 0", lastRun());
        // queryModel 3 keeps the query's filters and records the given criteria as replace
        // members.
        run("'queryModel':'3','executeQueryNumber':'Q01','executeCriteria':{'Account':['A1']}");
        assertEquals("701 30 {'Entity':['E11'],'Account':['A1']} {'Account':['A1']} 0", lastRun());
        // Without a query the filters are null, the criteria become replace members, and the
        // delete flag is 1.
        run("'deleteOldData':'1','executeCriteria':{'Entity':['E1','E11'],'Account':['A1']}");
        assertEquals("701 30 null {'Entity':['E1','E11'],'Account':['A1']} 1", lastRun());
    }

    @Test
    void badRequestsGiveTheirErrors() {
        // Each request is checked against its own error message. With deleteOldData, both Entity
        // and Account need members, so giving only Entity names Account, and null criteria name
        // both.
        Map.of("'number':' '", "error param",
                "'number':'IN02'", "invalid number",
                "'queryModel':'1','executeQueryNumber':'QX'", "invalid executeQueryNumber",
                "'executeCriteria':{'Metric':['Amount']}", "invalid dimNumber:Metric",
                "'executeCriteria':{'Entity':['E2']}", "invalid Member:E2",
                "'executeCriteria':{'Entity':[]}", "empty Members:Entity",
                "'deleteOldData':'1','executeCriteria':{'Entity':['E1']}", "dimension [Account] must have members",
                "'deleteOldData':'1','executeCriteria':null", "dimension [Entity, Account] must have members")
                .forEach((request, message) -> assertEquals("{'success':false,'message':'" + message + "'}", run(request)));
    }
}
