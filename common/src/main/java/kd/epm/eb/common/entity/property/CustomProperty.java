/*
 * Immutable number and name of a custom property; MemberPropCache builds one per eb_customproperty
 * row and shares it among that property's values.
 */
package kd.epm.eb.common.entity.property;

/**
 * A custom property of a dimension (eb_customproperty).
 */
public class CustomProperty {

    private final String number;
    private final String name;

    public CustomProperty(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
