/*
 * Loads and saves member permission records of users or groups together with their detail rows.
 * Loading runs two queries: first the main rows matching model, business model, permission group,
 * a dimension key pattern and the ids, then their details ordered by record, seq and dimension
 * index, gathered into one array per seq whose width is the number of dimensions in the key.
 * Saving deletes and reinserts each record's main and detail rows under its id, writes one log row
 * per record and updates the version of each named dimension, all in one transaction that rolls
 * back on a runtime exception.
 */
package kd.epm.eb.common.permission;

import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.DimMembPermVerHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.membpermlog.MembPermOpType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.utils.UserUtils;

/**
 * Reads and writes the member permission records (t_eb_membperm) with their details (t_eb_membpermdetail).
 */
public class MembPermRecordUtil {

    private static final DBRoute ROUTE = DBRoute.of("epm");

    /** The stored records of the given users or groups on exactly the given dimensions, by user or group id. */
    public static Map<Long, DimMembPermRecord> getUsersPermRecord(Long modelId, Long bizModelId, List<String> dimNums,
                                                                  Collection<Long> userOrGroupIds, PermGroupEnum permGroup) {
        // Built unsorted, so dimNums must be in the stored key's order; short numbers E and A give
        // "!E!A!", which as a LIKE pattern without wildcards matches only that key.
        String dimKey = DimMembPermUtil.getDimShortNumsStr(ModelCacheContext.getOrCreate(modelId), dimNums, false);
        Map<Long, DimMembPermRecord> records = new HashMap<>(16);
        for (DimMembPermRecord record : getPermRecords(modelId, bizModelId, permGroup, userOrGroupIds, dimKey)) {
            // One entry per user or group; a later record of the same id would overwrite an
            // earlier one.
            records.put(record.getUserOrGroupId(), record);
        }
        return records;
    }

