/*
 * Restructures report query catalogs once, in a new transaction, guarded by the update record
 * 'ReportQueryCatalogUpgradeV1'. execute first renames existing '01_sys' catalogs to '01_sys_1'
 * and relabels the names of every 'root' catalog and of the 'root.share' catalogs, collecting the
 * roots into rootDataMap. If any root was found, it inserts a new '01_sys' catalog under each root
 * and records root id to new id in rootSelfMap. It then moves each root's other children and their
 * subtrees beneath that catalog with new long numbers and levels. Finally it points report queries
 * filed directly under a root to the new catalog. The steps share both maps, so their order
 * matters.
 */
package kd.epm.eb.service.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.common.utils.UpdateRecordHelper;

import org.apache.commons.collections4.CollectionUtils;

public class ReportQueryCatalogUpgradeServiceImpl implements IUpgradeService {

    private static final Log log = LogFactory.getLog(ReportQueryCatalogUpgradeServiceImpl.class);

    /**
     * Root catalog id to the id of the '01_sys' catalog created under it; filled by
     * presetSelfCatalog and read by updateCatalog, updateReportQuery and
     * buildMovedLongNumberParams.
     */
    private Map<Long,Long> rootSelfMap = new HashMap<>(16);

    /**
     * Root catalog id to the column values copied into its new '01_sys' child; filled by
     * updateName, and its key set also serves as the IN list of later queries.
     */
    private Map<Long,Map<String,Object>> rootDataMap = new HashMap<>(16);


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){
        UpgradeResult result = new UpgradeResult();
        try (TXHandle th = TX.requiresNew("ReportQueryCatalogUpgradeServiceImpl")) {
            try {
                // The record is written only after execute returns, so a failed run is attempted
                // again next time and a finished one is not repeated.
                if(!UpdateRecordHelper.isUpdated("ReportQueryCatalogUpgradeV1")){
                    execute();
                    UpdateRecordHelper.addRecord("ReportQueryCatalogUpgradeV1",null,null,true);
                }
                result.setSuccess(true);
            }catch(Exception e){
                result.setSuccess(false);
                StackTraceElement[] arr = e.getStackTrace();
                StringBuilder sb = new StringBuilder();
                for(StackTraceElement ele:arr){
                    sb.append(ele.toString()).append("\r\n");
                }
                result.setLog(e.getMessage());
                result.setErrorInfo(sb.toString());
                // On any exception the transaction is marked for rollback; the message goes into
                // the log and the stack trace, one frame per line, into the error info.
                th.markRollback();
            }

        }
        return result;
    }

    private void execute() {
        // Must come before presetSelfCatalog: existing '01_sys' catalogs are renamed first, so
        // only the new ones carry that number, and updateCatalog, which skips '01_sys', moves the
        // renamed ones like any other child.
        updateSelfNumber();
        updateName();
        // The renames above run even with no 'root' catalog; the inserts and moves need at least
        // one root, since they build IN lists from rootDataMap.
        if(CollectionUtils.isNotEmpty(rootDataMap.keySet())){
            presetSelfCatalog();
            // updateCatalog and updateReportQuery both read rootSelfMap, which presetSelfCatalog
            // has just filled.
            updateCatalog();
            updateReportQuery();
        }
    }

    private void updateSelfNumber() {
        // Applies to all models at once; flongnumber is untouched here and is rewritten later when
        // the catalog is moved.
        String updateSelfNumberSql = "update t_eb_reportcatalog set fnumber = '01_sys_1' where fnumber = '01_sys'";
        DB.execute(BgBaseConstant.epm, updateSelfNumberSql);
    }

    /**
     * Called only with a non-empty rootDataMap; inserts one catalog and one name row per root, in
     * two batches.
     */
    private void presetSelfCatalog(){
        String selfStr = ResManager.loadKDString("私有","ReportQueryCatalogUpgradeServiceImpl_2",
                "epm-eb-mservice");
        String insertSql = "insert into t_eb_reportcatalog(fid,fnumber,fstatus,fcreatorid,fcreatetime,fmodifierid," +
                "fmodifytime,fenable,flongnumber,flevel,fisleaf,fparentid,fmodelid,fsequence) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        String insertLSql = "insert into t_eb_reportcatalog_l (fpkid,fid,flocaleid,fname,ffullname) values (?,?,?,?,?)";
        List<Object[]> params = new ArrayList<Object[]>(10);
        List<Object[]> strParams = new ArrayList<Object[]>(10);
        // One name key and one catalog id per root, taken by position through index in map
        // iteration order.
        String[] namePkIds = GlobalIdUtil.genStringIds(rootDataMap.size());
        long[] catalogIds = GlobalIdUtil.genGlobalLongIds(rootDataMap.size());
        Date date = new Date();
        int index = 0;
        for (Map.Entry<Long, Map<String, Object>> entry : rootDataMap.entrySet()) {
            Long key = entry.getKey();
            Map<String, Object> value = entry.getValue();
            Object[] objects = new Object[14];
            objects[0] = catalogIds[index];
            objects[1] = "01_sys";
            // Status falls back to 'C' and creator to 0 when the root has none; the creator
            // doubles as modifier, and both times are the current time.
            objects[2] = value.get("fstatus") == null ? "C" : value.get("fstatus");
            objects[3] = value.get("fcreatorid") == null ? 0L : value.get("fcreatorid");
            objects[4] = date;
            objects[5] = value.get("fcreatorid") == null ? 0L : value.get("fcreatorid");
            objects[6] = date;
            objects[7] = value.get("fenable");
            // The fixed long number and level 2 put the new catalog directly under its root, which
            // is set as parent, with sequence 1.
            objects[8] = "root.01_sys";
            objects[9] = 2;
            objects[10] = value.get("fisleaf");
            objects[11] = key;
            objects[12] = value.get("fmodelid");
            objects[13] = 1;
            params.add(objects);
            // This mapping is what lets later steps redirect this root's children and report
            // queries.
            rootSelfMap.put(key,catalogIds[index]);

            Object[] values = new Object[5];
            values[0] = namePkIds[index];
            values[1] = catalogIds[index];
            // Only a zh_CN name row is written: the name is the resource loaded above, and the
            // full name is the '全部分类.%1' format filled with it.
            values[2] = "zh_CN";
            values[3] = selfStr;
            values[4] = ResManager.loadResFormat("全部分类.%1",
                    "ReportQueryCatalogUpgradeServiceImpl_1",
                    "epm-eb-mservice",
                    selfStr);
            strParams.add(values);
            index++;
        }
        if(CollectionUtils.isNotEmpty(params)){
            DB.executeBatch(BgBaseConstant.epm, insertSql, params);
            DB.executeBatch(BgBaseConstant.epm, insertLSql, strParams);
        }
    }



    private void updateReportQuery() {
        // One placeholder per root, bound to rootDataMap's key set, so only report queries filed
        // directly under a root are read.
        String queryRootReportQuerySql = "select fid,freportcatalogid from t_eb_reportquery where freportcatalogid " +
                "in (" + SqlBatchUtils.getBatchParamsSql(rootDataMap.size())+ ")";
        List<Object[]> params = new ArrayList<Object[]>(10);
        try (DataSet dataSet = DB.queryDataSet("selectRootRptQuery", BgBaseConstant.epm, queryRootReportQuerySql,
                    rootDataMap.keySet().toArray())) {
            while(dataSet != null && dataSet.hasNext()){
                Row next = dataSet.next();
                // The root id is translated to its new '01_sys' child; a root without one gives
                // null, and that query keeps its catalog.
                Long freportcatalogid = rootSelfMap.get(next.getLong("freportcatalogid"));
                if(IDUtils.isNotNull(freportcatalogid)){
                    Object[] objects = new Object[2];
                    objects[0] = freportcatalogid;
                    objects[1] = next.getLong("fid");
                    params.add(objects);
                }
            }
        }
        String updateSql = "update t_eb_reportquery set freportcatalogid = ? where fid = ?";
        if(CollectionUtils.isNotEmpty(params)){
            DB.executeBatch(BgBaseConstant.epm, updateSql, params);
        }
    }

    /**
     * Moves the roots' direct child catalogs, other than '01_sys', 'share' and '02_sys', under the
     * new '01_sys' catalog; they and the catalogs below them go one level down.
     */
    private void updateCatalog() {
        // 'share', '02_sys' and the new '01_sys' children stay under the root; the renamed
        // '01_sys_1' catalogs are moved like any other child.
        String queryRootChildCatalogSql = "select fid,fparentid,fnumber,fmodelid,flongnumber from t_eb_reportcatalog where fnumber " +
                "!= '01_sys' and fnumber != 'share' and fnumber != '02_sys' and " +
                "fparentid in (" + SqlBatchUtils.getBatchParamsSql(rootDataMap.size())+ ")";
        List<Object[]> params = new ArrayList<Object[]>(10);
        List<Object[]> longNumberParams = new ArrayList<Object[]>(10);
        try (DataSet dataSet = DB.queryDataSet("selectRootChildCatalog", BgBaseConstant.epm, queryRootChildCatalogSql,
                    rootDataMap.keySet().toArray())) {
            while(dataSet != null && dataSet.hasNext()){
                Row next = dataSet.next();
                Long fparentid = rootSelfMap.get(next.getLong("fparentid"));
                if(IDUtils.isNotNull(fparentid)){
                    Object[] objects = new Object[2];
                    objects[0] = fparentid;
                    objects[1] = next.getLong("fid");
                    params.add(objects);
                    // The long numbers of the moved catalog and its subtree are gathered before
                    // any update runs, so the lookup sees the old values.
                    buildMovedLongNumberParams(next.getLong("fmodelid"), next.getString("flongnumber"),
                            "root.01_sys." + next.getString("fnumber"), longNumberParams);
                }
            }
        }
        if(CollectionUtils.isNotEmpty(params)){
            String updateSql = "update t_eb_reportcatalog set fparentid = ? where fid = ?";
            // Parents change first; then each collected long number is rewritten and its level
            // raised by one. A level-2 child 'root.A' becomes 'root.01_sys.A' at level 3, and its
            // child 'root.A.B' moves from level 3 to 4.
            DB.executeBatch(BgBaseConstant.epm, updateSql, params);
            String updateLongNumberSql = "update t_eb_reportcatalog set flongnumber = ?,flevel = flevel + 1 where fid = ?";
            DB.executeBatch(BgBaseConstant.epm, updateLongNumberSql, longNumberParams);
        }
    }

    /**
     * A catalog moved under the new '01_sys' takes the long number "root.01_sys.<its number>", and
     * each catalog below it the same prefix in place of the old one.
     */
    private void buildMovedLongNumberParams(long modelId, String oldLongNumber, String newLongNumber, List<Object[]> params) {
        // LIKE 'old%' also matches catalogs that merely share the prefix, such as 'root.AB' for
        // 'root.A'; the check below keeps only the catalog itself and names under 'root.A.'.
        String querySql = "select fid,flongnumber from t_eb_reportcatalog where fmodelid = ? and flongnumber like ?";
        try (DataSet dataSet = DB.queryDataSet("selectMovedCatalog", BgBaseConstant.epm, querySql,
                    new Object[]{modelId, oldLongNumber + "%"})) {
            while(dataSet != null && dataSet.hasNext()){
                Row next = dataSet.next();
                String longNumber = next.getString("flongnumber");
                // The new '01_sys' catalogs are not moved; an old '01_sys' had the same long number.
                if((longNumber.equals(oldLongNumber) || longNumber.startsWith(oldLongNumber + "."))
                        && !rootSelfMap.containsValue(next.getLong("fid"))){
                    // The old prefix is cut off and the new one put in front: 'root.A.B' with old
                    // 'root.A' and new 'root.01_sys.A' gives 'root.01_sys.A.B'.
                    params.add(new Object[]{newLongNumber + longNumber.substring(oldLongNumber.length()), next.getLong("fid")});
                }
            }
        }
    }

    /**
     * Also fills rootDataMap, which execute checks afterwards; the name updates do not depend on
     * it.
     */
    private void updateName() {
        // The left join gives one row per localized name of each 'root' catalog, or a single row
        // with a null locale when it has none.
        String needUpdateNameSql = "select log.fid,l.flocaleid,log.fstatus,log.fcreatorid," +
                "log.fmodelid,log.fenable,log.fisleaf from t_eb_reportcatalog " +
                "log left join t_eb_reportcatalog_l l on log.fid = l.fid where log.fnumber = 'root'";
        Map<String,Set<Long>> needUpdateRootMap = new HashMap<>(16);
        List<Object[]> params = new ArrayList<Object[]>(10);
        try (DataSet dataSet = DB.queryDataSet("t_eb_reportcatalog", BgBaseConstant.epm, needUpdateNameSql)) {
            while(dataSet != null && dataSet.hasNext()){
                Row next = dataSet.next();
                String locale = next.getString("flocaleid");
                // A null locale matches no branch in buildUpdateNameParams, so no name is written,
                // but the root still enters rootDataMap and later gets its new catalog.
                Set<Long> ids = needUpdateRootMap.computeIfAbsent(locale, v -> new HashSet<>(16));
                ids.add(next.getLong("fid"));
                Long fid = next.getLong("fid");
                // Several locale rows of one root overwrite the same entry with the same column
                // values.
                Map<String, Object> dataMap = rootDataMap.computeIfAbsent(fid, v -> new HashMap<>(16));
                dataMap.put("fstatus",next.get("fstatus"));
                dataMap.put("fcreatorid",next.get("fcreatorid"));
                dataMap.put("fmodelid",next.getLong("fmodelid"));
                dataMap.put("fenable",next.get("fenable"));
                dataMap.put("fisleaf",next.get("fisleaf"));
            }
        }
        String updateNameSql = "update t_eb_reportcatalog_l set fname = ?,ffullname = ? where fid = ? and flocaleid = ?";

        buildUpdateNameParams(needUpdateRootMap,params);

        if(CollectionUtils.isNotEmpty(params)){
            DB.executeBatch(BgBaseConstant.epm, updateNameSql, params);
        }
        Map<String,String> shareNeedUpdateMap = new HashMap<>(16);
        LocaleString shareLocal = ResManager.getLocaleString("我的分享",
                "ReportQueryCatalogUpgradeServiceImpl_5",
                "epm-eb-mservice");
        // Selects every localized name row of the 'root.share' catalogs that have a name equal to
        // the zh_CN value of the '我的分享' resource; that value is spliced into the SQL as text.
        String needUpdateShareSql = "select  fpkid ,flocaleid " +
                "from t_eb_reportcatalog_l terl " +
                " where  terl .fid  in  (select  ter.fid from " +
                " t_eb_reportcatalog ter left join t_eb_reportcatalog_l terl  " +
                "on ter.fid = terl.fid  where ter.flongnumber  = 'root.share' and terl.fname = '"+ shareLocal.getLocaleValue_zh_CN() +"');";
        try (DataSet dataSet = DB.queryDataSet("t_eb_reportcatalog_l", BgBaseConstant.epm, needUpdateShareSql)) {
            while(dataSet != null && dataSet.hasNext()){
                Row next = dataSet.next();
                String locale = next.getString("flocaleid");
                String fpkid = next.getString("fpkid");
                // Keyed by each name row's own primary key, so every row is updated separately
                // with the label for its locale.
                shareNeedUpdateMap.put(fpkid,locale);
            }
        }
        if(shareNeedUpdateMap.size()>0){
            List<Object[]> shareParams = new ArrayList<Object[]>(10);
            buildUpdateShareNameParams(shareNeedUpdateMap,shareParams);
            String updateShareNameSql = "update t_eb_reportcatalog_l set fname = ?," +
                    "ffullname = ? where fpkid = ?";
            if(CollectionUtils.isNotEmpty(shareParams)){
                DB.executeBatch(BgBaseConstant.epm, updateShareNameSql, shareParams);
            }
        }
    }

    private void buildUpdateNameParams(Map<String, Set<Long>> needUpdateMap, List<Object[]> params) {
        LocaleString rootLocale = ResManager.getLocaleString("全部分类",
                "ReportQueryCatalogUpgradeServiceImpl_3",
                "epm-eb-mservice");
        for (Map.Entry<String, Set<Long>> entry : needUpdateMap.entrySet()) {
            String key = entry.getKey();
            Set<Long> value = entry.getValue();
            for (Long id : value) {
                Object[] objects = new Object[4];
                // Only zh_CN, zh_TW and en_US receive the '全部分类' value as both name and full name;
                // other locales leave the array empty and are dropped by the null check.
                if ("zh_CN".equals(key)) {
                    objects[0] = rootLocale.getLocaleValue_zh_CN();
                    objects[1] = rootLocale.getLocaleValue_zh_CN();
                } else if("zh_TW".equals(key)) {
                    objects[0] = rootLocale.getLocaleValue_zh_TW();
                    objects[1] = rootLocale.getLocaleValue_zh_TW();
                }else if("en_US".equals(key)) {
                    objects[0] = rootLocale.getLocaleValue_en();
                    objects[1] = rootLocale.getLocaleValue_en();
                }
                objects[2] = id;
                objects[3] = key;
                if(objects[0] != null && objects[1] != null && objects[2] != null){
                    params.add(objects);
                }
            }
        }
    }

    private void buildUpdateShareNameParams(Map<String, String> needUpdateShareNode, List<Object[]> params) {
        LocaleString rootLocale = ResManager.getLocaleString("全部分类",
                "ReportQueryCatalogUpgradeServiceImpl_3",
                "epm-eb-mservice");
        LocaleString shareLocale = ResManager.getLocaleString("分享给我的",
                "ReportQueryCatalogUpgradeServiceImpl_4",
                "epm-eb-mservice");
        for (Map.Entry<String, String> entry : needUpdateShareNode.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Object[] objects = new Object[3];
            if ("zh_CN".equals(value)) {
                objects[0] = shareLocale.getLocaleValue_zh_CN();
                // The full name is the root label, '.', then the share label, both in the row's
                // locale; rows in other locales stay null and are skipped.
                objects[1] = rootLocale.getLocaleValue_zh_CN() + "." + shareLocale.getLocaleValue_zh_CN();
            } else if("zh_TW".equals(value)) {
                objects[0] = shareLocale.getLocaleValue_zh_TW();
                objects[1] = rootLocale.getLocaleValue_zh_TW() + "." + shareLocale.getLocaleValue_zh_TW();
            }else if("en_US".equals(value)) {
                objects[0] = shareLocale.getLocaleValue_en();
                objects[1] = rootLocale.getLocaleValue_en() + "." + shareLocale.getLocaleValue_en();
            }
            objects[2] = key;
            if(objects[0] != null && objects[1] != null && objects[2] != null){
                params.add(objects);
            }
        }
    }
}
