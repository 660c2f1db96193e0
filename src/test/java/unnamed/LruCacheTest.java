/*
 * Tests LruCache through a subclass that sizes each string item by its length and logs evictions,
 * covering least-recently-used order, null items, items too large to fit and the replacement of a
 * key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LruCacheTest {

    /** Sizes items by their length and records what is evicted. */
    private static class Cache extends LruCache<String, String> {
        /**
         * Each eviction as "key=item", in the order it happened.
         */
        final List<String> evicted = new ArrayList<>();

        Cache(long size) {
            super(size);
        }

        @Override
        protected int sizeOf(String item) {
            // A null item counts as size 0.
            return item == null ? 0 : item.length();
        }

        @Override
        protected void onItemEvicted(String key, String item) {
            evicted.add(key + "=" + item);
        }
    }

    @Test
    public void evictsLeastRecentlyUsedFirst() {
        Cache cache = new Cache(3);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("c", "3");
        // Reading a makes b the oldest, so adding d and e within a budget of 3 evicts b and then
        // c.
        cache.get("a");
        cache.put("d", "4");
        cache.put("e", "5");
        assertEquals(List.of("b=2", "c=3"), cache.evicted);
        assertEquals("1", cache.get("a"));
        assertNull(cache.get("b"));
        // clearMemory evicts the rest oldest first: d, e, then a, which was read last.
        cache.clearMemory();
        assertEquals(List.of("b=2", "c=3", "d=4", "e=5", "a=1"), cache.evicted);
    }

    @Test
    public void aNullItemIsEvictedAndClearedLikeAnyOther() {
        Cache cache = new Cache(2);
        // A null item of size 0 still takes a place in the order: when c pushes the total to 3 of
        // 2, evicting n frees nothing, so a goes as well.
        cache.put("n", null);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("c", "3");
        assertEquals(List.of("n=null", "a=1"), cache.evicted);
        cache.put("m", null);
        cache.get("b");
        cache.get("c");
        cache.clearMemory();
        assertEquals(List.of("n=null", "a=1", "m=null", "b=2", "c=3"), cache.evicted);
    }

    @Test
    public void itemAsLargeAsTheCacheIsRejectedAndTheOldEntryStays() {
        Cache cache = new Cache(3);
        cache.put("a", "1");
        // An item of size 3 in a budget of 3 is refused: put returns null, the new item is
        // reported as evicted and the old "1" stays.
        assertNull(cache.put("a", "123"));
        assertEquals(List.of("a=123"), cache.evicted);
        assertEquals("1", cache.get("a"));
    }

    @Test
    public void replacingReturnsTheOldItemAndCountsOnlyTheNewSize() {
        Cache cache = new Cache(4);
        cache.put("a", "11");
        // Replacing returns the old item and reports it as evicted; putting an equal item again
        // returns it without logging an eviction.
        assertEquals("11", cache.put("a", "22"));
        assertEquals(List.of("a=11"), cache.evicted);
        assertEquals("22", cache.put("a", "22"));
        // a (2) + b (1) + c (1) fills the budget of 4 exactly, so nothing more is evicted.
        cache.put("b", "3");
        cache.put("c", "4");
        assertEquals(List.of("a=11"), cache.evicted);
        // Removing does not call onItemEvicted, and frees 2 for d.
        cache.remove("a");
        cache.put("d", "55");
        assertEquals(List.of("a=11"), cache.evicted);
    }
}
