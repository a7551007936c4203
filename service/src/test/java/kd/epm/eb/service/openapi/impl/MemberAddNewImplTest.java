/*
 * Adds members through MemberServiceImpl.addNew and checks the structure rows, the OLAP members
 * and the error for each member. addNew builds a request for model MD01, data set DS01 and
 * currency CNY around the given member objects. The result holds success, the added numbers in
 * request order, and errors, a map from member number to message. A member may name as its parent
 * one added earlier in the same call. The error test shows that when 12 of 13 members fail,
 * nothing at all is saved.
 */
package kd.epm.eb.service.openapi.impl;

import static kd.epm.eb.service.UpgradeRun.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.epm.eb.service.TestSupport;

/** Members added get ids from the id sequence, above the seeded ones. */
class MemberAddNewImplTest {

    @BeforeEach
    void seed() {
        TestSupport.seed(10, "seed/models.sql", "seed/members.sql");
    }

    /**
     * Member objects are spliced into a fastjson literal with unquoted keys and single quotes,
     * which JSON.parseObject accepts.
     */
    private static Map<String, Object> addNew(String dim, String members) {
        return MemberServiceImpl.get().addNew(JSON.parseObject(
                "{modelNumber:'MD01',dimNumber:'" + dim + "',datasetNumber:'DS01',currencyNumber:'CNY',members:[" + members + "]}"));
    }

    @Test
    void addsEntitiesUnderExistingParentsAndParentsOfTheSameCall() {
        // E121's parent E12 is added just before it in the same call; E111 goes under the seeded
        // E11.
        Map<String, Object> result = addNew("Entity", "{number:'E12',parent:'E1',name:'North two',currency:''},"
                + "{number:'E121',parent:'E12',name:'North two one',currency:'USD'},{number:'E111',parent:'E11',name:'Deep',currency:''}");
        assertEquals("{success=[E12, E121, E111], errors={}}", result.toString());
        // Columns are number, parent, long number, level, leaf flag, fdseq, member source,
        // currency id and creator. E121 is a leaf at level 4 under E12, which is a non-leaf at
        // level 3. USD becomes currency 8003 and the blank currencies 8002. The creator is 10, the
        // value the test seeded with.
        assertEquals("E111:E11:Entity!E1!E11!E111:4:1:2:2:8002:10 E12:E1:Entity!E1!E12:3:0:2:2:8002:10 "
                + "E121:E12:Entity!E1!E12!E121:4:1:1:2:8003:10", rows("select c.fnumber, p.fnumber, c.flongnumber, c.flevel, c.fisleaf,"
                + " c.fdseq, c.fmembersource, c.fcurrencyid, c.fcreatorid from t_eb_structofentity c join t_eb_structofentity p"
                + " on p.fid = c.fparentid where c.fid > 9999 order by c.fnumber"));
        // Adding E111 turns the seeded E11 into a non-leaf.
        assertEquals("0", rows("select fisleaf from t_eb_structofentity where fnumber = 'E11'"));
        // Each new member is written to both cubes, cube21 and cube22, with its parent number.
        assertEquals("cube21:E111:E11 cube21:E12:E1 cube21:E121:E12 cube22:E111:E11 cube22:E12:E1 cube22:E121:E12",
                rows("select fcube, fnumber, fparent from t_olap_member order by fcube, fnumber"));
        // The added members can be read back by number in one query.
        assertEquals(2, MemberServiceImpl.get().query(JSON.parseObject(
                "{modelNumber:'MD01',dimNumber:'Entity',members:'E12,E121'}")).size());
    }

