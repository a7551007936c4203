// Stand-in for the host platform's save service (SaveServiceHelper): insert or update by id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    /** Saves each object (a new id when its id is 0) and returns the ids. */
    public static Object[] save(DynamicObject[] objects) {
        return ORM.save(objects);
    }
}
