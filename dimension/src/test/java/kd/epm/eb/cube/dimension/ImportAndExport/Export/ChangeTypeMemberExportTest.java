/*
 * Exports the change type members of a view and checks the six header columns and both data rows,
 * parent and aggregation symbol included.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.epm.eb.cube.dimension.TestSupport;

import org.junit.jupiter.api.Test;

class ChangeTypeMemberExportTest {

    @Test
    void exportsTheViewsMembersWithAggregation() throws Exception {
        TestSupport.seed(10, "seed/dimension.sql");
        List<List<String>> rows = TestSupport.rows(
                new ChangeTypeMemberExport("eb_viewmember", 204, "ChangeType", "Change type", "bgmd", 5, 801L).exportData());
        assertEquals(List.of("*编码", "*名称", "简称", "上级编码", "聚合算法", "启用禁用"), rows.get(2));
        // Every row after the three leading rows is compared at once, so any extra member fails.
        assertEquals(List.of(List.of("CT1", "Opening", "", "ChangeType", "加(+)", "启用"),
                List.of("CT2", "Transfer", "", "ChangeType", "忽略(~)", "启用")), rows.subList(3, rows.size()));
    }
}
