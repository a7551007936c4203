/*
 * Restricts member updates to simple name and description. updateName runs the shared update path
 * with the UPDATENAME type, and namesOnly returning true makes the inherited changes skip name,
 * aggregation, currency, data type and use.
 */
package kd.epm.eb.service.openapi.impl;

import java.util.Map;

import kd.epm.eb.common.utils.LogStats;

import org.jetbrains.annotations.NotNull;

/**
 * 维度成员描述和简称修改
 */
public class MemberUpdateNameImpl extends MemberUpdateImpl {

    public static MemberUpdateNameImpl get(@NotNull LogStats log) {
        return new MemberUpdateNameImpl(log);
    }

    /**
     * Private, so instances come only from get.
     */
    private MemberUpdateNameImpl(@NotNull LogStats log) {
        super(log);
    }

    /**
     * 维度成员描述和简称修改
     *
     * @param params modelNumber 模型编码，必填；dimNumber 维度编码，必填；members 成员实体，必填：编码【number】、简单名称【simplename】、描述【description】，不填默认不更新
     * @return success：修改成功的成员编码；errors：成员编码对应的错误信息
     */
    public Map<String, Object> updateName(@NotNull Map<String, Object> params) {
        return run(params, Type.UPDATENAME);
    }

    @Override
    protected boolean namesOnly() {
        return true;
    }
}
