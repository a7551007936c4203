/*
 * Moves dimension members under new parents. Permission is checked on both the member and its
 * target parent. Each move must name an existing parent that is not the member itself or below it,
 * counting the moves that come earlier in the same request. If no error is recorded, a new long
 * number and level are worked out for every member by walking up through the planned parents. Then
 * the moved members and everything below them are updated and saved, and refresh sends the moved
 * numbers to the cube and resets the leaf flags of the old and new parents.
 */
package kd.epm.eb.service.openapi.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.utils.DynamicObjectUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

/**
 * 维度成员移动
 */
public class MemberMoveImpl extends MemberChangeImpl {

    public static MemberMoveImpl get(@NotNull LogStats log) {
        return new MemberMoveImpl(log);
    }

    private MemberMoveImpl(@NotNull LogStats log) {
        super(log);
    }

    /**
     * Starts as the number field. The second pass of verifyFunPerm switches it to the parent
     * field, and getVerifyFunPermField reads it from there.
     */
    private String permField = ApiConstant.FIELD_NUMBER;

    /**
     * 维度成员移动
     *
     * @param params modelNumber 模型编码，必填；dimNumber 维度编码，必填；members 成员实体，必填：编码【number】、新的父成员编码【parent】
     * @return success：移动成功的成员编码；errors：成员编码对应的错误信息
     */
    public Map<String, Object> move(@NotNull Map<String, Object> params) {
        return run(params, Type.MOVE);
    }

    /** The member and, as in addNew, the parent that it goes under. */
    @Override
    protected void verifyFunPerm(ApiObject apiObject, Map<String, String> errors, Type type) {
        // The first pass checks the member being moved; the second checks the parent named in the
        // same request entry. Both passes key their errors by the member's own number.
        super.verifyFunPerm(apiObject, errors, type);
        permField = ApiConstant.FIELD_PARENT;
        super.verifyFunPerm(apiObject, errors, type);
    }

    @Override
    protected String getVerifyFunPermField() {
        return permField;
    }

    /** The new long number and level of a member, and whether it moves with the request. */
    private static class Place {
        /**
         * Long number built from the new parent's long number plus this member's number, joined
         * with '!'.
         */
        private final String longNumber;
        private final int level;
        /**
         * True for a moved member and for every member below one.
         */
        private final boolean moved;

        Place(String longNumber, int level, boolean moved) {
            this.longNumber = longNumber;
            this.level = level;
            this.moved = moved;
        }
    }

    @Override
    protected void change(ApiObject apiObject) {
        // member number -> new parent, in request order
        Map<String, Member> parentOf = new LinkedHashMap<>();
        for (Map<String, Object> entry : apiObject.members) {
            String number = StringUtils.toTrimString(entry.get("number"));
            String parentNumber = StringUtils.toTrimString(entry.get("parent"));
            Member member = find(apiObject, number);
            if (member == null) {
                continue;
            }
            // The parent is looked up in the dimension's own tree, the same way as the member.
            Member parent = parentNumber == null ? null : apiObject.cacheDim.getMemberByNoView(parentNumber);
            if (parent == null) {
                addError(number, ResManager.loadResFormat("维度成员编码“%1”的父成员编码“%2”不存在。", "CommonApi_24", "epm-eb-mservice", number, parentNumber));
            } else if (isSelfOrBelow(parent, number, parentOf)) {
                addError(number, ResManager.loadResFormat("维度成员“%1”不能移动到其自身或下级成员“%2”下。", "MemberMoveImpl_0", "epm-eb-mservice", number, parentNumber));
            } else {
                parentOf.put(number, parent);
            }
        }
        // A single error anywhere in the request stops every move before anything is written.
        if (!errors.isEmpty() || parentOf.isEmpty()) {
            return;
        }
        // Every member below a moved one (or moved itself) gets its new place.
        Map<String, Place> places = new HashMap<>();
        Map<Long, Place> changed = new HashMap<>();
        // Places are worked out for all members, but only those marked moved are written.
        for (Member member : apiObject.cacheDim.getAllMembers()) {
            Place place = place(member, parentOf, places);
            // The members below a moved one keep their parent; only their long number and level
            // change.
            if (place.moved) {
                changed.put(member.getId(), place);
            }
        }
        Set<Long> parents = new HashSet<>();
        // Only rows whose place changed are loaded and saved.
        DynamicObject[] objects = BusinessDataServiceHelper.load(apiObject.getMemberModel(), "id,number,parent,level,longnumber,modifier,modifytime",
                new QFilter("id", "in", changed.keySet()).toArray());
        for (DynamicObject object : objects) {
            Place place = changed.get(object.getLong("id"));
            object.set("level", place.level);
            object.set("longnumber", place.longNumber);
            // Only members named in the request change parent and get a new modifier and modify
            // time.
            Member parent = parentOf.get(object.getString("number"));
            if (parent != null) {
                // Both the old parent and the new parent are collected, because either one may
                // change from leaf to non-leaf or back.
                parents.add(object.getLong("parent"));
                parents.add(parent.getId());
                object.set("parent", parent.getId());
                object.set("modifier", UserUtils.getUserId());
                object.set("modifytime", apiObject.getTime());
            }
        }
        DynamicObjectUtils.save(objects);
        success.addAll(parentOf.keySet());
        // 更新新旧父成员是否叶子节点标记
        refresh(apiObject, parentOf.keySet(), parents);
    }

    /** Whether the member of that number is the parent or above it, with the moves before it in the request. */
    private static boolean isSelfOrBelow(Member parent, String number, Map<String, Member> parentOf) {
        // Walks up from the proposed parent, taking a planned parent over the cached one, until it
        // reaches a member with no parent.
        for (Member m = parent; m != null; m = parentOf.getOrDefault(m.getNumber(), m.getParent())) {
            if (m.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }

    private static Place place(Member member, Map<String, Member> parentOf, Map<String, Place> places) {
        // Results are memoized by number, so each member is worked out once even though every
        // descendant asks for it.
        Place place = places.get(member.getNumber());
        if (place == null) {
            boolean moved = parentOf.containsKey(member.getNumber());
            Member parent = moved ? parentOf.get(member.getNumber()) : member.getParent();
            // A member with no parent keeps its stored long number and level. A moved member
            // always has a parent, because validation required one.
            if (parent == null) {
                place = new Place(member.getLongNumber(), member.getLevel(), moved);
            } else {
                Place above = place(parent, parentOf, places);
                // For example, a parent at "Entity!P" with level 2 gives a moved A the place
                // "Entity!P!A" with level 3, and A's child X "Entity!P!A!X" with level 4, marked
                // moved.
                place = new Place(above.longNumber + '!' + member.getNumber(), above.level + 1, moved || above.moved);
            }
            places.put(member.getNumber(), place);
        }
        return place;
    }
}
