package kd.epm.eb.common.entity.property;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * Custom properties of a dimension (eb_customproperty), their values (eb_custompropertyvalue) and the values that
 * members hold (eb_memberpropvalue).
 */
public class CustomPropertyUtils {

    /** The dimension's properties (id, number, name) by id. */
    public static Map<Object, DynamicObject> getCustomProperty(Long modelId, Long dimensionId) {
        // Filtering on both model and dimension keeps out properties of the same dimension id in
        // other models.
        QFBuilder builder = new QFBuilder("model", "=", modelId);
        builder.add("dimension", "=", dimensionId);
        // The result is keyed by primary key.
        return BusinessDataServiceHelper.loadFromCache("eb_customproperty", "id,number,name", builder.toArray());
    }

    /** Per member id, the ids of the property values it holds. */
    public static Map<Long, Set<Long>> queryPropertyValue(Set<Long> memberIds) {
        // Members holding no values are absent from the map.
        Map<Long, Set<Long>> map = new HashMap<>(memberIds.size());
        for (DynamicObject row : QueryServiceHelper.query("eb_memberpropvalue", "member,propertyvalue.id",
                new QFBuilder("member", "in", memberIds).toArray())) {
            // The LinkedHashSet keeps row order and drops repeated value ids.
            map.computeIfAbsent(row.getLong("member"), k -> new LinkedHashSet<>()).add(row.getLong("propertyvalue.id"));
        }
        return map;
    }

    /** The property values with these ids, with the fields asked for (flat, e.g. property.id), by id. */
    public static Map<Object, DynamicObject> getCustomPropertyValue(Set<Long> ids, String fields) {
        Map<Object, DynamicObject> map = new HashMap<>(ids.size());
        // fields must include id, since each row is keyed by it.
        for (DynamicObject row : QueryServiceHelper.query("eb_custompropertyvalue", fields, new QFBuilder("id", "in", ids).toArray())) {
            map.put(row.getLong("id"), row);
        }
        return map;
    }
}
