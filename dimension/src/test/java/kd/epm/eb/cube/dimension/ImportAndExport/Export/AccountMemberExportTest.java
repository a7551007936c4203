/*
 * Seeds the test database as user 10, exports the account members of one dimension to a
 * spreadsheet and checks the sheet cell by cell: header row, marker row and data rows with metrics
 * and properties.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.epm.eb.cube.dimension.TestSupport;

import org.junit.jupiter.api.Test;

class AccountMemberExportTest {

    @Test
    void exportsTheDatasetsAccountsWithMetricsAndProperties() throws Exception {
        TestSupport.seed(10, "seed/dimension.sql");
        List<List<String>> rows = TestSupport.rows(
                new AccountMemberExport("epm_accountmembertree", 202L, "Account", "Account", "bgmd", 5L, 21L).exportData());
        assertEquals(List.of("*编码", "*名称", "简称", "上级编码", "聚合算法", "科目类型", "借贷", "度量", "Nature", "启用禁用"), rows.get(2));
        // Row 1 sits above the header, and its cell in column 9, the enable column, reads disable.
        assertEquals("disable", rows.get(1).get(9));
        // A2 belongs to dataset 22
        assertEquals(5, rows.size());
        // Row size 5 is three leading rows plus two accounts; metrics are comma-joined.
        assertEquals(List.of("A1", "Revenue", "Rev", "Account", "加(+)", "财务类", "借", "Amount", "", "启用"), rows.get(3));
        assertEquals(List.of("A11", "Sales", "", "A1", "减(-)", "统计类", "贷", "Amount,Qty", "Core", "禁用"), rows.get(4));
    }
}
