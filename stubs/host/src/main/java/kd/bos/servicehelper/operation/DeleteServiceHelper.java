// Stand-in for the host platform's delete service (DeleteServiceHelper).
package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    /** Deletes the entity's rows that match the filters and returns how many. */
    public static int delete(String entity, QFilter[] filters) {
        return ORM.delete(entity, filters);
    }
}
