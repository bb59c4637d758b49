/*
 * Each channel call is wrapped in a MethodCallOperation and routed by method name. openDatabase
 * hands back an int handle, and every later call names the database by that handle through the
 * shared map. execute, query, insert and update all go through run, which picks the statement type
 * and answers the operation's sink exactly once. batch loops run over SqlOperation entries against
 * a single database. It then collects each entry's outcome into one list reply.
 */
package sqlite.bridge;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import base.Operation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the "sqlite_bridge" channel: openDatabase, closeDatabase, execute, query, insert, update
 * and batch. Every call runs synchronously on the calling thread.
 */
public final class SqliteChannelHandler implements MethodChannel.MethodCallHandler {
    public final Context context;
    /**
     * Maps handles to open databases. An entry exists from a successful openDatabase until a
     * successful closeDatabase.
     */
    private final Map<Integer, SQLiteDatabase> databases = new HashMap<>();
    /**
     * Handles start at 1 and only ever increase, so a closed handle is never given out again.
     */
    private int nextId = 1;

    public SqliteChannelHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any method not listed here gets notImplemented and has no other effect.
        switch (call.method) {
            case "openDatabase":
                openDatabase(new MethodCallOperation(call, result));
                break;
            case "closeDatabase":
                closeDatabase(new MethodCallOperation(call, result));
                break;
            case "execute":
            case "query":
            case "insert":
            case "update":
                // The handle is read from the top-level arguments here. Batch entries reuse the
                // batch's handle instead.
                run(call.argument("id"), new MethodCallOperation(call, result));
                break;
            case "batch":
                batch(new MethodCallOperation(call, result));
                break;
            default:
                result.notImplemented();
        }
    }

    private void openDatabase(Operation op) {
        String path = (String) op.getArgument("path");
        try {
            // An absolute path is used as is, a relative one lives under the databases folder.
            File file = path.startsWith(File.separator) ? new File(path) : context.getDatabasePath(path);
            // Creates missing folders so that openOrCreateDatabase can make the file. A null path
            // throws in startsWith and is reported through the catch below.
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // The handle is taken only after the open succeeded, so a failed open uses up no id.
            int id = nextId++;
            databases.put(id, db);
            op.getResultSink().success(id);
        } catch (RuntimeException e) {
            op.getResultSink().sendError(e.getMessage(), details("path", path));
        }
    }

    private void closeDatabase(Operation op) {
        Object id = op.getArgument("id");
        try {
            // Close runs before remove: if close throws, the handle stays in the map and the error
            // names the id.
            database(id).close();
            databases.remove(((Number) id).intValue());
            op.getResultSink().success(null);
        } catch (RuntimeException e) {
            op.getResultSink().sendError(e.getMessage(), details("id", id));
        }
    }

    /** Runs each entry like a single call; a failing entry leaves an error in its place. */
    private void batch(Operation op) {
        Object id = op.getArgument("id");
        try {
            // Checks the handle once up front, so an unknown id gives one error for the whole
            // batch instead of an error per entry.
            database(id);
        } catch (RuntimeException e) {
            op.getResultSink().sendError(e.getMessage(), details("id", id));
            return;
        }
        // A missing or null noResult counts as false.
        boolean noResult = Boolean.TRUE.equals(op.getArgument("noResult"));
        List<?> operations = (List<?>) op.getArgument("operations");
        ArrayList results = new ArrayList();
        // With no operations list, the reply is an empty list.
        if (operations != null) {
            for (Object entry : operations) {
                SqlOperation entryOp = new SqlOperation(noResult, (Map) entry);
                // run answers the entry's own sink. Then addResult or addError appends that
                // outcome to results, one call per entry and in order.
                if (run(id, entryOp)) {
                    entryOp.addResult(results);
                } else {
                    entryOp.addError(results);
                }
            }
        }
        op.getResultSink().success(results);
    }

    /** Runs the operation's sql on database id and answers its sink; true when it succeeded. */
    private boolean run(Object id, Operation op) {
        // sql and arguments are read before the try so that the error details can report them.
        String sql = op.getSql();
        List<Object> arguments = op.getSqlArguments();
        Object value = null;
        try {
            SQLiteDatabase db = database(id);
            String method = op.getMethod();
            if ("query".equals(method)) {
                value = query(db, sql, arguments);
            } else if ("execute".equals(method) || "insert".equals(method) || "update".equals(method)) {
                // The statement is closed when this block ends, even when executing it throws.
                try (SQLiteStatement statement = db.compileStatement(sql)) {
                    bind(statement, arguments);
                    if ("insert".equals(method)) {
                        long rowId = statement.executeInsert();
                        // executeInsert returns -1 when no row was inserted, and that case is
                        // answered as null instead of -1.
                        value = rowId == -1 ? null : rowId;
                    } else if ("update".equals(method)) {
                        // Answers the number of rows that were changed or deleted.
                        value = statement.executeUpdateDelete();
                    } else {
                        statement.execute();
                    }
                }
            } else {
                // Batch entries may carry any method name. One outside the four handled here ends
                // up as an error for that entry.
                throw new IllegalArgumentException("unknown method " + method);
            }
        } catch (RuntimeException e) {
            HashMap details = new HashMap();
            details.put("sql", sql);
            details.put("arguments", arguments);
            op.getResultSink().sendError(e.getMessage(), details);
            return false;
        }
        // success is sent outside the try, so an exception thrown while answering is never turned
        // into a second, error reply.
        op.getResultSink().success(value);
        return true;
    }

    private static List<Map<String, Object>> query(SQLiteDatabase db, String sql, List<Object> arguments) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // The factory binds typed values; rawQuery's String[] would bind every value as text.
        SQLiteDatabase.CursorFactory factory = (database, driver, table, query) -> {
            bind(query, arguments);
            return new SQLiteCursor(driver, table, query);
        };
        // Selection args are null because the factory has already bound the typed values. The
        // cursor is closed when the loop ends.
        try (Cursor cursor = db.rawQueryWithFactory(factory, sql, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A LinkedHashMap keeps the column order. With two columns of the same name,
                    // the later value replaces the earlier one under a single key.
                    row.put(cursor.getColumnName(i), columnValue(cursor, i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static Object columnValue(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(i);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(i);
            default:
                // NULL columns and any unknown type map to null.
                return null;
        }
    }

    /** Binds null, numbers, booleans, strings and byte[] as parameters 1..n. */
    private static void bind(SQLiteProgram program, List<Object> arguments) {
        if (arguments == null) {
            return;
        }
        for (int i = 0; i < arguments.size(); i++) {
            // SQLite counts parameters from 1, so list index 0 binds to parameter 1.
            DatabaseUtils.bindObjectToProgram(program, i + 1, arguments.get(i));
        }
    }

    private SQLiteDatabase database(Object id) {
        // Anything other than a Number, null included, finds no database. A Number is cut to int,
        // so 1.7 looks up handle 1.
        SQLiteDatabase db = id instanceof Number ? databases.get(((Number) id).intValue()) : null;
        if (db == null) {
            throw new IllegalArgumentException("unknown database id " + id);
        }
        return db;
    }

    /**
     * A one-entry map used as error details.
     */
    private static HashMap details(String key, Object value) {
        HashMap details = new HashMap();
        details.put(key, value);
        return details;
    }
}
