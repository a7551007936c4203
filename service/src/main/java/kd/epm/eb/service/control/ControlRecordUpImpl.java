/*
 * Moves budget control records into per-business-model tables after base data dimensions were
 * reworked, as an upgrade step that runs before the SQL scripts. It reads budget models with
 * report type '7'. For each model it finds the one business model whose control dimension has a
 * base data field. For each such pair it creates the new table, with the fixed columns plus any
 * extra columns of the old t_eb_cr<modelId> table. It then copies all rows across and, as a last
 * batch, points t_eb_bgcontrolindex at the new table names. All methods are static, and the only
 * thing shared between steps is the UpgradeResult, which carries the error text for skipped
 * models.
 */
package kd.epm.eb.service.control;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.control.utils.BgControlUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 预算控制基础数据维度改造后，数据迁移
 */
public class ControlRecordUpImpl implements IUpgradeService {
    /**
     * Route used by every query and statement here except the final index update, which builds its
     * own "epm" route.
     */
    private static final DBRoute epm = BgBaseConstant.epm;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Returned with no error info unless a model was skipped in getBussnessModel.
        UpgradeResult result = new UpgradeResult();
        // 查询所有预算管理模型
        List<String> allBgmdModel = getAllBgmdModel();
        if (CollectionUtils.isEmpty(allBgmdModel)) {
            return result;
        }
        // 查询预算管理模型的管理控制维度
        Map<Long, Long> bussnessModel = getBussnessModel(allBgmdModel, result);
        // Empty when no model has a base data dimension, or when every such model was marked as a
        // duplicate.
        if (MapUtils.isEmpty(bussnessModel)) {
            return result;
        }
        // 创建新表，迁移数据
        creatNewRecordTable(bussnessModel);
        return result;
    }

    /**
     * 查询所有预算管理模型
     *
     * @return
     */
    public static List<String> getAllBgmdModel() {
        // Model IDs are kept as strings and turned into longs by IDUtils.toLongs in
        // getBussnessModel.
        List<String> list = new ArrayList<>(16);
        try (DataSet ds = DB.queryDataSet("ControlRecordUpImpl", epm,
                "select fid,fnumber,fcreatorid from t_eb_model where freporttype = '7'", null)) {
            while (ds != null && ds.hasNext()) {
                Row row = ds.next();
                list.add(row.getString("fid"));
            }
        }
        return list;
    }

    /**
     * 查询预算管理模型的管理控制维度
     *
     * @param modelList
     * @param result
     */
    public static Map<Long, Long> getBussnessModel(List<String> modelList, UpgradeResult result) {
        // Keyed by model ID, with the chosen business model ID as value; a null value marks a
        // model to drop.
        Map<Long, Long> modelAndBuss = new HashMap<>(modelList.size());
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fmodel,fbusinessmodel,fbasedatafield from t_eb_bgmcontroldimension where ");
        sqlBuilder.appendIn("fmodel", IDUtils.toLongs(modelList).toArray());
        try (DataSet ds = DB.queryDataSet("ControlRecordUpImpl", epm, sqlBuilder)) {
            while (ds != null && ds.hasNext()) {
                Row row = ds.next();
                // 未配置基础数据维度的跳过
                if (row.getString("fbasedatafield") == null || row.getString("fbasedatafield").equals("0")) {
                    continue;
                }
                // The first model row with a base data dimension is stored. A second one marks
                // the model, so a model that has two or more business models is never migrated.
                if (!modelAndBuss.containsKey(row.getLong("fmodel"))) {
                    modelAndBuss.put(row.getLong("fmodel"), row.getLong("fbusinessmodel"));
                } else {
                    // 存在两个业务模型时不迁移该模型，需要人工处理
                    result.setErrorInfo(ResManager.loadKDString("预算控制维度存在两个业务模型，请先删除一个再进行手动升级",
                            "bussnessMoldeUpImpl_0", "epm-eb-mservice"));
                    // containsKey stays true for a null value, so a third row for the same model
                    // also lands here and the model stays marked.
                    modelAndBuss.put(row.getLong("fmodel"), null);
                }
            }
        }
        // Drops the marked models. Example: model 100 with rows for business models 1 and 2, both
        // with base fields, becomes 100 -> null and is removed. The error text is set once per
        // duplicate row, always with the same message.
        modelAndBuss.values().removeIf(v -> v == null);
        return modelAndBuss;
    }

    /**
     * 按照所有的原来的字段创建新表
     *
     * @param columnNames
     * @return
     */
    public static String getFiledSql(List<String> columnNames) {
        // Callers get null for an empty column list instead of an empty string.
        if (columnNames == null || columnNames.isEmpty()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : columnNames) {
            stringBuilder.append(s).append(",");
        }
        // Removes the trailing comma, so ["fid","famount"] becomes "fid,famount".
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * 返回所有字段
     *
     * @param tableName 表名
     * @return 字段
     */
    public static List<String> getAllFile(String tableName) {
        // The names are lower-cased so that removeAll in getNotExitList matches them against the
        // lower-case fixed column list.
        List<String> columnNames = DB.getColumnNames(epm, tableName);
        List<String> columnName_new = new ArrayList<>(columnNames.size());
        for (String s : columnNames) {
            // 字段都返回小写
            columnName_new.add(s.toLowerCase());
        }
        return columnName_new;
    }

    /**
     * 创建新的预算控制记录表
     *
     * @param table_new        新表表名
     * @param bussnessModleId
     * @param filed            基础数据维度
     */
    private static void creatTable(String table_new, Long bussnessModleId, List<String> filed) {
        // An existing table is left as it is, indexes included, so a rerun does not recreate it or
        // change its columns.
        if (DB.exitsTable(epm, table_new)) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(table_new).append(" (")
                // 主键
                .append("fid bigint not null default 0, ")
                // 模型ID
                .append("fmodelid bigint not null default 0, ")
                // 单据标识
                .append("fentitynumber nvarchar(80) not null default ' ', ")
                // 业务单据或支出对象ID
                .append("fbizid nvarchar(80) not null default ' ',")
                // 业务单据或支出对象单据编码
                .append("fbiznumber nvarchar(80) not null default ' ', ")
                // 操作
                .append("foperation  nvarchar(80) not null default ' ',")
                // 申报组织
                .append("freqorgunitid bigint not null default 0, ")
                // 组织
                .append("forgunitid bigint not null default 0,")
                // 申报科目
                .append("freqaccountid bigint not null default 0, ")
                // 预算科目
                .append("faccountid bigint not null default 0,")
                // 预算期间
                .append("fbgperiodid bigint not null default 0, ")
                // 币别
                .append("fcurrencyid bigint not null default 0, ")
                // 版本
                .append("fversionid bigint not null default 0,")
                .append("fatid bigint not null default 0, ")
                .append("fctid bigint not null default 0, ")
                // 数据类型维度
                .append("fdtid bigint not null default 0, ")
                // 度量维度
                .append("fmetricid bigint default 0 not null, ")
                // 金额
                .append("famount decimal(19,6) not null default 0, ")
                // 创建时间
                .append("fcreatetime datetime, ")
                // 创建人
                .append("fcreatorid bigint not null default 0, ")
                // 预警规则ID，无规则为0
                .append("fruleid bigint not null default 0, ")
                // 关联业务ID
                .append("frefbizid nvarchar(80) not null default ' ', ")
                // 分录ID
                .append("fentryid bigint not null default 0,");
        // Each extra column is created as bigint with default 0, whatever its type in the old
        // table.
        if (!filed.isEmpty()) {
            // 基础数据维度
            for (String s : filed) {
                sql.append(s).append(" bigint not null default 0,");
            }
        }
        // Drops the comma after the last column, whether that is fentryid or the last extra
        // column, before closing the column list.
        sql.deleteCharAt(sql.length() - 1).append(")");
        DB.execute(epm, sql.toString());
        // 业务主键索引
        String index = BgControlUtils.getBgControlRecordIndexNew(bussnessModleId);
        sql.setLength(0);
        sql.append("create index ").append(index).append(" ON ")
                .append(table_new).append(" (fbizid)");
        DB.execute(epm, sql.toString());
        // 单据、业务编码索引
        String entityIndex = BgControlUtils.getBgControlRecordEntityIndexNew(bussnessModleId);
        sql.setLength(0);
        sql.append("create index ").append(entityIndex).append(" ON ")
                .append(table_new).append(" (fentitynumber, fbiznumber)");
        DB.execute(epm, sql.toString());
        // 创建时间、组织、科目、期间索引
        String oaIndex = BgControlUtils.getBgControlRecordOrgAccIndexNew(bussnessModleId);
        sql.setLength(0);
        sql.append("create index ").append(oaIndex).append(" ON ")
                .append(table_new).append(" (fcreatetime, forgunitid, faccountid, fbgperiodid)");
        DB.execute(epm, sql.toString());
    }

    /**
     * 创建新记录表，迁移数据
     *
     * @param modelAndBuss
     */
    public static void creatNewRecordTable(Map<Long, Long> modelAndBuss) {
        // 更新管理控制索引表
        StringBuilder updataSql = new StringBuilder();
        // Each entry is {new table, old table}, matching the two placeholders of the index-table
        // update in that order.
        List<Object[]> updateList = new ArrayList<>(16);
        // 新表字段集合
        List<String> list = Lists.newArrayList(new String[]{
                "fid", "fmodelid", "fentitynumber", "fbizid", "fbiznumber",
                "foperation", "freqorgunitid", "forgunitid", "freqaccountid",
                "faccountid", "fbgperiodid", "fcurrencyid", "fversionid",
                "fatid", "fctid", "fdtid", "fmetricid", "famount", "fcreatetime",
                "fcreatorid", "fruleid", "frefbizid", "fentryid"});

        Iterator<Map.Entry<Long, Long>> iterator = modelAndBuss.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> mapEntry = iterator.next();
            Long modelId = mapEntry.getKey();
            // Never null here, because getBussnessModel removed the null values.
            Long bussmodelId = mapEntry.getValue();
            // 原来的表名
            String table_old = "t_eb_cr" + modelId;
            // 新表表名
            String table_new = BgControlUtils.getBgControlRecordTable(modelId, bussmodelId);
            // 查询所有的字段
            List<String> allFile = getAllFile(table_old);
            // 筛选出原来的表有，新表固定字段中没有的字段
            List<String> notExitList = getNotExitList(list, allFile);
            // 新表要插入的字段字段集合
            String alltableFiled = getFiledSql(allFile);
            // 创建新表
            creatTable(table_new, bussmodelId, notExitList);
            // 原表存在就可以更新预算控制索引表了
            if (DB.exitsTable(epm, table_old)) {
                // Only models whose old table exists get their data copied and their index entry
                // renamed; the new table is created either way.
                StringBuilder sql = new StringBuilder();
                // 管理控制索引表更新参数
                updateList.add(new Object[]{table_new, table_old});
                // 将原来的记录表数据迁移到新表
                // 新表清空数据
                sql.append("TRUNCATE TABLE ").append(table_new);
                // The target is emptied first, so running the upgrade again copies the rows once
                // rather than adding them a second time.
                DB.execute(epm, sql.toString());
                sql.setLength(0);
                // The same old-table column list names both sides of the copy. A freshly created
                // table holds every fixed column plus every extra old column, so each copied
                // column has a target.
                sql.append("insert into ").append(table_new).append("(").append(alltableFiled).append(")")
                        .append(" select  ").append(alltableFiled).append("  from ")
                        .append(table_old);
                DB.execute(epm, sql.toString());
            }
        }
        updataSql.append("update ").append("t_eb_bgcontrolindex").append(" set FTABLE = ?")
                .append(" where FTABLE = ?");
        // 将原来的数据迁移到新表之后，更新一下预算控制索引表的表名
        if (updateList != null && !updateList.isEmpty()) {
            // Each pair renames FTABLE from the old table name to the new one. Nothing runs when
            // no old table existed.
            DB.executeBatch(DBRoute.of("epm"), updataSql.toString(), updateList);
        }
    }

    /**
     * 比较两个集合取差集
     *
     * @param list     新表字段
     * @param allFile  老表字段
     * @return
     */
    private static List<String> getNotExitList(List<String> list, List<String> allFile) {
        // Works on a copy of the old columns so neither input list changes. Example: old [fid,
        // famount, fextra1] minus the fixed list gives [fextra1].
        List<String> list_new = new ArrayList<>(16);
        // 构造新的list_new集合，不会影响原始list
        list_new.addAll(allFile);
        // 求两个集合的差集,此过程list_new不会影响原始list
        list_new.removeAll(list);
        return list_new;
    }
}
