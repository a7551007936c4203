// Stand-in for the host platform's transactions (TX): a thread-bound connection that DB calls inside use.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    /** Joins the thread's current transaction, or starts one. */
    public static TXHandle required(String name) {
        TXHandle outer = STACK.get().peek();
        return outer != null ? new TXHandle(name, outer) : begin(name);
    }

    /** Always starts a transaction of its own on a new connection; the outer one waits until it closes. */
    public static TXHandle requiresNew(String name) {
        return begin(name);
    }

    private static TXHandle begin(String name) {
        Connection c = DB.openConnection();
        try {
            c.setAutoCommit(false);
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
        TXHandle h = new TXHandle(name, c);
        STACK.get().push(h);
        return h;
    }

    static void end(TXHandle h) {
        STACK.get().remove(h);
    }

    /** The connection of the thread's current transaction, or null outside any. */
    public static Connection currentConnection() {
        TXHandle h = STACK.get().peek();
        return h == null ? null : h.connection();
    }
}
