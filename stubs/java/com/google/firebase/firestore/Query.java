// Stand-in for the Firebase Firestore SDK: equality filters, one ordering, start and end cursors and a limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One ordering is kept: a later orderBy replaces the field, whereas Firestore adds each call as a
 * further sort key.
 */
public class Query {
    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private String orderField;
    private boolean hasStart;
    private Object start;
    private boolean hasEnd;
    private Object end;
    private long limit = -1;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters.addAll(filters);
        q.orderField = orderField;
        q.hasStart = hasStart;
        q.start = start;
        q.hasEnd = hasEnd;
        q.end = end;
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[] {field, FirebaseFirestore.normalize(value)});
        return q;
    }

    public Query orderBy(String field) {
        Query q = copy();
        q.orderField = field;
        return q;
    }

    /** Keeps documents whose ordered field is >= value; a later call replaces an earlier one. */
    public Query startAt(Object... values) {
        Query q = copy();
        q.hasStart = true;
        q.start = FirebaseFirestore.normalize(values[0]);
        return q;
    }

    /** Keeps documents whose ordered field is <= value; a later call replaces an earlier one. */
    public Query endAt(Object... values) {
        Query q = copy();
        q.hasEnd = true;
        q.end = FirebaseFirestore.normalize(values[0]);
        return q;
    }

    /**
     * Here zero gives an empty result and a negative value means no limit; Firestore throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long n) {
        Query q = copy();
        q.limit = n;
        return q;
    }

    public Task<QuerySnapshot> get() {
        if (FirebaseFirestore.offline() != null) return Tasks.forException(FirebaseFirestore.offline());
        List<QueryDocumentSnapshot> docs = db.children(path);
        for (Object[] f : filters) {
            docs.removeIf(d -> !d.getData().containsKey((String) f[0]) || !same(d.get((String) f[0]), f[1]));
        }
        // Without orderBy the cursors are ignored here, while Firestore throws
        // IllegalArgumentException when startAt or endAt has more values than there are orderBy
        // clauses.
        if (orderField != null) {
            docs.removeIf(d -> !d.getData().containsKey(orderField));
            docs.sort((a, b) -> compare(a.get(orderField), b.get(orderField)));
            if (hasStart) docs.removeIf(d -> compare(d.get(orderField), start) < 0);
            if (hasEnd) docs.removeIf(d -> compare(d.get(orderField), end) > 0);
        }
        if (limit >= 0 && docs.size() > limit) docs = new ArrayList<>(docs.subList(0, (int) limit));
        return Tasks.forResult(new QuerySnapshot(docs));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    /** Firestore's order across types: null, booleans, numbers, strings. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
