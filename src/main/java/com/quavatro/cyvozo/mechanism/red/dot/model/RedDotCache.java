/*
 * Keeps red-dot state in two places: an in-memory map from each parent item to its child items,
 * and a file-backed Pickle store that holds the locally consumed copy of each item, keyed by entry
 * id. The Pickle store is built once, lazily, behind a memoized and synchronized supplier, so
 * every RedDotCache instance shares the same store under the storage directory's pickle folder.
 * RedDotModel fills the relation map from server config and uses save and load to keep seen
 * versions across restarts.
 */
package com.quavatro.cyvozo.mechanism.red.dot.model;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.base.utils.pickle.Pickle;
import com.quavatro.cyvozo.base.utils.pickle.PickleBuilder;
import com.quavatro.cyvozo.base.utils.pickle.impl.FileStorage;
import com.quavatro.cyvozo.base.utils.pickle.impl.ObjectConverter;
import com.quavatro.cyvozo.common.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedDotCache {
    private static final String TAG = RedDotCache.class.getSimpleName();
    private static final File pickleDir = new File(StoragePaths.getStorageDir(), "pickle");
    /**
     * Memoization means the first RedDotCache instance builds the store and later instances reuse
     * it; the synchronized wrapper stops two threads from building it at once.
     */
    private static final Supplier2<Pickle> pickleSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier2<Pickle>() {
        @Override
        public Pickle get() {
            return create();
        }

        public Pickle create() {
            return new PickleBuilder()
                    .setStorage(new FileStorage(pickleDir))
                    .setConverter(new ObjectConverter())
                    .build();
        }
    }));
    /**
     * RedDotItem does not override equals or hashCode, so keys match by object identity; lookups
     * elsewhere therefore scan entries and compare by entry id.
     */
    private Map<RedDotConfig.RedDotItem, ArrayList<RedDotConfig.RedDotItem>> relationMap = new HashMap<RedDotConfig.RedDotItem, ArrayList<RedDotConfig.RedDotItem>>();
    private final Pickle storage;

    {
        storage = pickleSupplier.get();
    }

    public void save(String key, Object data) {
        storage.put(key, data);
    }

    public Object load(String key) {
        // Every stored value is read back as RedDotItem, so save should only be given RedDotItem
        // objects; a missing key gives whatever the store returns for absent data, which callers
        // check against null.
        return storage.get(key, RedDotConfig.RedDotItem.class);
    }

    /**
     * Returns the live map, not a copy; RedDotModel clears and refills it directly.
     */
    public Map<RedDotConfig.RedDotItem, ArrayList<RedDotConfig.RedDotItem>> getRelationMap() {
        return relationMap;
    }

}
