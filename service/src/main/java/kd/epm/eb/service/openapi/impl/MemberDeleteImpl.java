/*
 * Deletes dimension members named by number. Each is looked up in the cached dimension and
 * rejected if it is preset, has children, or holds cube data. Only when the request collects no
 * error at all are the rows removed from the member table and from eb_viewmember, the numbers
 * reported as success, and the old parents' leaf flags refreshed through refresh.
 */
package kd.epm.eb.service.openapi.impl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

/**
 * 维度成员删除
 */
public class MemberDeleteImpl extends MemberChangeImpl {

    /**
     * Each call returns a new instance, so the success and errors collections belong to that one
     * request.
     */
    public static MemberDeleteImpl get(@NotNull LogStats log) {
        return new MemberDeleteImpl(log);
    }

    private MemberDeleteImpl(@NotNull LogStats log) {
        super(log);
    }

    /**
     * 维度成员删除
     *
     * @param params modelNumber 模型编码，必填；dimNumber 维度编码，必填；members 成员实体，必填：编码【number】
     * @return success：删除成功的成员编码；errors：成员编码对应的错误信息
     */
    public Map<String, Object> delete(@NotNull Map<String, Object> params) {
        // run checks the required keys and the user's manager permission, builds cacheDim, and
        // then calls change.
        return run(params, Type.DELETE);
    }

    @Override
    protected void change(ApiObject apiObject) {
        // Keyed by number in request order, so a number that appears twice becomes one entry.
        Map<String, Member> members = new LinkedHashMap<>();
        for (Map<String, Object> entry : apiObject.members) {
            String number = StringUtils.toTrimString(entry.get("number"));
            Member member = find(apiObject, number);
            if (member == null) {
                continue;
            }
            // A member counts as preset by its flag or by its member source; either one blocks the
            // delete.
            if (member.isPreset() || MemberSourceEnum.PRESET.getIndex().equals(member.getMemberSource())) {
                addError(number, ResManager.loadResFormat("维度成员“%1”是预置成员，不允许删除。", "MemberDeleteImpl_0", "epm-eb-mservice", number));
            } else if (!member.getChildren().isEmpty()) {
                addError(number, ResManager.loadResFormat("维度成员“%1”存在下级成员，不允许删除。", "MemberDeleteImpl_1", "epm-eb-mservice", number));
            } else {
                members.put(number, member);
            }
        }
        if (!members.isEmpty()) {
            // 判断成员是否存在数据
            Model model = getModelCache(apiObject.model.getLong("id")).getModelobj();
            // Only members that passed the checks above are asked about. An EB model asks its own
            // cube, and any other model asks across all of its datasets.
            Set<String> hasDataNums = model.isModelByEB()
                    ? EbShrekOlapServiceHelper.getExistDataMember(model, apiObject.dimNumber, members.keySet())
                    : ShrekOlapServiceHelper.getExistDataMemberByNotNull(model, DatasetServiceHelper.getAllDatasets(model.getId()), apiObject.dimNumber, members.keySet(), false);
            for (String number : hasDataNums) {
                addError(number, ResManager.loadResFormat("维度成员“%1”存在数据，不允许删除。", "MemberDeleteImpl_2", "epm-eb-mservice", number));
            }
        }
        // An error from any step (permission, unknown number, preset, children or data) stops the
        // whole request before anything is deleted.
        if (!errors.isEmpty() || members.isEmpty()) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        Set<Long> parents = new HashSet<>();
        for (Member member : members.values()) {
            ids.add(member.getId());
            // Old parents are gathered so that refresh can reset their leaf flags; it removes the
            // root parent id 0 first.
            parents.add(member.getParentId());
        }
        DeleteServiceHelper.delete(apiObject.getMemberModel(), new QFilter("id", "in", ids).toArray());
        // The members' copies in the dimension's views go with them.
        DeleteServiceHelper.delete("eb_viewmember", new QFilter("memberid", "in", ids).toArray());
        // Numbers become success only after both deletes have run.
        success.addAll(members.keySet());
        // 更新父成员是否叶子节点标记
        refresh(apiObject, new HashSet<>(), parents);
    }
}
