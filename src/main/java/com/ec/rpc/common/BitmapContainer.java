package com.ec.rpc.common;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Container class to manage the bit map objects in application.
 */
public class BitmapContainer {

    /**
     * Keys are held weakly and each value is a WeakReference to its own key, because a strong
     * value would keep the key alive. An entry disappears once nothing else references its bitmap.
     */
    WeakHashMap<Bitmap, WeakReference<Bitmap>> myBitmaps;

    public BitmapContainer() {
        myBitmaps = new WeakHashMap<Bitmap, WeakReference<Bitmap>>();
    }

    /**
     * Fetch the bit map object using id.
     * 
     * @param id
     *            - bit map id
     * @return - bitmap object.
     */
    public Bitmap getBitMap(long id) {
        // Linear scan. Returns null when no live bitmap has the id, and any one of them when
        // several share it.
        Bitmap bitmap = null;
        Set<Bitmap> keys = myBitmaps.keySet();
        Iterator<Bitmap> iterator = keys.iterator();
        while (iterator.hasNext()) {
            Bitmap item = iterator.next();
            if (item != null) {
                if (item.getId() == id) {
                    bitmap = item;

                    break;
                }
            }
        }
        return bitmap;
    }

    /**
     * Register the bitmap to bit map container.
     * 
     * @param bitmap
     *            - bitmap to register.
     */
    public void registerBitMap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException();
        }
        WeakReference<Bitmap> wr = new WeakReference<Bitmap>(bitmap);
        myBitmaps.put(bitmap, wr);
    }

    /**
     * Keeps identity equality, so two instances with the same id are separate entries.
     */
    public static class Bitmap {
        private final long id;

        public Bitmap(long id) {
            this.id = id;
        }

        public void draw() {
        }

        /** @return - id of the bitmap. */
        public long getId() {
            return id;
        }

    }
}
