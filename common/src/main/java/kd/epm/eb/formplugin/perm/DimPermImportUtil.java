package kd.epm.eb.formplugin.perm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.permission.DimPermPojo;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;

import org.apache.commons.lang3.BooleanUtils;

/**
 * What the member permission imports share: users and groups, request checks, stored details by key, and the checks of
 * rows against each other and against the stored rows. Rows are keyed by their cells joined with '#', each cell
 * "number!category" (number keys) or "id!category" (id keys), the category that of RangeF7PropertyCataEnum; the
 * permission key of a row is read_write_give_include.
 */
public class DimPermImportUtil {

    /**
     * One shared instance; the class holds no state besides static constants, so every caller can
     * use it.
     */
    private static final DimPermImportUtil INSTANCE = new DimPermImportUtil();
    private static final String MEMBER = RangeF7PropertyCataEnum.Member.getIndex();

    public static DimPermImportUtil getInstance() {
        return INSTANCE;
    }

    /** The enabled users ("user") and the user groups ("group"): id by number. */
    public Map<String, Map<String, Long>> getAllUserAndGroupData() {
        Map<String, Map<String, Long>> data = new HashMap<>(2);
        // Disabled users are left out, so validUserOrGroupExist reports them as not existing.
        data.put("user", queryIdByNumber("select fid, fnumber from t_sec_user where fenable = '1'"));
        data.put("group", queryIdByNumber("select fid, fnumber from t_sec_usergroup"));
        return data;
    }

    private Map<String, Long> queryIdByNumber(String sql) {
        Map<String, Long> ids = new HashMap<>(16);
        try (DataSet ds = DB.queryDataSet("getAllUserAndGroupData", DBRoute.basedata, sql)) {
            for (Row row : ds) {
                // If two rows share a number, the later row's id wins.
                ids.put(row.getString("fnumber"), row.getLong("fid"));
            }
        }
        return ids;
    }

    /** The checks every import makes: a request, of an existing model, with permissions to import. */
    public boolean baseParamsCheck(DimPermBatchRequest request, DimPermBatchResponse response) {
        // The checks run in order, and only the first failure is reported.
        String error = null;
        if (request == null) {
            error = ResManager.loadKDString("导入参数为空或者格式错误", "DimPermImportUtil_0", "epm-eb-formplugin");
        } else if (request.getModelId() == null || !modelExists(request.getModelId())) {
            error = ResManager.loadKDString("体系为空或者不存在", "DimPermImportUtil_1", "epm-eb-formplugin");
        } else if (request.getPermMap() == null || request.getPermMap().isEmpty()) {
            error = ResManager.loadKDString("权限数据为空", "DimPermImportUtil_2", "epm-eb-formplugin");
        }
        if (error != null) {
            // The message is appended to whatever the response already holds.
            response.setSuccessSave(false);
            response.getBaseErrorMsg().add(error);
            return false;
        }
        return true;
    }

    private boolean modelExists(Long modelId) {
        try (DataSet ds = DB.queryDataSet("modelExists", DBRoute.of("epm"), "select fid from t_eb_model where fid = ?", new Object[]{modelId})) {
            return ds.hasNext();
        }
    }

