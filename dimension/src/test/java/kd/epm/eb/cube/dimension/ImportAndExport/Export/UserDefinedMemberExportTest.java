/*
 * Exports a user-defined dimension and checks the header with its data type and property columns,
 * then every data row, where disabled members and the data type text appear per member.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.epm.eb.cube.dimension.TestSupport;

import org.junit.jupiter.api.Test;

class UserDefinedMemberExportTest {

    @Test
    void exportsDataTypeAggregationPropertiesAndDisable() throws Exception {
        TestSupport.seed(10, "seed/dimension.sql");
        List<List<String>> rows = TestSupport.rows(
                new UserDefinedMemberExport("epm_userdefinedmembertree", 206, "Channel", "Channel", "bgmd", 5).exportData());
        assertEquals(List.of("*编码", "*名称", "简称", "上级编码", "聚合算法", "数据类型", "Tier", "启用禁用"), rows.get(2));
        // The three data rows are compared whole, so order matters; empty cells mark a missing
        // short name or Tier value.
        assertEquals(List.of(List.of("C1", "Online", "On", "Channel", "加(+)", "默认", "", "启用"),
                List.of("C11", "Web shop", "", "C1", "减(-)", "货币", "Gold", "禁用"),
                List.of("C2", "Stores", "", "Channel", "忽略(~)", "文本", "", "启用")), rows.subList(3, rows.size()));
    }
}
