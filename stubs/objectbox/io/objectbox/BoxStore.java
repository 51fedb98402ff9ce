// Stand-in for ObjectBox (io.objectbox:objectbox-java 4.0.3) on aarch64, where no native library is served.
package io.objectbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps each entity's rows (property id -> value) in memory and rewrites them to a file in the
 * store's directory on every change, so a store opened later on that directory reads them back.
 * Ids come from a per-entity sequence that removeAll does not reset.
 */
public class BoxStore {
    private static final String DATA_FILE = "data.ser";

    private final File dataFile;
    private final Map<Class<?>, EntityInfo<?>> entityInfos;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    /** entity id -> object id -> (property id -> value) */
    private HashMap<Integer, TreeMap<Long, HashMap<Integer, Object>>> rows = new HashMap<>();
    /** entity id -> last id handed out */
    private HashMap<Integer, Long> lastIds = new HashMap<>();
    private long lastCursorHandle;
    private boolean closed;

    @SuppressWarnings("unchecked")
    BoxStore(File directory, Map<Class<?>, EntityInfo<?>> entityInfos) {
        this.entityInfos = entityInfos;
        directory.mkdirs();
        dataFile = new File(directory, DATA_FILE);
        if (dataFile.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile))) {
                rows = (HashMap<Integer, TreeMap<Long, HashMap<Integer, Object>>>) in.readObject();
                lastIds = (HashMap<Integer, Long>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Could not read " + dataFile, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            // An unregistered class gives a Box with null info here, failing on first use;
            // ObjectBox throws at once.
            box = new Box<>(this, (EntityInfo<T>) entityInfos.get(entityClass));
            boxes.put(entityClass, box);
        }
        return box;
    }

    public synchronized void close() {
        closed = true;
        rows = null;
        lastIds = null;
    }

    /** Deletes the store's files, so a store opened later starts empty with new id sequences. */
    public synchronized boolean deleteAllFiles() {
        if (!closed) throw new IllegalStateException("Store must be closed");
        return !dataFile.exists() || dataFile.delete();
    }

    synchronized long newCursorHandle() {
        checkOpen();
        return ++lastCursorHandle;
    }

    /** Stores the row under id, or under the next id of the sequence when id is 0. */
    synchronized long putRow(int entityId, long id, HashMap<Integer, Object> row) {
        checkOpen();
        Long last = lastIds.get(entityId);
        long lastId = last == null ? 0 : last;
        if (id == 0) id = lastId + 1;
        lastIds.put(entityId, Math.max(lastId, id));
        TreeMap<Long, HashMap<Integer, Object>> entityRows = rows.get(entityId);
        if (entityRows == null) {
            entityRows = new TreeMap<>();
            rows.put(entityId, entityRows);
        }
        entityRows.put(id, row);
        save();
        return id;
    }

    synchronized Map<Integer, Object> getRow(int entityId, long id) {
        checkOpen();
        TreeMap<Long, HashMap<Integer, Object>> entityRows = rows.get(entityId);
        return entityRows == null ? null : entityRows.get(id);
    }

    synchronized void removeAllRows(int entityId) {
        checkOpen();
        rows.remove(entityId);
        save();
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("Store is closed");
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile))) {
            out.writeObject(rows);
            out.writeObject(lastIds);
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + dataFile, e);
        }
    }
}
