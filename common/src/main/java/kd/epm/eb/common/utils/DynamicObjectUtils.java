package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Data entity helpers.
 */
public class DynamicObjectUtils {

    /** Saves the objects in one transaction: all or none. */
    public static void save(DynamicObject[] objects) {
        try (TXHandle tx = TX.required("DynamicObjectUtils.save")) {
            try {
                SaveServiceHelper.save(objects);
            } catch (RuntimeException e) {
                // Marks the transaction for rollback before rethrowing, so no object of the batch
                // stays saved.
                tx.markRollback();
                throw e;
            }
        }
    }
}
