package kd.epm.eb.common.utils.bgControlRecord;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.control.utils.BgControlUtils;

/**
 * Queries on a model's budget control records: t_eb_bgcontrolrecord for EB models, the business model's own table
 * otherwise. A request names the model (modelNumber), the business model (busModelNumber), and filters: dimension
 * number -> member number, or bill-header key -> value.
 */
public class ControlRecordUtils {

    /**
     * These request keys name the models and are skipped when filters are read.
     */
    public static final String MODEL_NUMBER = "modelNumber";
    public static final String BUS_MODEL_NUMBER = "busModelNumber";

    /** Preset dimensions and the columns of their member ids; user-defined ones use their mapped field. */
    private static final Map<String, String> DIM_COLUMNS = new LinkedHashMap<>(16);
    /** Bill-header keys; each reads the column "f" + key. */
    private static final List<String> HEAD_KEYS = Arrays.asList("entitynumber", "bizid", "biznumber", "operation", "refbizid");

    static {
        DIM_COLUMNS.put("Entity", "forgunitid");
        DIM_COLUMNS.put("Account", "faccountid");
        DIM_COLUMNS.put("BudgetPeriod", "fbgperiodid");
        DIM_COLUMNS.put("Currency", "fcurrencyid");
        DIM_COLUMNS.put("Version", "fversionid");
        DIM_COLUMNS.put("AuditTrail", "fatid");
        DIM_COLUMNS.put("ChangeType", "fctid");
        DIM_COLUMNS.put("DataType", "fdtid");
        DIM_COLUMNS.put("Metric", "fmetricid");
    }

    /** The cache of the model the request names by number; null when it names none or an unknown one. */
    public static IModelCacheHelper getModelCache(Map<String, Object> valueMap) {
        Object number = valueMap.get(MODEL_NUMBER);
        // The model is found by its shown number, not its internal number.
        DynamicObject model = number == null ? null
                : QueryServiceHelper.queryOne("epm_model", "id", new QFilter("shownumber", "=", number.toString()).toArray());
        // Reuses the model's cache or builds it.
        return model == null ? null : ModelCacheContext.getOrCreate(model.getLong("id"));
    }

    /** The id of the model's business model that the request names by number; 0 when none or unknown. */
    public static long getBusinessModelId(Map<String, Object> valueMap, IModelCacheHelper modelCache) {
        Object number = valueMap.get(BUS_MODEL_NUMBER);
        // Business model numbers are looked up within the model, so modelCache must not be null
        // whenever a number is given.
        DynamicObject bizModel = number == null ? null : QueryServiceHelper.queryOne("eb_businessmodel", "id",
                new QFilter("model", "=", modelCache.getModelobj().getId()).and("number", "=", number.toString()).toArray());
        return bizModel == null ? 0L : bizModel.getLong("id");
    }

    /**
     * The query on the model's control records, filtered by the request. An unknown model, unknown dimensions or members
     * and a missing business model of a non-EB model are written into message.
     */
    public static SqlBuilder getSqlAppend(Map<String, Object> valueMap, IModelCacheHelper modelCache, Map<String, String> byModel,
                                          StringBuilder message, Long businessModelId) {
        Model model = modelCache.getModelobj();
        SqlBuilder sql = new SqlBuilder();
        // a cache of no model (an unknown model id) has id 0
        if (model.getId() == 0L) {
            message.append(ResManager.loadKDString("查询体系为空,请检查。", "BgControlRecordApi_0", "epm-eb-mservice"));
            return sql;
        }
        // A non-EB model keeps its records in a table per business model, so without one there is
        // no table to read.
        if (!model.isModelByEB() && (businessModelId == null || businessModelId == 0L)) {
            message.append(ResManager.loadKDString("业务模型为空,请检查。", "ControlRecordUtils_2", "epm-eb-common"));
            return sql;
        }
        // Only the table name is joined into the text; every value below goes in as a parameter.
        String table = model.isModelByEB() ? "t_eb_bgcontrolrecord" : BgControlUtils.getBgControlRecordTable(model.getId(), businessModelId);
        sql.append("select * from " + table + " where fmodelid = ?", model.getId());
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            if (MODEL_NUMBER.equals(key) || BUS_MODEL_NUMBER.equals(key)) {
                continue;
            }
            // String.valueOf turns a null value into "null", which is then looked up as a member
            // number.
            String value = String.valueOf(entry.getValue());
            Dimension dim = modelCache.getDimension(key);
            // Null both for a key that names no dimension and for a dimension with no column, so
            // both fall through to the header keys.
            String column = getColumn(dim, byModel);
            if (column != null) {
                Member member = dim.getMember(value);
                // An unknown member is reported and its filter skipped, so the query then returns
                // more rows; message is not empty in that case.
                if (member == null) {
                    message.append(ResManager.loadResFormat("维度%1不存在成员%2,请检查。", "ControlRecordUtils_1", "epm-eb-common", key, value));
                } else {
                    sql.append(" and " + column + " = ?", member.getId());
                }
            } else if (HEAD_KEYS.contains(key)) {
                // The key is one of the fixed header keys, so only those names are joined into the
                // SQL text.
                sql.append(" and f" + key + " = ?", value);
            } else {
                // Reported without a filter; the query is still returned.
                message.append(ResManager.loadResFormat("维度%1不存在,请检查。", "ControlRecordUtils_0", "epm-eb-common", key));
            }
        }
        // Ordering by fid keeps the rows in the same order on every run.
        sql.append(" order by fid");
        return sql;
    }

    /** Adds one map per record row: its id, header values, amount and creation time, and dimension number -> member number. */
    public static void returnDataDimList(IModelCacheHelper modelCache, Map<String, String> byModel, List<Map<String, Object>> recordList, Row row) {
        Map<String, Object> record = new LinkedHashMap<>(32);
        record.put("id", row.getLong("fid"));
        for (String key : HEAD_KEYS) {
            // Header values are read as text whatever their column type.
            record.put(key, row.getString("f" + key));
        }
        record.put("amount", row.getBigDecimal("famount"));
        record.put("createtime", row.getDate("fcreatetime"));
        for (Dimension dim : modelCache.getDimensionList()) {
            String column = getColumn(dim, byModel);
            if (column != null) {
                // A member id missing from the tree, such as 0, gives a null number.
                Member member = dim.getTree().get(row.getLong(column));
                record.put(dim.getNumber(), member == null ? null : member.getNumber());
            }
        }
        recordList.add(record);
    }

    private static String getColumn(Dimension dim, Map<String, String> byModel) {
        if (dim == null) {
            return null;
        }
        // Dimensions listed in byModel (by number) use their mapped field; others use the preset
        // columns, and a dimension in neither gets null and is treated as no dimension.
        return byModel.containsKey(dim.getNumber()) ? dim.getFieldMapped() : DIM_COLUMNS.get(dim.getNumber());
    }
}