    /**
     * Drops, with a message, the users or groups that do not exist, and the users that need no member permission (the
     * model's managers) or may not set their own (the current user); collects the ids of the others.
     */
    public void validUserOrGroupExist(Map<String, Long> userOrGroupMap, Set<Long> managers, Set<Long> userOrGroupIds,
                                      Map<String, List<DimPermPojo[]>> permMap, boolean isUser, Set<String> baseErrorMsg, Long currentUserId) {
        if (permMap == null) {
            return;
        }
        // An explicit iterator lets skipped entries be removed from permMap during the loop. The
        // caller's map then keeps only the accepted numbers.
        Iterator<String> iterator = permMap.keySet().iterator();
        while (iterator.hasNext()) {
            String number = iterator.next();
            Long id = userOrGroupMap.get(number);
            String error = null;
            if (id == null) {
                error = isUser ? ResManager.loadKDString("用户%1$s不存在，已跳过对应数据", "DimPermImportUtil_3", "epm-eb-formplugin")
                        : ResManager.loadKDString("用户组%1$s不存在，已跳过对应数据", "DimPermImportUtil_4", "epm-eb-formplugin");
            } else if (isUser && managers.contains(id)) {
                error = ResManager.loadKDString("用户%1$s是体系管理员，无需设置成员权限，已跳过对应数据", "DimPermImportUtil_5", "epm-eb-formplugin");
            } else if (isUser && id.equals(currentUserId)) {
                error = ResManager.loadKDString("用户%1$s不能给自己设置成员权限，已跳过对应数据", "DimPermImportUtil_6", "epm-eb-formplugin");
            }
            if (error != null) {
                // Each message has one %1$s placeholder, which is filled with the number.
                baseErrorMsg.add(String.format(error, number));
                iterator.remove();
            } else {
                userOrGroupIds.add(id);
            }
        }
    }

    /** The stored details of a record by their id key. */
    public Map<String, DimMembPermDetailRecord[]> getRefDetailRecordMap(DimMembPermRecord record) {
        Map<String, DimMembPermDetailRecord[]> map = new HashMap<>(16);
        if (record != null) {
            // The key follows the order of the details, so it matches a file key only when both
            // list the dimensions in the same order.
            for (DimMembPermDetailRecord[] details : record.getAllDetailRecords().values()) {
                StringJoiner key = new StringJoiner("#");
                for (DimMembPermDetailRecord detail : details) {
                    key.add(detail.getMemberId() + "!" + category(detail));
                }
                // If two records have the same key, the later one wins.
                map.put(key.toString(), details);
            }
        }
        return map;
    }

    /** The stored permission of the row with that id key; null when the row is not stored. */
    public Boolean getPermFromDatabase(String idKey, Map<String, DimMembPermDetailRecord[]> refDetailRecordMap, DimMembPermType permType) {
        DimMembPermDetailRecord[] details = refDetailRecordMap.get(idKey);
        // The row's permission is read from its first detail, and setDetailRecord changes the same
        // bit on every detail. The result is null when the row is not stored, and false when it is
        // stored without the bit.
        return details == null ? null : permType.hasPerm(details[0].getPermVal());
    }

    /** Sets or clears the permission on every detail of a row. */
    public void setDetailRecord(DimMembPermDetailRecord[] details, DimMembPermType permType, Boolean value) {
        for (DimMembPermDetailRecord detail : details) {
            // A null value clears the bit, as false does. Example with divNum 2: permVal 5 becomes
            // 7 when set and stays 5 when cleared; permVal 7 becomes 5 when cleared.
            int permVal = BooleanUtils.isTrue(value) ? detail.getPermVal() | permType.getDivNum() : detail.getPermVal() & ~permType.getDivNum();
            detail.setPermVal((byte) permVal);
        }
    }

    /** A member by id: an account member from the given ones, else of the first view of the dimension that has it. */
    public Member getMemberById(Dimension dimension, Long id, Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        // Account members come only from accountIdMemberMap; views are not consulted for them.
        if (SysDimensionEnum.Account.getNumber().equals(dimension.getNumber())) {
            return accountIdMemberMap.get(id);
        }
        // viewMap must hold an entry for the dimension number. Views are tried in list order and
        // the first hit wins. A view id the dimension does not know falls back to the dimension's
        // own member lookup.
        for (Long viewId : viewMap.get(dimension.getNumber())) {
            View view = dimension.getView(viewId);
            Member member = view == null ? dimension.getMember(id) : view.getTree().get(id);
            if (member != null) {
                return member;
            }
        }
        return null;
    }

