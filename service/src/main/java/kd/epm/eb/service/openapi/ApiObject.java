/*
 * Carries one open-API request: the numbers a caller sends (model, business model, dataset, view,
 * dimension, currency, user) and the loaded objects those numbers resolve to. The loaded objects
 * and the dataset maps are transient, so Java serialization keeps only the plain request values.
 * Four values are computed on first demand and then kept: the EB-model flag, the account-dimension
 * flag, the current time and the member-model entity type. Each of them reads fields that must
 * already be set, because later changes to those fields are not seen.
 */
package kd.epm.eb.service.openapi;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizModel;

@ApiModel
public class ApiObject implements Serializable {

    private static final long serialVersionUID = 690068286264706365L;

    public transient DynamicObject model = null;

    @ApiParam(value = "体系编码", required = true)
    public String modelNumber = null;

    public transient DynamicObject busModel = null;

    public Long busModelId = 0L;

    @ApiParam("业务编码编码")
    public String busModelNumber = null;

    public transient Map<String, DynamicObject> datasetMap = new HashMap<>();

    public transient Map<Long, DynamicObject> datasetIdMap = new HashMap<>();

    @ApiParam("数据集编码")
    public String datasetNumber = null;

    public transient DynamicObject view = null;

    @ApiParam("视图编码")
    public String viewNumber = null;

    public transient DynamicObject dimension = null;

    public transient Dimension cacheDim = null;

    @ApiParam(value = "维度编码", required = true)
    public String dimNumber = null;

    @ApiParam("币种")
    public String currencyNumber = null;

    public transient DynamicObject currency = null;

    @ApiParam("维度成员")
    public List<Map<String, Object>> members = null;

    public String[] dimensions = null;

    @ApiParam("保存数据")
    public List<Object[]> saveData = null;

    @ApiParam("维度成员过滤条件")
    public Map<String, Set<String>> filters = null;

    @ApiParam("用户编码")
    public String userNumber;


    /**
     * Returns the membermodel string of the loaded dimension, or null while no dimension is
     * loaded.
     */
    public String getMemberModel() {
        if (dimension != null) {
            return dimension.getString("membermodel");
        }
        return null;
    }

    private Boolean hasEb = null;

    public boolean hasEbModel() {
        if (hasEb == null) {
            // A null Boolean means the flag has not been computed yet. The answer for the model
            // seen at the first call is kept even if model changes afterwards.
            hasEb = BizModel.isEBByModel(model);
        }

        return hasEb;
    }

    private Boolean hasAccount = null;
    public boolean hasAccount() {
        if (hasAccount == null) {
            hasAccount = SysDimensionEnum.Account.getNumber().equals(dimNumber);
        }

        return hasAccount;
    }

    private Date time = null;

    public Date getTime() {
        if (time == null) {
            // The time is fixed at the first call, so every later call on this object returns the
            // same timestamp.
            time = TimeServiceHelper.now();
        }
        return time;
    }

    private DynamicObjectType dt = null;

    public DynamicObjectType getDt() {
        if (dt == null) {
            // The lookup uses getMemberModel, so dimension must be set before the first call.
            // Otherwise the key is null, and whatever that first lookup returns is kept.
            dt = EntityMetadataCache.getDataEntityType(getMemberModel());
        }
        return dt;
    }
}
