package kd.epm.eb.service.analysis;

/**
 * The analysis service: models, their cubes, dimensions and members, as JSON text.
 */
public interface AnalysisService {

    String getDatabaseList();

    String getCubeList(String databaseId);

    String getDimensionAndMeasureList(String cubeId);

    String getDimensionMemberList(String cubeId, String dimensionId, String lastUpdateVersion);

    /**
     * Dimension ids, measure ids and filters each arrive as a single string, not as lists.
     */
    String getDataSet(String cubeId, String dimensionIds, String measureIds, String filters, String lastUpdateVersion);
}