    @Test
    void eachDimensionGetsItsOwnDefaults() {
        // A3 goes under the root with aggoprt '-', stored as 2, while A12 gets 1 without it; both
        // get data set 21, account type 50 and direction 0.
        addNew("Account", "{number:'A12',parent:'A1',name:'Other'},{number:'A3',parent:'Account',name:'Tax',aggoprt:'-'}");
        assertEquals("A12:21:50:0:1 A3:21:50:0:2", rows("select fnumber, fdataset, faccounttype, fdrcrdirect, faggoprt"
                + " from t_eb_structofaccount where fid > 9999 order by fnumber"));
        // datatype '2' is stored as given, and fuse is set to 1.
        addNew("Metric", "{number:'Qty',parent:'Metric',name:'Quantity',datatype:'2'}");
        assertEquals("Qty:2:1", rows("select fnumber, fdatatype, fuse from t_eb_structofmetric where fid > 9999"));
        addNew("Version", "{number:'V2',parent:'Version',name:'Second'}");
        // Adding V2 makes the Version root a non-leaf; V2 is a leaf with fvtype 0, while the
        // root's fvtype stays null.
        assertEquals("Version:0:null V2:1:0", rows("select fnumber, fisleaf, fvtype from t_eb_structofversion order by fid"));
        addNew("Channel", "{number:'Shop',parent:'Channel',name:'Shop'}");
        // Channel members go to the shared t_eb_structofdefined table, with a long number built
        // from the dimension number.
        assertEquals("Shop:0:Channel!Shop", rows("select fnumber, fdatatype, flongnumber from t_eb_structofdefined where fid > 9999"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void errorsComeBackPerNumberAndNothingIsSaved() {
        // Reseeding with 20 changes the caller, and the N4 case depends on that.
        TestSupport.seed(20, "seed/models.sql", "seed/members.sql");
        // 256 characters, long enough to exceed the name length that the N5 message refers to.
        String longName = "x".repeat(256);
        // Each of the 13 members targets one check; 12345 is sent as a JSON number, not a string.
        Map<String, String> errors = (Map<String, String>) addNew("Entity", "{number:'E1',parent:'E1',name:'a',currency:''},"
                + "{number:'a..b',parent:'E1',name:'b',currency:''},{number:'all',parent:'E1',name:'c',currency:''},"
                + "{number:'N1',parent:'E1',name:' ',currency:''},{number:'N2',parent:'NOPE',name:'d',currency:''},"
                + "{number:'N3',parent:'E3',name:'e',currency:''},{number:'N4',parent:'E21',name:'f',currency:''},"
                + "{number:'N5',parent:'E1',name:'" + longName + "',currency:''},{number:'N6',parent:'E11',name:'ok',currency:''},"
                + "{number:12345,parent:'E1',name:'g',currency:''},{number:'Z1',parent:'Z1',name:'h',currency:''},"
                + "{number:'Z2',parent:'Z3',name:'i',currency:''},{number:'Z3',parent:'Z2',name:'j',currency:''}").get("errors");
        assertEquals("维度成员已存在，不能进行新增操作。", errors.get("E1"));
        // a..b and all fail the same number format check, and their messages differ only in the
        // number.
        assertEquals(errors.get("a..b").replace("a..b", "all"), errors.get("all"));
        assertEquals("维度成员编码“N1”的名称不能为空或者格式不正确。", errors.get("N1"));
        assertEquals("维度成员编码“N2”的父成员编码“NOPE”不存在。", errors.get("N2"));
        // The message shows that the parent E3 is disabled.
        assertEquals("当前成员“N3”的父成员“E3”为禁用状态，不允许新增下级成员。", errors.get("N3"));
        // user 20 manages only E1 and E11
        assertEquals("没有维度成员“E21”的管理权限，不能新增。\r\n维度成员编码“E21”存在数据，不允许新增下级成员。", errors.get("N4"));
        assertEquals("维度成员“N5”的名称长度大于元数据定义长度。", errors.get("N5"));
        // A numeric number fails the same check as a..b and is keyed by its text 12345.
        assertEquals(errors.get("a..b").replace("a..b", "12345"), errors.get("12345"));
        // a chain of parents within the call that comes back to the member
        assertEquals("维度成员编码“Z1”的父成员编码“Z1”不存在。", errors.get("Z1"));
        // Z2 and Z3 name each other as parent, so Z3 is reported like a member with an unknown
        // parent.
        assertEquals("维度成员编码“Z3”的父成员编码“Z2”不存在。", errors.get("Z3"));
        // 12 of the 13 members fail.
        assertEquals(12, errors.size());
        // The one member that passed its checks is not written either, neither as a structure row
        // nor as an OLAP member.
        assertEquals("0 0", rows("select count(*) from t_eb_structofentity where fid > 9999 union all select count(*) from t_olap_member"));
        // Some parents refuse children: CHNone in Channel, and in Metric any parent other than the
        // root.
        assertEquals("当前成员“X”的父成员“CHNone”不允许新增下级成员。", ((Map<String, String>) addNew("Channel",
                "{number:'X',parent:'CHNone',name:'x'}").get("errors")).get("X"));
        assertEquals("只能在度量根节点下新增下级成员。", ((Map<String, String>) addNew("Metric",
                "{number:'X',parent:'Amount',name:'x'}").get("errors")).get("X"));
        // BudgetPeriod is refused for the whole call with an exception, not with a per-member
        // error.
        assertEquals("维度成员新增不支持预算期间等维度。", assertThrows(RuntimeException.class, () -> addNew("BudgetPeriod", "")).getMessage());
    }
}
