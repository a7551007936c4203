/*
 * Loads one model's structure in the constructor and answers every later lookup from memory. The
 * constructor reads the model row, each dimension with its members from the entity its membermodel
 * names, then views and their members, then datasets and the view each dataset uses per dimension.
 * Each tree is linked only after all its members are added, so parents resolve by id. List and map
 * results are new on each call, while the Dimension, Member and Model objects they hold are the
 * cached ones.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * The model cache, loaded from the model, dimension, member tree, view, view member and dataset tables.
 */
public class ModelCacheHelper implements IModelCacheHelper {

    /**
     * Read by toMember for both dimension members and view members; the view member query appends
     * view.id and memberid to it.
     */
    private static final String MEMBER_FIELDS = "id,number,name,parent.id,longnumber,level,dseq,isleaf,"
            + "membersource,disable,issyspreset,dataset.id,datatype";

    private final Model model = new Model();
    /**
     * Keyed by dimension number, in the dseq,number order of the dimension query.
     */
    private final Map<String, Dimension> dimensions = new LinkedHashMap<>();
    private final Map<Long, Dataset> datasets = new LinkedHashMap<>();

    public ModelCacheHelper(Long modelId) {
        DynamicObject modelObj = QueryServiceHelper.queryOne("epm_model", "id,shownumber,name,reporttype",
                new QFilter[]{new QFilter("id", "=", modelId)});
        // An unknown model id leaves every map empty, so the lookups below return null or empty
        // results.
        if (modelObj == null) {
            return;
        }
        model.setId(modelId);
        model.setNumber(modelObj.getString("shownumber"));
        model.setName(modelObj.getString("name"));
        model.setReportType(modelObj.getString("reporttype"));
        QFilter byModel = new QFilter("model", "=", modelId);
        // Local only: lets views and dataset rows, which carry a dimension id, find their
        // dimension.
        Map<Long, Dimension> dimById = new LinkedHashMap<>();
        for (DynamicObject d : QueryServiceHelper.query("epm_dimension", "id,number,name,shortnumber,membermodel,dseq,issyspreset,nonenumber,fieldmapped",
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
            dim.setFieldMapped(d.getString("fieldmapped"));
            dimensions.put(dim.getNumber(), dim);
            dimById.put(dim.getId(), dim);
            // One query per dimension, on the member entity that the dimension's membermodel
            // names.
            for (DynamicObject m : QueryServiceHelper.query(dim.getMemberModel(), MEMBER_FIELDS,
                    new QFilter[]{new QFilter("dimension", "=", dim.getId())})) {
                dim.getTree().add(toMember(m));
            }
            // Linked after every member is added, so link finds each parent by id; a member whose
            // parent id is not among them becomes a root.
            dim.getTree().link();
        }
        Map<Long, View> viewById = new LinkedHashMap<>();
        // A view whose source is '1' stands for the dimension itself: lookups through it use the dimension's own tree.
        for (DynamicObject v : QueryServiceHelper.query("eb_dimensionview", "id,number,name,dimension.id,source", new QFilter[]{byModel})) {
            Dimension dim = dimById.get(v.getLong("dimension.id"));
            // Views of a dimension outside this model are skipped too.
            if (dim != null && !"1".equals(v.getString("source"))) {
                View view = new View();
                view.setId(v.getLong("id"));
                view.setNumber(v.getString("number"));
                view.setName(v.getString("name"));
                dim.getViews().put(view.getId(), view);
                viewById.put(view.getId(), view);
            }
        }
        // Members of skipped views find no entry in viewById and are dropped.
        for (DynamicObject m : QueryServiceHelper.query("eb_viewmember", MEMBER_FIELDS + ",view.id,memberid", new QFilter[]{byModel})) {
            View view = viewById.get(m.getLong("view.id"));
            if (view != null) {
                Member member = toMember(m);
                member.setViewId(view.getId());
                member.setMemberId(m.getLong("memberid"));
                view.getTree().add(member);
            }
        }
        // Linked only once all view members are in, for the same reason as the dimension trees.
        viewById.values().forEach(v -> v.getTree().link());
        for (DynamicObject d : QueryServiceHelper.query("eb_dataset", "id,number,name", new QFilter[]{byModel}, "number")) {
            datasets.put(d.getLong("id"), Dataset.of(d));
        }
        // Limited to the loaded datasets, so datasets.get below finds its dataset; rows naming a
        // dimension outside the model are ignored, and each kept row maps dimension number to view
        // id.
        for (DynamicObject d : QueryServiceHelper.query("eb_datasetdim", "dataset.id,dimension.id,view.id",
                new QFilter[]{new QFilter("dataset", "in", new ArrayList<>(datasets.keySet()))})) {
            Dimension dim = dimById.get(d.getLong("dimension.id"));
            if (dim != null) {
                datasets.get(d.getLong("dataset.id")).getDimViews().put(dim.getNumber(), d.getLong("view.id"));
            }
        }
    }

    private static Member toMember(DynamicObject m) {
        Member member = new Member();
        member.setId(m.getLong("id"));
        member.setNumber(m.getString("number"));
        member.setName(m.getString("name"));
        member.setParentId(m.getLong("parent.id"));
        member.setLongNumber(m.getString("longnumber"));
        member.setLevel(m.getInt("level"));
        member.setSeq(m.getInt("dseq"));
        member.setLeaf(m.getBoolean("isleaf"));
        member.setMemberSource(m.getString("membersource"));
        // True when the member source equals the analyze view index; View.getVirtualMember picks
        // members by this flag.
        member.setAnalyzeMember(MemberSourceEnum.ANALYZE_VIEW.getIndex().equals(member.getMemberSource()));
        member.setDisable(m.getBoolean("disable"));
        member.setPreset(m.getBoolean("issyspreset"));
        member.setDatasetId(m.getLong("dataset.id"));
        member.setDatatype(m.getString("datatype"));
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
        // List.sort is stable, so dimensions with equal seq keep the dseq,number order of the map.
        list.sort(Comparator.comparingInt(Dimension::getSeq));
        return list;
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        Dataset dataset = datasets.get(datasetId);
        List<Dimension> list = getDimensionList();
        // An unknown dataset id removes every dimension, giving an empty list.
        list.removeIf(dim -> dataset == null || !dataset.getDimViews().containsKey(dim.getNumber()));
        return list;
    }

    @Override
    public String[] getDimensionNums(long datasetId) {
        // 0 means no dataset: all dimensions are returned, sorted by seq.
        List<Dimension> list = datasetId == 0L ? getDimensionList() : getDimensionList(datasetId);
        return list.stream().map(Dimension::getNumber).toArray(String[]::new);
    }

    @Override
    public Map<String, Dimension> getDimensionMap(long datasetId) {
        Map<String, Dimension> map = new LinkedHashMap<>();
        getDimensionList(datasetId).forEach(dim -> map.put(dim.getNumber(), dim));
        return map;
    }

    @Override
    public Map<String, Long> getViewsByDataSet(long datasetId) {
        Dataset dataset = datasets.get(datasetId);
        // A copy, so callers cannot change the dataset's own map.
        return dataset == null ? new HashMap<>() : new HashMap<>(dataset.getDimViews());
    }

    @Override
    public Member getMember(String dimNumber, String number) {
        Dimension dim = dimensions.get(dimNumber);
        return dim == null ? null : dim.getMember(number);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, String number) {
        Dimension dim = dimensions.get(dimNumber);
        return dim == null ? null : dim.getMember(viewId, number);
    }

    @Override
    public List<Member> getMembers(Long viewId, String dimNumber) {
        Dimension dim = dimensions.get(dimNumber);
        if (dim == null) {
            return new ArrayList<>();
        }
        // A null view id, or one that getView gives no view for, falls back to the dimension's own
        // tree.
        View view = viewId == null ? null : dim.getView(viewId);
        return new ArrayList<>((view == null ? dim.getTree() : view.getTree()).getAllSorted());
    }

    @Override
    public List<Member> getMembers(String dimNumber, Set<String> numbers) {
        List<Member> list = new ArrayList<>();
        // Numbers with no member are skipped; the result follows the set's iteration order.
        for (String number : numbers) {
            Member member = getMember(dimNumber, number);
            if (member != null) {
                list.add(member);
            }
        }
        return list;
    }

    @Override
    public List<Member> getMemberSort(String dimNumber, Long viewId, String memberNumber, int range) {
        // Level 0 here: with LEVEL it gives the member alone, with LEVEL_EXCLUDE nothing.
        return getMemberSort(dimNumber, viewId, memberNumber, range, 0);
    }

    @Override
    public List<Member> getMemberSort(String dimNumber, Long viewId, String memberNumber, int range, int level) {
        RangeEnum rangeEnum = RangeEnum.getRangeByVal(range);
        // An unknown range index or a negative level is rejected before any lookup.
        if (rangeEnum == null || level < 0) {
            throw new IllegalArgumentException("range " + range + ", level " + level);
        }
        List<Member> list = new ArrayList<>();
        Member member = getMember(dimNumber, viewId, memberNumber);
        // A member that is not found gives an empty list rather than an error.
        if (member != null) {
            int depth;
            switch (rangeEnum) {
                case ONLY:
                    depth = 0;
                    break;
                case DIRECTSUB_EXCLUDE:
                    depth = 1;
                    break;
                case LEVEL:
                case LEVEL_EXCLUDE:
                    // For example LEVEL with level 2 from member A gives A, its children and their
                    // children; LEVEL_EXCLUDE gives the same without A.
                    depth = level;
                    break;
                default:
                    // ALL, the only remaining range, walks the whole subtree.
                    depth = Integer.MAX_VALUE;
            }
            // Only the two exclude ranges leave out the starting member; DIRECTSUB_EXCLUDE with
            // depth 1 thus yields just the direct children.
            collect(member, depth, rangeEnum != RangeEnum.DIRECTSUB_EXCLUDE && rangeEnum != RangeEnum.LEVEL_EXCLUDE, list);
        }
        return list;
    }

    /** The member (when self) and its descendants down to depth levels below it, each parent above its children. */
    private static void collect(Member member, int depth, boolean self, List<Member> into) {
        // Only the top call can pass self false; every recursive call adds its member.
        if (self) {
            into.add(member);
        }
        // Each level down spends one of depth, so depth 0 stops at this member, while
        // Integer.MAX_VALUE covers any tree depth.
        if (depth > 0) {
            member.getChildren().forEach(child -> collect(child, depth - 1, true, into));
        }
    }

    @Override
    public List<Member> getChildren(Member member, boolean all) {
        List<Member> list = new ArrayList<>();
        // all false passes depth 0, so only direct children; all true adds every descendant, each
        // parent before its children.
        member.getChildren().forEach(child -> collect(child, all ? Integer.MAX_VALUE : 0, true, list));
        return list;
    }

}
