/*
 * Exports the entity dimension to a spreadsheet and checks the instruction text, the
 * entity-specific columns, the tree order of members, the reduced column set of the base export,
 * and that what a user may export depends on the members that user manages.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.epm.eb.cube.dimension.TestSupport;

import org.junit.jupiter.api.Test;

class EntityMemberExportTest {

    /**
     * Reseeds the whole database before each export with the given user as current user, so each
     * call starts from the same data, then reads the sheet's cells.
     */
    private static List<List<String>> export(long userId) throws Exception {
        TestSupport.seed(userId, "seed/dimension.sql");
        return TestSupport.rows(new EntityMemberExport("epm_entitymembertree", 201, "Entity", "Entity", "bgmd", 5).exportData());
    }

    @Test
    void exportsTheTreeWithTheEntityColumns() throws Exception {
        List<List<String>> rows = export(10);
        // The instruction text fills the first cell of row 0.
        assertEquals("鼠标移到灰色标题行，查看字段录入要求。更新时，编码、名称、上级编码不可更改，若不填写则默认不更新。", rows.get(0).get(0));
        assertEquals(List.of("*编码", "*名称", "简称", "上级编码", "聚合算法", "往来组织类型", "责任人名称", "责任人工号", "执行人名称",
                "执行人工号", "Region", "Size", "创建人", "创建时间", "最后修改人", "最后修改时间", "启用禁用", "说明"), rows.get(2));
        // each parent right above its subtree, siblings by sequence then number; preset members and offset entries left out
        assertEquals(List.of("E2", "E21", "E1", "E11", "E12"), TestSupport.numbers(rows));
        // Row 4 is the second data row, E21 after its parent E2; columns with no stored value come
        // back as empty strings.
        assertEquals(List.of("E21", "East one", "", "E2", "加(+)", "无", "", "", "", "", "South", "Large", "", "", "", "", "启用", ""),
                rows.get(4));
        assertEquals(List.of("E1", "North", "N", "Entity", "加(+)", "内部往来组织", "Zhang", "U10", "Li", "U11", "", "Large", "Zhang",
                "2024-03-01 09:30:00", "Li", "2024-04-02 10:00:00", "启用", "Northern region"), rows.get(5));
        // Row 7 is the last data row; only the first six cells are compared here, and column 16,
        // the enable column, reads disabled.
        assertEquals(List.of("E12", "North two", "", "E1", "忽略(~)", "无"), rows.get(7).subList(0, 6));
        assertEquals("禁用", rows.get(7).get(16));
    }

    @Test
    void theBaseExportWritesTheParentNumberUnderItsHeader() throws Exception {
        TestSupport.seed(10, "seed/dimension.sql");
        // The base plugin writes only number, name, parent number and enable columns.
        List<List<String>> rows = TestSupport.rows(new DimMemberExportBasePlugin("epm_entitymembertree", 201, "Entity", "Entity", "bgmd", 5).exportData());
        assertEquals(List.of("*编码", "*名称", "上级编码", "启用禁用"), rows.get(2));
        assertEquals(List.of("E21", "East one", "E2", "启用"), rows.get(4));
    }

    @Test
    void exportsOnlyTheMembersTheUserManages() throws Exception {
        // User 11 gets only the E1 subtree, while user 12 gets nothing and the export throws
        // instead of writing an empty sheet.
        assertEquals(List.of("E1", "E11", "E12"), TestSupport.numbers(export(11)));
        KDBizException e = assertThrows(KDBizException.class, () -> export(12));
        assertEquals("没有可导出的数据或者没有当前维度的管理权限。", e.getMessage());
    }
}
