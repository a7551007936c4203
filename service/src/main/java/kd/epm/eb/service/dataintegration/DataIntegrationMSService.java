package kd.epm.eb.service.dataintegration;

/**
 * Data integration runs started by other services.
 */
public interface DataIntegrationMSService {

    /**
     * Takes a JSON request and returns a serialized result string.
     */
    String executeInTask(String json);
}
