package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * The member permissions of the current user, from the stored records (MembPermRecordUtil) of the user and of the user
 * groups the user is in. A manager grant covers the member and its descendants; a data grant (read, write, give) covers
 * its descendants too when it has the include bit (DimMembPermType.DATAPERMEXTENDS).
 */
public class DimMembPermHelper {

    /** Dimensions outside member permission control. */
    public static final Set<String> noCheckDimsOnManPerm = new HashSet<>(Arrays.asList(SysDimensionEnum.Year.getNumber(),
            SysDimensionEnum.Period.getNumber(), SysDimensionEnum.BudgetPeriod.getNumber(), SysDimensionEnum.Currency.getNumber(),
            SysDimensionEnum.DataType.getNumber(), SysDimensionEnum.ChangeType.getNumber(), SysDimensionEnum.AuditTrail.getNumber(),
            SysDimensionEnum.Metric.getNumber(), SysDimensionEnum.Process.getNumber()));

    /**
     * Read permission. As with getPermMembIds, null means the user is unrestricted.
     */
    public static Set<Long> getReadPermMembIds(String dimNumber, Long modelId, Long bizModelId, boolean withSub) {
        return getPermMembIds(dimNumber, modelId, bizModelId, DimMembPermType.READ, withSub);
    }

    /**
     * The ids of the dimension's members (dimension member ids, also for view members) on which the current user holds
     * the permission, alone or in a dimension group, and of the view members that stand for them; with the descendants
     * that the grants cover when withSub is set.
     * Null when the user is not restricted: a manager of the model, or a dimension outside permission control.
     */
    public static Set<Long> getPermMembIds(String dimNumber, Long modelId, Long bizModelId, DimMembPermType permType, boolean withSub) {
        long userId = UserUtils.getUserId();
        Dimension dim = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        // Null means no restriction, so callers must not take it as no members. An unknown
        // dimension is treated as unrestricted too.
        if (dim == null || noCheckDimsOnManPerm.contains(dimNumber) || ModelServiceHelper.getManagersByModel(modelId, true, true).contains(userId)) {
            return null;
        }
        Set<Long> ids = new HashSet<>(16);
        // Dim keys are short numbers each led by "!", e.g. "!A!B!". The pattern "%!B!%" picks
        // every record whose key includes B, whatever other dimensions it has.
        for (DimMembPermRecord record : getRecords(modelId, bizModelId, permType, userId, "%!" + dim.getShortNumber() + "!%")) {
            // For "!A!B!" the split gives [A, B], so B has index 1. The details of a combination
            // follow the same order, so details[index] is this dimension's grant.
            int index = Arrays.asList(record.getDimKey().substring(1).split("!")).indexOf(dim.getShortNumber());
            for (DimMembPermDetailRecord[] details : record.getAllDetailRecords().values()) {
                // Each combination grants on its own, and the union of all of them is taken.
                addGranted(modelId, dim, details[index], permType, withSub, true, ids);
            }
        }
        // View members whose dimension member is granted are added, so ids from either tree match.
        for (View view : dim.getViews().values()) {
            view.getTree().getAll().stream().filter(m -> ids.contains(m.getMemberId())).forEach(m -> ids.add(m.getId()));
        }
        return ids;
    }

