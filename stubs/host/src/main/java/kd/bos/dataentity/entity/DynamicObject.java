// Stand-in for the host platform's data entity (DynamicObject): property values by name, case-insensitive.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    /** True when a value of exactly this name was set or loaded. */
    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase());
    }

    /** The value of that name; a dotted name not held flat goes through the referenced object. */
    public Object get(String name) {
        String key = name.toLowerCase();
        if (values.containsKey(key)) return values.get(key);
        int dot = key.indexOf('.');
        if (dot > 0 && get(key.substring(0, dot)) instanceof DynamicObject ref) return ref.get(key.substring(dot + 1));
        return null;
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject d) v = d.getPkValue();
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean b) return b;
        if (v instanceof Number n) return n.intValue() != 0;
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return get(name) instanceof DynamicObject d ? d : null;
    }

    private static long toLong(Object v) {
        if (v instanceof DynamicObject d) v = d.getPkValue();
        if (v == null) return 0L;
        if (v instanceof Number n) return n.longValue();
        if (v instanceof Boolean b) return b ? 1L : 0L;
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }
}
