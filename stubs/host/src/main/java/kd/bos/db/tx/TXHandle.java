// Stand-in for the host platform's transaction handle (TXHandle): close commits unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TXHandle implements AutoCloseable {
    private final String name;
    private final Connection connection;
    private final TXHandle owner;
    private boolean rollback;
    private boolean closed;

    TXHandle(String name, Connection connection) {
        this.name = name;
        this.connection = connection;
        this.owner = null;
    }

    TXHandle(String name, TXHandle owner) {
        this.name = name;
        this.connection = owner.connection;
        this.owner = owner;
    }

    Connection connection() {
        return connection;
    }

    public void markRollback() {
        if (owner != null) owner.markRollback();
        else rollback = true;
    }

    @Override
    public void close() {
        if (closed || owner != null) {
            closed = true;
            return;
        }
        closed = true;
        TX.end(this);
        try (Connection c = connection) {
            if (rollback) c.rollback();
            else c.commit();
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.systemError, "transaction " + name + ": " + e.getMessage());
        }
    }
}
