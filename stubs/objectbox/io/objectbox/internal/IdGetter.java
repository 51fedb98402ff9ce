// Stand-in for ObjectBox (io.objectbox:objectbox-java 4.0.3) on aarch64, where no native library is served.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
