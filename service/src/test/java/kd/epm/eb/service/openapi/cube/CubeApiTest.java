/*
 * Checks the cube open APIs that find a model and data set by number, list a model's dimensions,
 * and check the caller's access to a model. Each test reseeds from the model and cube scripts.
 * ModelQueryApi answers with a list of one map plus a message, and ModelMemberQueryApi with a list
 * of dimension maps. ICubeCheckApi's default check returns the model or throws with a message. The
 * access test first changes the current user and then deletes an app record, so each failing check
 * there has its own cause.
 */
package kd.epm.eb.service.openapi.cube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.epm.eb.service.TestSupport;

class CubeApiTest {

    @BeforeEach
    void seed() {
        TestSupport.seed(10, "seed/models.sql", "seed/cube.sql");
    }

    /**
     * Each call builds a new API instance, so no state carries over between calls.
     */
    private static ApiResult model(Map<String, Object> params) {
        return new ModelQueryApi().doCustomService(params);
    }

    /**
     * Prints each dimension as number/shortnumber/membermodel, separated by spaces; an empty list
     * gives an empty string.
     */
    private static String dims(Map<String, Object> params) {
        ApiResult result = new ModelMemberQueryApi().doCustomService(params);
        StringBuilder text = new StringBuilder();
        for (Object dim : (List<?>) result.getData()) {
            Map<?, ?> map = (Map<?, ?>) dim;
            text.append(map.get("number")).append('/').append(map.get("shortnumber")).append('/').append(map.get("membermodel")).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void modelAndDatasetByNumber() {
        // Data set fields are added when both the data set number and name match.
        assertEquals(List.of(Map.of("modelNumber", "MD01", "modelName", "Management budget", "dataSetNumber", "DS02", "dataSetName", "Costs")),
                model(Map.of("modelNumber", "MD01", "dataSetNumber", "DS02", "dataSetName", "Costs")).getData());
        // For EB01 with DS02 and no data set name, only the model fields come back.
        assertEquals(List.of(Map.of("modelNumber", "EB01", "modelName", "Expense budget")),
                model(Map.of("modelNumber", "EB01", "dataSetNumber", "DS02")).getData());
        // A name that does not match DS02 gives the data set message, yet the model is still
        // returned as data.
        ApiResult noDataset = model(Map.of("modelNumber", "MD01", "dataSetNumber", "DS02", "dataSetName", "Sales"));
        assertEquals("数据集不存在,请检查", noDataset.getMessage());
        assertEquals(List.of(Map.of("modelNumber", "MD01", "modelName", "Management budget")), noDataset.getData());
        assertEquals("体系不存在，请检查。", model(Map.of("modelNumber", "XX")).getMessage());
        // A model number sent as an integer instead of a string is rejected with its own message.
        assertEquals("体系编码传参不正确，请检查。", model(Map.of("modelNumber", 2)).getMessage());
    }

    @Test
    void dimensionsOfModelOrDataset() {
        assertEquals("Entity/E/epm_entitymembertree Account/A/epm_accountmembertree Metric/M/epm_metricmembertree",
                dims(Map.of("modelNumber", "MD01")));
        // A data set narrows the list to its own dimensions, in the same order as the model's
        // list.
        assertEquals("Entity/E/epm_entitymembertree Metric/M/epm_metricmembertree", dims(Map.of("modelNumber", "MD01", "dataSetNumber", "DS02")));
        // An unknown data set gives an empty list, while an unknown model gives a message and null
        // data.
        assertEquals("", dims(Map.of("modelNumber", "MD01", "dataSetNumber", "DS09")));
        ApiResult unknown = new ModelMemberQueryApi().doCustomService(Map.of("modelNumber", "XX"));
        assertEquals("体系不存在，请检查。", unknown.getMessage());
        assertNull(unknown.getData());
        // An empty map fails on the missing model number.
        assertEquals("体系编码为空或者数据格式有误。", new ModelMemberQueryApi().doCustomService(Map.of()).getMessage());
    }

    @Test
    void checkGivesModelOnlyToPermittedUser() {
        // The anonymous subclass lets the test call the interface's default check.
        ICubeCheckApi api = new ICubeCheckApi() {};
        // MD01 resolves to the model with id 2.
        assertEquals(2L, api.check(Map.of("modelNumber", "MD01"), "entity", "perm").getLong("id"));
        assertEquals("体系编码为空或者数据格式有误。", assertThrows(RuntimeException.class, () -> api.check(Map.of(), "entity", "perm")).getMessage());
        assertEquals("体系“XX”不存在。", assertThrows(RuntimeException.class,
                () -> api.check(Map.of("modelNumber", "XX"), "entity", "perm")).getMessage());
        // After switching to user 11, the same call fails on the user's permission.
        RequestContext.get().setCurrUserId(11);
        assertEquals("当前用户没有操作的权限", assertThrows(RuntimeException.class,
                () -> api.check(Map.of("modelNumber", "MD01"), "entity", "perm")).getMessage());
        // Deleting the bgmd app row on the meta route makes the app permission message appear in
        // place of the user one, so the app check is reported first.
        DB.execute(DBRoute.meta, "delete from t_meta_bizapp where fnumber = 'bgmd'");
        assertEquals("暂无“bgmd”的应用操作权限。", assertThrows(RuntimeException.class,
                () -> api.check(Map.of("modelNumber", "MD01"), "entity", "perm")).getMessage());
    }
}
