/*
 * Looks up datasets, the dimensions they use and their views, by dataset, model or business model.
 * Some lookups use the ORM query service on the eb_dataset and eb_datasetdim entities; others run
 * SQL on the epm route, joining the dataset, dataset-dimension and dimension tables. Two lookups
 * are instance methods reached through a shared instance from getInstance; the rest are static.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dataset;

/**
 * Dataset helpers.
 */
public class DatasetServiceHelper {

    /** The numbers of the dimensions that a dataset uses. */
    public static Set<String> getRefDimNumber(Long datasetId) {
        // A linked set keeps the query's order and drops repeated numbers.
        Set<String> numbers = new LinkedHashSet<>();
        for (DynamicObject d : QueryServiceHelper.query("eb_datasetdim", "dimension.number", new QFilter[]{new QFilter("dataset", "=", datasetId)})) {
            numbers.add(d.getString("dimension.number"));
        }
        return numbers;
    }

    /** The business model of a dataset. */
    public static Long getBusModelIdByDataset(long datasetId) {
        return QueryServiceHelper.queryOne("eb_dataset", "businessmodel.id", new QFilter[]{new QFilter("id", "=", datasetId)}).getLong("businessmodel.id");
    }

    /** The datasets of a model, by number. */
    public static List<Dataset> getAllDatasets(Long modelId) {
        List<Dataset> datasets = new ArrayList<>();
        // Ordered by dataset number through the sort argument; each row becomes a Dataset through
        // Dataset.of.
        for (DynamicObject d : QueryServiceHelper.query("eb_dataset", "id,number,name,model.id,businessmodel.id",
                new QFilter[]{new QFilter("model", "=", modelId)}, "number")) {
            datasets.add(Dataset.of(d));
        }
        return datasets;
    }

    /**
     * Created once when the class loads; it holds no fields, so every caller can share it.
     */
    private static final DatasetServiceHelper INSTANCE = new DatasetServiceHelper();

    public static DatasetServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The dimensions that the datasets of a business model use. */
    public List<kd.epm.eb.common.model.Dimension> listDimensionBybizmodelId(Long bizModelId) {
        List<kd.epm.eb.common.model.Dimension> dims = new ArrayList<>();
        // Distinct because several datasets of one business model can use the same dimension,
        // which would otherwise be listed once per dataset.
        try (DataSet ds = DB.queryDataSet("listDimensionBybizmodelId", DBRoute.of("epm"), "select distinct d.fid from t_eb_dimension d"
                + " join t_eb_datasetdim dd on dd.fdimensionid = d.fid join t_eb_dataset s on s.fid = dd.fdatasetid where s.fbizmodelid = ?",
                new Object[]{bizModelId})) {
            ds.forEach(r -> dims.add(new kd.epm.eb.common.model.Dimension(r.getLong("fid"))));
        }
        return dims;
    }

    /** The ids of the datasets of a business model. */
    public List<Long> getDataSetIdByBizModelId(Long bizModelId) {
        List<Long> ids = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("getDataSetIdByBizModelId", DBRoute.of("epm"), "select fid from t_eb_dataset where fbizmodelid = ?",
                new Object[]{bizModelId})) {
            ds.forEach(r -> ids.add(r.getLong("fid")));
        }
        return ids;
    }

    /** The view that the business model's datasets use for the dimension; 0 when none. */
    public static Long getViewIdByBusModelIdOfDim(Long bizModelId, String dimNumber) {
        // The max aggregate returns exactly one row, holding null when nothing matches, so next()
        // needs no hasNext check; when the datasets use different views for the dimension, the
        // highest view id is returned.
        try (DataSet ds = DB.queryDataSet("getViewIdByBusModelIdOfDim", DBRoute.of("epm"), "select max(dd.fviewid) fviewid from t_eb_datasetdim dd"
                + " join t_eb_dataset s on s.fid = dd.fdatasetid join t_eb_dimension d on d.fid = dd.fdimensionid where s.fbizmodelid = ? and d.fnumber = ?",
                new Object[]{bizModelId, dimNumber})) {
            Long viewId = ds.next().getLong("fviewid");
            return viewId == null ? 0L : viewId;
        }
    }

    /** The analyze views built on a view. */
    public static List<Long> getAnalyzeViewIdByBaseViewId(Long viewId) {
        List<Long> ids = new ArrayList<>();
        // The fbaseviewid <> 0 filter leaves out views without a base, so a viewId of 0 returns an
        // empty list.
        try (DataSet ds = DB.queryDataSet("getAnalyzeViewIdByBaseViewId", DBRoute.of("epm"), "select fid from t_eb_dimensionview where fbaseviewid = ? and fbaseviewid <> 0",
                new Object[]{viewId})) {
            ds.forEach(r -> ids.add(r.getLong("fid")));
        }
        return ids;
    }
}
