package kd.epm.eb.common.model;

/**
 * A dimension (epm_dimension) as the dataset helpers list it.
 */
public class Dimension {

    private final Long id;

    /**
     * Holds only the id, and a null id is kept as given.
     */
    public Dimension(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
