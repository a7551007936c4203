/*
 * Exports the internal company members and checks that the sheet holds only number, name and
 * parent, with ICOEntity as each member's parent; when that node is left with no members, the
 * export throws with a message.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.epm.eb.cube.dimension.TestSupport;

import org.junit.jupiter.api.Test;

class InternalCompanyMemberExportTest {

    /**
     * Exports from whatever the database holds at the time of the call, so each test seeds first.
     */
    private static String export() {
        return new InternalCompanyMemberExport("epm_icmembertree", 205, "InternalCompany", "Internal company", "bgmd", 5).exportData();
    }

    @Test
    void exportsTheEnabledMembersUnderICOEntity() throws Exception {
        TestSupport.seed(10, "seed/dimension.sql");
        List<List<String>> rows = TestSupport.rows(export());
        // Three columns only, unlike the other member exports, which add aggregation and enable
        // columns.
        assertEquals(List.of("*编码", "*名称", "上级编码"), rows.get(2));
        assertEquals(List.of(List.of("IC1", "Partner one", "ICOEntity"), List.of("IC2", "Partner two", "ICOEntity")),
                rows.subList(3, rows.size()));
    }

    @Test
    void failsWhenICOEntityHasNoMembers() {
        TestSupport.seed(10, "seed/dimension.sql");
        // After seeding, deletes every structure row whose parent is 9002, so the export that
        // follows has no members to write.
        DB.execute(DBRoute.of("epm"), "delete from t_eb_structofic where fparentid = ?", new Object[]{9002L});
        KDBizException e = assertThrows(KDBizException.class, InternalCompanyMemberExportTest::export);
        assertEquals("外部往来组织节点下无可导出的维度成员。", e.getMessage());
    }
}
