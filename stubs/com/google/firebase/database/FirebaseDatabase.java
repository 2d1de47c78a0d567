// Stand-in for the Firebase Realtime Database (not served by any registry here): one tree kept in
// memory for the run, whose nodes are maps and whose leaves are strings, numbers and booleans. An
// object is stored as its bean properties. Value listeners are called on the main thread, with the
// current value, then after every write at, above or below their path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private long lastKey;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Keys sort in the order they were made. */
    synchronized String newKey() {
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
        return String.format("-%015d", lastKey);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                node.put(keys[i], new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        Object plain = toPlain(value);
        if (plain == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], plain);
        }
        for (Map.Entry<String, ValueEventListener> listener : listeners) {
            String at = listener.getKey();
            if (at.equals(path) || path.startsWith(at + "/") || at.startsWith(path + "/")) {
                tell(at, listener.getValue());
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        tell(path, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getValue() == listener);
    }

    void tell(final String path, final ValueEventListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(read(path)));
            }
        });
    }

    void post(Runnable runnable) {
        mainThread.post(runnable);
    }

    /** A copy of the data at the path, or null where there is none. */
    private synchronized Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return toPlain(node);
    }

    private static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), toPlain(entry.getValue()));
                }
            } else {
                for (Method method : value.getClass().getMethods()) {
                    String name = propertyName(method, "get");
                    if (name != null && method.getParameterCount() == 0 && !name.equals("class")) {
                        map.put(name, toPlain(method.invoke(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't store " + value, e);
        }
        map.values().removeIf(child -> child == null);
        return map.isEmpty() ? null : map;
    }

    /** The bean property that a getter or setter names (getTime_stamp: time_stamp), or null. */
    static String propertyName(Method method, String prefix) {
        String name = method.getName();
        if (!name.startsWith(prefix) || name.length() == prefix.length()) {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix.length())) + name.substring(prefix.length() + 1);
    }
}
