/*
 * Checks the query methods of DimensionServiceImpl and DataSetServiceImpl against seeded models
 * and datasets. It covers which dimensions or datasets come back for a model number (plus a
 * dataset number where one is needed) and which message each rejected request throws. Every test
 * first reseeds through TestSupport.seed, and the error tests switch the current user on the
 * request context to reach the permission check.
 */
package kd.epm.eb.service.openapi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.epm.eb.service.TestSupport;

/** DimensionServiceImpl.query and DataSetServiceImpl.query. */
class ModelQueryServiceTest {

    @BeforeEach
    void seed() {
        TestSupport.seed(10, "seed/models.sql", "seed/cube.sql");
    }

    /**
     * Pairs consecutive arguments as key and value, so params("modelNumber", "EB01") gives
     * {modelNumber=EB01}; no arguments give an empty map, and an odd count throws
     * ArrayIndexOutOfBoundsException at the unpaired key.
     */
    private static Map<String, Object> params(String... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Renders each returned dimension as number/shortNumber/id, space-separated in result order,
     * e.g. "Entity/E/111"; trim drops the trailing space, so an empty result gives "".
     */
    private static String dims(String... keyValues) {
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> dim : new DimensionServiceImpl().query(params(keyValues))) {
            text.append(dim.get("number")).append('/').append(dim.get("shortNumber")).append('/').append(dim.get("id")).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Returns the message of the RuntimeException (or subclass) the query throws for the given
     * pairs; the test fails if the query returns normally.
     */
    private static String error(Function<Map<String, Object>, ?> query, String... keyValues) {
        return assertThrows(RuntimeException.class, () -> query.apply(params(keyValues))).getMessage();
    }

    @Test
    void dimensionsOfEbModelOfDatasetOrOfBgDefault() {
        assertEquals("Entity/E/111", dims("modelNumber", "EB01"));
        // An EB model lists its dimensions without a dataset number, while an MD model takes those
        // of the named dataset.
        assertEquals("Entity/E/101 Metric/M/103", dims("modelNumber", "MD01", "datasetNumber", "DS02"));
        // For BG01 an unknown dataset number is not an error; the model's default dimensions come
        // back.
        assertEquals("Entity/E/121 Account/A/122", dims("modelNumber", "BG01", "datasetNumber", "other"));
    }

    @Test
    void dimensionQueryErrors() {
        DimensionServiceImpl service = new DimensionServiceImpl();
        // The checks run in order: model number given, model exists, dataset number given for an
        // MD model, dataset exists.
        assertEquals("param modelNumber is null", error(service::query));
        assertEquals("model is not exists", error(service::query, "modelNumber", "XX"));
        assertEquals("param datasetNumber is null", error(service::query, "modelNumber", "MD01"));
        assertEquals("dataset is not exists", error(service::query, "modelNumber", "MD01", "datasetNumber", "DS09"));
        // The user change stays on the shared request context; EB01 needs no dataset, so only the
        // permission check can fail.
        RequestContext.get().setCurrUserId(11);
        assertEquals("无该体系权限", error(service::query, "modelNumber", "EB01"));
    }

    @Test
    void datasetsOfModel() {
        assertEquals(List.of(Map.of("number", "DS01", "name", "Sales"), Map.of("number", "DS02", "name", "Costs")),
                new DataSetServiceImpl().query(params("modelNumber", "MD01")));
        // BG01 has a single dataset, number default.
        assertEquals(List.of(Map.of("number", "default", "name", "Default")), new DataSetServiceImpl().query(params("modelNumber", "BG01")));
    }

    @Test
    void datasetQueryErrors() {
        DataSetServiceImpl service = new DataSetServiceImpl();
        // An EB model has no datasets, so its query throws instead of returning an empty list.
        assertEquals("费用预算无数据集。", error(service::query, "modelNumber", "EB01"));
        assertEquals("model is not exists", error(service::query, "modelNumber", "XX"));
        RequestContext.get().setCurrUserId(11);
        assertEquals("无该体系权限", error(service::query, "modelNumber", "MD01"));
    }
}
