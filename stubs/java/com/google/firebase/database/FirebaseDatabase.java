// Stand-in for Firebase Realtime Database: an in-memory tree, one per process.
// Child listeners get each child once, in key order, on the main thread; a single value event
// comes after the child events already posted.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Listen> listens = new ArrayList<>();
    private long lastKeyTime;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // 16 hex digits of microseconds since 1970, raised past the last key so keys grow and sort as
    // strings.
    synchronized String newKey() {
        // Keys are these 17-character strings, unlike Firebase's 20-character push ids; both sort
        // by creation time.
        lastKeyTime = Math.max(lastKeyTime + 1, System.currentTimeMillis() * 1000);
        return String.format("-%016x", lastKeyTime);
    }

    synchronized void update(String path, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String[] names = join(path, entry.getKey()).split("/");
            TreeMap<String, Object> node = root;
            for (int i = 0; i < names.length - 1; i++) {
                if (!(node.get(names[i]) instanceof TreeMap)) {
                    node.put(names[i], new TreeMap<String, Object>());
                }
                node = (TreeMap<String, Object>) node.get(names[i]);
            }
            // A null value is stored under its key, unlike Firebase, where writing null removes
            // the location.
            node.put(names[names.length - 1], copy(entry.getValue()));
        }
        for (Listen listen : listens) {
            post(listen);
        }
    }

    synchronized void listen(String path, int limit, ChildEventListener listener) {
        Listen listen = new Listen(path, limit, listener);
        listens.add(listen);
        post(listen);
    }

    synchronized void unlisten(ChildEventListener listener) {
        listens.removeIf(listen -> listen.listener == listener);
    }

    /**
     * This read ignores any limitToLast on the query and gives the whole node, unlike Firebase,
     * where a limited query's value holds only its last children.
     */
    void read(String path, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(node(path))));
    }

    static String join(String path, String child) {
        String name = child.startsWith("/") ? child.substring(1) : child;
        return path.isEmpty() ? name : path + "/" + name;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put(entry.getKey().toString(), copy(entry.getValue()));
        }
        return map;
    }

    private void post(Listen listen) {
        new Handler(Looper.getMainLooper()).post(() -> deliver(listen));
    }

    // Reports the children in the listener's window (the last `limit` keys) that it has not seen.
    private synchronized void deliver(Listen listen) {
        Object node = node(listen.path);
        if (!listens.contains(listen) || !(node instanceof TreeMap)) {
            return;
        }
        TreeMap<String, Object> children = (TreeMap<String, Object>) node;
        List<String> keys = new ArrayList<>(children.keySet());
        for (String key : keys.subList(Math.max(0, keys.size() - listen.limit), keys.size())) {
            if (listen.seen.add(key)) {
                listen.listener.onChildAdded(new DataSnapshot(children.get(key)), children.lowerKey(key));
            }
        }
    }

    private synchronized Object node(String path) {
        Object node = root;
        for (String name : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(name) : null;
        }
        return node;
    }

    private static class Listen {
        final String path;
        final int limit;
        final ChildEventListener listener;
        final Set<String> seen = new HashSet<>();

        Listen(String path, int limit, ChildEventListener listener) {
            this.path = path;
            this.limit = limit;
            this.listener = listener;
        }
    }
}