    /** A checker of member combinations of the dimensions against the user's grants of that permission on exactly them. */
    public static DimMemberPermChecker getPermChecker(Long modelId, Long bizModelId, List<String> dimNums, Long userId, DimMembPermType permType) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<List<Set<Long>>> rows = new ArrayList<>(16);
        // details[i] is read as the grant of dimNums.get(i), so the key string must list the
        // dimensions in dimNums order.
        for (DimMembPermRecord record : getRecords(modelId, bizModelId, permType, userId, DimMembPermUtil.getDimShortNumsStr(modelCache, dimNums, false))) {
            for (DimMembPermDetailRecord[] details : record.getAllDetailRecords().values()) {
                List<Set<Long>> row = new ArrayList<>(details.length);
                for (int i = 0; i < details.length; i++) {
                    Set<Long> ids = new HashSet<>(16);
                    // Descendants always count here, and view members keep their own ids instead
                    // of being mapped to dimension members.
                    addGranted(modelId, modelCache.getDimension(dimNums.get(i)), details[i], permType, true, false, ids);
                    row.add(ids);
                }
                // One row per combination of details. The checker receives every row.
                rows.add(row);
            }
        }
        return new DimMemberPermChecker(dimNums, rows);
    }

    private static List<DimMembPermRecord> getRecords(Long modelId, Long bizModelId, DimMembPermType permType, long userId, String dimKeyLike) {
        // Manager grants are read under business model 0 in the manager group. Data grants are
        // read per business model in the data group.
        boolean manager = permType == DimMembPermType.MANAGER;
        return MembPermRecordUtil.getPermRecords(modelId, manager ? 0L : bizModelId, manager ? PermGroupEnum.MANAGER : PermGroupEnum.DATA,
                getUserAndGroupIds(userId), dimKeyLike);
    }

    /** The user and the user groups the user is in. */
    private static Set<Long> getUserAndGroupIds(long userId) {
        Set<Long> ids = new HashSet<>(8);
        // The user's own id goes in with the group ids, since grants may be held by either.
        ids.add(userId);
        try (DataSet ds = DB.queryDataSet("getUserAndGroupIds", DBRoute.basedata, "select fgroupid from t_sec_usergroupmember where fuserid = ?",
                new Object[]{userId})) {
            for (Row row : ds) {
                ids.add(row.getLong("fgroupid"));
            }
        }
        return ids;
    }

    /**
     * Adds the ids of the members that a detail grants when it holds the permission: its member (of the dimension or of a
     * view) or the members holding its property value, and their descendants for a manager grant or an include grant;
     * view members as the dimension members they stand for when asDimMember is set.
     */
    private static void addGranted(Long modelId, Dimension dim, DimMembPermDetailRecord detail, DimMembPermType permType, boolean withSub,
                                   boolean asDimMember, Set<Long> ids) {
        // A dimension missing from a combination, or a grant without this permission, adds
        // nothing.
        if (detail == null || !permType.hasPerm(detail.getPermVal())) {
            return;
        }
        // Descendants are added only when asked for, and then only for a manager grant or one
        // carrying the include bit.
        boolean sub = withSub && (permType == DimMembPermType.MANAGER || DimMembPermType.DATAPERMEXTENDS.hasPerm(detail.getPermVal()));
        if (detail.isMember()) {
            Member member = dim.getTree().get(detail.getMemberId());
            // The dimension's own tree is tried first. Otherwise the first view, in view order,
            // that holds the id wins.
            for (View view : dim.getViews().values()) {
                if (member == null) {
                    member = view.getTree().get(detail.getMemberId());
                }
            }
            if (member != null) {
                addMember(member, sub, asDimMember, ids);
            }
        } else {
            // Not a member grant: the detail id is a property value. Every member of the
            // dimension's own tree holding that value is granted.
            MemberPropCache propCache = MemberPropCacheService.getOrCreate(modelId);
            for (Member member : dim.getAllMembers()) {
                if (propCache.getPropValuesByMember(member.getId()).stream().anyMatch(v -> v.getId() == detail.getMemberId())) {
                    addMember(member, sub, asDimMember, ids);
                }
            }
        }
    }

    private static void addMember(Member member, boolean withSub, boolean asDimMember, Set<Long> ids) {
        // A view member counts as its dimension member when asDimMember is set and it stands for
        // one (member id neither null nor 0). Otherwise its own id is used.
        ids.add(asDimMember && member.getMemberId() != null && member.getMemberId() != 0L ? member.getMemberId() : member.getId());
        if (withSub) {
            // Recursion follows the children of whichever tree the member came from.
            member.getChildren().forEach(child -> addMember(child, true, asDimMember, ids));
        }
    }
}
