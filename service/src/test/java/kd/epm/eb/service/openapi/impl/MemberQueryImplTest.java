/*
 * Queries Entity and Account members through MemberServiceImpl. query reads by view or data set
 * with optional member filters. queryByDataset reads one dimension from a starting member, with a
 * range and a level. batchQueryByDataset handles several entries at once. Results are lists of
 * maps, read through numbers, which joins their number fields with spaces; failures are
 * RuntimeExceptions, whose message error returns. Tests reseed with 10, or 20 for the permission
 * test, and two tests edit seed rows on the epm route to point a data set at another view or move
 * a permission.
 */
package kd.epm.eb.service.openapi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.service.TestSupport;

/** Member queries: by view or dataset, one dimension by dataset, and several at once. */
class MemberQueryImplTest {

    @BeforeEach
    void seed() {
        TestSupport.seed(10, "seed/models.sql", "seed/members.sql");
    }

    private static MemberServiceImpl impl() {
        return new MemberServiceImpl();
    }

    private static List<Map<String, Object>> query(String json) {
        return impl().query(JSON.parseObject(json));
    }

    private static List<Map<String, Object>> byDataset(String json) {
        return impl().queryByDataset(JSON.parseObject("{modelNumber:'MD01',datasetNumber:'DS01'," + json + "}"));
    }

    private static String numbers(List<Map<String, Object>> members) {
        // String.valueOf turns a missing number into the text null instead of failing.
        return members.stream().map(m -> String.valueOf(m.get("number"))).collect(Collectors.joining(" "));
    }

    private static String error(Runnable call) {
        // Fails the test unless the call throws a RuntimeException.
        return assertThrows(RuntimeException.class, call::run).getMessage();
    }

    @Test
    void queryByViewOrByDatasetWithFilters() {
        List<Map<String, Object>> view = query("{modelNumber:'MD01',dimNumber:'Entity',viewNumber:'EV1'}");
        // View EV1 lists Entity, E11, E2 and E21, leaving E1 and E3 out.
        assertEquals("Entity E11 E2 E21", numbers(view));
        // In the view E11 sits directly under Entity, and its long number and level follow the
        // view. Properties come as prop.<property>.name and prop.<property>.<value>.name keys.
        assertEquals("{id=1004, number=E11, name=North one, longnumber=Entity!E11, level=2, parent.number=Entity, simplename=null, "
                + "prop.Region.name=Region, prop.Region.North.name=North region}", view.get(1).toString());
        // A comma-separated list filters by number; A2 is dropped because it is not in DS01.
        assertEquals("A1 A11", numbers(query("{modelNumber:'MD01',dimNumber:'Account',datasetNumber:'DS01',members:'A1,A11,A2'}")));
        // members may also be a JSON array; DS02 keeps A2.
        assertEquals("A2", numbers(query("{modelNumber:'MD01',dimNumber:'Account',datasetNumber:'DS02',members:['A2']}")));
        // View EV2 supplies its own simple name N for E1.
        assertEquals("N", query("{modelNumber:'MD01',dimNumber:'Entity',viewNumber:'EV2',members:'E1'}").get(0).get("simplename"));
    }

    @Test
    void queryErrors() {
        // An unknown member number in the filter is an error, not an empty result.
        assertEquals("维度成员过滤条件不正确。", error(() -> query("{modelNumber:'MD01',dimNumber:'Entity',members:['ZZ']}")));
        assertEquals("参数modelNumber为空", error(() -> query("{dimNumber:'Entity'}")));
        assertEquals("参数dimNumber为空", error(() -> query("{modelNumber:'MD01'}")));
        assertEquals("编码为X的维度不存在", error(() -> query("{modelNumber:'MD01',dimNumber:'X'}")));
        assertEquals("编码为X的视图不存在", error(() -> query("{modelNumber:'MD01',dimNumber:'Entity',viewNumber:'X'}")));
    }

    @Test
    void restrictedUserSeesOnlyPermittedMembers() {
        TestSupport.seed(20, "seed/models.sql", "seed/members.sql");
        // manager permission on E1 (query), read permission on E2 (queries by dataset)
        assertEquals("E1 E11", numbers(query("{modelNumber:'MD01',dimNumber:'Entity'}")));
        // queryByDataset follows read permission, so E2 comes back without its child.
        assertEquals("E2", numbers(byDataset("dimNumber:'Entity'")));
        // With range 90 from the root, E21 below E2 is listed as well.
        assertEquals("E2 E21", numbers(byDataset("dimNumber:'Entity',memberNumber:'Entity',range:'90'")));
        // DS02 reads Entity through view EV1, whose members stand for the permitted ones
        assertEquals("E2", numbers(impl().queryByDataset(JSON.parseObject("{modelNumber:'MD01',datasetNumber:'DS02',dimNumber:'Entity'}"))));
        // read permission on E21 alone: listed although its parent is not the root
        DB.execute(DBRoute.of("epm"), "update t_eb_membpermdetail set fmemberid = 1005, fpermval = 1 where fid = 712");
        // With E21 now the only permitted member, it is returned alone.
        assertEquals("E21", numbers(byDataset("dimNumber:'Entity'")));
    }

