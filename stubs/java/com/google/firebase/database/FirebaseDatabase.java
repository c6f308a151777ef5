// Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase:firebase-database):
// one in-memory JSON tree shared by everything in the process (the rider app, and a test playing the
// driver app through the same API). Nodes are maps; leaves are String, Long, Double or Boolean.
// Objects are mapped through Gson (fields, @Exclude skipped, nulls and empty nodes left out, lists kept
// as "0", "1", ... children). Value listeners are called on the main looper after each change that
// alters what they watch, and once on registration. A transaction runs on the main looper too: its
// read, handler and write hold the tree's lock, so no other write comes between them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * Gson maps every non-static, non-transient field, private ones included, and uses no getters
     * or setters, whereas Firebase maps public fields and getter/setter pairs, so a class can map
     * differently here than in the app on a device.
     */
    static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /** Firebase's key order: integer keys first, by value, then the others as strings. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = index(a), y = index(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /** Drops the whole tree and every listener, so that each test starts from an empty database. */
    public synchronized void resetForTests() {
        for (Registration r : registrations) r.active = false;
        registrations.clear();
        root = null;
    }

    /**
     * Keys are not checked here, while Firebase throws a DatabaseException for a path containing
     * '.', '#', '$', '[' or ']'.
     */
    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    synchronized Object read(Query query) {
        Object node = root;
        for (String key : query.path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        node = copy(node);
        if (query.orderBy != null && node instanceof Map) {
            Map<String, Object> filtered = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                Object value = child.getValue() instanceof Map ? ((Map) child.getValue()).get(query.orderBy) : null;
                if (Objects.equals(value, query.equalTo)) filtered.put(child.getKey(), child.getValue());
            }
            node = filtered.isEmpty() ? null : filtered;
        }
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        List<Registration> affected = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            List<String> p = r.query.path;
            boolean related = p.size() <= path.size() ? path.subList(0, p.size()).equals(p) : p.subList(0, path.size()).equals(path);
            if (!r.once && related) {
                affected.add(r);
                before.add(read(r.query));
            }
        }
        root = put(root, path, 0, value);
        for (int i = 0; i < affected.size(); i++) {
            Object after = read(affected.get(i).query);
            if (!Objects.equals(before.get(i), after)) deliver(affected.get(i), after);
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        registrations.add(registration);
        deliver(registration, read(query));
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.query.path.equals(query.path)
                    && Objects.equals(r.query.orderBy, query.orderBy) && Objects.equals(r.query.equalTo, query.equalTo)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    void transact(final List<String> path, final Transaction.Handler handler) {
        final Query node = new Query(this, path, null, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Transaction.Result result;
                Object after;
                synchronized (FirebaseDatabase.this) {
                    // The handler runs exactly once, on the main looper, and always sees the
                    // current local value, whereas Firebase may call doTransaction several times
                    // off the main thread and rerun it when the server's value differs.
                    result = handler.doTransaction(new MutableData(read(node)));
                    if (result.success) write(path, result.node);
                    after = read(node);
                }
                // The error is always null here, so onComplete never sees a failure, while
                // Firebase passes a DatabaseError when a transaction fails.
                handler.onComplete(null, result.success, new DataSnapshot(node.getKey(), after));
            }
        });
    }

    private void deliver(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(registration.query.getKey(), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener removed after this was posted is not called.
                if (!registration.active) return;
                if (registration.once) unlisten(registration.query, registration.listener);
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            map.put(child.getKey(), copy(child.getValue()));
        }
        return map;
    }

    private static Long index(String key) {
        // Keys of up to 18 digits count as integers here, whereas Firebase gives integer order
        // only to keys that parse as a 32-bit integer, so a key such as "5000000000" sorts before
        // string keys here but among them in Firebase.
        return key.matches("0|[1-9][0-9]{0,17}") ? Long.valueOf(key) : null;
    }

    /** An object (or null) as a tree node. */
    static Object toTree(Object value) {
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isString()) return primitive.getAsString();
            Number number = primitive.getAsNumber();
            double d = number.doubleValue();
            if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte) {
                return number.longValue();
            }
            return d == Math.rint(d) && Math.abs(d) <= 9007199254740992d ? (Object) (long) d : (Object) d;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) map.put(entry.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** A tree node as JSON; a node whose keys are mostly the indexes 0..n reads as an array. */
    static JsonElement toJson(Object node) {
        if (node == null) return JsonNull.INSTANCE;
        if (node instanceof String) return new JsonPrimitive((String) node);
        if (node instanceof Boolean) return new JsonPrimitive((Boolean) node);
        if (node instanceof Number) return new JsonPrimitive((Number) node);
        Map<String, Object> map = (Map<String, Object>) node;
        long max = -1;
        for (String key : map.keySet()) {
            Long index = index(key);
            if (index == null) {
                max = Long.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < Long.MAX_VALUE && 2L * map.size() > max + 1) {
            JsonElement[] items = new JsonElement[(int) max + 1];
            Arrays.fill(items, JsonNull.INSTANCE);
            for (Map.Entry<String, Object> child : map.entrySet()) {
                items[Integer.parseInt(child.getKey())] = toJson(child.getValue());
            }
            JsonArray array = new JsonArray();
            for (JsonElement item : items) array.add(item);
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Object> child : map.entrySet()) {
            object.add(child.getKey(), toJson(child.getValue()));
        }
        return object;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
