package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * The model cache, loaded from the model, dimension, member tree, view, view member and dataset tables.
 */
public class ModelCacheHelper implements IModelCacheHelper {

    private static final String MEMBER_FIELDS = "id,number,name,simplename,parent.id,longnumber,level,dseq,isleaf,storagetype,"
            + "aggoprt,membersource,disable,issyspreset,dataset.id,datatype";

    private final Model model = new Model();
    private final Map<String, Dimension> dimensions = new LinkedHashMap<>();
    private final Map<Long, Dataset> datasets = new LinkedHashMap<>();

    public ModelCacheHelper(Long modelId) {
        DynamicObject modelObj = QueryServiceHelper.queryOne("epm_model", "id,shownumber,name,reporttype,datasource",
                new QFilter[]{new QFilter("id", "=", modelId)});
        if (modelObj == null) {
            return;
        }
        model.setId(modelId);
        model.setNumber(modelObj.getString("shownumber"));
        model.setName(modelObj.getString("name"));
        model.setReportType(modelObj.getString("reporttype"));
        model.setDataSourceId(modelObj.getLong("datasource"));
        QFilter byModel = new QFilter("model", "=", modelId);
        Map<Long, Dimension> dimById = new LinkedHashMap<>();
        for (DynamicObject d : QueryServiceHelper.query("epm_dimension", "id,number,name,shortnumber,membermodel,dseq,issyspreset,nonenumber",
                new QFilter[]{byModel}, "dseq,number")) {
            Dimension dim = new Dimension();
            dim.setId(d.getLong("id"));
            dim.setNumber(d.getString("number"));
            dim.setName(d.getString("name"));
            dim.setShortNumber(d.getString("shortnumber"));
            dim.setMemberModel(d.getString("membermodel"));
            dim.setSeq(d.getInt("dseq"));
            dim.setPreset(d.getBoolean("issyspreset"));
            dim.setNoneNumber(d.getString("nonenumber"));
            dimensions.put(dim.getNumber(), dim);
            dimById.put(dim.getId(), dim);
            for (DynamicObject m : QueryServiceHelper.query(dim.getMemberModel(), MEMBER_FIELDS,
                    new QFilter[]{new QFilter("dimension", "=", dim.getId())})) {
                dim.getTree().add(toMember(m, dim));
            }
            dim.getTree().link();
        }
        Map<Long, View> viewById = new LinkedHashMap<>();
        for (DynamicObject v : QueryServiceHelper.query("eb_dimensionview", "id,number,name,source,dimension.id", new QFilter[]{byModel})) {
            Dimension dim = dimById.get(v.getLong("dimension.id"));
            if (dim != null) {
                View view = new View();
                view.setId(v.getLong("id"));
                view.setNumber(v.getString("number"));
                view.setName(v.getString("name"));
                view.setSource(v.getString("source"));
                dim.getViews().put(view.getId(), view);
                viewById.put(view.getId(), view);
            }
        }
        for (DynamicObject m : QueryServiceHelper.query("eb_viewmember", MEMBER_FIELDS + ",view.id,memberid", new QFilter[]{byModel})) {
            View view = viewById.get(m.getLong("view.id"));
            if (view != null) {
                Member member = toMember(m, dimById.get(m.getLong("dimension.id")));
                member.setViewId(view.getId());
                member.setMemberId(m.getLong("memberid"));
                view.getTree().add(member);
            }
        }
        viewById.values().forEach(v -> v.getTree().link());
        for (DynamicObject d : QueryServiceHelper.query("eb_dataset", "id,number,name,model.id,businessmodel.id", new QFilter[]{byModel}, "number")) {
            datasets.put(d.getLong("id"), Dataset.of(d));
        }
        for (DynamicObject d : QueryServiceHelper.query("eb_datasetdim", "dataset.id,dimension.id,view.id",
                new QFilter[]{new QFilter("dataset", "in", new ArrayList<>(datasets.keySet()))})) {
            Dimension dim = dimById.get(d.getLong("dimension.id"));
            if (dim != null) {
                datasets.get(d.getLong("dataset.id")).getDimViews().put(dim.getNumber(), d.getLong("view.id"));
            }
        }
    }

    private static Member toMember(DynamicObject m, Dimension dim) {
        Member member = new Member();
        member.setId(m.getLong("id"));
        member.setNumber(m.getString("number"));
        member.setName(m.getString("name"));
        member.setSimpleName(m.getString("simplename"));
        member.setParentId(m.getLong("parent.id"));
        member.setLongNumber(m.getString("longnumber"));
        member.setLevel(m.getInt("level"));
        member.setSeq(m.getInt("dseq"));
        member.setLeaf(m.getBoolean("isleaf"));
        member.setStorageType(m.getString("storagetype"));
        member.setAggOprt(m.getString("aggoprt"));
        member.setMemberSource(m.getString("membersource"));
        member.setDisable(m.getBoolean("disable"));
        member.setPreset(m.getBoolean("issyspreset"));
        member.setDatasetId(m.getLong("dataset.id"));
        member.setDatatype(m.getString("datatype"));
        member.setDimension(dim);
        return member;
    }

    @Override
    public Model getModelobj() {
        return model;
    }

    @Override
    public Dimension getDimension(String number) {
        return dimensions.get(number);
    }

    @Override
    public List<Dimension> getDimensionList() {
        List<Dimension> list = new ArrayList<>(dimensions.values());
        list.sort(Comparator.comparingInt(Dimension::getSeq));
        return list;
    }

    public Map<Long, Dataset> getDatasets() {
        return datasets;
    }
}
