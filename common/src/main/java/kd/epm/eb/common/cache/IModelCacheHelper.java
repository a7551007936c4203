package kd.epm.eb.common.cache;

import java.util.List;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Model;

/**
 * The cache of one model: the model, its dimensions with their members and views, its datasets.
 */
public interface IModelCacheHelper {

    Model getModelobj();

    Dimension getDimension(String number);

    List<Dimension> getDimensionList();
}
