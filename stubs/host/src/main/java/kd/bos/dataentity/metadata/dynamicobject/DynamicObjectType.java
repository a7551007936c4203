// Stand-in for the host platform's entity type (DynamicObjectType): the entity's name and properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.List;

public class DynamicObjectType {
    private final String name;
    private final List<DynamicProperty> properties;

    public DynamicObjectType(String name, List<DynamicProperty> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public List<DynamicProperty> getProperties() {
        return properties;
    }

    /** The property of that name (case-insensitive), or null. */
    public DynamicProperty getProperty(String name) {
        for (DynamicProperty p : properties) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
