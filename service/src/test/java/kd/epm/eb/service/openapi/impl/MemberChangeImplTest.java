/*
 * Exercises update, updateName, delete and move of MemberServiceImpl on Entity members. Each takes
 * a request built by request and returns the numbers that succeeded plus a map of errors, and
 * entity reads columns of one member joined by colons. The tests show which fields each call
 * writes, and how move recomputes parent, level, long number and leaf flags for a whole subtree
 * and changes the OLAP members. The last test shows that a call in which any member fails writes
 * none of its members.
 */
package kd.epm.eb.service.openapi.impl;

import static kd.epm.eb.service.UpgradeRun.rows;
import static kd.epm.eb.service.UpgradeRun.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.epm.eb.service.TestSupport;

/** Member update, delete, move and name update, called as the host calls MemberServiceImpl, on the Entity members of members.sql. */
class MemberChangeImplTest {

    private final MemberServiceImpl service = new MemberServiceImpl();

    @BeforeEach
    void seed() {
        TestSupport.seed(10, "seed/models.sql", "seed/members.sql");
    }

    private static Map<String, Object> request(String members) {
        return JSON.parseObject("{modelNumber:'MD01',dimNumber:'Entity',members:[" + members + "]}");
    }

    private static String entity(String fields, String number) {
        // The number is pasted into the SQL text, so only plain member numbers work here.
        return rows("select " + fields + " from t_eb_structofentity where fnumber = '" + number + "'");
    }

    @Test
    void updateChangesFieldsButNotNumberOrParent() {
        // The request asks for parent E1, which has id 1002 as the last test's E11 row shows, yet
        // fparentid stays 1003 and the number stays E21.
        assertEquals("{success=[E21], errors={}}", service.update(request("{number:'E21',name:'East first',simplename:'EF',"
                + "aggoprt:'-',description:'d',currency:'USD',parent:'E1'}")).toString());
        // aggoprt '-' is stored as 2, USD as currency 8003, and the modifier is the seeded user
        // 10.
        assertEquals("East first:EF:2:d:8003:1003:10", entity("fname, fsimplename, faggoprt, fdescription, fcurrencyid, fparentid, fmodifierid", "E21"));
        // The view member row 1005 takes the new name and simple name.
        assertEquals("East first:EF", rows("select fname, fsimplename from t_eb_viewmember where fmemberid = 1005"));
        // An update writes no OLAP members.
        assertEquals("0", rows("select count(*) from t_olap_member"));
    }

    @Test
    void updateNameChangesDescriptionAndSimpleNameOnly() {
        // fname stays North one despite name 'x', and aggoprt stays 1.
        assertEquals("{success=[E11], errors={}}", service.updateName(request("{number:'E11',name:'x',aggoprt:'-',simplename:'N1',"
                + "description:'north'}")).toString());
        assertEquals("North one:N1:north:1", entity("fname, fsimplename, fdescription, faggoprt", "E11"));
    }

    @Test
    void deleteRemovesLeafAndSetsParentLeaf() {
        // E11 was E1's only child, so E1 becomes a leaf again and E11's view member 1004 is
        // removed.
        assertEquals("{success=[E11], errors={}}", service.delete(request("{number:'E11'}")).toString());
        assertEquals("0 1 0", rows("select count(*) from t_eb_structofentity where fnumber = 'E11' union all select fisleaf"
                + " from t_eb_structofentity where fnumber = 'E1' union all select count(*) from t_eb_viewmember where fmemberid = 1004"));
    }

