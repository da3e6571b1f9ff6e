/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Database is not served):
 * one tree of values kept in memory for the life of the process, with child listeners. Values are
 * held as Gson JSON trees (objects by their fields); as in Firebase, a null, an empty map or an
 * empty list stores nothing. Listener calls are posted to the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final Gson GSON = new Gson();

    private static FirebaseDatabase instance;

    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The location at the given "/"-separated path. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /** Stores the value at the (non-empty) path (null removes it), then tells the listeners what changed. */
    synchronized void write(List<String> path, Object value) {
        JsonElement element = value == null ? null : prune(GSON.toJsonTree(value));
        List<Map<String, JsonElement>> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(related(registration.path, path) ? children(registration.path) : null);
        }

        JsonObject parent = root;
        for (String segment : path.subList(0, path.size() - 1)) {
            JsonElement next = parent.get(segment);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                parent.add(segment, next);
            }
            parent = next.getAsJsonObject();
        }
        String key = path.get(path.size() - 1);
        if (element == null) {
            parent.remove(key);
        } else {
            parent.add(key, element);
        }
        // Drops the parents that the removal left empty.
        prune(root);

        for (int i = 0; i < registrations.size(); i++) {
            if (before.get(i) != null) {
                Registration registration = registrations.get(i);
                report(registration.listener, before.get(i), children(registration.path));
            }
        }
    }

    /** Adds the listener, reporting each child stored at the path now as added. */
    synchronized void listen(List<String> path, ChildEventListener listener) {
        registrations.add(new Registration(path, listener));
        report(listener, new TreeMap<String, JsonElement>(), children(path));
    }

    private void report(final ChildEventListener listener, Map<String, JsonElement> before, Map<String, JsonElement> after) {
        for (Map.Entry<String, JsonElement> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                mainHandler.post(() -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<String, JsonElement> entry : after.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
            final String previousKey = previous;
            JsonElement old = before.get(entry.getKey());
            if (old == null) {
                mainHandler.post(() -> listener.onChildAdded(snapshot, previousKey));
            } else if (!old.equals(entry.getValue())) {
                mainHandler.post(() -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = entry.getKey();
        }
    }

    /** Copies of the children stored at the path, in key order. */
    private Map<String, JsonElement> children(List<String> path) {
        JsonElement node = root;
        for (String segment : path) {
            node = node.isJsonObject() ? node.getAsJsonObject().get(segment) : null;
            if (node == null) {
                break;
            }
        }
        Map<String, JsonElement> children = new TreeMap<>();
        if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                children.put(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return children;
    }

    /** Whether a write at one path can change the children at the other. */
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** Removes nulls, empty objects and empty arrays inside the element; null if none is left. */
    private static JsonElement prune(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                if (prune(object.get(key)) == null) {
                    object.remove(key);
                }
            }
            return object.size() == 0 ? null : object;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = array.size() - 1; i >= 0; i--) {
                if (prune(array.get(i)) == null) {
                    array.remove(i);
                }
            }
            return array.size() == 0 ? null : array;
        }
        return element;
    }

    private static final class Registration {
        final List<String> path;
        final ChildEventListener listener;

        Registration(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
