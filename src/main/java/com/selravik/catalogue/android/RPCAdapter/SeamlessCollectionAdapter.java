/*
 * Pages a ViewPager through SeamlessCollectionFragment instances, one per image. The JSONArray
 * mode gives each page the matching entry of the source path array. The list mode takes its count
 * from the pager images and gives each fragment the local path from the subview list at the same
 * index. getCount reports mCount, which setCount may change within a small range.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.RPCSupport.SeamlessCollectionFragment;
import com.selravik.catalogue.android.extend.SeamlessCollection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeamlessCollectionAdapter extends FragmentPagerAdapter {
    private int mCount;
    Context mcontext;
    String[] source;
    ArrayList<SeamlessCollection.ViewPagerImage> pagerInitialImage;
    ArrayList<SeamlessCollection.AllImage> sourcePaths;
    JSONArray imagesCollection;
    JSONObject galleryItems=null;

    /**
     * This constructor sets only imagesCollection and source, one page per image; getItem shows
     * each page's image from source. mcontext stays null, so the fragment takes its activity.
     */
    public SeamlessCollectionAdapter(FragmentManager fm, JSONArray images,
                                     String[] sourcePath) {
        super(fm);
        mCount = images.length();
        source = sourcePath;
        this.imagesCollection = images;
    }

    /**
     * The count follows viewPagerImages, so subviewImage needs at least as many entries or getItem
     * fails for the later positions.
     */
    public SeamlessCollectionAdapter(FragmentManager supportFragmentManager,
                                     Context mContext,
                                     ArrayList<SeamlessCollection.ViewPagerImage> viewPagerImages,
                                     ArrayList<SeamlessCollection.AllImage> subviewImage) {
        super(supportFragmentManager);
        mCount = viewPagerImages.size();
        pagerInitialImage = viewPagerImages;
        sourcePaths = subviewImage;
        mcontext = mContext;
    }

    @Override
    public Fragment getItem(int position) {
        // A null pager list marks the JSONArray mode.
        if (pagerInitialImage == null) {
            return SeamlessCollectionFragment.newInstance(mcontext, new String[] { source[position] });
        }
        // pagerInitialImage is used only for this log line. The fragment itself gets its path from
        // sourcePaths.
        Logger.log("Split Gallery Images : "
                + pagerInitialImage.get(position).url + " Source : "
                + pagerInitialImage.get(position).localPath + " Count : "
                + mCount + "  Position : " + position);
        return SeamlessCollectionFragment.newInstance(mcontext,
                sourcePaths.get(position).localPath);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        // Counts outside 1 to 10 are ignored and nothing changes. For example, 12 leaves mCount as
        // it was, while 3 sets it and refreshes the pager.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
