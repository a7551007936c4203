// Stand-in for the host platform's data loading service (BusinessDataServiceHelper): whole objects, references nested.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        return first(ORM.load(entity, null, new QFilter("id", "=", pk).toArray()));
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return first(ORM.load(entity, fields, filters));
    }

    /**
     * Each FromCache method in this stub reads the database on every call, unlike the platform,
     * which serves repeated loads from its data cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
        return first(ORM.load(entity, fields, new QFilter("id", "=", pk).toArray()));
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return loadSingle(entity, fields, filters);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return ORM.load(entity, fields, filters).toArray(new DynamicObject[0]);
    }

    /** Loaded objects keyed by id, in id order. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : ORM.load(entity, fields, filters)) map.put(o.getPkValue(), o);
        return map;
    }

    public static DynamicObject newDynamicObject(String entity) {
        ORM.entity(entity);
        return new DynamicObject(ORM.type(entity));
    }

    private static DynamicObject first(List<DynamicObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
