package kd.epm.eb.common.utils.fileImport;

import java.util.Map;

import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds the Excel import template of an ImportEntity.
 */
public class FileImportUtils {

    /** Row of the notes, of the field keys (hidden) and of the column names; data rows follow. */
    private static final int NOTES_ROW = 0, KEY_ROW = 1, NAME_ROW = 2, DATA_ROW = 3;

    private final ImportEntity entity;

    private FileImportUtils(ImportEntity entity) {
        this.entity = entity;
    }

    public static FileImportUtils getInstance(ImportEntity entity) {
        // A new instance per call; each builds its own workbook.
        return new FileImportUtils(entity);
    }

    /**
     * A workbook whose first sheet, named by the sheet title, has the notes across the top row, the field keys in a
     * hidden row, then the column names on grey, each with its comment; combo-box columns take only their list's
     * values from the first data row on.
     */
    public XSSFWorkbook createImportTemplate() {
        XSSFWorkbook wb = new XSSFWorkbook();
        // POI replaces the characters Excel forbids in sheet names and cuts the name to 31
        // characters.
        XSSFSheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(entity.getSheetTitle()));
        Map<String, Header> headers = entity.getSheetHeaderMap();
        // Header keys must be integer text, or parseInt throws NumberFormatException; no headers
        // gives 0.
        int lastCol = headers.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0);
        sheet.createRow(NOTES_ROW).createCell(0).setCellValue(entity.getSheetNotes());
        // Merged only across more than one column, as POI rejects a region of a single cell.
        if (lastCol > 0) {
            sheet.addMergedRegion(new CellRangeAddress(NOTES_ROW, NOTES_ROW, 0, lastCol));
        }
        XSSFRow keys = sheet.createRow(KEY_ROW);
        // The keys stay in the file for reading back but are not shown.
        keys.setZeroHeight(true);
        XSSFRow names = sheet.createRow(NAME_ROW);
        // One style shared by all name cells instead of one per cell.
        XSSFCellStyle grey = wb.createCellStyle();
        grey.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        grey.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        // The one drawing of the sheet holds every comment box.
        XSSFDrawing drawing = sheet.createDrawingPatriarch();
        for (Map.Entry<String, Header> entry : headers.entrySet()) {
            int col = Integer.parseInt(entry.getKey());
            Header header = entry.getValue();
            keys.createCell(col).setCellValue(header.getColumnNum());
            XSSFCell cell = names.createCell(col);
            cell.setCellValue(header.getName());
            cell.setCellStyle(grey);
            // The box spans columns col to col + 3 and rows NAME_ROW to NAME_ROW + 4, e.g. column
            // 2 gives columns 2-5 and rows 2-6.
            XSSFComment comment = drawing.createCellComment(new XSSFClientAnchor(0, 0, 0, 0, col, NAME_ROW, col + 3, NAME_ROW + 4));
            comment.setString(new XSSFRichTextString(header.getComment()));
            cell.setCellComment(comment);
            // Width in 1/256 of a character: 20 characters.
            sheet.setColumnWidth(col, 20 * 256);
        }
        XSSFDataValidationHelper helper = new XSSFDataValidationHelper(sheet);
        for (Map.Entry<Integer, String[]> entry : entity.getComboBoxList().entrySet()) {
            // Each list applies from the first data row to the last row an xlsx sheet has (index
            // 1048575), in the column given by its key.
            CellRangeAddressList range = new CellRangeAddressList(DATA_ROW, SpreadsheetVersion.EXCEL2007.getLastRowIndex(),
                    entry.getKey(), entry.getKey());
            // Excel caps an explicit list at 255 characters in all.
            sheet.addValidationData(helper.createValidation(helper.createExplicitListConstraint(entry.getValue()), range));
        }
        return wb;
    }
}
