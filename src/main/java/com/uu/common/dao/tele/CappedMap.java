/*
 * Keeps a list of keys beside the HashMap, ordered from least to most recently put. A key put
 * again moves to the end of that list, so "oldest" means least recently put, not first inserted.
 * put and putAll update the list before storing. Then, in a finally block, they drop entries from
 * the head of the list until the size is back within capacity, passing each dropped value to the
 * destroyed event. remove reports the value and removes the key from both the map and the list.
 * Only these three methods keep the list in step with the map.
 */
package com.uu.common.dao.tele;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * HashMap holding at most a fixed number of entries. When it grows past that,
 * the oldest key is evicted. Replaced and removed values go to the DestroyedEvent.
 */
public class CappedMap<K, V> extends HashMap<K, V> {

    /**
     * The head is the next key to evict. contains and remove on this list are linear scans, so
     * each put costs time in proportion to the number of keys.
     */
    private final List<K> insertionOrder = new ArrayList<K>();
    private final int capacity;
    private final DestroyedEvent<V> destroyedEvent;
    TreeSet<K> sortedKeys = new TreeSet<K>();

    /**
     * A size of 0 is accepted; every put then evicts its own entry at once.
     */
    public CappedMap(int size, DestroyedEvent<V> destroyedEvent) {
        if (size < 0) {
            throw new RuntimeException("size must be great than 0");
        }
        this.capacity = size;
        this.destroyedEvent = destroyedEvent;
    }


    @Override
    public V put(K key, V value) {
        try {
            if (!insertionOrder.contains(key)) {
                insertionOrder.add(key);
            } else {
                V oldobj = super.get(key);
                if (oldobj != null) {
                    // Putting an equal value again fires no event, and a null old value is
                    // skipped. Replacing a non-null value with null does fire, since equals(null)
                    // is false.
                    if (!oldobj.equals(value)) {
                        destroyedEvent.onDestroyed(oldobj);
                    }
                }
                // Moves the key to the tail so that it counts as the newest.
                insertionOrder.remove(key);
				insertionOrder.add(key);
            } 
            return super.put(key, value);
        } finally {
            // A single put adds at most one key, so one eviction restores the limit. Example with
            // capacity 2: putting a, b and c leaves size 3, so the head a is removed and its value
            // passed to the event. This block also runs when super.put throws.
            if (size() > capacity) {
                destroyedEvent.onDestroyed(super.remove(insertionOrder.remove(0)));
            }
        }
    }

    @Override
    public V remove(Object key) {
        // The event fires before the entry is removed, and only for a present non-null value; an
        // absent key changes nothing and returns null.
        V oldobj = super.get(key);
        if (oldobj != null) {
            destroyedEvent.onDestroyed(oldobj);
        }

        insertionOrder.remove(key);
        return super.remove(key);
    }


    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        try {        	
        	for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
        		 if (!insertionOrder.contains(entry.getKey())) {
        			 insertionOrder.add(entry.getKey());
        		 } else {
        			 V oldobj = super.get(entry.getKey());
        			 // Unlike put, a null new value fires no event here.
        			 if (oldobj != null && entry.getValue() != null) {
        				 if (!oldobj.equals(entry.getValue())) {
        					 destroyedEvent.onDestroyed(oldobj);
        				 }
        			 }
        			 insertionOrder.remove(entry.getKey());
     				 insertionOrder.add(entry.getKey());
        		 }
        	}

            // Values are stored only after the whole loop has run, so the events for replaced
            // values all fire first.
            super.putAll(map);
        } finally {
            // This is a loop because several new keys can push the size past capacity by more than
            // one; each pass evicts the current head.
            while (size() > capacity) {
            	destroyedEvent.onDestroyed(super.remove(insertionOrder.remove(0)));
            }
        }
    }

}