    @Test
    void moveRecomputesSubtreeAndLeafFlags() {
        // Adds E4 under the root 1001, with a leaf child E41 to move E1 below.
        sql("insert into t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fparentid, flongnumber, flevel, fisleaf)"
                + " values (1007, 2, 101, 'E4', 1001, 'Entity!E4', 2, '0'), (1008, 2, 101, 'E41', 1007, 'Entity!E4!E41', 3, '1')");
        assertEquals("{success=[E1], errors={}}", service.move(request("{number:'E1',parent:'E41'}")).toString());
        // E1 moves from level 2 to level 4 under E41 (1008), and its long number is rebuilt from
        // E41's.
        assertEquals("1008:4:Entity!E4!E41!E1", entity("fparentid, flevel, flongnumber", "E1"));
        // Its child E11 follows at level 5.
        assertEquals("5:Entity!E4!E41!E1!E11", entity("flevel, flongnumber", "E11"));
        // E41 has a child now, so it is no longer a leaf.
        assertEquals("0", entity("fisleaf", "E41"));
        // The move changes E1's parent in both cubes.
        assertEquals("cube21:E41 cube22:E41", rows("select fcube, fparent from t_olap_member where fnumber = 'E1' order by fcube"));
        // Moving E1 back to the root leaves E41 with no children, so it is a leaf again.
        service.move(request("{number:'E1',parent:'Entity'}"));
        assertEquals("1", entity("fisleaf", "E41"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void errorsComeBackPerNumberAndNothingIsWritten() {
        // Marking E3 as preset makes delete refuse it.
        sql("update t_eb_structofentity set fissyspreset = '1' where fnumber = 'E3'");
        // Errors come back in request order; E11 is not among them, yet it still exists
        // afterwards, as the count below shows.
        assertEquals("{E1=维度成员“E1”存在下级成员，不允许删除。, X=维度成员“X”不存在。, E3=维度成员“E3”是预置成员，不允许删除。, "
                + "E21=维度成员“E21”存在数据，不允许删除。}", service.delete(request("{number:'E1'},{number:'X'},{number:'E3'},"
                + "{number:'E21'},{number:'E11'}")).get("errors").toString());
        // E1 appears twice, so both of its errors are joined with CRLF under one key.
        Map<String, String> errors = (Map<String, String>) service.move(request("{number:'E1',parent:'E11'},{number:'E2',parent:'E1'},"
                + "{number:'E1',parent:'E21'},{number:'Y',parent:'E1'},{number:'E3',parent:'Z'}")).get("errors");
        // E2 goes under E1 first, so E21 is below E1 too
        assertEquals("维度成员“E1”不能移动到其自身或下级成员“E11”下。\r\n维度成员“E1”不能移动到其自身或下级成员“E21”下。", errors.get("E1"));
        assertEquals("维度成员“Y”不存在。", errors.get("Y"));
        assertEquals("维度成员编码“E3”的父成员编码“Z”不存在。", errors.get("E3"));
        // E3's valid rename is sent in the same call as three failing updates.
        errors = (Map<String, String>) service.update(request("{number:'E11',name:' '},{number:'E1',currency:'EUR'},"
                + "{number:'E2',description:'" + "x".repeat(501) + "'},{number:'E3',name:'ok'}")).get("errors");
        // 501 characters exceed the description length, and EUR is not a known currency.
        assertEquals("{E11=维度成员编码“E11”的名称不能为空或者格式不正确。, E1=币种“EUR”不存在。, E2=维度成员“E2”的描述长度大于元数据定义长度。}",
                errors.toString());
        // E3 keeps its old name, so the valid update in the failing call was not applied.
        assertEquals("Closed", entity("fname", "E3"));
        // Six entity rows remain and no OLAP member was written, so the delete and move calls
        // above changed nothing.
        assertEquals("6 0", rows("select count(*) from t_eb_structofentity union all select count(*) from t_olap_member"));
        // user 20 manages only E1 and E11
        TestSupport.seed(20, "seed/models.sql", "seed/members.sql");
        // User 20 may not manage E21, so updateName fails for it.
        assertEquals("{E21=没有维度成员“E21”的管理权限，不能修改。}", service.updateName(request("{number:'E21',description:'d'}")).get("errors").toString());
        // E11 itself may be managed, but the target parent E2 may not, and the message names E2.
        assertEquals("{E11=没有维度成员“E2”的管理权限，不能移动。}", service.move(request("{number:'E11',parent:'E2'}")).get("errors").toString());
        // E11 is still under E1 (1002) and has no description.
        assertEquals("1002:null", entity("fparentid, fdescription", "E11"));
    }
}
