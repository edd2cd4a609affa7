package com.ec.rpc.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Caches the Bitmap and Drawable objects loaded from resources.
 */
public class ResourceManager {
    private HashMap<Integer, Bitmap> mBitmaps;
    private HashMap<Integer, Drawable> mDrawables;
    private Context mContext;

    /**
     * While inactive, both getters return null without loading or caching anything.
     */
    private boolean mActive = true;

    public ResourceManager(Context ctxt) {
        mContext = ctxt;

        mBitmaps = new HashMap<Integer, Bitmap>();
        mDrawables = new HashMap<Integer, Drawable>();
    }

    /**
     * Fetch the bitmap object {@link Bitmap} using resource id.
     * 
     * @param id
     *        - Resource id of {@link Bitmap} to fetch.
     * @return - {@link Bitmap} requested.
     */
    public Bitmap getBitmap(int id) {
        Bitmap b = null;
        if (mActive) {
            // containsKey rather than a null check, so a failed decode is cached as null and not
            // retried.
            if (!mBitmaps.containsKey(id)) {
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), id);

                mBitmaps.put(id, bmp);
            }
            b = mBitmaps.get(id);
        }
        return b;
    }

    /**
     * Fetch the {@link Drawable} using resource id.
     * 
     * @param id
     *        - Resource id of {@link Drawable} to fetch.
     * @return - {@link Drawable} requested.
     */
    public Drawable getDrawable(int id) {
        Drawable resource = null;
        if (mActive) {
            if (!mDrawables.containsKey(id)) {
                // Resources.getDrawable throws for an unknown id, so nothing is cached in that
                // case.
                mDrawables.put(id, mContext.getResources().getDrawable(id));
            }
            resource = mDrawables.get(id);
        }
        return resource;
    }

    /** Detaches the callbacks of the stored drawables and drops the cached bitmaps. */
    public void recycle() {
        // Clearing each callback stops the cached drawables from referring back to views that
        // showed them; the drawables themselves stay cached.
        Set<Entry<Integer, Drawable>> drawables = mDrawables.entrySet();
        Iterator<Entry<Integer, Drawable>> itr = drawables.iterator();
        while (itr.hasNext()) {
            Entry<Integer, Drawable> entry = itr.next();
            Drawable d = entry.getValue();
            d.setCallback(null);
        }

        recycleBitmaps();
        mBitmaps.clear();
    }

    /** Recycles and removes the bitmap objects. */
    public void recycleBitmaps() {
        Set<Entry<Integer, Bitmap>> bitmaps = mBitmaps.entrySet();
        Iterator<Entry<Integer, Bitmap>> itr = bitmaps.iterator();
        while (itr.hasNext()) {
            Entry<Integer, Bitmap> entry = itr.next();
            Bitmap b = entry.getValue();
            // No view may draw these bitmaps afterwards, because a recycled bitmap cannot be
            // drawn.
            if (b != null) {
                b.recycle();
            }
        }
        mBitmaps.clear();
    }

    /**
     * Returns this so calls can be chained.
     */
    public ResourceManager setActive(boolean active) {
        mActive = active;
        return this;
    }

    public boolean isActive() {
        return mActive;
    }
}
