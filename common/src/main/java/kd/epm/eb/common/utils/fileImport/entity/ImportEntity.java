/*
 * Holds the settings a template builder reads: names, notes, headers and combo-box lists, all in
 * plain mutable fields.
 */
package kd.epm.eb.common.utils.fileImport.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an import template holds: file name, sheet title, notes, the headers keyed by column index ("0", "1"...) and
 * the combo-box lists keyed by column index.
 */
public class ImportEntity {

    private String templateName;
    private String sheetTitle;
    private String sheetNotes;
    /**
     * Keys are column indexes as decimal text, which the template builder parses as ints. The
     * LinkedHashMap keeps columns in insertion order unless a setter swaps in another map.
     */
    private Map<String, Header> sheetHeaderMap = new LinkedHashMap<>();
    /**
     * Has no setter; callers fill the returned map in place, keyed by 0-based column index, with
     * each array holding the allowed values.
     */
    private final Map<Integer, String[]> comboBoxList = new LinkedHashMap<>();

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getSheetTitle() {
        return sheetTitle;
    }

    public void setSheetTitle(String sheetTitle) {
        this.sheetTitle = sheetTitle;
    }

    public String getSheetNotes() {
        return sheetNotes;
    }

    public void setSheetNotes(String sheetNotes) {
        this.sheetNotes = sheetNotes;
    }

    public Map<String, Header> getSheetHeaderMap() {
        return sheetHeaderMap;
    }

    public void setSheetHeaderMap(Map<String, Header> sheetHeaderMap) {
        this.sheetHeaderMap = sheetHeaderMap;
    }

    public Map<Integer, String[]> getComboBoxList() {
        return comboBoxList;
    }
}
