package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * The cache of one model: the model, its dimensions with their members and views, its datasets.
 */
public interface IModelCacheHelper {

    /**
     * The model this cache was built for.
     */
    Model getModelobj();

    /**
     * DimMembPermHelper takes a null result as an unknown dimension.
     */
    Dimension getDimension(String number);

    List<Dimension> getDimensionList();

    /** The dimensions that the dataset uses, in dimension order; empty for an unknown dataset. */
    List<Dimension> getDimensionList(Long datasetId);

    /** The numbers of the dimensions that the dataset uses; every dimension of the model for dataset 0. */
    String[] getDimensionNums(long datasetId);

    /** The dimensions that the dataset uses, by number. */
    Map<String, Dimension> getDimensionMap(long datasetId);

    /** Per dimension number of the dataset, the id of the view that it uses (0: none). */
    Map<String, Long> getViewsByDataSet(long datasetId);

    /** A member of the dimension's own tree, or null. */
    Member getMember(String dimNumber, String number);

    /** A member of the view (of the dimension's own tree for view 0 or null), or null. */
    Member getMember(String dimNumber, Long viewId, String number);

    /** Every member of the view (of the dimension's own tree for view 0 or null), in tree order. */
    List<Member> getMembers(Long viewId, String dimNumber);

    /** The members of the dimension's own tree with these numbers. */
    List<Member> getMembers(String dimNumber, Set<String> numbers);

    /** The members of a range (RangeEnum index) around a member, in tree order; empty for an unknown member. */
    List<Member> getMemberSort(String dimNumber, Long viewId, String memberNumber, int range);

    /** As above; level: how many levels below the member the LEVEL ranges reach. */
    List<Member> getMemberSort(String dimNumber, Long viewId, String memberNumber, int range, int level);

    /** The children of a member, or (all) its descendants, each parent above its children. */
    List<Member> getChildren(Member member, boolean all);
}
