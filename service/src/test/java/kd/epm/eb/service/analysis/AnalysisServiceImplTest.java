/*
 * Checks AnalysisServiceImpl against seed/models.sql. Each service call returns JSON text, which
 * is parsed with fastjson. Assertions compare either the space-joined numbers of its data list, in
 * list order, or the errorMsg text returned for an unknown id.
 */
package kd.epm.eb.service.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.epm.eb.service.TestSupport;

class AnalysisServiceImplTest {

    private final AnalysisServiceImpl service = new AnalysisServiceImpl();

    @BeforeEach
    void seed() {
        TestSupport.seed(1, "seed/models.sql");
    }

    private static Map<String, Object> parse(String json) {
        return JSON.parseObject(json);
    }

    /**
     * Numbers are joined in list order, so each assertion also fixes the order; trim drops the
     * trailing space.
     */
    private static String numbers(Object data) {
        StringBuilder text = new StringBuilder();
        for (Object item : (List<?>) data) {
            text.append(((Map<?, ?>) item).get("number")).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void databaseListHasEveryModelByNumber() {
        assertEquals("EB01 MD01", numbers(parse(service.getDatabaseList()).get("data")));
    }

    @Test
    void cubeListGivesDatasetsOrTheEbModelItself() {
        // Id 2 lists its datasets and id 1 lists the EB model itself. A blank id returns JSON
        // without a data key, and an unknown id 9 returns an errorMsg.
        assertEquals("DS01 DS02", numbers(parse(service.getCubeList("2")).get("data")));
        assertEquals("EB01", numbers(parse(service.getCubeList("1")).get("data")));
        assertFalse(parse(service.getCubeList("")).containsKey("data"));
        assertEquals("不存在指定id的预算体系，请检查。", parse(service.getCubeList("9")).get("errorMsg"));
    }

    @Test
    void dimensionsOfModelOrOnlyOfTheDataset() {
        Map<String, Object> model = parse(service.getDimensionAndMeasureList("2"));
        // Model 2 lists all its dimensions, while dataset 22 lists only the Entity and Metric it
        // uses.
        assertEquals("Entity Account Metric", numbers(((Map<?, ?>) model.get("data")).get("dimensions")));
        Map<String, Object> dataset = parse(service.getDimensionAndMeasureList("22"));
        assertEquals("Entity Metric", numbers(((Map<?, ?>) dataset.get("data")).get("dimensions")));
        assertEquals("不存在指定id的预算体系或者数据集，请检查。", parse(service.getDimensionAndMeasureList("9")).get("errorMsg"));
    }

    @Test
    void membersInTreeOrderWithMetricDataType() {
        Map<String, Object> entity = parse(service.getDimensionMemberList("2", "101", "v1"));
        // The version passed in is echoed back as lastUpdateVersion.
        assertEquals("v1", entity.get("lastUpdateVersion"));
        // Depth-first order: each member is followed by its children, E1 then E11, before the next
        // sibling E2.
        assertEquals("Entity E1 E11 E2 E21", numbers(entity.get("data")));
        List<?> metric = (List<?>) parse(service.getDimensionMemberList("2", "103", null)).get("data");
        // The third entity member, E11, carries parentId as the string "1002", not as a number.
        assertEquals("1002", ((Map<?, ?>) ((List<?>) entity.get("data")).get(2)).get("parentId"));
        // Metric members carry dataType as an enum name; the second is NUMBER and the third is
        // STRING.
        assertEquals("NUMBER", ((Map<?, ?>) metric.get(1)).get("dataType"));
        assertEquals("STRING", ((Map<?, ?>) metric.get(2)).get("dataType"));
        assertEquals("不存在指定id的预算维度，请检查。", parse(service.getDimensionMemberList("2", "999", null)).get("errorMsg"));
    }
}