    /** The stored records of the given users or groups whose dimension key matches the LIKE pattern, with their details. */
    public static List<DimMembPermRecord> getPermRecords(Long modelId, Long bizModelId, PermGroupEnum permGroup,
                                                         Collection<Long> userOrGroupIds, String dimKeyLike) {
        // An empty id set would make an empty IN list, so it returns at once.
        if (userOrGroupIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Parameter order follows the placeholders: the four fixed filters first, then one per id;
        // the group is stored as its single char, "M" or "D".
        List<Object> params = Lists.newArrayList(modelId, bizModelId, String.valueOf(permGroup.getValue()), dimKeyLike);
        params.addAll(userOrGroupIds);
        // One placeholder per id, e.g. three ids give "?,?,?".
        String in = String.join(",", Collections.nCopies(userOrGroupIds.size(), "?"));
        // Keyed by record id so detail rows can be joined back; linked so the result keeps the
        // query's row order.
        Map<Long, DimMembPermRecord> records = new LinkedHashMap<>(16);
        try (DataSet ds = DB.queryDataSet("getPermRecords", ROUTE, "select fid, fdimkey, fuserid, fmodifierid, fmodifytime from t_eb_membperm"
                + " where fmodelid = ? and fbizmodelid = ? and fpermgroup = ? and fdimkey like ? and fuserid in (" + in + ")", params.toArray())) {
            for (Row row : ds) {
                DimMembPermRecord record = new DimMembPermRecord(row.getLong("fid"), modelId, row.getString("fdimkey"), row.getLong("fuserid"),
                        bizModelId, permGroup, row.getLong("fmodifierid"), (Timestamp) row.get("fmodifytime"));
                // Every record starts with an empty detail map, so one without details still
                // returns a map, not null.
                record.setAllDetailRecords(new HashMap<>(16));
                records.put(record.getId(), record);
            }
        }
        // No records means no details to load and no empty IN list.
        if (records.isEmpty()) {
            return Collections.emptyList();
        }
        String mainIn = String.join(",", Collections.nCopies(records.size(), "?"));
        try (DataSet ds = DB.queryDataSet("getPermRecords", ROUTE, "select fid, fmainid, fmemberid, fpermval, fseq, fismember, fdimidx"
                + " from t_eb_membpermdetail where fmainid in (" + mainIn + ") order by fmainid, fseq, fdimidx", records.keySet().toArray())) {
            for (Row row : ds) {
                DimMembPermRecord record = records.get(row.getLong("fmainid"));
                // Width is the dimension count of the key: "!E!A!".split("!") gives ["", "E",
                // "A"], since trailing empty strings are dropped, so 3 - 1 = 2.
                int width = record.getDimKey().split("!").length - 1;
                DimMembPermDetailRecord detail = new DimMembPermDetailRecord(record.getId(), row.getLong("fid"), row.getLong("fmemberid"),
                        row.getLong("fpermval").byteValue(), row.getInteger("fseq"), "1".equals(row.getString("fismember")), row.getInteger("fdimidx"));
                // Details of one seq share one array, each at its dimension index; a position with
                // no detail stays null, and a dimIndex at or past the width throws
                // ArrayIndexOutOfBoundsException.
                record.getAllDetailRecords().computeIfAbsent(detail.getSeq(), k -> new DimMembPermDetailRecord[width])[detail.getDimIndex()] = detail;
            }
        }
        return new ArrayList<>(records.values());
    }

    /** Stores the records with all their details in place of what was stored under their ids, and logs each save. */
    public static void batchSavePermRecord(List<DimMembPermRecord> records, List<String> dimNums, Long bizModelId, Long modelId, MembPermOpType opType) {
        // Nothing to save: no ids are generated, no transaction opens and no version changes.
        if (records.isEmpty()) {
            return;
        }
        List<Object[]> mains = new ArrayList<>(records.size());
        List<Object[]> details = new ArrayList<>(16);
        List<Object[]> logs = new ArrayList<>(records.size());
        List<Object[]> ids = new ArrayList<>(records.size());
        // One log id per record, taken by position i in the loop below.
        long[] logIds = DBServiceHelper.genLongIds("t_eb_membpermlog", records.size());
        // All log rows of this batch share this time, while each main row keeps the record's own
        // modifier and modify time.
        Timestamp now = new Timestamp(TimeServiceHelper.now().getTime());
        for (int i = 0; i < records.size(); i++) {
            DimMembPermRecord r = records.get(i);
            ids.add(new Object[]{r.getId()});
            mains.add(new Object[]{r.getId(), modelId, bizModelId, r.getDimKey(), r.getUserOrGroupId(), String.valueOf(r.getPermGroup().getValue()),
                    r.getModifierId(), r.getModifyTime()});
            // The log's modifier is the current user, not the record's modifier.
            logs.add(new Object[]{logIds[i], r.getId(), modelId, bizModelId, r.getDimKey(), r.getUserOrGroupId(), opType.getValue(), UserUtils.getUserId(), now});
            // A record with a null detail map gets no detail rows, so its stored details are
            // deleted and not replaced.
            if (r.getAllDetailRecords() != null) {
                for (DimMembPermDetailRecord[] row : r.getAllDetailRecords().values()) {
                    for (DimMembPermDetailRecord d : row) {
                        // Permission bits are widened to int and the member flag written as "1" or
                        // "0", which getPermRecords reads back as true only for "1".
                        details.add(new Object[]{d.getId(), r.getId(), d.getMemberId(), (int) d.getPermVal(), d.getSeq(), d.isMember() ? "1" : "0", d.getDimIndex()});
                    }
                }
            }
        }
        try (TXHandle tx = TX.required("batchSavePermRecord")) {
            try {
                // Details are deleted before mains, both by record id, so a save replaces what was
                // stored rather than adding to it.
                DB.executeBatch(ROUTE, "delete from t_eb_membpermdetail where fmainid = ?", ids);
                DB.executeBatch(ROUTE, "delete from t_eb_membperm where fid = ?", ids);
                DB.executeBatch(ROUTE, "insert into t_eb_membperm (fid, fmodelid, fbizmodelid, fdimkey, fuserid, fpermgroup, fmodifierid, fmodifytime)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?)", mains);
                // Skipped when no record had details, so no empty batch runs.
                if (!details.isEmpty()) {
                    DB.executeBatch(ROUTE, "insert into t_eb_membpermdetail (fid, fmainid, fmemberid, fpermval, fseq, fismember, fdimidx)"
                            + " values (?, ?, ?, ?, ?, ?, ?)", details);
                }
                DB.executeBatch(ROUTE, "insert into t_eb_membpermlog (fid, fmainid, fmodelid, fbizmodelid, fdimkey, fuserid, foptype, fmodifierid, fmodifytime)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", logs);
                // Inside the transaction, so a failure while updating versions also undoes the
                // rows written above.
                IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
                for (String dimNum : dimNums) {
                    DimMembPermVerHelper.updateVer4MembChanged(bizModelId, modelId, modelCache.getDimension(dimNum).getId(), "batchSavePermRecord");
                }
            } catch (RuntimeException e) {
                // Marks the whole batch for rollback before rethrowing, so no part of it stays
                // written.
                tx.markRollback();
                throw e;
            }
        }
    }
}
