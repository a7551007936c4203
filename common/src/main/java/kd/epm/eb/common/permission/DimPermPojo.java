package kd.epm.eb.common.permission;

/**
 * One cell of an imported permission row: a member (or, when member is false, a custom property value) by number, with
 * the permissions to set; a null permission leaves the stored one as it is.
 */
public class DimPermPojo {

    private String number;
    /**
     * Defaults to true, so a cell names a member unless it is set otherwise.
     */
    private boolean member = true;
    /**
     * The permissions are boxed so that a cell can leave one unset (null), which is distinct from
     * false.
     */
    private Boolean manager;
    private Boolean read;
    private Boolean write;
    private Boolean give;
    private Boolean include;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public Boolean getManager() {
        return manager;
    }

    public void setManager(Boolean manager) {
        this.manager = manager;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getWrite() {
        return write;
    }

    public void setWrite(Boolean write) {
        this.write = write;
    }

    public Boolean getGive() {
        return give;
    }

    public void setGive(Boolean give) {
        this.give = give;
    }

    public Boolean getInclude() {
        return include;
    }

    public void setInclude(Boolean include) {
        this.include = include;
    }
}
