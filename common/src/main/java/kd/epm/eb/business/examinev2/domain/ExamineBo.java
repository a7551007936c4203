package kd.epm.eb.business.examinev2.domain;

/**
 * An examine rule: its formula compares two sums of cells, e.g. "[Account:A1] = [Account:A2] + [Account:A3]"; a term in
 * brackets names members ("Dim:Number|Dim:Number") that replace those of the checked cell, a plain number is a constant.
 */
public class ExamineBo {

    /**
     * Without setters or a constructor, these fields stay null unless filled reflectively.
     */
    private String number;
    private String name;
    private String formula;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getFormula() {
        return formula;
    }
}