    @Test
    void queryByDatasetRanges() {
        // DS01 reads Entity through EV2, whose source '1' stands for the dimension itself
        DB.execute(DBRoute.of("epm"), "update t_eb_datasetdim set fviewid = 402 where fid = 1");
        // With EV2 the members of the first level below the root come back.
        assertEquals("E1 E2 E3", numbers(byDataset("dimNumber:'Entity'")));
        // Account in DS01 gives only A1 when no member or range is given.
        assertEquals("A1", numbers(byDataset("dimNumber:'Account'")));
        // A single member number returns just that member.
        assertEquals("A11", numbers(byDataset("dimNumber:'Account',memberNumber:'A11'")));
        // range 30 from the root gives A1, and range 50 with level 1 also includes the root
        // itself.
        assertEquals("A1", numbers(byDataset("dimNumber:'Account',memberNumber:'Account',range:'30'")));
        assertEquals("Account A1", numbers(byDataset("dimNumber:'Account',memberNumber:'Account',range:'50',level:'1'")));
        // Member checks fail first; range must be one of the accepted codes, range 50 needs a
        // level, and a non-numeric level x is rejected.
        assertEquals("编码为X的维度成员不存在", error(() -> byDataset("dimNumber:'Account',memberNumber:'X'")));
        assertEquals("编码为A2的维度成员不属于当前数据集", error(() -> byDataset("dimNumber:'Account',memberNumber:'A2'")));
        assertEquals("range参数7不符合参数要求", error(() -> byDataset("dimNumber:'Account',memberNumber:'A1',range:'7'")));
        assertEquals("参数level为空", error(() -> byDataset("dimNumber:'Account',memberNumber:'A1',range:'50'")));
        assertEquals("level参数x不符合参数要求", error(() -> byDataset("dimNumber:'Account',memberNumber:'A1',range:'50',level:'x'")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void batchQueryGivesOneListPerEntryAndChecksMainDimensions() {
        // isCheckMain '1' adds checks for the data set's main dimensions, and isShortNumber '1'
        // lets entries use the short numbers E and A.
        Map<String, Object> result = impl().batchQueryByDataset(JSON.parseObject("{modelNumber:'MD01',datasetNumber:'DS02',isCheckMain:'1',"
                + "isShortNumber:'1',members:[{dimNumber:'E',memberNumber:'E2',range:'90'},{dimNumber:'A',memberNumber:'A1'},"
                + "{dimNumber:'E',memberNumber:'E1'}]}"));
        List<List<Map<String, Object>>> lists = (List<List<Map<String, Object>>>) result.get("result");
        // Each entry gets its own list, in request order; E2 with range 90 gives E2 and E21.
        assertEquals("E2 E21", numbers(lists.get(0)));
        // Members carry the dimension's short number and an isLeaf boolean.
        assertEquals("E", lists.get(0).get(1).get("dimNumber"));
        assertEquals(true, lists.get(0).get(1).get("isLeaf"));
        // A failed entry's list holds one map with a message instead of members.
        assertEquals("编码为A1的维度成员不属于当前数据集", lists.get(1).get(0).get("message"));
        assertEquals("编码为E1的维度成员不存在", lists.get(2).get(0).get("message"));
        // The top-level message lists the main dimension M that was not queried, then A, which
        // found no member, then each entry's error, joined with CRLF.
        assertEquals("编码为M的维度为必要维度，此次查询未包含\r\n编码为A的维度为必要维度，此次查询未查询到成员\r\n"
                + "编码为A1的维度成员不属于当前数据集\r\n编码为E1的维度成员不存在", result.get("message"));
        // A dimension that is not in the data set is reported in the top-level message.
        assertEquals("编码为Metric的维度在数据集中不存在", impl().batchQueryByDataset(JSON.parseObject(
                "{modelNumber:'MD01',datasetNumber:'DS01',members:[{dimNumber:'Metric'}]}")).get("message"));
    }
}
