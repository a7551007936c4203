// Stand-in for the OLAP cube server's connection (OlapConnection): a session with the server of ShrekCubeService,
// which keeps everything in the t_olap_* tables; the connection holds nothing of its own.
package kd.bos.olap.dataSources;

public class OlapConnection implements AutoCloseable {
    @Override
    public void close() {
    }
}
