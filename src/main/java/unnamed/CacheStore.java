package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists kept by integer index, in memory and as JSON in "list_<index>.json" under the provided
 * directory (nothing is written when it is null). An index registered with addIndex has no list
 * type, so its file also names the class of its items, to read them back after a restart.
 */
public class CacheStore {

    public interface DirectoryProvider {
        File get();
    }

    private final Gson gson = new Gson();
    private final DirectoryProvider directoryProvider;
    /**
     * Every registered index has a key here. Indexes added with addIndex map to null, so
     * containsKey and get answer different questions.
     */
    private final Map<Integer, Type> types = new HashMap<>();
    private final Map<Integer, Integer> limits = new HashMap<>();
    private final Map<Integer, ArrayList<Object>> lists = new HashMap<>();

    public CacheStore(DirectoryProvider directoryProvider) {
        this.directoryProvider = directoryProvider;
    }

    public synchronized void addListType(int index, Type listType) {
        types.put(index, listType);
    }

    public synchronized void addLimitedListType(int index, Type listType, int max) {
        types.put(index, listType);
        limits.put(index, max);
    }

    public synchronized void addIndex(int index) {
        types.put(index, null);
    }

    private File getFile(int index) {
        File dir = directoryProvider.get();
        return dir != null ? new File(dir, "list_" + index + ".json") : null;
    }

    /**
     * A null list drops the index, on disk too.
     */
    public synchronized void saveList(int index, ArrayList<?> list) {
        // Lists for unregistered indexes are ignored.
        if (!types.containsKey(index)) return;
        if (list == null) {
            invalidate(index);
            return;
        }
        // The list is copied, so later changes to the caller's list do not reach the cache.
        lists.put(index, new ArrayList<>(list));
        write(index);
    }

    /**
     * The list in memory, read from its file first if it is not loaded yet; null when there is none.
     */
    public synchronized ArrayList<?> getList(int index) {
        // An index whose file is missing or unreadable gets no entry, so every call tries the file
        // again.
        if (!lists.containsKey(index)) {
            load(index);
        }
        return lists.get(index);
    }

    public synchronized boolean hasCache(int index) {
        // True when a file exists, even if it has not been loaded or cannot be parsed.
        if (lists.get(index) != null) return true;
        File file = getFile(index);
        return file != null && file.exists();
    }

    /**
     * Reads the index's file again; keeps the list in memory when there is no file to read.
     */
    public synchronized void load(int index) {
        File file = getFile(index);
        if (file == null || !file.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement json = gson.fromJson(reader, JsonElement.class);
            Type type = types.get(index);
            // An index without a list type is stored as {"class": ..., "list": [...]}. A null
            // class, written for an empty list, reads the items back as plain Gson values of type
            // Object.
            if (type == null) {
                JsonElement className = json.getAsJsonObject().get("class");
                Class<?> itemClass = className == null || className.isJsonNull()
                        ? Object.class : Class.forName(className.getAsString());
                type = TypeToken.getParameterized(ArrayList.class, itemClass).getType();
                json = json.getAsJsonObject().get("list");
            }
            ArrayList<Object> list = gson.fromJson(json, type);
            lists.put(index, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void loadAll() {
        for (int index : types.keySet()) {
            load(index);
        }
    }

    /**
     * Inserts at pos (clamped to the list), dropping an equal item first, then trims the list to
     * its limit.
     */
    public synchronized void insertItem(int index, int pos, Object item) {
        if (!types.containsKey(index) || item == null) return;
        ArrayList<Object> list = listOf(index);
        // Removal uses equals, so an equal item moves instead of appearing twice. pos is then
        // clamped against the shorter list: inserting B into [A, B, C] at 5 gives [A, C, B].
        list.remove(item);
        list.add(Math.max(0, Math.min(pos, list.size())), item);
        write(index);
    }

    /**
     * Appends the item unless an equal one is there. True when it was added.
     */
    public synchronized boolean addItem(int index, Object item) {
        if (!types.containsKey(index) || item == null) return false;
        ArrayList<Object> list = listOf(index);
        if (list.contains(item)) return false;
        list.add(item);
        write(index);
        // Checked again after write, because trimming to the limit drops from the end and can
        // remove the item just appended.
        return list.contains(item);
    }

    public synchronized void invalidate(int index) {
        lists.remove(index);
        File file = getFile(index);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public synchronized void release() {
        // Clears memory only; the files stay, and the next getList reads them back.
        lists.clear();
    }

    private ArrayList<Object> listOf(int index) {
        // The file is loaded first, so the next write does not replace the stored list with only
        // the new item.
        getList(index);
        ArrayList<Object> list = lists.get(index);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(index, list);
        }
        return list;
    }

    private void write(int index) {
        ArrayList<Object> list = lists.get(index);
        Integer max = limits.get(index);
        // Trimming drops items from the end, in memory as well as in the file.
        while (max != null && list.size() > max) {
            list.remove(list.size() - 1);
        }
        File file = getFile(index);
        if (file == null) return;
        Type type = types.get(index);
        JsonElement json = gson.toJsonTree(list, type != null ? type : ArrayList.class);
        if (type == null) {
            JsonObject wrapper = new JsonObject();
            // The class of the first item names the type of all items when the file is read back.
            wrapper.addProperty("class", list.isEmpty() ? null : list.get(0).getClass().getName());
            wrapper.add("list", json);
            json = wrapper;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(json, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
