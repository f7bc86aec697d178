package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.orm.ORM;

/**
 * Stand-in for the platform type of this name: one in-process H2 database for every route, its URL
 * from the setting {@code invp.db.url}. Each thread has its own connection; an open
 * {@link kd.bos.db.tx.TX#requiresNew()} transaction takes the thread's work until it closes.
 */
public class DB {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 10_000L);
    private static final ThreadLocal<Connection> AUTO_COMMIT = new ThreadLocal<>();
    private static final ThreadLocal<Deque<Connection>> TRANSACTIONS = ThreadLocal.withInitial(ArrayDeque::new);

    public static boolean execute(DBRoute dbRoute, String sql, Object[] params) {
        ORM.createTables();
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            bind(statement, params);
            return statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static int[] executeBatch(DBRoute dbRoute, String sql, List<Object[]> params) {
        ORM.createTables();
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (Object[] row : params) {
                bind(statement, row);
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i] instanceof java.util.Date && !(params[i] instanceof java.sql.Timestamp)
                    ? new java.sql.Timestamp(((java.util.Date) params[i]).getTime()) : params[i];
            statement.setObject(i + 1, param);
        }
    }

    /** The connection this thread works on now: its innermost open transaction, or else its own auto-commit one. */
    public static Connection connection() {
        Connection transaction = TRANSACTIONS.get().peek();
        if (transaction != null) {
            return transaction;
        }
        try {
            Connection connection = AUTO_COMMIT.get();
            if (connection == null || connection.isClosed()) {
                connection = open();
                AUTO_COMMIT.set(connection);
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a connection to the database named by the setting {@code invp.db.url}. */
    public static Connection open() throws SQLException {
        return DriverManager.getConnection(System.getProperty("invp.db.url", "jdbc:h2:mem:invp;DB_CLOSE_DELAY=-1"), "sa", "");
    }

    /** Runs work in this thread's open transaction, or else in a new one that commits when the work ends normally. */
    public static void required(Runnable work) {
        if (!TRANSACTIONS.get().isEmpty()) {
            work.run();
            return;
        }
        beginTransaction();
        boolean done = false;
        try {
            work.run();
            done = true;
        } finally {
            endTransaction(done);
        }
    }

    public static boolean inTransaction() {
        return !TRANSACTIONS.get().isEmpty();
    }

    /** Starts a new transaction on its own connection; this thread works in it until {@link #endTransaction}. */
    public static void beginTransaction() {
        try {
            Connection connection = open();
            connection.setAutoCommit(false);
            TRANSACTIONS.get().push(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Commits or rolls back this thread's innermost transaction and returns to the one before. */
    public static void endTransaction(boolean commit) {
        try (Connection connection = TRANSACTIONS.get().pop()) {
            if (commit) {
                connection.commit();
            } else {
                connection.rollback();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
