package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache that evicts the least recently used items first.
 */
public class LruCache<T, Y> {

    private final long initialMaxSize;
    /**
     * Access-ordered map, so get() and put() move a key to the end and iteration starts at the
     * least recently used entry.
     */
    private final Map<T, Entry<Y>> map = new LinkedHashMap<>(100, 0.75f, true);
    private long maxSize;
    private long currentSize;

    /**
     * Constructor for LruCache.
     * @param size The maximum sum of the sizes of the items in the cache given by
     * {@link #sizeOf(Object)}.
     */
    public LruCache(long size) {
        this.initialMaxSize = size;
        this.maxSize = size;
    }

    private void evict() {
        trimToSize(maxSize);
    }

    /**
     * Removes all items from the cache.
     */
    public void clearMemory() {
        trimToSize(0);
    }

    /**
     * Returns the current maximum size of the cache.
     */
    public synchronized long getMaxSize() {
        return maxSize;
    }

    /**
     * Returns the size of a particular item in the cache. Defaults to 1.
     *
     * @param item The item to get the size of.
     */
    protected int sizeOf(@Nullable Y item) {
        return 1;
    }

    /**
     * A callback called whenever an item is evicted from the cache. Subclasses can override.
     *
     * @param key  The key the item was cached with.
     * @param item The item that was evicted.
     */
    protected void onItemEvicted(@NonNull T key, @Nullable Y item) {
        // optional override
    }

    /**
     * Returns the item cached for the given key, or null if there is none.
     */
    public synchronized Y get(@Nullable T key) {
        Entry<Y> entry = map.get(key);
        return entry != null ? entry.value : null;
    }

    /**
     * Adds a new item to the cache and returns the item previously cached for the key, if any.
     *
     * @param item The item being cached.
     */
    public synchronized Y put(@NonNull T key, @Nullable Y item) {
        final int itemSize = sizeOf(item);

        // An item as large as or larger than the whole cache is reported evicted and not stored.
        // Any earlier entry for the key stays. Example: maxSize 10 and an item size of 10 gives
        // rejection.
        if (itemSize >= this.maxSize) {
            onItemEvicted(key, item);
            return null;
        }

        // A null item adds no size, and a null entry is stored for the key.
        if (item != null) {
            currentSize += itemSize;
        }

        @Nullable Entry<Y> entry = map.put(key, item == null ? null : new Entry<>(item, itemSize));
        // The replaced entry's size is subtracted. It is reported evicted only when its value
        // differs from the new one.
        if (entry != null) {
            currentSize -= entry.size;
            if (!entry.value.equals(item)) {
                onItemEvicted(key, entry.value);
            }
        }

        // Trimming runs after the insert, so the new entry is the last candidate for eviction.
        evict();

        return entry != null ? entry.value : null;
    }

    /**
     * Removes the item at the given key.
     * @param key The key to remove the value for.
     * @return The removed value, or null if no value was removed.
     */
    public synchronized Y remove(@NonNull T key) {
        // Explicit removal does not call onItemEvicted.
        Entry<Y> entry = map.remove(key);
        if (entry == null) {
            return null;
        }
        currentSize -= entry.size;
        return entry.value;
    }

    /**
     * Removes least recently used items until the current size is at most the given size.
     * @param size The size the cache should shrink to.
     */
    protected synchronized void trimToSize(long size) {
        // Removes from the head, which is the least recently used entry, until the size fits.
        while (this.currentSize > size) {
            Iterator<Map.Entry<T, Entry<Y>>> iterator = map.entrySet().iterator();
            Map.Entry<T, Entry<Y>> eldest = iterator.next();
            Entry<Y> entry = eldest.getValue();
            // A null item is held as a null entry of no size.
            currentSize -= entry != null ? entry.size : 0;
            T key = eldest.getKey();
            iterator.remove();
            onItemEvicted(key, entry != null ? entry.value : null);
        }
    }

    static final class Entry<Y> {
        final Y value;
        final int size;

        Entry(Y value, int size) {
            this.value = value;
            this.size = size;
        }
    }
}
