// Stand-in for ObjectBox (io.objectbox:objectbox-java 4.0.3) on aarch64, where no native library is served.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> entityInfo;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    /** Writes the entity through its generated cursor; returns its (new) id. */
    public long put(T entity) {
        // ObjectBox runs a put inside a write transaction that commits at the end; here the row is
        // written to the data file as soon as the cursor's completing collect call runs, so each
        // put is saved at once.
        Cursor<T> cursor = entityInfo.getCursorFactory().createCursor(new Transaction(), store.newCursorHandle(), store);
        try {
            return cursor.put(entity);
        } finally {
            cursor.close();
        }
    }

    /** Rebuilds the entity stored under id, or null when there is none. */
    @SuppressWarnings("unchecked")
    public T get(long id) {
        Map<Integer, Object> row = store.getRow(entityInfo.getEntityId(), id);
        if (row == null) return null;
        try {
            Class<T> entityClass = entityInfo.getEntityClass();
            Constructor<T> constructor = entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property<T> property : entityInfo.getAllProperties()) {
                Object value;
                if (property.isId) {
                    value = id;
                } else if (row.containsKey(property.id)) {
                    value = row.get(property.id);
                } else {
                    continue;
                }
                if (property.converterClass != null) {
                    Constructor<? extends PropertyConverter> converterConstructor =
                            property.converterClass.getDeclaredConstructor();
                    converterConstructor.setAccessible(true);
                    value = converterConstructor.newInstance().convertToEntityProperty(value);
                }
                Field field = entityClass.getDeclaredField(property.name);
                field.setAccessible(true);
                if (field.getType() == boolean.class) {
                    field.setBoolean(entity, ((Number) value).intValue() != 0);
                } else {
                    field.set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void removeAll() {
        store.removeAllRows(entityInfo.getEntityId());
    }
}
