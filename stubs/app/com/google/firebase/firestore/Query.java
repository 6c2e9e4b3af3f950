// Stand-in for Firestore's Query: equality filters, one orderBy, startAfter, limit, run over the local files.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private Object after;
    private long limit = -1;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters.addAll(filters);
        q.orderField = orderField;
        q.direction = direction;
        q.after = after;
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, value});
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderField = field;
        q.direction = direction;
        return q;
    }

    /**
     * Only the first value is kept, and it takes effect only with an orderBy, whereas Firestore
     * matches each value to its orderBy field in turn.
     */
    public Query startAfter(Object... values) {
        Query q = copy();
        q.after = values[0];
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return new Task<>(() -> {
            List<DocumentSnapshot> found = new ArrayList<>();
            synchronized (FirebaseFirestore.LOCK) {
                JSONObject docs = db.read(path);
                for (Iterator<String> ids = docs.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject data = docs.getJSONObject(id);
                    if (matches(data))
                        found.add(new DocumentSnapshot(id, data));
                }
            }
            // Without an orderBy the documents come in the stored file's key order, not sorted by
            // document id as Firestore returns them.
            if (orderField != null)
                found.sort((a, b) -> order(a.data.opt(orderField), b.data.opt(orderField)));
            if (limit >= 0 && found.size() > limit)
                found = found.subList(0, (int) limit);
            return new QuerySnapshot(found);
        });
    }

    private boolean matches(JSONObject data) {
        for (Object[] filter : filters) {
            if (!filter[1].equals(data.opt((String) filter[0])))
                return false;
        }
        if (orderField == null)
            return true;
        Object value = data.opt(orderField);
        return value != null && (after == null || order(value, after) > 0);
    }

    /** Compares two values in the query's direction; numbers by value. */
    @SuppressWarnings("unchecked")
    private int order(Object a, Object b) {
        int c = a instanceof Number && b instanceof Number
                ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : ((Comparable<Object>) a).compareTo(b);
        return direction == Direction.DESCENDING ? -c : c;
    }
}
