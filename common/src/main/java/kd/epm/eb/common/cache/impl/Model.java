/*
 * Holds a model's report type and data source id on top of the base cache fields; isModelByEB is
 * true only when the report type equals EB's index.
 */
package kd.epm.eb.common.cache.impl;

import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * A cached model (epm_model).
 */
public class Model extends BaseCache {

    private String reportType;
    private Long dataSourceId = 0L;

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setDataSourceId(Long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public boolean isModelByEB() {
        return ApplicationTypeEnum.EB.getIndex().equals(reportType);
    }
}
