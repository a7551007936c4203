package kd.epm.eb.business.openapi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Model and dataset look-ups of the open APIs, by the numbers a caller knows.
 */
public class BcmQueryService {

    private static final BcmQueryService INSTANCE = new BcmQueryService();

    public static BcmQueryService getInstance() {
        return INSTANCE;
    }

    /** The model of that show number (id, number, shownumber, name, reporttype), or null. */
    public DynamicObject queryModel(String showNumber) {
        // Matched on shownumber, not number as in SyncCommonService.getModelObj. Returns null
        // instead of raising an error.
        return QueryServiceHelper.queryOne("epm_model", "id,number,shownumber,name,reporttype",
                new QFilter[]{new QFilter("shownumber", "=", showNumber)});
    }

    /** The dataset of the model with that number and name (id, number, name), or null. */
    public DynamicObject queryDataSet(String number, String name, Long modelId) {
        // Model, number and name must all match, so a dataset is not found under a name it no
        // longer has.
        return QueryServiceHelper.queryOne("eb_dataset", "id,number,name", new QFilter[]{new QFilter("model", "=", modelId),
                new QFilter("number", "=", number), new QFilter("name", "=", name)});
    }

    /** The dataset of the model with that number (id, number, name), or null. */
    public DynamicObject queryDataSet(String number, Long modelId) {
        // Matched on model and number only. The name is not checked.
        return QueryServiceHelper.queryOne("eb_dataset", "id,number,name",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("number", "=", number)});
    }
}
