package kd.epm.eb.common.model;

/**
 * A dimension (epm_dimension) as the dataset helpers list it.
 */
public class Dimension {

    private final Long id;
    private final String number;

    public Dimension(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