    /** The stored rows of the type ("member": members only, "prop": with a property): type -> permission key -> level key -> number keys. */
    public Map<String, Map<String, Map<String, Set<String>>>> getRefPermMap(DimMembPermRecord record, String type, List<Dimension> dimensions,
            MemberPropCache propCache, Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        Map<String, Map<String, Map<String, Set<String>>>> map = new HashMap<>(2);
        for (StoredRow row : getStoredRows(record, dimensions, propCache, viewMap, accountIdMemberMap)) {
            // This is a boolean equality. Type "prop" keeps rows with a property cell, any other
            // type keeps member-only rows, and the result is filed under the given type.
            if (row.hasProp == "prop".equals(type)) {
                map.computeIfAbsent(type, k -> new HashMap<>(16)).computeIfAbsent(row.permKey, k -> new HashMap<>(16))
                        .computeIfAbsent(row.levelKey, k -> new HashSet<>(16)).add(row.numberKey);
            }
        }
        return map;
    }

    /** The stored rows by number key: dimension number -> long number of its member or property value. */
    public Map<String, Map<String, String>> getDataMemberOrProp(DimMembPermRecord record, List<Dimension> dimensions, MemberPropCache propCache,
                                                                Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        Map<String, Map<String, String>> map = new HashMap<>(16);
        for (StoredRow row : getStoredRows(record, dimensions, propCache, viewMap, accountIdMemberMap)) {
            // Rows that share a number key collapse to the last one. A property value missing from
            // the cache leaves no cell in the key, so such keys are shorter.
            map.put(row.numberKey, row.longNumbers);
        }
        return map;
    }

    /** The stored rows of members only: level key -> id key -> dimension number -> member. */
    public Map<String, Map<String, Map<String, Member>>> getDataLevelKeyMap(DimMembPermRecord record, List<Dimension> dimensions,
                                                                           Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        Map<String, Map<String, Map<String, Member>>> map = new HashMap<>(16);
        // No property cache is passed, since property rows are dropped here anyway.
        for (StoredRow row : getStoredRows(record, dimensions, null, viewMap, accountIdMemberMap)) {
            if (!row.hasProp) {
                map.computeIfAbsent(row.levelKey, k -> new HashMap<>(16)).put(row.idKey, row.members);
            }
        }
        return map;
    }

    /**
     * The rows related to the current one (members only) in the file and in storage: "child" those at or below it in every
     * dimension, "parent" those at or above it; file rows by number key, stored rows (not in the file) by id key.
     */
    public Map<String, Set<String>> getCurrentRefRowMap(Map<String, Map<String, Member>> allFileDataMemberMap, Map<String, Set<String>> fileLevelKeyMap,
            Map<String, Member> currentMemberMap, Map<String, Map<String, Map<String, Member>>> dataLevelKeyMap, String dataIdKey, String levelStr,
            String[] split) {
        Map<String, Set<String>> map = new HashMap<>(2);
        map.put("child", new HashSet<>(16));
        map.put("parent", new HashSet<>(16));
        // Id keys of every file row, the current level included, so stored rows that the file
        // already holds are not counted twice.
        Set<String> fileIdKeys = new HashSet<>(16);
        for (Map.Entry<String, Set<String>> level : fileLevelKeyMap.entrySet()) {
            for (String numberKey : level.getValue()) {
                Map<String, Member> members = allFileDataMemberMap.get(numberKey);
                fileIdKeys.add(idKey(members, split));
                // Rows with the current row's level key are not compared against it.
                if (!level.getKey().equals(levelStr)) {
                    addRelated(map, numberKey, currentMemberMap, members, split);
                }
            }
        }
        for (Map.Entry<String, Map<String, Map<String, Member>>> level : dataLevelKeyMap.entrySet()) {
            for (Map.Entry<String, Map<String, Member>> row : level.getValue().entrySet()) {
                // The current row's own stored entry is left out, and so are stored rows that the
                // file also holds.
                if (!level.getKey().equals(levelStr) && !row.getKey().equals(dataIdKey) && !fileIdKeys.contains(row.getKey())) {
                    addRelated(map, row.getKey(), currentMemberMap, row.getValue(), split);
                }
            }
        }
        return map;
    }

