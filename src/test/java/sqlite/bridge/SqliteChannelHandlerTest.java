/*
 * Exercises SqliteChannelHandler through a MethodChannel named sqlite_bridge on a FlutterEngine,
 * sending calls with engine.send and checking the replies. Each test opens test.db and creates
 * table t with a NOT NULL name column; tearDown closes the database by its id. The call, entry and
 * batch helpers fix the argument maps that the handler reads.
 */
package sqlite.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SqliteChannelHandlerTest {
    private FlutterEngine engine;
    private int db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        engine = new FlutterEngine(context);
        new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "sqlite_bridge")
                .setMethodCallHandler(new SqliteChannelHandler(context));
        db = (Integer) ok("openDatabase", Map.of("path", "test.db"));
        ok("execute", call(db, "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT NOT NULL, score REAL)"));
    }

    @After
    public void tearDown() {
        ok("closeDatabase", Map.of("id", db));
    }

    @Test
    public void singleCallsInsertAndQueryWithBoundArguments() {
        // The name looks like SQL injection; reading it back unchanged shows that arguments are
        // bound, not spliced into the SQL.
        assertEquals(1L, ok("insert", call(db, "INSERT INTO t (name, score) VALUES (?, ?)", "a'); DROP TABLE t; --", 1.5)));
        // insert replies with the new rowid as a Long, 1 and then 2; a null argument is stored as
        // SQL NULL.
        assertEquals(2L, ok("insert", call(db, "INSERT INTO t (name, score) VALUES (?, ?)", "b", null)));
        // update replies with the changed-row count as an Integer, here 1.
        assertEquals(1, ok("update", call(db, "UPDATE t SET score = ? WHERE name = ?", 7, "b")));

        List<?> rows = (List<?>) ok("query", call(db, "SELECT id, name, score FROM t WHERE id >= ? ORDER BY id", 1));
        assertEquals(2, rows.size());
        assertEquals(row(1L, "a'); DROP TABLE t; --", 1.5), rows.get(0));
        // score comes back as 7.0 although 7 was bound, since the column is REAL.
        assertEquals(row(2L, "b", 7.0), rows.get(1));
    }

    @Test
    public void batchRepliesResultsInOrder() {
        List<?> results = (List<?>) ok("batch", batch(false,
                entry("insert", "INSERT INTO t (name) VALUES (?)", "x"),
                entry("update", "UPDATE t SET score = ?", 2),
                entry("query", "SELECT name FROM t")));

        // Each batch result is wrapped in a map under result, in operation order; the update hits
        // the one row, so it gives 1.
        assertEquals(Arrays.asList(
                Map.of("result", 1L),
                Map.of("result", 1),
                Map.of("result", List.of(Map.of("name", "x")))), results);
    }

    @Test
    public void failingStatementRepliesSqliteError() {
        FlutterEngine.Reply reply = engine.send("sqlite_bridge", "query", call(db, "SELECT * FROM missing WHERE id = ?", 3));

        assertEquals("sqlite_error", reply.errorCode);
        assertTrue(reply.errorMessage, reply.errorMessage.contains("no such table: missing"));
        // The error details echo the SQL and the arguments list, so the caller can tell which
        // statement failed.
        Map<?, ?> details = (Map<?, ?>) reply.errorDetails;
        assertEquals("SELECT * FROM missing WHERE id = ?", details.get("sql"));
        assertEquals(List.of(3), details.get("arguments"));
    }

    @Test
    public void failingBatchEntryKeepsItsPlaceAndOthersRun() {
        List<?> results = (List<?>) ok("batch", batch(false,
                entry("insert", "INSERT INTO t (name) VALUES (?)", "first"),
                entry("insert", "INSERT INTO t (name) VALUES (?)", (Object) null),
                entry("insert", "INSERT INTO t (name) VALUES (?)", "third")));

        assertEquals(3, results.size());
        assertEquals(Map.of("result", 1L), results.get(0));
        // A failed entry becomes a map under error with code, message and data; it does not abort
        // the batch.
        Map<?, ?> error = (Map<?, ?>) ((Map<?, ?>) results.get(1)).get("error");
        assertEquals("sqlite_error", error.get("code"));
        assertTrue((String) error.get("message"), ((String) error.get("message")).contains("NOT NULL"));
        assertEquals("INSERT INTO t (name) VALUES (?)", ((Map<?, ?>) error.get("data")).get("sql"));
        // The third insert still runs and gets rowid 2, because the failed insert added no row.
        assertEquals(Map.of("result", 2L), results.get(2));
    }

    @Test
    public void noResultBatchRepliesEmptyListButApplies() {
        // With noResult true the reply is an empty list, even though one entry fails.
        assertEquals(List.of(), ok("batch", batch(true,
                entry("insert", "INSERT INTO t (name) VALUES (?)", "p"),
                entry("execute", "DELETE FROM nowhere"),
                entry("insert", "INSERT INTO t (name) VALUES (?)", "q"))));

        // Both inserts around the failing DELETE took effect.
        assertEquals(List.of(Map.of("name", "p"), Map.of("name", "q")),
                ok("query", call(db, "SELECT name FROM t ORDER BY id")));
    }

    /** Sends a call and returns its success value, failing on any other reply. */
    private Object ok(String method, Object arguments) {
        FlutterEngine.Reply reply = engine.send("sqlite_bridge", method, arguments);
        // Fails with the method and the reply text unless the call was answered, has no error code
        // and was implemented.
        assertTrue(method + ": " + reply, reply.answered && reply.errorCode == null && !reply.notImplemented);
        return reply.result;
    }

    private static Map<String, Object> call(int db, String sql, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", db);
        map.put("sql", sql);
        map.put("arguments", Arrays.asList(arguments));
        return map;
    }

    private static Map<String, Object> entry(String method, String sql, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", method);
        map.put("sql", sql);
        map.put("arguments", Arrays.asList(arguments));
        return map;
    }

    private Map<String, Object> batch(boolean noResult, Map<?, ?>... operations) {
        return Map.of("id", db, "operations", Arrays.asList(operations), "noResult", noResult);
    }

    /**
     * Expected row shape: a map keyed by column name, compared by equals against the query's maps.
     */
    private static Map<String, Object> row(Object id, String name, Object score) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("score", score);
        return map;
    }
}
