/*
 * Reads the custom property rows of one dimension of a model and turns them into CustomProperty
 * values keyed by property number, through one shared instance that holds no state of its own.
 */
package kd.epm.eb.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * Custom properties of dimensions (eb_customproperty).
 */
public class DimensionPropertyServiceHelper {

    private static final DimensionPropertyServiceHelper INSTANCE = new DimensionPropertyServiceHelper();

    public static DimensionPropertyServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The dimension's custom properties by number, in sequence. */
    public Map<String, CustomProperty> queryDimCustomProperties(long modelId, long dimensionId) {
        QFBuilder builder = new QFBuilder("model", "=", modelId).add("dimension", "=", dimensionId);
        // The LinkedHashMap keeps the query's dseq,number order; a number met twice keeps its
        // first position but takes the later row's name.
        Map<String, CustomProperty> props = new LinkedHashMap<>();
        for (DynamicObject p : QueryServiceHelper.query("eb_customproperty", "number,name", builder.toArray(), "dseq,number")) {
            props.put(p.getString("number"), new CustomProperty(p.getString("number"), p.getString("name")));
        }
        return props;
    }
}
