package kd.epm.eb.common.utils.fileImport.entity;

/**
 * One column of an import template: its field key (columnNum, may be empty), its name and the comment on its name.
 */
public class Header {

    /**
     * Not final, since the two-argument constructor leaves it null.
     */
    private String columnNum;
    private final String name;
    private final String comment;

    public Header(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    public Header(String columnNum, String name, String comment) {
        // Name and comment are set first; the key is then added.
        this(name, comment);
        this.columnNum = columnNum;
    }

    public String getColumnNum() {
        return columnNum;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
