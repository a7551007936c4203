/*
 * Gives warning recipient mappings a business model, once per environment, after the upgrade SQL
 * has run. It reads every mapping together with the warning schemes that use it, through the
 * receiver link, and looks up each model's system-preset business model as the default. A mapping
 * with no business model gets the default. When a linked scheme in the same model uses another
 * business model, the mapping is copied under that business model and the scheme is relinked to
 * the copy. Defaults are written in one batch, and only then is the run recorded, so a run that
 * fails before that point is tried again.
 */
package kd.epm.eb.service.control;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UpdateRecordHelper;

/**
 * 多业务模型，升级预警增加业务模型
 */
public class ReceptMappingAddBusinessModelImpl implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // 执行过不再执行
        if (UpdateRecordHelper.isUpdated("receptMappingBusiness")) {
            return new UpgradeResult();
        }

        List<Map<String, Object>> list = new ArrayList<>();
        // Left joins keep mappings that no scheme uses, with null scheme columns. A mapping used
        // by n schemes appears in n rows.
        String sql = "select c.fid as mappingid,c.fmodel,c.fbusinessmodel as mappingbsmid ," +
                "a.fid as schemeid,a.fmodel as schememodelid,a.fbusinessmodel as schemebsmid " +
                "from t_eb_recipientmapping c " +
                "left join t_eb_warnningreceiver b on c.fid =b.fbasedataid " +
                "left join t_eb_warnningscheme a on (b.fid =a.fid)";

        try (DataSet ds = DB.queryDataSet("queryModel", BgBaseConstant.epm, sql)) {
            if (ds != null) {
                list = CommonServiceHelper.transDataSet(ds);
            }
        }

        // Default business model per model, taken from the system-preset business model.
        Map<Long, Long> businessmodelsMap = this.getAnnualBusinessmodel(
                list.stream().map(k -> IDUtils.toLong(k.get("fmodel"))).collect(Collectors.toSet()));

        // Collects, for each mapping ID, the distinct business models of the schemes that use it,
        // across all of that mapping's rows.
        Map<Long, Set<Long>> mappingBsmIds = Maps.newHashMapWithExpectedSize(list.size());
        for (Map<String, Object> data : list) {
            Set<Long> bsmIds = mappingBsmIds.getOrDefault(IDUtils.toLong(data.get("mappingid")), new HashSet<>());
            bsmIds.add((IDUtils.toLong(data.get("schemebsmid"))));
            mappingBsmIds.put(IDUtils.toLong(data.get("mappingid")), bsmIds);
        }


        List<Object[]> updates = new ArrayList<>();
        if (list.size() > 0) {
            for (Map<String, Object> mappingdata : list) {
                Long modelId = IDUtils.toLong(mappingdata.get("fmodel"));
                // Mappings that already have a non-zero business model are left alone.
                if ((mappingdata.get("mappingbsmid") != null && !"0".equals(mappingdata.get("mappingbsmid").toString()))) {
                    continue;
                }

                // A model with no system-preset business model gets 0 as its default.
                Long defaultBusinessModel = businessmodelsMap.containsKey(modelId) ?
                        businessmodelsMap.get(modelId) : Long.valueOf(0L);
                boolean iscopy = false;
                // 方案的业务模型与默认业务模型不同时，将收件人复制到方案的业务模型下
                if (mappingdata.get("schemeid") != null) {
                    if (mappingdata.get("schemebsmid") != null
                            && !IDUtils.toLong(mappingdata.get("schemebsmid")).equals(defaultBusinessModel)) {
                        try {
                            // A copy counts as covering the mapping only when the mapping is used
                            // under more than one scheme business model and its ID differs from
                            // the scheme's business model ID. The mapping then stays out of the
                            // default update.
                            if (mappingBsmIds.get(IDUtils.toLong(mappingdata.get("mappingid"))).size() > 1
                                    && !IDUtils.toLong(mappingdata.get("mappingid")).equals(
                                    IDUtils.toLong(mappingdata.get("schemebsmid")))) {
                                iscopy = true;
                            }

                            // A scheme from another model is skipped; the row is also not added to
                            // the default update.
                            if (!modelId.equals(IDUtils.toLong(mappingdata.get("schememodelid")))) {
                                continue;
                            }


                            // Runs for every same-model scheme whose business model differs from
                            // the default, whether or not iscopy was set.
                            copyReceptAmapping(IDUtils.toLong(mappingdata.get("mappingid")),
                                    IDUtils.toLong(mappingdata.get("schemebsmid")),
                                    IDUtils.toLong(mappingdata.get("schemeid")));
                        } catch (Exception e) {
                            // 异常忽略
                        }
                    }
                }

                if (!iscopy) {
                    // A mapping used by several schemes can be added once per row; every copy of
                    // it carries the same default value.
                    updates.add(new Object[]{defaultBusinessModel, mappingdata.get("mappingid")});
                }
            }

            if (updates.size() > 0) {
                String updateSql = "update t_eb_recipientmapping set fbusinessmodel = ? where fid = ?";
                DB.executeBatch(new DBRoute("epm"), updateSql, updates);
            }
        }

        // Written only after the batch update, so an exception thrown earlier leaves the upgrade
        // to run again.
        UpdateRecordHelper.addRecord("receptMappingBusiness", null, null, true);
        return new UpgradeResult();
    }

    /**
     * 复制预警收件人到其他多业务模型的方案中去
     */
    private void copyReceptAmapping(Long mappingId, Long newBusinessModelId, Long schemaId) {
        // ID of the copied mapping, used in the header, language, entry and scheme-link inserts
        // below.
        Long newMappingId = GlobalIdUtil.genGlobalLongId();
        //收件人总表
        String insertMappingSql = "insert into t_eb_recipientmapping " +
                "(fid,forgtype,fnumber,fname,fbgorgmultiview,fdescription,fcreater,fcreatedate,fmodifier," +
                "fmodifydate,fmodel,fbusinessmodel)" +
                "select " + newMappingId + ",forgtype,fnumber,fname,fbgorgmultiview,fdescription,fcreater," +
                "fcreatedate,fmodifier,fmodifydate,fmodel," + newBusinessModelId +
                " from t_eb_recipientmapping " +
                "where fid =" + mappingId + "";
        //多语言表
        String insertMappingLangSql = "insert into t_eb_recipientmapping_l " +
                "(fpkid,fid,flocaleid,fname,fdescription) " +
                "select '" + GlobalIdUtil.genStringId() + "'," + newMappingId + ",flocaleid,fname," +
                "fdescription " +
                " from t_eb_recipientmapping_l where fid =" + mappingId + " and flocaleid = 'zh_CN'";
        //收件人分录表
        String insertMappingEntrySql = "insert into t_eb_recipientmapentry " +
                "(fid,fentryid,fseq,forgtypeitem,fbgorgview,fstatus,forg) " +
                "select " + newMappingId + ",(fentryid+10000),fseq,forgtypeitem,fbgorgview,fstatus,forg " +
                "from t_eb_recipientmapentry " +
                "where fid =" + mappingId;

        //人员分录表
        String insertPersionBasedataSql = "insert into t_eb_recipientmapperson " +
                "(fpkid,fentryid,fbasedataid) " +
                "select (fentryid+10000),(fentryid+10000),fbasedataid from t_eb_recipientmapperson " +
                "where fentryid in (select fentryid from t_eb_recipientmapentry where fid = " + mappingId + ")";

        //删除方案对应收件人的关系
        String clearWarnningreceiver = "delete from t_eb_warnningreceiver " +
                "where fid = " + schemaId + " and fbasedataid=" + mappingId;

        //重新添加方案及对应收件人的关系
        String insertWarnningSchemaMappingSql =
                "insert into t_eb_warnningreceiver (fpkid,fid,fbasedataid) values " +
                        "(" + GlobalIdUtil.genGlobalLongId() + "," + schemaId + "," + newMappingId + ");";

        // All six statements run in one new transaction. The copies are inserted before the
        // scheme's link to the old mapping is deleted and a link to the new mapping is added.
        try (TXHandle handle = TX.requiresNew("upgradereceptmapping")) {
            DB.execute(BgBaseConstant.epm, insertMappingSql);
            DB.execute(BgBaseConstant.epm, insertMappingLangSql);
            DB.execute(BgBaseConstant.epm, insertMappingEntrySql);
            DB.execute(BgBaseConstant.epm, insertPersionBasedataSql);
            DB.execute(BgBaseConstant.epm, clearWarnningreceiver);
            DB.execute(BgBaseConstant.epm, insertWarnningSchemaMappingSql);
        }
    }



    /**
     * Maps each model ID to its system-preset business model. Collectors.toMap throws
     * IllegalStateException if one model has two preset rows.
     */
    private Map<Long, Long> getAnnualBusinessmodel(Set<Long> modelId) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fmodelid ,fid from t_eb_businessmodel where", new Object[0]);
        sql.appendIn("fmodelid", modelId.toArray());
        sql.append("and fissyspreset = '1'", new Object[0]);
        List<Map<String, Object>> list = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("queryModel", BgBaseConstant.epm, sql)) {
            if (ds != null) {
                list = CommonServiceHelper.transDataSet(ds);
            }
        }
        return list.stream().collect(Collectors.toMap(k -> IDUtils.toLong(k.get("fmodelid")),
                v -> IDUtils.toLong(v.get("fid"))));
    }

}
