package kd.epm.eb.business.dataintegration.entity.syssetting;

/**
 * The budget side of an integration map: dataset, dimension view and dimension ids.
 */
public class EbSysSetting {

    /**
     * Boxed ids. An unset one stays null and is left out of the JSON made by serSysSetting.
     */
    private Long dataset;
    private Long view;
    private Long dim;

    public Long getDataset() {
        return dataset;
    }

    public void setDataset(Long dataset) {
        this.dataset = dataset;
    }

    public Long getView() {
        return view;
    }

    public void setView(Long view) {
        this.view = view;
    }

    public Long getDim() {
        return dim;
    }

    public void setDim(Long dim) {
        this.dim = dim;
    }
}
