// Stand-in for the workflow engine's look-up of a bill's process nodes (WorkFlowUtil): the nodes of the process that
// a bill runs in are kept in t_wf_billnode, in flow order (fseq), sign nodes marked fsign '1'.
package kd.epm.eb.business.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class WorkFlowUtil {

    /**
     * Adds to preNodes the sign nodes before the node in the bill's process and to nextNodes those after it, plus the
     * node itself when containSelf; adds nothing when the node is not in the bill's process.
     */
    public static void selFlowSignNodes(String entityNumber, Long billId, String nodeNumber, boolean containSelf,
                                        Set<String> preNodes, Set<String> nextNodes) {
        Map<String, Integer> signNodes = new LinkedHashMap<>();
        Integer current = null;
        try (DataSet ds = DB.queryDataSet("selFlowSignNodes", DBRoute.of("wf"),
                "select fnumber, fseq, fsign from t_wf_billnode where fentitynumber = ? and fbillid = ?", new Object[]{entityNumber, billId})) {
            for (Row row : ds) {
                if (row.getString("fnumber").equals(nodeNumber)) {
                    current = row.getInteger("fseq");
                }
                if ("1".equals(row.getString("fsign"))) {
                    signNodes.put(row.getString("fnumber"), row.getInteger("fseq"));
                }
            }
        }
        if (current == null) {
            return;
        }
        if (containSelf) {
            nextNodes.add(nodeNumber);
        }
        for (Map.Entry<String, Integer> node : signNodes.entrySet()) {
            if (node.getValue() < current) {
                preNodes.add(node.getKey());
            } else if (node.getValue() > current) {
                nextNodes.add(node.getKey());
            }
        }
    }
}
