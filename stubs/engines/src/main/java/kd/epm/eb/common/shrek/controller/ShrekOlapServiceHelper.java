// Stand-in for the OLAP cube server's member calls on dataset cubes (ShrekOlapServiceHelper): adding members to the
// cubes of datasets and finding members that hold data, on the tables of the stand-in server described in
// ShrekCubeService (t_olap_member, t_olap_cell).
package kd.epm.eb.common.shrek.controller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

public class ShrekOlapServiceHelper {
    static final DBRoute OLAP = DBRoute.of("olap");

    /** Adds the members (number and parent number) to the dimension of each dataset's cube; one already there takes the new parent. */
    public static void addCubeMembers(Model model, List<Dataset> datasets, String dimNumber, List<Member> members, Map<String, String> config) {
        for (Dataset dataset : datasets) {
            addMembers(ShrekOlapUtils.getCubeNumber(dataset), dimNumber, members);
        }
    }

    /** The numbers, among those given, of the dimension's members that a cell of a dataset's cube holds a value for. */
    public static Set<String> getExistDataMemberByNotNull(Model model, List<Dataset> datasets, String dimNumber, Set<String> numbers,
                                                          boolean zeroIsData) {
        Set<String> found = new HashSet<>();
        for (Dataset dataset : datasets) {
            found.addAll(existData(ShrekOlapUtils.getCubeNumber(dataset), dimNumber, numbers, zeroIsData));
        }
        return found;
    }

    static void addMembers(String cube, String dimNumber, List<Member> members) {
        List<Object[]> rows = new ArrayList<>(members.size());
        for (Member member : members) {
            rows.add(new Object[]{cube, dimNumber, member.getNumber(), member.getParentNumber()});
        }
        DB.executeBatch(OLAP, "merge into t_olap_member (fcube, fdimension, fnumber, fparent) key (fcube, fdimension, fnumber) values (?, ?, ?, ?)", rows);
    }

    /** Reads the cells of the cube that hold a value (a non-zero one unless zeroIsData) and keeps the members named. */
    static Set<String> existData(String cube, String dimNumber, Set<String> numbers, boolean zeroIsData) {
        Set<String> found = new HashSet<>();
        if (numbers.isEmpty()) {
            return found;
        }
        String sql = "select fkey from t_olap_cell where fcube = ? and fvalue is not null" + (zeroIsData ? "" : " and fvalue <> 0");
        try (DataSet ds = DB.queryDataSet("existData", OLAP, sql, new Object[]{cube})) {
            for (Row row : ds) {
                for (String part : row.getString("fkey").split("\\|")) {
                    String[] dimAndNumber = part.split(":", 2);
                    if (dimAndNumber.length == 2 && dimAndNumber[0].equals(dimNumber) && numbers.contains(dimAndNumber[1])) {
                        found.add(dimAndNumber[1]);
                    }
                }
            }
        }
        return found;
    }
}
