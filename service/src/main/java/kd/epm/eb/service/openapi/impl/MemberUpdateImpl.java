/*
 * Applies an open API member update: each requested member is looked up by number, the fields its
 * entry asks to change are validated and gathered into one map per member id, and the members plus
 * their view copies are then loaded, set and saved together. The write step is skipped entirely
 * when any error has been recorded, so a request lands whole or not at all. update hands the
 * request to the inherited run with the UPDATE type. namesOnly is the switch a subclass turns on
 * to limit changes to simple name and description.
 */
package kd.epm.eb.service.openapi.impl;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricUseEnum;
import kd.epm.eb.common.utils.DynamicObjectUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

/**
 * 维度成员修改
 */
public class MemberUpdateImpl extends MemberChangeImpl {

    /**
     * A parsed operator outside this set is dropped silently, and so is a null one, because
     * EnumSet.contains(null) returns false.
     */
    private static final Set<AggOprtEnum> AGG_OPRTS = EnumSet.of(AggOprtEnum.ADD, AggOprtEnum.SUBSTRACT, AggOprtEnum.SKIP);

    /**
     * Each call builds a new instance bound to the given log.
     */
    public static MemberUpdateImpl get(@NotNull LogStats log) {
        return new MemberUpdateImpl(log);
    }

    protected MemberUpdateImpl(@NotNull LogStats log) {
        super(log);
    }

    /**
     * 维度成员修改
     *
     * @param params modelNumber 模型编码，必填；dimNumber 维度编码，必填；members 成员实体，必填：
     *               编码【number】（必填，不可修改，上级编码也不可修改）、名称【name】、简单名称【simplename】、聚合计算【aggoprt】、描述【description】；
     *               实体维度：币种编码【currency】；度量维度：数据类型【datatype】，用途【use】。不填默认不更新。
     * @return success：修改成功的成员编码；errors：成员编码对应的错误信息
     */
    public Map<String, Object> update(@NotNull Map<String, Object> params) {
        // MemberUpdateNameImpl reaches the same change path through run with the UPDATENAME type
        // instead.
        return run(params, Type.UPDATE);
    }

    /** Only description and simple name change (updateName). */
    protected boolean namesOnly() {
        // Returning false lets changes also read name, aggoprt, currency, datatype and use;
        // MemberUpdateNameImpl returns true so changes stops after simplename and description.
        return false;
    }

    /**
     * Every member that find resolves gets modifier and modifytime added. So whenever changes is
     * not empty, fields holds at least those two columns.
     */
    @Override
    protected void change(ApiObject apiObject) {
        // member id -> field -> new value
        Map<Long, Map<String, Object>> changes = new LinkedHashMap<>();
        // The union of changed fields over all members becomes the select list for both loads. A
        // member whose own map lacks one of these fields keeps the loaded value, because only its
        // own map is applied to it.
        Set<String> fields = new LinkedHashSet<>();
        // Holds only numbers that resolved to a member; they are reported as success after both
        // saves.
        Set<String> numbers = new LinkedHashSet<>();
        for (Map<String, Object> entry : apiObject.members) {
            String number = StringUtils.toTrimString(entry.get("number"));
            Member member = find(apiObject, number);
            if (member != null) {
                // changes may record errors for this number and still return a map; the error
                // check after the loop then stops the whole save.
                Map<String, Object> change = changes(apiObject, number, entry);
                change.put("modifier", UserUtils.getUserId());
                change.put("modifytime", apiObject.getTime());
                // Keyed by member id, so a later entry resolving to the same id replaces the
                // earlier map.
                changes.put(member.getId(), change);
                fields.addAll(change.keySet());
                numbers.add(number);
            }
        }
        // An error recorded for any entry, this one or an earlier one, cancels all writes. No
        // resolved member means there is nothing to load.
        if (!errors.isEmpty() || changes.isEmpty()) {
            return;
        }
        // Example: member A changes name and member B changes description; fields keeps insertion
        // order, so select is "id,name,modifier,modifytime,description".
        String select = "id," + String.join(",", fields);
        QFilter byIds = new QFilter("id", "in", changes.keySet());
        // The load filter is exactly the keys of changes, so the get on the next loop always finds
        // a map.
        DynamicObject[] members = BusinessDataServiceHelper.load(apiObject.getMemberModel(), select, byIds.toArray());
        for (DynamicObject o : members) {
            // o::set writes each changed field by its property name onto the loaded object.
            changes.get(o.getLong("id")).forEach(o::set);
        }
        // The members' copies in the dimension's views change with them.
        DynamicObject[] viewMembers = BusinessDataServiceHelper.load("eb_viewmember", select + ",memberid",
                new QFilter("memberid", "in", changes.keySet()).toArray());
        // View rows are matched through memberid, so every view copy of a member receives the same
        // field map as the member itself.
        for (DynamicObject o : viewMembers) {
            changes.get(o.getLong("memberid")).forEach(o::set);
        }
        // Members are saved first, then view copies, and only after every set above has completed.
        DynamicObjectUtils.save(members);
        DynamicObjectUtils.save(viewMembers);
        // success grows only after both saves return; if a save throws, no number is added.
        success.addAll(numbers);
        refresh(apiObject, new HashSet<>(), new HashSet<>());
    }

