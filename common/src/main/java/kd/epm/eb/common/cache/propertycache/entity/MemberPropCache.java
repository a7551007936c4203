package kd.epm.eb.common.cache.propertycache.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * The custom properties of one model: their values by "dimension number!value number" and by id, and each member's values.
 */
public class MemberPropCache {

    private final Map<String, CustomPropertyValue> valuesByKey = new HashMap<>();
    private final Map<Long, List<CustomPropertyValue>> valuesByMember = new HashMap<>();
    private final Map<Long, CustomPropertyValue> valuesById = new HashMap<>();

    public MemberPropCache(long modelId) {
        QFilter[] byModel = new QFilter("model", "=", modelId).toArray();
        Map<Long, CustomProperty> props = new HashMap<>();
        for (DynamicObject p : QueryServiceHelper.query("eb_customproperty", "id,number,name", byModel)) {
            // Properties are keyed by id so that each value below can find its property.
            props.put(p.getLong("id"), new CustomProperty(p.getString("number"), p.getString("name")));
        }
        for (DynamicObject v : QueryServiceHelper.query("eb_custompropertyvalue", "id,number,longnumber,property.id,dimension.number", byModel)) {
            CustomPropertyValue value = new CustomPropertyValue(v.getLong("id"), v.getString("number"), v.getString("longnumber"),
                    props.get(v.getLong("property.id")));
            // The key is, for example, "Account!V01". A later row with the same key replaces the
            // earlier one in this map only.
            valuesByKey.put(v.getString("dimension.number") + "!" + value.getNumber(), value);
            valuesById.put(value.getId(), value);
        }
        // Rows are ordered by id, so each member's list keeps that order. A value id not loaded
        // above adds a null entry.
        for (DynamicObject m : QueryServiceHelper.query("eb_memberpropvalue", "member,propertyvalue.id", byModel, "id")) {
            valuesByMember.computeIfAbsent(m.getLong("member"), k -> new ArrayList<>()).add(valuesById.get(m.getLong("propertyvalue.id")));
        }
    }

    /** The value of that number in that dimension, keyed "dimension number!value number"; null when there is none. */
    public CustomPropertyValue getPropertyValue(String key) {
        return valuesByKey.get(key);
    }

    /** The value of that id; null when there is none. */
    public CustomPropertyValue getPropertyValue(long id) {
        return valuesById.get(id);
    }

    /** The property values given to the member; empty when none. */
    public List<CustomPropertyValue> getPropValuesByMember(long memberId) {
        // Stored lists are the cache's own, and the empty default cannot be changed, so callers
        // must not modify the result.
        return valuesByMember.getOrDefault(memberId, Collections.emptyList());
    }
}
