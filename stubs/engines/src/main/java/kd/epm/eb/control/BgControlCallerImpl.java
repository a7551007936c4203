// Stand-in for the budget-balance engine (BgControlCallerImpl.queryBalance): a balance is read from the model's control
// records that match the query (model, business model, dimension number -> member number, as ControlRecordUtils
// filters): records of the data type member "Budget" give the budget, all others use it up; balance = budget - used.
package kd.epm.eb.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.bgControlRecord.ControlRecordUtils;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.ebBusiness.serviceHelper.DimensionServiceHelper;

public class BgControlCallerImpl {

    public static final String BUDGET_DATATYPE = "Budget";

    /** One balance per query, in query order. */
    public Collection<IBudgetBalance> queryBalance(List<Map<String, Object>> queries) {
        List<IBudgetBalance> balances = new ArrayList<>(queries.size());
        for (Map<String, Object> query : queries) {
            IModelCacheHelper modelCache = ControlRecordUtils.getModelCache(query);
            if (modelCache == null) {
                throw new KDBizException("model not found: " + query.get(ControlRecordUtils.MODEL_NUMBER));
            }
            Map<String, String> byModel = DimensionServiceHelper.getUserDefineDimensionNumAndNameByModel(modelCache.getModelobj().getId(), true);
            StringBuilder message = new StringBuilder();
            SqlBuilder sql = ControlRecordUtils.getSqlAppend(query, modelCache, byModel, message,
                    ControlRecordUtils.getBusinessModelId(query, modelCache));
            if (message.length() > 0) {
                throw new KDBizException(message.toString());
            }
            Dimension dataType = modelCache.getDimension("DataType");
            BigDecimal budget = BigDecimal.ZERO;
            BigDecimal used = BigDecimal.ZERO;
            try (DataSet ds = DB.queryDataSet("queryBalance", BgBaseConstant.epm, sql)) {
                for (Row row : ds) {
                    Member type = dataType == null ? null : dataType.getTree().get(row.getLong("fdtid"));
                    if (type != null && BUDGET_DATATYPE.equals(type.getNumber())) {
                        budget = budget.add(row.getBigDecimal("famount"));
                    } else {
                        used = used.add(row.getBigDecimal("famount"));
                    }
                }
            }
            balances.add(new Balance(query, budget, used));
        }
        return balances;
    }

    private static class Balance implements IBudgetBalance {
        private final Map<String, Object> query;
        private final BigDecimal budget;
        private final BigDecimal used;

        Balance(Map<String, Object> query, BigDecimal budget, BigDecimal used) {
            this.query = query;
            this.budget = budget;
            this.used = used;
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<>(query);
            map.put("budget", budget);
            map.put("used", used);
            map.put("balance", budget.subtract(used));
            return map;
        }
    }
}
