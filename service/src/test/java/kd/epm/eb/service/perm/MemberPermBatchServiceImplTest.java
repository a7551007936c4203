/*
 * Tests MemberPermBatchServiceImpl, which imports data permissions (perm group D) for single
 * dimensions and for combinations such as Entity#Account. It reuses run, rows and errors from the
 * manager test. DATA_ROWS lines read userId:dimKey:memberId:isMember:permVal, ordered by user, seq
 * and dimension index, so a combination contributes one line per dimension. readableEntities shows
 * what member queries then let a user read. The tests cover the stored layout, seq continuation,
 * kept give rights, skipped input and the limits on callers who are not administrators.
 */
package kd.epm.eb.service.perm;

import static kd.epm.eb.service.perm.ManagerPermBatchServiceImplTest.errors;
import static kd.epm.eb.service.perm.ManagerPermBatchServiceImplTest.rows;
import static kd.epm.eb.service.perm.ManagerPermBatchServiceImplTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.TestSupport;
import kd.epm.eb.service.openapi.impl.MemberQueryImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MemberPermBatchServiceImplTest {

    /**
     * fdimkey wraps dimension short numbers in ! marks, e.g. !E!A! for Entity#Account, and
     * fismember is 0 for a property entry such as North (5302).
     */
    private static final String DATA_ROWS = "select m.fuserid, m.fdimkey, d.fmemberid, d.fismember, d.fpermval from t_eb_membperm m"
            + " join t_eb_membpermdetail d on d.fmainid = m.fid where m.fpermgroup = 'D' order by m.fuserid, d.fseq, d.fdimidx";

    @BeforeEach
    void seed() {
        MemberPropCacheService.remove();
        TestSupport.seed(10, "seed/perm.sql");
    }

    @SuppressWarnings("unchecked")
    static List<String> readableEntities(long userId) {
        RequestContext.get().setCurrUserId(userId);
        // Asks for Entity with range 90 in model PM01 and keeps the numbers of the first result
        // list in returned order, unsorted.
        Map<String, Object> result = MemberQueryImpl.get(new LogStats("test")).batchQueryByDataset(Map.of("modelNumber", "PM01",
                "members", List.of(Map.of("dimNumber", "Entity", "memberNumber", "Entity", "range", "90"))));
        return ((List<List<Map<String, Object>>>) result.get("result")).get(0).stream().map(m -> (String) m.get("number")).collect(Collectors.toList());
    }

    @Test
    void importsDataPermissionsThatMemberQueriesFollow() {
        DimPermBatchResponse response = run(new MemberPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'D','permMap':{"
                + "'Entity':{'user':{'u12':[[{'number':'E1','read':true,'write':true,'include':true}],[{'number':'North','member':false,'read':true}],"
                + "[{'number':'E2','read':true,'give':true}]]}},"
                + "'Entity#Account':{'group':{'g1':[[{'number':'E2','read':true},{'number':'A1'}]]}}}}", 0);
        assertTrue(response.isSuccessSave());
        assertTrue(response.getBaseErrorMsg().isEmpty());
        // The values add up as bits: read 1, write 2, give 4, include 8. So E1 with read, write
        // and include gives 11, E2 with read and give gives 5, and the seeded user 11 row holds
        // 13; Set.copyOf ignores row order.
        assertEquals(Set.of(
                "11:!E!:5002:1:13",
                "12:!E!:5002:1:11", "12:!E!:5302:0:1", "12:!E!:5005:1:5",
                "50:!E!A!:5005:1:1", "50:!E!A!:5102:1:1"), Set.copyOf(rows(DATA_ROWS)));
        assertEquals(List.of("E1", "E11", "E12", "E2"), readableEntities(12));
        // User 13 reads only E2, the member of g1's Entity#Account import.
        assertEquals(List.of("E2"), readableEntities(13));
        assertEquals(6, readableEntities(10).size());
    }

    @Test
    void newGroupsFollowTheHighestStoredSeq() {
        // u11 starts with its seeded E1 row; the first run names E1 and E2, the second EV1.
        for (String rows : new String[]{"[{'number':'E1','read':true}],[{'number':'E2','read':true}]", "[{'number':'EV1','read':true}]"}) {
            run(new MemberPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'D','permMap':{'Entity':{'user':{'u11':[" + rows + "]}}}}", 0);
        }
        // The seeded E1 row still reads 13 although the import asked read only; E2 (5005) follows,
        // and EV1 (5006) from the second run comes last.
        assertEquals(List.of("11:!E!:5002:1:13", "11:!E!:5005:1:1", "11:!E!:5006:1:1"), rows(DATA_ROWS));
    }

    @Test
    void aChildCombinationInTheImportKeepsItsStoredGive() {
        String json = "{'modelId':5,'permGroupEnum':'D','permMap':{'Entity#Account':{'user':{'u12':[%s]}}}}";
        // Stores E11 with A1 (5102) for u12 with read and give, value 5.
        run(new MemberPermBatchServiceImpl(), String.format(json, "[{'number':'E11','read':true,'give':true},{'number':'A1'}]"), 0);
        DimPermBatchResponse response = run(new MemberPermBatchServiceImpl(), String.format(json,
                "[{'number':'E1','read':true,'give':true},{'number':'A1'}],[{'number':'E11','read':true},{'number':'A1'}]"), 0);
        // No hierarchy error although E11 lies under E1, since the two carry different settings.
        assertEquals(Set.of(), errors(response, "Entity#Account", "user", "u12"));
        // E11's combination keeps value 5 from the first import even though this run asks read
        // only, and E1's combination is added at the next seq.
        assertEquals(List.of("11:!E!:5002:1:13", "12:!E!A!:5003:1:5", "12:!E!A!:5102:1:5", "12:!E!A!:5002:1:5", "12:!E!A!:5102:1:5"),
                rows(DATA_ROWS));
    }

    @Test
    void reportsWhatItSkips() {
        DimPermBatchResponse response = run(new MemberPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'D','permMap':{"
                + "'Account#Entity':{},'Nope':{},'Period':{},"
                + "'Entity#Account':{'group':{'g1':[[{'number':'E1','read':true},{'number':'North','member':false}]]}},"
                + "'Entity':{'user':{'u12':[[{'number':'E1','read':true},{'number':'A1'}],[{'number':'EX','read':true}],"
                + "[{'number':'Nop','member':false,'read':true}],[{'number':'E12','read':true}],[{'number':'E12','read':true}],"
                + "[{'number':'E1','read':true,'include':true}],[{'number':'E11','read':true,'include':true}],[{'number':'E2','write':true}]]}}}}", 0);
        // Base messages: the reversed combination Account#Entity is not in the model, Nope is not
        // in it, and Period is not a permission dimension.
        assertEquals(Set.of("授权维度组合Account#Entity在体系中不存在。", "授权维度Nope不在对应体系内", "授权维度Period不在对应体系的授权维度中"),
                response.getBaseErrorMsg());
        // The property North on the Account side of the combination is refused.
        assertEquals(Set.of("维度科目不允许导入属性成员"), errors(response, "Entity#Account", "group", "g1"));
        // For u12: a row with two members (E1, A1) does not fit the single dimension, EX and
        // property Nop are not found, and E12 is given twice. E2 has write without read, and E1
        // and E11 are both set with include and clash, reported from both sides.
        assertEquals(Set.of("存在权限数据与授权维度不匹配数据，已跳过", "维度Entity成员EX为空或者不存在", "维度Entity属性Nop为空或者不存在",
                "维度Entity存在E12!1重复数据", "E2!1有写入权限没有读取权限，已跳过处理",
                "维度成员E1!1与维度成员E11!1权限设置一致且成员间存在上下级关系，请检查。",
                "维度成员E11!1与维度成员E1!1权限设置一致且成员间存在上下级关系，请检查。"), errors(response, "Entity", "user", "u12"));
        assertFalse(response.isSuccessSave());
        // Nothing new is stored; only the seeded u11 row remains.
        assertEquals(List.of("11:!E!:5002:1:13"), rows(DATA_ROWS));

        // model 6 (BGMD): the business model names the dimensions
        response = run(new MemberPermBatchServiceImpl(), "{'modelId':6,'bizModelNumber':'BM06','permGroupEnum':'D','permMap':{"
                + "'Account':{},'Entity':{'user':{'u12':[[{'number':'E1','read':true}]]}}}}", 60);
        // Account is outside business model BM06 and is skipped, while the Entity row is still
        // saved (member 6002).
        assertEquals(Set.of("授权维度Account不在对应业务模型内"), response.getBaseErrorMsg());
        assertEquals(List.of("11:!E!:5002:1:13", "12:!E!:6002:1:1"), rows(DATA_ROWS));
        // An unknown business model stops the whole import at the base check.
        response = run(new MemberPermBatchServiceImpl(), "{'modelId':6,'bizModelNumber':'BM99','permGroupEnum':'D','permMap':{'Entity':{}}}", 0);
        assertEquals(Set.of("业务模型为空或者不存在"), response.getBaseErrorMsg());
        // This service accepts only permGroupEnum D.
        response = run(new MemberPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'M','permMap':{'Entity':{}}}", 0);
        assertEquals(Set.of("导入管理权限时未正确设置permGroupEnum为D"), response.getBaseErrorMsg());
        assertEquals(Set.of("导入参数为空或者格式错误"), run(new MemberPermBatchServiceImpl(), "not json", 0).getBaseErrorMsg());
    }

    @Test
    void plainUsersGiveOnlyWhatTheyMayGive() {
        RequestContext.get().setCurrUserId(11);
        DimPermBatchResponse response = run(new MemberPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'D','permMap':{'Entity':{'user':{"
                + "'u12':[[{'number':'E11','read':true}],[{'number':'E2','read':true}]],'u11':[[{'number':'E2','read':true}]]}}}}", 0);
        assertTrue(response.isSuccessSave());
        // The caller cannot grant to themself, so u11's rows are skipped while u12's import goes
        // on and still counts as saved.
        assertEquals(Set.of("用户u11不能给自己设置成员权限，已跳过对应数据"), response.getBaseErrorMsg());
        assertEquals(Set.of("当前用户没有E2!1数据的授权权限"), errors(response, "Entity", "user", "u12"));
        // E11 is stored with read only (value 1); E2 is refused and not stored.
        assertEquals(List.of("11:!E!:5002:1:13", "12:!E!:5003:1:1"), rows(DATA_ROWS));

        // User 12 has no right to operate on this model, so its import stops at the base check.
        RequestContext.get().setCurrUserId(12);
        response = run(new MemberPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'D','permMap':{'Entity':{'user':{"
                + "'u13':[[{'number':'E11','read':true}]]}}}}", 0);
        assertEquals(Set.of("当前用户没有当前导入体系的操作权限"), response.getBaseErrorMsg());
    }
}
