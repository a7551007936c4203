/*
 * Immutable value of a custom property, built by MemberPropCache from eb_custompropertyvalue rows.
 */
package kd.epm.eb.common.entity.property;

/**
 * A value of a custom property (eb_custompropertyvalue).
 */
public class CustomPropertyValue {

    private final long id;
    private final String number;
    private final String longNumber;
    /**
     * The shared property object; null when the value's property id was not among the properties
     * loaded for the model.
     */
    private final CustomProperty prop;

    public CustomPropertyValue(long id, String number, String longNumber, CustomProperty prop) {
        this.id = id;
        this.number = number;
        this.longNumber = longNumber;
        this.prop = prop;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public CustomProperty getProp() {
        return prop;
    }
}
