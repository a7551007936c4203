/*
 * Reads and writes JSON through one static Jackson mapper. It ignores unknown properties when
 * reading and writes empty beans as {} instead of failing. Jackson processing errors are rethrown
 * as a system-error KDException with the same message.
 */
package kd.epm.eb.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * The product's JSON helper, on one shared Jackson mapper.
 */
public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Returns the shared instance, so changing its configuration changes parse and toString
     * everywhere.
     */
    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    public static <T> T parse(String json, JavaType type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }

    public static String toString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }
}
