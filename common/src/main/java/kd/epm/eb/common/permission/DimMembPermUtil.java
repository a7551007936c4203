package kd.epm.eb.common.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.permission.pojo.PermDimGroup;

/**
 * The dimensions and dimension groups under member permission control of a model.
 */
public class DimMembPermUtil {

    /** The dimensions of a model that member permissions control: all but those outside the control. */
    public static List<Dimension> getPermControlDim(Long modelId) {
        // Keeps the cached order of the dimensions. Only the number is tested against the excluded
        // set.
        return ModelCacheContext.getOrCreate(modelId).getDimensionList().stream()
                .filter(d -> !DimMembPermHelper.noCheckDimsOnManPerm.contains(d.getNumber())).collect(Collectors.toList());
    }

    /** The dimension groups that a model defines for the data permissions of a business model. */
    public static List<PermDimGroup> getPermControlDimGroup(Long modelId, Long bizModelId) {
        List<PermDimGroup> groups = new ArrayList<>(4);
        // Rows are read in fseq order, so the groups keep their configured order.
        try (DataSet ds = DB.queryDataSet("getPermControlDimGroup", DBRoute.of("epm"),
                "select fdimnumbers from t_eb_permdimgroup where fmodelid = ? and fbizmodelid = ? order by fseq", new Object[]{modelId, bizModelId})) {
            for (Row row : ds) {
                // Numbers are joined by '#', so "Entity#Account" gives two. The list from
                // Arrays.asList is fixed-size.
                groups.add(new PermDimGroup(Arrays.asList(row.getString("fdimnumbers").split("#"))));
            }
        }
        return groups;
    }

    /** The key of a record: the short numbers of the dimensions framed and joined by '!', e.g. "!E!A!"; sorted if asked. */
    public static String getDimShortNumsStr(IModelCacheHelper modelCache, List<String> dimNums, boolean sort) {
        // Every number must name a dimension in the model cache.
        List<String> shortNums = dimNums.stream().map(n -> modelCache.getDimension(n).getShortNumber()).collect(Collectors.toList());
        // Sorting makes the key independent of the order of dimNums: [E, A] gives "!A!E!" instead
        // of "!E!A!".
        if (sort) {
            shortNums.sort(String::compareTo);
        }
        // The '!' prefix and suffix are written even for an empty list, which gives "!!".
        StringJoiner joiner = new StringJoiner("!", "!", "!");
        shortNums.forEach(joiner::add);
        return joiner.toString();
    }
}
