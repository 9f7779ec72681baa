// Stand-in for the backend server's database: in-memory tables of JSON rows, for BackendServer.
package com.quavozo.landlord.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory tables of JSON rows. Each table names its id field per call (e.g. "houseId"); ids are
 * strings from one counter shared by all tables, so no two rows anywhere share an id.
 * Rows are kept as given (numbers keep their literal form), callers may change them in place while
 * holding the store's lock.
 */
public class Store {
    private final Map<String, List<JsonObject>> mTables = new HashMap<>();
    private long mNextId = 1000;

    public synchronized String nextId() {
        return String.valueOf(++mNextId);
    }

    /**
     * Stores the row and gives it a new id in idField (an id already in the row is kept). Returns the id.
     */
    public synchronized String insert(String table, String idField, JsonObject row) {
        String id = str(row, idField);
        if (id == null || id.isEmpty()) {
            id = nextId();
            row.addProperty(idField, id);
        }
        rows(table).add(row);
        return id;
    }

    /**
     * The row whose idField equals id, or null.
     */
    public synchronized JsonObject get(String table, String idField, String id) {
        for (JsonObject row : rows(table)) {
            if (id != null && id.equals(str(row, idField))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Rows matching every given field: pairs of field name and value, e.g. find("house", "userId", u, "state", s).
     * A null or empty value matches anything (the request left that filter out). Newest rows first.
     */
    public synchronized List<JsonObject> find(String table, String... fieldValuePairs) {
        List<JsonObject> result = new ArrayList<>();
        List<JsonObject> rows = rows(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            boolean match = true;
            for (int j = 0; j + 1 < fieldValuePairs.length && match; j += 2) {
                String value = fieldValuePairs[j + 1];
                match = value == null || value.isEmpty() || value.equals(str(row, fieldValuePairs[j]));
            }
            if (match) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Copies every non-null field of fields into the row with the id. False when there is no such row.
     */
    public synchronized boolean update(String table, String idField, String id, JsonObject fields) {
        JsonObject row = get(table, idField, id);
        if (row == null) {
            return false;
        }
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            if (!entry.getValue().isJsonNull()) {
                row.add(entry.getKey(), entry.getValue());
            }
        }
        return true;
    }

    /**
     * Removes the row with the id. False when there is no such row.
     */
    public synchronized boolean remove(String table, String idField, String id) {
        JsonObject row = get(table, idField, id);
        return row != null && rows(table).remove(row);
    }

    /**
     * One page of rows: start is the page number from 1 and rows the page size, both as the app
     * sends them (strings); a missing size gives every row.
     */
    public static <T> List<T> page(List<T> all, String start, String rows) {
        int size = toInt(rows, all.size());
        int pageNo = Math.max(1, toInt(start, 1));
        if (size <= 0) {
            return new ArrayList<>();
        }
        long from = (long) (pageNo - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    /**
     * The field as a string (numbers in their literal form), or null when missing or null.
     */
    public static String str(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> rows = mTables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            mTables.put(table, rows);
        }
        return rows;
    }
}
