package kd.epm.eb.common.cache.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A cached dataset (eb_dataset): its business model and, per dimension number, the view it uses (0: none).
 */
public class Dataset extends BaseCache {

    private Long modelId = 0L;
    private Long businessModelId = 0L;
    private final Map<String, Long> dimViews = new LinkedHashMap<>();

    public static Dataset of(DynamicObject object) {
        Dataset dataset = new Dataset();
        dataset.setId(object.getLong("id"));
        dataset.setNumber(object.getString("number"));
        dataset.setName(object.getString("name"));
        dataset.modelId = object.getLong("model.id");
        dataset.businessModelId = object.getLong("businessmodel.id");
        return dataset;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBusinessModelId() {
        return businessModelId;
    }

    public Map<String, Long> getDimViews() {
        return dimViews;
    }
}
