package com.uu.common.dao.tele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CappedMapTest {

    private final List<String> destroyed = new ArrayList<String>();
    private final CappedMap<String, String> map = new CappedMap<String, String>(2, new DestroyedEvent<String>() {
        @Override
        public void onDestroyed(String value) {
            destroyed.add(value);
        }
    });

    @Test
    public void putEvictsTheOldestAndReportsReplacedAndRemovedValues() {
        map.put("a", "A");
        map.put("b", "B");
        map.put("a", "A2"); // replaces A and makes "a" the newest
        map.put("c", "C"); // evicts "b"
        assertEquals(2, map.size());
        assertFalse(map.containsKey("b"));
        map.remove("a");
        assertEquals(List.of("A", "B", "A2"), destroyed);
    }

    @Test
    public void putAllEvictsDownToCapacity() {
        map.put("a", "A");
        Map<String, String> more = new LinkedHashMap<String, String>();
        more.put("b", "B");
        more.put("c", "C");
        more.put("d", "D");
        map.putAll(more);
        assertEquals(2, map.size());
        assertTrue(map.containsKey("c") && map.containsKey("d"));
        assertEquals(List.of("A", "B"), destroyed);
        assertEquals(3, more.size());
    }
}
