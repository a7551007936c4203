package kd.epm.eb.control.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * The fields of a bill type that budget control can map, from the bill's entity metadata.
 */
public class QueryFieldByBill {

    /**
     * One map per field of the bill type: number and maximum text length (0 for non-text fields).
     * isCheckParam: only the text fields, which control checks compare as parameters; skipPk: leave out the primary key.
     */
    public static List<Map<String, Object>> queryFieldByDefault(String billType, boolean isCheckParam, boolean skipPk) {
        List<Map<String, Object>> fields = new ArrayList<>(16);
        // Fields come in the order of the bill's metadata properties.
        for (DynamicProperty property : EntityMetadataCache.getDataEntityType(billType).getProperties()) {
            // A maximum length of 0 marks a non-text field, which is left out when isCheckParam is
            // set.
            if ((skipPk && "id".equals(property.getName())) || (isCheckParam && property.getMaxLength() == 0)) {
                continue;
            }
            Map<String, Object> field = new LinkedHashMap<>(4);
            field.put("number", property.getName());
            // The map holds 0 for non-text fields when isCheckParam is false.
            field.put("maxlength", property.getMaxLength());
            fields.add(field);
        }
        return fields;
    }
}
