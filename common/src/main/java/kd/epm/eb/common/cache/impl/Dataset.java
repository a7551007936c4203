/*
 * Builds a dataset cache entry from an eb_dataset row through of, which fills only id, number and
 * name.
 */
package kd.epm.eb.common.cache.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A cached dataset (eb_dataset): per dimension number, the view it uses (0: none).
 */
public class Dataset extends BaseCache {

    /**
     * Starts empty and is filled through the map that getDimViews returns, since there is no
     * setter.
     */
    private final Map<String, Long> dimViews = new LinkedHashMap<>();

    public static Dataset of(DynamicObject object) {
        Dataset dataset = new Dataset();
        dataset.setId(object.getLong("id"));
        dataset.setNumber(object.getString("number"));
        dataset.setName(object.getString("name"));
        return dataset;
    }

    public Map<String, Long> getDimViews() {
        return dimViews;
    }
}
