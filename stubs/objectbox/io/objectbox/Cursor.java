// Stand-in for ObjectBox (io.objectbox:objectbox-java 4.0.3) on aarch64, where no native library is served.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

/**
 * The generated cursor of an entity hands its property values to the static collect calls by
 * cursor handle; they gather here by property id until the PUT_FLAG_COMPLETE call stores the row.
 */
public abstract class Cursor<T> {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    private static final Map<Long, Cursor<?>> OPEN = new HashMap<>();

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;
    private final Map<Integer, Object> values = new HashMap<>();

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        // The transaction is only kept and nothing here reads it, whereas an ObjectBox cursor
        // works inside its transaction.
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
        synchronized (OPEN) {
            OPEN.put(cursor, this);
        }
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    void close() {
        synchronized (OPEN) {
            OPEN.remove(cursor);
        }
    }

    private static Cursor<?> open(long cursor, int flags) {
        Cursor<?> c;
        synchronized (OPEN) {
            c = OPEN.get(cursor);
        }
        if ((flags & PUT_FLAG_FIRST) != 0) c.values.clear();
        return c;
    }

    /** Property id 0 leaves the slot out. */
    private void collect(int id, Object value) {
        if (id != 0) values.put(id, value);
    }

    private long finish(long keyIfComplete, int flags) {
        if ((flags & PUT_FLAG_COMPLETE) == 0) return 0;
        HashMap<Integer, Object> row = new HashMap<>(values);
        values.clear();
        return boxStoreForEntities.putRow(entityInfo.getEntityId(), keyIfComplete, row);
    }

    /**
     * ObjectBox implements the collect calls natively, writing into its store; here they only fill
     * the values map until the completing call hands it to BoxStore.
     */
    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        Cursor<?> c = open(cursor, flags);
        c.collect(idStr1, valueStr1);
        c.collect(idStr2, valueStr2);
        c.collect(idStr3, valueStr3);
        c.collect(idStr4, valueStr4);
        return c.finish(keyIfComplete, flags);
    }

    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3,
                                        int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3,
                                        int idInt1, int valueInt1, int idInt2, int valueInt2,
                                        int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1,
                                        int idDouble1, double valueDouble1) {
        Cursor<?> c = open(cursor, flags);
        c.collect(idStr1, valueStr1);
        c.collect(idStr2, valueStr2);
        c.collect(idStr3, valueStr3);
        c.collect(idBA1, valueBA1);
        c.collect(idLong1, valueLong1);
        c.collect(idLong2, valueLong2);
        c.collect(idLong3, valueLong3);
        c.collect(idInt1, valueInt1);
        c.collect(idInt2, valueInt2);
        c.collect(idInt3, valueInt3);
        c.collect(idFloat1, valueFloat1);
        c.collect(idDouble1, valueDouble1);
        return c.finish(keyIfComplete, flags);
    }
}
