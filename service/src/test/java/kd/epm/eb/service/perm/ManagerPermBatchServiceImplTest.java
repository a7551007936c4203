/*
 * Tests ManagerPermBatchServiceImpl, which imports manager permissions from JSON into
 * t_eb_membperm (one record per user or group, perm group M) and t_eb_membpermdetail (one row per
 * member, ordered by fseq). Each test clears the member property cache and then reseeds perm.sql,
 * so cached members cannot carry over between tests. run replays the caller's order of parse, base
 * checks, cache init and save. rows and queryEntity then read back what was stored and what member
 * queries show each user; MANAGER_ROWS lines read userId:memberId:permVal.
 */
package kd.epm.eb.service.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.TestSupport;
import kd.epm.eb.service.openapi.impl.MemberQueryImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ManagerPermBatchServiceImplTest {

    @BeforeEach
    void seed() {
        MemberPropCacheService.remove();
        TestSupport.seed(10, "seed/perm.sql");
    }

    /** Runs an import as its caller does. */
    static DimPermBatchResponse run(DimMembPermBatchService service, String json, long bizModelId) {
        DimPermBatchRequest request = service.parseObj(json);
        DimPermBatchResponse response = new DimPermBatchResponse();
        // When baseParamsCheck returns false, nothing is cached or saved and the response holds
        // only base errors, as with invalid JSON or a wrong permGroupEnum.
        if (service.baseParamsCheck(request, response)) {
            // initCache takes the model id from the parsed request, so it has to follow parseObj;
            // the tests pass bizModelId 0 except for model 6, which passes 60.
            service.initCache(request.getModelId(), bizModelId);
            service.doBatchSaveDataPerm(request, response);
        }
        return response;
    }

    /** Rows of a query, each its values joined by ':'. */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Reads from the basedata route, and try-with-resources closes the DataSet; String.valueOf
        // turns a null column into "null".
        try (DataSet ds = DB.queryDataSet("test", DBRoute.basedata, sql)) {
            for (Row row : ds) {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < ds.getRowMeta().getFieldNames().length; i++) {
                    values.add(String.valueOf(row.get(i)));
                }
                rows.add(String.join(":", values));
            }
        }
        return rows;
    }

    static Set<String> errors(DimPermBatchResponse response, String dim, String kind, String number) {
        // Reads the error set the import recorded under one dimension key, then "user" or "group",
        // then the user or group number.
        return response.getErrorMap().get(dim).get(kind).get(number);
    }

    static List<String> queryEntity(long userId) {
        // Sets the current user first, so the result is that user's view of PM01's Entity members,
        // sorted by number; the user change stays for the rest of the test.
        RequestContext.get().setCurrUserId(userId);
        return MemberQueryImpl.get(new LogStats("test")).query(Map.of("modelNumber", "PM01", "dimNumber", "Entity")).stream()
                .map(m -> (String) m.get("number")).sorted().collect(Collectors.toList());
    }

    private static final String MANAGER_ROWS = "select m.fuserid, d.fmemberid, d.fpermval from t_eb_membperm m join t_eb_membpermdetail d"
            + " on d.fmainid = m.fid where m.fpermgroup = 'M' order by m.fuserid, d.fseq";

    @Test
    void importsManagerPermissionsThatMemberQueriesFollow() {
        DimPermBatchResponse response = run(new ManagerPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'M','permMap':{'Entity':{"
                + "'user':{'u12':[[{'number':'E1','manager':true}],[{'number':'E2','manager':true}]]},"
                + "'group':{'g1':[[{'number':'E11','manager':true}]]}}}}", 0);
        assertTrue(response.isSuccessSave());
        assertTrue(response.getBaseErrorMsg().isEmpty());
        // E2's stored detail (revoked, bits 0) gains the manager bit; E1 is added after it; the group gets a record
        assertEquals(List.of("12:5005:16", "12:5002:16", "50:5003:16"), rows(MANAGER_ROWS));
        // Member ids used below: E1 5002, E11 5003, E12 5004, E2 5005; user 12 sees E1 with its
        // children E11 and E12, plus E2.
        assertEquals(List.of("E1", "E11", "E12", "E2"), queryEntity(12));
        assertEquals(List.of("E11"), queryEntity(13));
        assertEquals(List.of(), queryEntity(11));
        // User 13 gets only E11, imported for group g1, and user 11 gets none, while user 10 sees
        // all six Entity members.
        assertEquals(6, queryEntity(10).size());
    }

    @Test
    void newGroupsFollowTheHighestStoredSeq() {
        // Two separate imports for u12: the first gives E2 and E11, the second E12.
        for (String rows : new String[]{"[{'number':'E2','manager':true}],[{'number':'E11','manager':true}]", "[{'number':'E12','manager':true}]"}) {
            run(new ManagerPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'M','permMap':{'Entity':{'user':{'u12':[" + rows + "]}}}}", 0);
        }
        // E2 keeps its seeded detail row first, E11 follows, and E12 from the second run comes
        // after the highest stored seq rather than restarting.
        assertEquals(List.of("12:5005:16", "12:5003:16", "12:5004:16"), rows(MANAGER_ROWS));
    }

    @Test
    void aFailedSaveIsReportedAsAFailure() {
        // The constraint rejects member 5004 (E12), so the insert fails inside the save.
        DB.execute(DBRoute.basedata, "alter table t_eb_membpermdetail add constraint ck_detail check (fmemberid <> 5004)");
        DimPermBatchResponse response = run(new ManagerPermBatchServiceImpl(),
                "{'modelId':5,'permGroupEnum':'M','permMap':{'Entity':{'user':{'u12':[[{'number':'E12','manager':true}]]}}}}", 0);
        // The failure comes back in the base messages with the interrupted-import prefix instead
        // of escaping run as an exception.
        assertFalse(response.isSuccessSave());
        assertTrue(response.getBaseErrorMsg().iterator().next().startsWith("导入中断，后续数据未处理："), response.getBaseErrorMsg().toString());
    }

    @Test
    void reportsWhatItSkips() {
        DimPermBatchResponse response = run(new ManagerPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'M','permMap':{"
                + "'Nope':{},'Period':{},'Account':{'user':{'u12':[[{'number':'North','member':false,'manager':true}]]}},"
                + "'Entity':{'user':{'u12':[[{'number':'EX','manager':true}],[{'number':'EV1','manager':true}],[{'number':'E2','manager':true}],"
                + "[{'number':'E2','manager':true}],[{'number':'E1','manager':true}],[{'number':'E11','manager':true}],[{'number':'E12','manager':false}]],"
                + "'nobody':[[{'number':'E1','manager':true}]],'u10':[[{'number':'E1','manager':true}]]}}}}", 0);
        // Base messages cover skips of a whole dimension or user: an unknown dimension, Period
        // (outside manager control), an unknown user, and u10, a system administrator.
        assertEquals(Set.of("维度Nope为空或者不存在，已跳过对应数据", "维度Period不在管理权控制范围内，已跳过对应数据", "用户nobody不存在，已跳过对应数据",
                "用户u10是体系管理员，无需设置成员权限，已跳过对应数据"), response.getBaseErrorMsg());
        // Account is reported under its display name, and a property entry (member false) is
        // refused there.
        assertEquals(Set.of("维度科目不允许导入属性成员"), errors(response, "Account", "user", "u12"));
        // Per-member errors for u12: EX and EV1 not found, E2 given twice, and E1 with its child
        // E11 set alike, reported once from each side; E12 with manager false adds no error.
        assertEquals(Set.of("维度Entity成员EX为空或者不存在", "维度Entity成员EV1为空或者不存在", "维度Entity存在E2重复数据",
                "维度Entity的维度成员E1与维度成员E11!1权限设置一致且成员间存在上下级关系，请检查。",
                "维度Entity的维度成员E11与维度成员E1!1权限设置一致且成员间存在上下级关系，请检查。"), errors(response, "Entity", "user", "u12"));
        assertFalse(response.isSuccessSave());
        // None of the import is stored: only the seeded E2 row with value 0 remains.
        assertEquals(List.of("12:5005:0"), rows(MANAGER_ROWS));
    }

    @Test
    void checksStoredMembersAndTheCaller() {
        DimPermBatchResponse response = run(new ManagerPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'M','permMap':{'Entity':{"
                + "'group':{'g1':[[{'number':'E1','manager':true}]]}}}}", 0);
        assertTrue(response.isSuccessSave());
        // E11 lies below the stored E1, E2 beside it
        response = run(new ManagerPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'M','permMap':{'Entity':{"
                + "'group':{'g1':[[{'number':'E11','manager':true}],[{'number':'E2','manager':true}]]}}}}", 0);
        // Only E11 clashes with the stored E1; E2 is still saved after E1 at the next seq.
        assertEquals(Set.of("维度Entity的维度成员E11与维度成员E1!1权限设置一致且成员间存在上下级关系，请检查。"), errors(response, "Entity", "group", "g1"));
        assertEquals(List.of("12:5005:0", "50:5002:16", "50:5005:16"), rows(MANAGER_ROWS));

        // User 11 has no right to operate on this model, so even a valid import stops at the base
        // check.
        RequestContext.get().setCurrUserId(11);
        response = run(new ManagerPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'M','permMap':{'Entity':{"
                + "'user':{'u12':[[{'number':'E1','manager':true}]]}}}}", 0);
        assertEquals(Set.of("当前用户没有当前导入体系的操作权限"), response.getBaseErrorMsg());
        // This service accepts only permGroupEnum M.
        response = run(new ManagerPermBatchServiceImpl(), "{'modelId':5,'permGroupEnum':'D','permMap':{'Entity':{}}}", 0);
        assertEquals(Set.of("导入管理权限时未正确设置permGroupEnum为M"), response.getBaseErrorMsg());
        assertEquals(Set.of("导入参数为空或者格式错误"), run(new ManagerPermBatchServiceImpl(), "not json", 0).getBaseErrorMsg());
        // None of the three refused imports changed the stored rows.
        assertEquals(List.of("12:5005:0", "50:5002:16", "50:5005:16"), rows(MANAGER_ROWS));
    }
}