    /** The fields that the request entry changes, by name; a value that cannot be taken is recorded as an error. */
    private Map<String, Object> changes(ApiObject apiObject, String number, Map<String, Object> entry) {
        Map<String, Object> change = new LinkedHashMap<>();
        DynamicObjectType dt = apiObject.getDt();
        Object value = entry.get("name");
        // A non-String name such as 5 becomes null and records the same empty-name error as a
        // blank string. Name-only mode never reads it.
        if (!namesOnly() && value != null) {
            String name = value instanceof String ? StringUtils.toTrimString(value) : null;
            if (StringUtils.isEmpty(name)) {
                addError(number, ResManager.loadResFormat("维度成员编码“%1”的名称不能为空或者格式不正确。", "CommonApi_22", "epm-eb-mservice", number));
            } else if (!verifyMetaLength(dt, "name", name)) {
                addError(number, ResManager.loadResFormat("维度成员“%1”的名称长度大于元数据定义长度。", "CommonApi_41", "epm-eb-mservice", number));
            } else {
                change.put("name", name);
            }
        }
        value = entry.get("simplename");
        // An empty simple name skips the length check and is still put, unlike name, which rejects
        // empty. A too-long value is also put, but its recorded error stops the save.
        if (hasSimpleName(apiObject) && value instanceof String) {
            String simpleName = StringUtils.toTrimString(value);
            if (StringUtils.isNotEmpty(simpleName) && !verifyMetaLength(dt, "simplename", simpleName)) {
                // This reuses the name-length message key CommonApi_41 for the simple name.
                addError(number, ResManager.loadResFormat("维度成员“%1”的名称长度大于元数据定义长度。", "CommonApi_41", "epm-eb-mservice", number));
            }
            change.put("simplename", simpleName);
        }
        value = entry.get("description");
        if (value instanceof String) {
            String description = StringUtils.toNoEmptyString(value);
            if (StringUtils.isNotEmpty(description) && !verifyMetaLength(dt, "description", description)) {
                addError(number, ResManager.loadResFormat("维度成员“%1”的描述长度大于元数据定义长度。", "CommonApi_47", "epm-eb-mservice", number));
            }
            // As with simplename, a too-long description is still put; the recorded error keeps it
            // from being saved.
            change.put("description", description);
        }
        // In name-only mode the map holds at most simplename and description at this point; the
        // caller adds modifier and modifytime.
        if (namesOnly()) {
            return change;
        }
        // As in addNew, only add, subtract and skip are taken; any other value leaves the aggregation as it is.
        value = entry.get("aggoprt");
        if (hasAggOprt(apiObject) && value instanceof String) {
            AggOprtEnum oprt = AggOprtEnum.getAggOprtEnumByName(StringUtils.toTrimString(value));
            if (AGG_OPRTS.contains(oprt)) {
                // The operator's sign is stored, not the name the request gave.
                change.put("aggoprt", oprt.getSign());
            }
        }
        value = entry.get("currency");
        // Currency applies only to the Entity dimension and only for a non-blank string, so a
        // blank value leaves the current currency unchanged. The lookup is limited to the
        // request's model.
        if (SysDimensionEnum.Entity.getNumber().equals(apiObject.dimNumber) && value instanceof String
                && StringUtils.isNotEmpty(StringUtils.toTrimString(value))) {
            QFBuilder builder = new QFBuilder("model", "=", apiObject.model.getLong("id"));
            builder.add("number", "=", StringUtils.toTrimString(value));
            DynamicObject currency = QueryServiceHelper.queryOne(SysDimensionEnum.Currency.getMemberTreemodel(), "id", builder.toArray());
            if (currency == null) {
                // The message shows the raw value as sent, not the trimmed one used in the lookup.
                addError(number, ResManager.loadResFormat("币种“%1”不存在。", "CommonApi_44", "epm-eb-mservice", value));
            } else {
                // The currency member's id is stored, not its number.
                change.put("currency", currency.getLong("id"));
            }
        }
        if (SysDimensionEnum.Metric.getNumber().equals(apiObject.dimNumber)) {
            // Unknown indexes leave the data type and use as they are.
            value = entry.get("datatype");
            // The data type and use arrive as index strings. A non-String value, such as the
            // number 1, is ignored in the same way as an unknown index.
            MetricDataTypeEnum dataType = value instanceof String ? MetricDataTypeEnum.getByIndex((String) value) : null;
            if (dataType != null) {
                change.put("datatype", dataType.getIndex());
            }
            value = entry.get("use");
            MetricUseEnum use = value instanceof String ? MetricUseEnum.getMetricUseByIndex((String) value) : null;
            if (use != null) {
                change.put("use", use.getIndex());
            }
        }
        return change;
    }
}
