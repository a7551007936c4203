/*
 * Recomputes the leaf flag of the given parent members in a member entity: one query finds which
 * of them still have children in the model and dimension, then the parents are loaded, flagged and
 * saved together.
 */
package kd.epm.eb.business.servicehelper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * Dimension member helpers.
 */
public class DimensionServiceHelper {

    /** Sets the leaf flag of these members (of the member tree entity) from whether they have children now. */
    public static void updateIsLeafByParentId(Set<Long> parentIds, Long modelId, Long dimensionId, String entity) {
        QFBuilder builder = new QFBuilder("model", "=", modelId);
        builder.add("dimension", "=", dimensionId);
        builder.add("parent", "in", parentIds);
        Set<Long> withChildren = new HashSet<>();
        // A parent whose last child was removed never appears as a row's parent here, so it is
        // flagged as a leaf below.
        QueryServiceHelper.query(entity, "parent.id", builder.toArray()).forEach(row -> withChildren.add(row.getLong("parent.id")));
        // The parents are loaded by id alone, without the model and dimension filter used for the
        // children.
        DynamicObject[] parents = BusinessDataServiceHelper.load(entity, "isleaf", new QFBuilder("id", "in", parentIds).toArray());
        for (DynamicObject parent : parents) {
            parent.set("isleaf", withChildren.contains(parent.getLong("id")) ? "0" : "1");
        }
        SaveServiceHelper.save(parents);
    }
}
