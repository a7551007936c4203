// Stand-in for the OLAP cube server's connection (OlapConnection): a session with the server of ShrekCubeService,
// which keeps everything in the t_olap_* tables; the connection only carries the database it was opened on.
package kd.bos.olap.dataSources;

public class OlapConnection implements AutoCloseable {
    private final String database;

    public OlapConnection(String database) {
        this.database = database;
    }

    @Override
    public void close() {
    }
}
