// Stand-in for ObjectBox (io.objectbox:objectbox-java 4.0.3) on aarch64, where no native library is served.
package io.objectbox;

/** The write a Box opens for one put; each completed put is stored at once. */
public class Transaction {
    /**
     * No native handle or commit and close, unlike ObjectBox's Transaction.
     */
    Transaction() {
    }
}
