// Stand-in for the account-formula engine (AcctFormulaExecutor): runs the formulas defined in bcmrpt_formulas_list.json
// on the cells of the OLAP stand-in (t_olap_cell). A formula's value is the sum of the cells of its model's cubes at the
// entity and budget period of the batch and at the members that its arguments name; by its definition's parameters an
// argument is the model number ("model"), more members as "Dim:Number|Dim:Number" ("members") or a member of the
// dimension that the parameter's number names.
package kd.epm.eb.business.formula;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.formula.FormulaParam;
import kd.epm.eb.common.formula.FormulaResult;

public class AcctFormulaExecutor {

    private static final DBRoute ROUTE = DBRoute.of("epm");

    @SuppressWarnings("unchecked")
    public static Map<String, FormulaResult> executeBatch(Map<String, List<String>> formulaParams, FormulaParam param) throws IOException {
        List<Map<String, Object>> params = null;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("bcmrpt_formulas_list.json")) {
            for (Map<String, Object> def : (List<Map<String, Object>>) new ObjectMapper().readValue(in, List.class)) {
                if (def.get("number").equals(param.getFormulaName())) {
                    params = (List<Map<String, Object>>) def.get("params");
                }
            }
        }
        if (params == null) {
            throw new KDBizException(ResManager.loadResFormat("公式%1不存在。", "AcctFormulaExecutor_0", "epm-eb-business", param.getFormulaName()));
        }
        Map<String, FormulaResult> results = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : formulaParams.entrySet()) {
            results.put(entry.getKey(), execute(params, entry.getValue(), param));
        }
        return results;
    }

    private static FormulaResult execute(List<Map<String, Object>> params, List<String> args, FormulaParam param) {
        if (args.size() != params.size()) {
            return new FormulaResult(null, ResManager.loadResFormat("公式应有%1个参数。", "AcctFormulaExecutor_1", "epm-eb-business", params.size()));
        }
        Map<String, String> members = new HashMap<>();
        members.put("Entity", param.getEntityNum());
        members.put("BudgetPeriod", param.getBudgetPeriod());
        String model = null;
        for (int i = 0; i < args.size(); i++) {
            String number = (String) params.get(i).get("number");
            if ("model".equals(number)) {
                model = args.get(i);
            } else if ("members".equals(number)) {
                members.putAll(parseKey(args.get(i)));
            } else {
                members.put(number, args.get(i));
            }
        }
        try (DataSet ds = DB.queryDataSet("acctFormula", ROUTE, "select fid from t_eb_model where fnumber = ?", new Object[]{model})) {
            if (!ds.hasNext()) {
                return new FormulaResult(null, ResManager.loadResFormat("体系%1不存在。", "AcctFormulaExecutor_2", "epm-eb-business", model));
            }
            return new FormulaResult(sum(loadCells(ds.next().getLong("fid"), 0L), members), null);
        }
    }

    /** The cells of a model's cubes (only the dataset's when datasetId is not 0), each as [members by dimension, value]. */
    public static List<Object[]> loadCells(long modelId, long datasetId) {
        List<Object[]> cells = new ArrayList<>();
        String sql = "select c.fkey, c.fvalue from t_olap_cell c join t_olap_cube u on u.fnumber = c.fcube"
                + " where u.fmodelid = ? and (? = 0 or u.fdatasetid = ?)";
        try (DataSet ds = DB.queryDataSet("olapCells", ROUTE, sql, new Object[]{modelId, datasetId, datasetId})) {
            for (Row row : ds) {
                cells.add(new Object[]{parseKey(row.getString("fkey")), row.getBigDecimal("fvalue")});
            }
        }
        return cells;
    }

    /** "Dim1:Number1|Dim2:Number2" as dimension number -> member number; blank gives none. */
    public static Map<String, String> parseKey(String key) {
        Map<String, String> members = new LinkedHashMap<>();
        for (String pair : key == null ? new String[0] : key.split("\\|")) {
            int at = pair.indexOf(':');
            if (at > 0) {
                members.put(pair.substring(0, at).trim(), pair.substring(at + 1).trim());
            }
        }
        return members;
    }

    /** The sum of the cells that lie at every one of the members given. */
    @SuppressWarnings("unchecked")
    public static BigDecimal sum(List<Object[]> cells, Map<String, String> members) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object[] cell : cells) {
            if (((Map<String, String>) cell[0]).entrySet().containsAll(members.entrySet()) && cell[1] != null) {
                sum = sum.add((BigDecimal) cell[1]);
            }
        }
        return new BigDecimal(sum.stripTrailingZeros().toPlainString());
    }
}
