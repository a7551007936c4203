/*
 * Drives four control open APIs through doCustomService with a map holding one data entry, which
 * may be a JSON string, a form code or a list of maps. pick turns a list of result maps into
 * key=value text, and failure asserts that a call failed and returns its message. The record and
 * balance APIs take a model number and dimension member numbers, plus a business model number for
 * CR02. The relevance bill API maps bill ids to number#form text, and the property API lists bill
 * fields. Every test reseeds from control.sql.
 */
package kd.epm.eb.service.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.epm.eb.service.TestSupport;

class BgControlApiTest {

    @BeforeEach
    void seed() {
        TestSupport.seed(1, "seed/control.sql");
    }

    /**
     * Wraps the payload under the key data, the only key these calls send.
     */
    private static ApiResult call(IBillWebApiPlugin api, Object data) {
        return api.doCustomService(Map.of("data", data));
    }

    /** The "key=value" pairs of each map, for the keys given. */
    private static String pick(Object data, String... keys) {
        // Pairs end with a space and each map ends with a bar, so two maps read as "k=v | k=v |"
        // after the trim, which drops only the last space; a missing key prints as null.
        StringBuilder text = new StringBuilder();
        for (Object item : (List<?>) data) {
            for (String key : keys) {
                text.append(key).append('=').append(((Map<?, ?>) item).get(key)).append(' ');
            }
            text.append("| ");
        }
        return text.toString().trim();
    }

    /**
     * Fails the test if the call succeeded, so only a failed call yields a message.
     */
    private static String failure(IBillWebApiPlugin api, Object data) {
        ApiResult result = call(api, data);
        assertFalse(result.getSuccess());
        return result.getMessage();
    }

    @Test
    void controlRecordsMatchMembersWithMemberNumbers() {
        BgControlRecordApi api = new BgControlRecordApi();
        ApiResult eb = call(api, "{\"modelNumber\":\"CR01\",\"Entity\":\"E01\",\"Channel\":\"C01\",\"operation\":\"submit\"}");
        // Only record 2 matches E01 and C01 in CR01, and the member columns come back as member
        // numbers.
        assertEquals("id=2 biznumber=EXP-002 Entity=E01 DataType=Occupation Channel=C01 |",
                pick(eb.getData(), "id", "biznumber", "Entity", "DataType", "Channel"));
        // With a business model number, two BM01 records come back that differ in DataType; both
        // show Region R01, although the request names only Account.
        ApiResult bm = call(api, "{\"modelNumber\":\"CR02\",\"busModelNumber\":\"BM01\",\"Account\":\"A01\"}");
        assertEquals("id=11 DataType=Budget Region=R01 | id=12 DataType=Occupation Region=R01 |", pick(bm.getData(), "id", "DataType", "Region"));
    }

    @Test
    void controlRecordRequestErrors() {
        BgControlRecordApi api = new BgControlRecordApi();
        // A blank string counts as no parameters.
        assertEquals("查询失败,参数为空。", failure(api, " "));
        // A missing model number and an unknown one give the same message.
        assertEquals("查询体系为空,请检查。", failure(api, "{\"Entity\":\"E01\"}"));
        assertEquals("查询体系为空,请检查。", failure(api, "{\"modelNumber\":\"CR99\"}"));
        // A key that is not a dimension of the model is named in the message; an unknown member is
        // named together with its dimension.
        assertEquals("维度Foo不存在,请检查。", failure(api, "{\"modelNumber\":\"CR01\",\"Foo\":\"E01\"}"));
        assertEquals("维度Entity不存在成员E99,请检查。", failure(api, "{\"modelNumber\":\"CR01\",\"Entity\":\"E99\"}"));
        assertEquals("业务模型为空,请检查。", failure(api, "{\"modelNumber\":\"CR02\",\"busModelNumber\":\"BM09\"}"));
    }

    @Test
    void relevanceBillsFromSharedOrBusinessModelTable() {
        RelevanceBillApi api = new RelevanceBillApi();
        // An id without a bill, such as 404, is left out of the map rather than failing the call.
        assertEquals(Map.of("9002", "EXP-002#eb_expensebill", "9003", "EXP-003#eb_expensebill"),
                call(api, "{\"relBillId\":[\"9002\",\"9003\",\"404\"]}").getData());
        // With isModelByEB false the lookup uses the given business model, where 9021 has no bill.
        assertEquals(Map.of("9012", "PAY-012#eb_expensebill"),
                call(api, "{\"relBillId\":[\"9012\",\"9021\"],\"isModelByEB\":false,\"bussinessModelId\":\"631\"}").getData());
        // A request that matches nothing still succeeds, with an empty map.
        assertEquals(Map.of(), call(api, "{\"relBillId\":[\"404\"]}").getData());
        assertEquals("数据为空,请检查。", failure(api, " "));
        // Blank text and an empty object both count as no data, while an empty id list has its own
        // message.
        assertEquals("数据为空,请检查。", failure(api, "{}"));
        assertEquals("关联单据Id为空,请检查。", failure(api, "{\"relBillId\":[]}"));
        // A business model id that is not a number gets the missing-id message.
        assertEquals("业务模型Id为空,请检查。", failure(api, "{\"relBillId\":[\"9012\"],\"isModelByEB\":false,\"bussinessModelId\":\"6a\"}"));
    }

    @Test
    void billFieldsForCodeOrJson() {
        BgControlPropertyApi api = new BgControlPropertyApi();
        // A plain form code lists six fields; the JSON request with ischeckparam true lists only
        // three of them.
        assertEquals("number=billno | number=billstatus | number=org | number=amount | number=bizdate | number=description |",
                pick(call(api, "eb_expensebill").getData(), "number"));
        assertEquals("number=billno | number=billstatus | number=description |",
                pick(call(api, "{\"bostype\":\"eb_expensebill\",\"ischeckparam\":true}").getData(), "number"));
        // An empty string is rejected here with the property API's own message.
        assertEquals("传入字段为空", failure(api, ""));
    }

    @Test
    void balancePerQueryFromListOrJsonString() {
        BgQueryBalanceApi api = new BgQueryBalanceApi();
        // The queries may be sent as a list of maps or as a JSON array string; each gives one
        // result map, in request order.
        Map<String, Object> eb = Map.of("modelNumber", "CR01", "Entity", "E01", "Account", "A01");
        Map<String, Object> bm = Map.of("modelNumber", "CR02", "busModelNumber", "BM02", "Region", "R01");
        // balance is budget minus used: 1000 - 380 = 620, and 0 - 70 = -70 for the query with no
        // budget, whose budget prints as 0 without decimals.
        assertEquals("budget=1000.000000 used=380.000000 balance=620.000000 | budget=0 used=70.000000 balance=-70.000000 |",
                pick(call(api, List.of(eb, bm)).getData(), "budget", "used", "balance"));
        assertEquals("Channel=C01 budget=500.000000 balance=380.000000 |", pick(call(api,
                "[{\"modelNumber\":\"CR02\",\"busModelNumber\":\"BM01\",\"Channel\":\"C01\"}]").getData(), "Channel", "budget", "balance"));
        assertEquals("查询失败,参数为空。", failure(api, ""));
    }
}
