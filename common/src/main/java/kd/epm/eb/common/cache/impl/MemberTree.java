package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The members of one tree (a dimension's own, or a view's), linked to parent and children, siblings by sequence.
 */
public class MemberTree {

    /**
     * Siblings and roots are ordered by seq, and members with the same seq by number: seq 1 "B"
     * and seq 1 "A" give A, then B.
     */
    private static final Comparator<Member> BY_SEQ = Comparator.comparingInt(Member::getSeq).thenComparing(Member::getNumber);

    private final Map<Long, Member> byId = new LinkedHashMap<>();
    /**
     * The first member added with a number wins lookups by number, while byId still holds every
     * id.
     */
    private final Map<String, Member> byNumber = new LinkedHashMap<>();
    private final List<Member> roots = new ArrayList<>();
    private List<Member> sorted;

    public void add(Member member) {
        byId.put(member.getId(), member);
        byNumber.putIfAbsent(member.getNumber(), member);
    }

    /** Links every member to its parent; members whose parent is not in the tree are roots. */
    public void link() {
        // Call only after every add: a member added later is neither linked to its parent nor
        // counted as a root.
        for (Member member : byId.values()) {
            Member parent = byId.get(member.getParentId());
            if (parent == null) {
                roots.add(member);
            } else {
                member.setParent(parent);
                parent.getChildren().add(member);
            }
        }
        roots.sort(BY_SEQ);
        // Children are sorted once here, so getAllSorted and the range walks can read them in
        // order without sorting again.
        byId.values().forEach(m -> m.getChildren().sort(BY_SEQ));
    }

    public Member get(String number) {
        return byNumber.get(number);
    }

    public Member get(Long id) {
        return byId.get(id);
    }

    /** Every member, each parent directly above its subtree. */
    public List<Member> getAllSorted() {
        // The list is built on first call and kept, so later calls hand out the same list and
        // changes to it reach the cache.
        if (sorted == null) {
            sorted = new ArrayList<>(byId.size());
            roots.forEach(r -> collect(r, sorted));
        }
        return sorted;
    }

    public List<Member> getAll() {
        // This is a fresh list in load order and unsorted, so callers may change it.
        return new ArrayList<>(byId.values());
    }

    /**
     * Walks depth first: a member, then each child's whole subtree, in sibling order.
     */
    private static void collect(Member member, List<Member> into) {
        into.add(member);
        member.getChildren().forEach(c -> collect(c, into));
    }
}
