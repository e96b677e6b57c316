/*
 * Keeps an in-memory set of tile cells in most-recently-used order, each holding the data layers
 * loaded for its tile key. It also keeps two release-on-clear lists of pending render layers and
 * overlays. lock guards entries and each cell's items, while pending and overlays are guarded by
 * their own monitors. The cache does not trim itself; DataManager.clearCache drops cells from the
 * tail once there are more than maxSize.
 */
package com.uu.view.datamanage;

import com.uu.view.Overlay;
import com.uu.view.datamanage.label.RenderLayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataCache {
    /**
     * Most recently touched cell first; both lookups move a hit to the front.
     */
    LinkedList<TileCell> entries = new LinkedList<TileCell>();

    ArrayList<RenderLayer> pending = new ArrayList<RenderLayer>();

    ArrayList<Overlay> overlays = new ArrayList<Overlay>();

    /**
     * Trim limit applied by DataManager.clearCache, which drops cells from the tail.
     */
    short maxSize = 20;

    Lock lock = new ReentrantLock();

    /**
     * Attaches a loaded layer to its tile's cell and moves the cell to the front. If no cell has
     * this key, the layer is dropped, so addPending must create the cell first. A layer is also
     * not added when one with the same getName is already there, which keeps one layer per kind
     * per tile.
     */
    public final void addCallback(TileKey key, DataLayer layer)
            throws Exception {
        TileCell tileEntry = null;

        lock.lock();
        try {
            for (ListIterator<TileCell> iter = this.entries.listIterator(); iter
                    .hasNext();) {
                tileEntry = iter.next();
                if (key.equals(tileEntry.key)) {
                    iter.remove();
                    this.entries.addFirst(tileEntry);
                    break;
                }
                tileEntry = null;
            }

            if (tileEntry == null) {
                return;
            }

            boolean exist = false;
            int len = tileEntry.items.size();
            for (int i = 0; i < len; i++) {
                if (tileEntry.items.get(i).getName().equals(layer.getName())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                tileEntry.items.add(layer);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the cell for key, moving it to the front and storing the passed key object in it. If
     * there is none, it creates a cell with an empty item list at the front. Repeated calls with
     * equal keys never create duplicates.
     */
    public final TileCell addPending(TileKey key) throws Exception {
        TileCell tileEntry = null;
        boolean hit = false;
        lock.lock();
        try {
            for (ListIterator<TileCell> iter = this.entries.listIterator(); iter
                    .hasNext();) {
                tileEntry = iter.next();
                if (key.equals(tileEntry.key)) {
                    tileEntry.key = key;
                    iter.remove();
                    this.entries.addFirst(tileEntry);
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                tileEntry = new TileCell();
                tileEntry.key = key;
                tileEntry.items = new ArrayList<DataLayer>();
                this.entries.addFirst(tileEntry);
            }
        } finally {
            lock.unlock();
        }
        return tileEntry;
    }

    /**
     * A copy of the tile's layers, taken under the lock.
     */
    public final List<DataLayer> layersOf(TileCell cell) {
        lock.lock();
        try {
            return new ArrayList<DataLayer>(cell.items);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Releases every pending layer before emptying the list, so a layer is released at most once
     * per clear.
     */
    public final void clearPending() {
        synchronized (pending) {
            int len = pending.size();
            for (int i = 0; i < len; i++) {
                pending.get(i).release();
            }
            pending.clear();
        }
    }

    /**
     * No duplicate check, so a layer added twice is also released twice by clearPending.
     */
    public final void addLayer(RenderLayer layer) {
        synchronized (pending) {
            pending.add(layer);
        }
    }

    /**
     * Duplicates are detected with equals through contains.
     */
    public final void addOverlay(Overlay overlay) {
        synchronized (overlays) {
            if (!overlays.contains(overlay)) {
                overlays.add(overlay);
            }
        }
    }

    public final void clearOverlays() {
        synchronized (overlays) {
            int len = overlays.size();
            for (int i = 0; i < len; i++) {
                overlays.get(i).release();
            }
            overlays.clear();
        }
    }
}
