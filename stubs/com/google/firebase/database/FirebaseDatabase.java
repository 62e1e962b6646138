// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), the client of a
// Google server: here the database is a tree in memory for the life of the process. What is set can
// be read back, with values as Firebase gives them: Long for whole numbers, Double, Boolean, String,
// and Map<String, Object> for objects; a bean is stored as the map of its public getters and fields.
// Setting null, or an empty object, removes the node. A value listener hears the value at once and
// then each change to it, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The root node; nodes are never changed once made, a write makes new ones along its path. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    /** Host part: an empty database with no listeners, as for a new process and account. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path, new ArrayList<>()));
    }

    static List<String> split(String path, List<String> into) {
        for (String key : path.split("/"))
            if (!key.isEmpty())
                into.add(key);
        return into;
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, toFirebase(value));
        for (Registration registration : registrations) {
            Object now = read(registration.path);
            if (!Objects.equals(now, registration.heard))
                deliver(registration, now);
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration, read(path));
    }

    synchronized void stopListening(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    private void deliver(final Registration registration, final Object value) {
        registration.heard = value;
        mainHandler.post(() -> {
            boolean listening;
            synchronized (this) {
                listening = registrations.contains(registration);
            }
            if (listening)
                registration.listener.onDataChange(new DataSnapshot(value));
        });
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size())
            return value;
        Map<String, Object> copy = new HashMap<>();
        if (node instanceof Map)
            copy.putAll((Map<String, Object>) node);
        putChild(copy, path.get(index), put(copy.get(path.get(index)), path, index + 1, value));
        return copy.isEmpty() ? null : copy;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        if (value == null)
            map.remove(key);
        else
            map.put(key, value);
    }

    /** The value as the database keeps it: null, Long, Double, Boolean, String or a map of these. */
    static Object toFirebase(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 0x1p63 ? (Object) (long) number : number;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                putChild(map, String.valueOf(entry.getKey()), toFirebase(entry.getValue()));
        } else {
            beanToMap(value, map);
        }
        return map.isEmpty() ? null : map;
    }

    /** Public fields, then public getters (getX and isX) over them, each under its property name. */
    private static void beanToMap(Object bean, Map<String, Object> map) {
        try {
            for (Field field : bean.getClass().getFields())
                if (!Modifier.isStatic(field.getModifiers()))
                    putChild(map, field.getName(), toFirebase(field.get(bean)));
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class)
                    continue;
                String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                putChild(map, property, toFirebase(method.invoke(bean)));
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot read " + bean.getClass().getName(), e);
        }
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object heard;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
