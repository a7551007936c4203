/*
 * Exports intercompany-organization dimension members to Excel. Only enabled members directly
 * under the preset node numbered ICOEntity in the same model and dimension are exported, and
 * members excluded by the base member-source filter are left out. If nothing matches, a business
 * exception is raised. Each row gets number, name and parent number in its first three cells, then
 * the base plugin's own columns. A disable column is added for dimensions listed in
 * Dimension.DISABLE_DIMS.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 名称 ：往来组织导出插件
 */
public class InternalCompanyMemberExport extends DimMemberExportBasePlugin {
    public InternalCompanyMemberExport(String memberKey, long dimensionId,String dimensionNumber, String dimensionName, String appid, long modelid) {
        super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
    }

    @Override
    protected DynamicObjectCollection getExportData() {    //只导出预置往来节点下的成员

        // The model and dimension filter is reused for both the preset-node lookup and the member
        // query.
        QFilter baseFilter = new QFilter("model", "=", getModelid())
                .and("dimension", "=", dimensionId);
        QFilter fNumber = new QFilter("number", "=", "ICOEntity");
        // The preset node's id becomes the parent filter, so only its direct children are
        // exported, not deeper descendants.
        DynamicObject ICOEntity = QueryServiceHelper.queryOne("epm_icmembertree", "id", new QFilter[]{baseFilter,fNumber});
        QFilter qfParent = new QFilter("parent", "=", ICOEntity.getLong("id"));
        QFilter qFilter = new QFilter("enable", "=", "1"); //只导出有效的数据
        // The enabled-only filter is combined with the base plugin's member-source exclusion.
        qFilter.and(getNotInMemberSource());

        DynamicObjectCollection objects = QueryServiceHelper.query(memberKey, getSelectField(),
                new QFilter[]{baseFilter, qfParent,qFilter});

        // A null or empty result ends the export with a message saying the external intercompany
        // node has no exportable members.
        if(objects == null || objects.isEmpty()){
            throw new KDBizException(
                    ResManager.loadKDString("外部往来组织节点下无可导出的维度成员。",
                            "DimMemberExportBasePlugin_11", "epm-eb-cube"));
        }
        return objects;
    }

    @Override
    protected void writeRow(int rowIndex, XSSFSheet firstSheet, DynamicObject object,
                            Map<String, Integer> numberRowHeadMap) {

        XSSFRow row = firstSheet.createRow(rowIndex);
        int cellNum = 0;
        XSSFCell cell0 = row.createCell(cellNum++);
        setCellValue(cell0, object.getString("number"));
        XSSFCell cell1 = row.createCell(cellNum++);
        setCellValue(cell1, object.getString("name"));
        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, object.getString("parent.number"));
        // Columns after the first three start at cell 3 and are filled by setSelfDataToBook.
        setSelfDataToBook(row, cellNum, object, numberRowHeadMap);
        if(Dimension.DISABLE_DIMS.contains(getDimensionNumber())) {
            // The disable cell is placed by its header column and written only when that header
            // exists.
            Integer disableRow = numberRowHeadMap.get("disable");
            if (disableRow != null) {
                XSSFCell cell4 = row.createCell(disableRow);
                setCellValue(cell4, changeDisable(object.getBoolean("disable")));
            }
        }
    }

    @Override
    public ImportEntity getImportEntity() {
        ImportEntity importEntity = super.getImportEntity();
        importEntity.setTemplateName(
                ResManager.loadKDString("往来组织导出完成。", "InternalCompanyMemberExport_0", "epm-eb-cube"));
        importEntity.setSheetTitle(
                ResManager.loadKDString("往来组织—导出", "InternalCompanyMemberExport_1", "epm-eb-cube"));
        return importEntity;
    }
}
