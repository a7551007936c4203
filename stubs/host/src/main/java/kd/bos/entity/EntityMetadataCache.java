// Stand-in for the host platform's entity metadata (EntityMetadataCache): properties from the entity's table columns.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class EntityMetadataCache {
    public static DynamicObjectType getDataEntityType(String entity) {
        ORM.entity(entity);
        return ORM.type(entity);
    }
}
