/*
 * Holds the shared string keys, field names and limits used by the open-API classes, so that
 * request keys, result keys and entity field names are spelled in one place. The class is final
 * and has only static constants, so it holds no state and cannot be extended.
 */
package kd.epm.eb.service.openapi;

public final class ApiConstant {
    public static final String SUCCESS = "success";
    public static final String ERRORS = "errors";

    public static final String MODEL_Number = "modelNumber";

    public static final String DIMENSION_NUMBER = "dimNumber";

    public static final String BUS_MODEL_NUMBER = "busModelNumber";

    public static final String DATASET_NUMBER = "datasetNumber";

    public static final String VIEW_NUMBER = "viewNumber";

    public static final String CURRENCY_NUMBER = "currencyNumber";

    public static final String DIMENSION = "dimension";

    public static final String DIMENSIONS = "dimensions";

    public static final String MEMBERS = "members";

    public static final String SHREK_SAVE_DATA = "shrekSaveData";

    public static final String SHREK_SAVE_INCREMENT = "increment";

    public static final String SHREK_QUERY_DATA = "shrekQueryData";

    public static final String SHREK_DATA = "data";

    /**
     * PROP ends in a dot and PROP_NAME starts with one, so they are a prefix and a suffix rather
     * than whole keys.
     */
    public static final String PROP = "prop.";

    public static final String PROP_NAME = ".name";

    public static final String FIELD_ID = "id";

    public static final String FIELD_NAME = "name";

    public static final String FIELD_NUMBER = "number";

    public static final String FIELD_SIMPLE_NAME = "simplename";

    public static final String FIELD_AGG_TYPE = "aggoprt";

    public static final String FIELD_PARENT = "parent";

    public static final String FIELD_LONGNUMBER = "longnumber";

    public static final String FIELD_LEVEL = "level";

    public static final String FIELD_DESCRIPTION = "description";

    public static final String FIELD_CURRENCY = "currency";

    public static final String FIELD_IS_LEAF = "isleaf";

    public static final String FIELD_DATASET = "dataset";

    public static final String FIELD_DISABLE = "disable";

    /**
     * An int limit of fifty thousand. Nothing in this class checks a value against it.
     */
    public static final int MAX_SIZE = 50000;


    /**
     * Each *_FIELDS value is a single string holding a comma-separated list of field names.
     * MODEL_FIELDS reaches a related object's id through the dotted path datasource.id.
     */
    public static final String MODEL_FIELDS = "id,number,name,shownumber,version,reportType,datasource.id";

    public static final String DIMENSION_FIELDS = "id,name,number,shortnumber,dseq,fieldmapped,membermodel";

    public static final String VIEW_FIELDS = "id,number,name,source,usag";
}