    private static void addRelated(Map<String, Set<String>> map, String key, Map<String, Member> current, Map<String, Member> other, String[] split) {
        boolean below = true;
        boolean above = true;
        for (String dim : split) {
            // Both rows need a member for every dimension in split.
            String currentLongNumber = current.get(dim).getLongNumber();
            String otherLongNumber = other.get(dim).getLongNumber();
            below &= isSameOrUnder(otherLongNumber, currentLongNumber);
            above &= isSameOrUnder(currentLongNumber, otherLongNumber);
        }
        // A row equal in every dimension is both below and above; it is filed as child only.
        if (below) {
            map.get("child").add(key);
        } else if (above) {
            map.get("parent").add(key);
        }
    }

    /**
     * The rows (number keys) that hold the same permissions as the current row and lie above or below it in every
     * dimension, where the upper row includes its descendants (include), so that one of the two says nothing more; rows
     * of the file first, then stored rows that the file does not hold.
     */
    public Set<String> validRepeatPerm(String numberKey, Map<String, Boolean> permMap, Map<String, Member> currentMemberMap,
            Map<String, Map<String, String>> allFileRowDataMap, Map<String, Map<String, Map<String, Set<String>>>> dataPermMap,
            Map<String, Map<String, String>> dataMemberOrPropMap, Map<String, Map<String, Map<String, Set<String>>>> allFilePermLevelMap,
            String levelStr, boolean containProp) {
        Set<String> repeats = new HashSet<>(4);
        // Only a row that includes descendants can make another row redundant; without include,
        // nothing is reported.
        if (!BooleanUtils.isTrue(permMap.get("include"))) {
            return repeats;
        }
        // Unset flags count as false. Example: read true, write null, give false and include true
        // give "true_false_false_true", the same shape as a stored permKey.
        String permKey = normalize(permMap.get("read") + "_" + permMap.get("write") + "_" + permMap.get("give") + "_" + permMap.get("include"));
        Map<String, String> current = allFileRowDataMap.get(numberKey);
        String type = containProp ? "prop" : "member";
        // File rows are checked first, with nothing skipped. Stored rows whose number key is also
        // in the file are then skipped, so the file's version counts.
        collectRepeats(allFilePermLevelMap.get(type), permKey, levelStr, current, allFileRowDataMap, null, repeats);
        collectRepeats(dataPermMap.get(type), permKey, levelStr, current, dataMemberOrPropMap, allFileRowDataMap, repeats);
        return repeats;
    }

    private static void collectRepeats(Map<String, Map<String, Set<String>>> byPermKey, String permKey, String levelStr, Map<String, String> current,
                                       Map<String, Map<String, String>> rows, Map<String, Map<String, String>> skip, Set<String> repeats) {
        if (byPermKey == null) {
            return;
        }
        for (Map.Entry<String, Map<String, Set<String>>> perm : byPermKey.entrySet()) {
            // Stored keys are normalized too, so null and false compare equal on both sides.
            if (!normalize(perm.getKey()).equals(permKey)) {
                continue;
            }
            for (Map.Entry<String, Set<String>> level : perm.getValue().entrySet()) {
                // Rows with the current level key are skipped.
                if (level.getKey().equals(levelStr)) {
                    continue;
                }
                for (String key : level.getValue()) {
                    Map<String, String> other = rows.get(key);
                    // Keys that have no row data are ignored.
                    if (other != null && (skip == null || !skip.containsKey(key)) && isRelated(current, other)) {
                        repeats.add(key);
                    }
                }
            }
        }
    }

    private static boolean isRelated(Map<String, String> current, Map<String, String> other) {
        boolean below = true;
        boolean above = true;
        // Only the current row's dimensions are compared; a row missing any of them is neither
        // above nor below.
        for (Map.Entry<String, String> cell : current.entrySet()) {
            String otherLongNumber = other.get(cell.getKey());
            below &= otherLongNumber != null && isSameOrUnder(otherLongNumber, cell.getValue());
            above &= otherLongNumber != null && isSameOrUnder(cell.getValue(), otherLongNumber);
        }
        return below || above;
    }

