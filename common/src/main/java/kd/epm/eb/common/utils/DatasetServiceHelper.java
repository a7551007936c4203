package kd.epm.eb.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Dataset helpers.
 */
public class DatasetServiceHelper {

    /** The numbers of the dimensions that a dataset uses. */
    public static Set<String> getRefDimNumber(Long datasetId) {
        Set<String> numbers = new LinkedHashSet<>();
        for (DynamicObject d : QueryServiceHelper.query("eb_datasetdim", "dimension.number", new QFilter[]{new QFilter("dataset", "=", datasetId)})) {
            numbers.add(d.getString("dimension.number"));
        }
        return numbers;
    }
}
