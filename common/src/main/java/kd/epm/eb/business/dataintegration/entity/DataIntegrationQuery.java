package kd.epm.eb.business.dataintegration.entity;

import java.util.List;

import kd.epm.eb.common.cache.impl.Member;

/**
 * One filter of an integration run: a dimension and the members taken of it.
 */
public class DataIntegrationQuery {

    private final String dimNumber;
    private final List<Member> members;

    /**
     * The list is stored as given, not copied, so later changes made through the caller's
     * reference show here.
     */
    public DataIntegrationQuery(String dimNumber, List<Member> members) {
        this.dimNumber = dimNumber;
        this.members = members;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public List<Member> getMembers() {
        return members;
    }
}
