// Stand-in for the host platform's referenced data entity: holds an id and loads its other values on first access.
package kd.bos.orm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

/**
 * Referenced objects fetch their other values with one separate query on the first read or write
 * of a non-id property, unlike the platform, which fills them during the load.
 */
class LazyDynamicObject extends DynamicObject {
    private boolean loaded;

    LazyDynamicObject(DynamicObjectType type, Object id) {
        super(type);
        values.put("id", id);
    }

    private void load(String name) {
        if (loaded || name.equalsIgnoreCase("id")) return;
        loaded = true;
        List<DynamicObject> found = ORM.load(getDataEntityType().getName(), null, new QFilter("id", "=", values.get("id")).toArray());
        if (found.isEmpty()) return;
        DynamicObject src = found.get(0);
        for (DynamicProperty p : src.getDataEntityType().getProperties()) {
            String key = p.getName().toLowerCase();
            if (src.containsProperty(key) && !values.containsKey(key)) values.put(key, src.get(key));
        }
    }

    @Override
    public Object get(String name) {
        load(name);
        return super.get(name);
    }

    @Override
    public void set(String name, Object value) {
        load(name);
        super.set(name, value);
    }

    @Override
    public boolean containsProperty(String name) {
        load(name);
        return super.containsProperty(name);
    }
}
