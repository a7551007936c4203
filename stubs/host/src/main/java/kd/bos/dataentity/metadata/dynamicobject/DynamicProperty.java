// Stand-in for the host platform's entity property (DynamicProperty): its name and maximum text length.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    private final String name;
    private final int maxLength;

    public DynamicProperty(String name, int maxLength) {
        this.name = name;
        this.maxLength = maxLength;
    }

    public String getName() {
        return name;
    }

    /** The column's maximum length for text properties, 0 for the others. */
    public int getMaxLength() {
        return maxLength;
    }
}
