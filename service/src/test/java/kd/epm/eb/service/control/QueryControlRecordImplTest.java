/*
 * Checks QueryControlRecordImpl on seed/control.sql. A successful query returns a JSON array of
 * records, printed per record as id, Channel, Region and whether each key is present. A failed
 * query returns a plain message instead.
 */
package kd.epm.eb.service.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.epm.eb.service.TestSupport;

class QueryControlRecordImplTest {

    private final QueryControlRecordImpl service = new QueryControlRecordImpl();

    @BeforeEach
    void seed() {
        TestSupport.seed(1, "seed/control.sql");
    }

    /**
     * Records are separated by " | ", and trim keeps the final "|" but drops its trailing space.
     */
    private String dims(Map<String, Object> request, Long modelId, Long bizModelId) {
        StringBuilder text = new StringBuilder();
        for (Object item : JSON.parseArray(service.queryBgControlRecord(request, modelId, bizModelId))) {
            JSONObject record = (JSONObject) item;
            text.append(record.get("id")).append(' ').append(record.get("Channel")).append(' ').append(record.get("Region"))
                    .append(' ').append(record.containsKey("Channel")).append(record.containsKey("Region")).append(" | ");
        }
        return text.toString().trim();
    }

    @Test
    void controlDimensionsOnlyForNonEbModels() {
        // Model 602 with business model 631, queried by Entity, returns records 11 and 12 carrying
        // Channel but no Region key. Model 601 with business model 0, queried by Channel, returns
        // records 1, 2 and 4.
        assertEquals("11 C01 null truefalse | 12 C01 null truefalse |", dims(Map.of("Entity", "E01"), 602L, 631L));
        assertEquals("1 C01 null truefalse | 2 C01 null truefalse | 4 C01 null truefalse |", dims(Map.of("Channel", "C01"), 601L, 0L));
    }

    @Test
    void messagesForUnknownModelDimensionOrMember() {
        // An unknown model, an unknown dimension and an unknown member each return plain text
        // rather than an array.
        assertEquals("查询体系为空,请检查。", service.queryBgControlRecord(Map.of(), 999L, 631L));
        assertEquals("维度Region不存在,请检查。", service.queryBgControlRecord(Map.of("Region", "R01"), 602L, 631L));
        assertEquals("维度Entity不存在成员X,请检查。", service.queryBgControlRecord(Map.of("Entity", "X"), 601L, 0L));
    }
}