    private static boolean isSameOrUnder(String longNumber, String upperLongNumber) {
        // The "!" separator keeps sibling prefixes apart: "A!B" lies under "A", but "AB" does not.
        return longNumber.equals(upperLongNumber) || longNumber.startsWith(upperLongNumber + "!");
    }

    private static String normalize(String permKey) {
        // Every "null" in the key is replaced, so "null_true_null_true" becomes
        // "false_true_false_true".
        return permKey.replace("null", "false");
    }

    private static String category(DimMembPermDetailRecord detail) {
        return detail.isMember() ? MEMBER : RangeF7PropertyCataEnum.Property.getIndex();
    }

    /**
     * This builds a member-only id key the same way getStoredRows does for member rows, so a file
     * row can be looked up among the stored rows.
     */
    private static String idKey(Map<String, Member> members, String[] split) {
        StringJoiner key = new StringJoiner("#");
        for (String dim : split) {
            key.add(members.get(dim).getId() + "!" + MEMBER);
        }
        return key.toString();
    }

    /** A stored row resolved against the model: its keys, members and long numbers; rows naming what is gone are left out. */
    private static class StoredRow {
        String idKey;
        String numberKey;
        String levelKey;
        String permKey;
        boolean hasProp;
        final Map<String, Member> members = new HashMap<>(4);
        final Map<String, String> longNumbers = new HashMap<>(4);
    }

    private List<StoredRow> getStoredRows(DimMembPermRecord record, List<Dimension> dimensions, MemberPropCache propCache,
                                                    Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        List<StoredRow> rows = new ArrayList<>(16);
        if (record == null) {
            return rows;
        }
        rowLoop:
        for (DimMembPermDetailRecord[] details : record.getAllDetailRecords().values()) {
            StoredRow row = new StoredRow();
            StringJoiner idKey = new StringJoiner("#");
            StringJoiner numberKey = new StringJoiner("#");
            StringJoiner levelKey = new StringJoiner("!");
            // Details are matched to dimensions by position. Both must list the dimensions in the
            // same order, and dimensions must be at least as long as details.
            for (int i = 0; i < details.length; i++) {
                Dimension dimension = dimensions.get(i);
                DimMembPermDetailRecord detail = details[i];
                idKey.add(detail.getMemberId() + "!" + category(detail));
                if (detail.isMember()) {
                    Member member = getInstance().getMemberById(dimension, detail.getMemberId(), viewMap, accountIdMemberMap);
                    if (member == null) {
                        // If a member cannot be resolved, the whole row is dropped.
                        continue rowLoop;
                    }
                    row.members.put(dimension.getNumber(), member);
                    row.longNumbers.put(dimension.getNumber(), member.getLongNumber());
                    numberKey.add(member.getNumber() + "!" + MEMBER);
                    levelKey.add(String.valueOf(member.getLevel()));
                } else {
                    row.hasProp = true;
                    // An unknown property value leaves no number cell and no long number, while
                    // the id key and level key still get their cell.
                    CustomPropertyValue value = propCache == null ? null : propCache.getPropertyValue(detail.getMemberId());
                    if (value != null) {
                        row.longNumbers.put(dimension.getNumber(), value.getLongNumber());
                        numberKey.add(value.getNumber() + "!" + RangeF7PropertyCataEnum.Property.getIndex());
                    }
                    // Property cells count as level 0 in the level key.
                    levelKey.add("0");
                }
            }
            // As in getPermFromDatabase, the first detail stands for the row.
            byte permVal = details[0].getPermVal();
            row.idKey = idKey.toString();
            row.numberKey = numberKey.toString();
            row.levelKey = levelKey.toString();
            // The order matches the import's read_write_give_include key; DATAPERMEXTENDS fills
            // the include position.
            row.permKey = DimMembPermType.READ.hasPerm(permVal) + "_" + DimMembPermType.WRITE.hasPerm(permVal) + "_"
                    + DimMembPermType.GIVE.hasPerm(permVal) + "_" + DimMembPermType.DATAPERMEXTENDS.hasPerm(permVal);
            rows.add(row);
        }
        return rows;
    }
}
