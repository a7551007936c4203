package kd.epm.eb.ebBusiness.serviceHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.StringUtils;

/**
 * The user-defined dimensions of a model (member tree epm_userdefinedmembertree).
 */
public class DimensionServiceHelper {

    /** Number -> name of the model's user-defined dimensions, in dimension order. */
    public static Map<String, String> getUserDefineDimensionNumAndNameByModel(Long modelId, boolean onlyMapped) {
        // The id map built here is thrown away; callers that need id -> number use the
        // three-argument form.
        return getUserDefineDimensionNumAndName(modelId, onlyMapped, new HashMap<>(16));
    }

    /**
     * As above, and fills idToNumber with id -> number of the same dimensions. onlyMapped: only those mapped to a
     * field (that have a column in the control records).
     */
    public static Map<String, String> getUserDefineDimensionNumAndName(Long modelId, boolean onlyMapped, Map<Long, String> idToNumber) {
        QFilter filter = new QFilter("model", "=", modelId).and("membermodel", "=", "epm_userdefinedmembertree");
        // Linked, so the keys keep the dseq order of the query.
        Map<String, String> numToName = new LinkedHashMap<>(16);
        for (DynamicObject dim : QueryServiceHelper.query("epm_dimension", "id,number,name,fieldmapped", filter.toArray(), "dseq")) {
            if (!onlyMapped || StringUtils.isNotEmpty(dim.getString("fieldmapped"))) {
                // A repeated number overwrites the name but keeps its first position; every kept
                // dimension is also written to idToNumber.
                numToName.put(dim.getString("number"), dim.getString("name"));
                idToNumber.put(dim.getLong("id"), dim.getString("number"));
            }
        }
        return numToName;
    }
}
