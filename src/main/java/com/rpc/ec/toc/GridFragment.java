/*
 * Shows the table-of-contents pages as a grid of thumbnails. onCreate builds an ImageFetcher with
 * a cache named by IMAGE_CACHE_DIR, onCreateView inflates the grid and pauses fetching while it is
 * flung, and onActivityCreated attaches a TOCPagesAdapter that shares that fetcher and sets the
 * column count. onActivityCreated relies on mGridView from onCreateView, and the later lifecycle
 * methods rely on mImageFetcher from onCreate. The fetcher follows the lifecycle: onResume lets
 * tasks run, onPause makes them exit early and flushes the cache, and onDestroy closes it.
 */
package com.rpc.ec.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.ec.rpc.bitmap.util.ImageCache;
import com.ec.rpc.bitmap.util.ImageFetcher;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.TOCPagesAdapter;
import com.selravik.catalogue.android.TOCActivity;

public class GridFragment extends Fragment {
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private ListView imageGridView;
	private TOCImagesAdapter imageListAdapter;
    public TOCPagesAdapter mAdapter;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageFetcher mImageFetcher;
    private GridView mGridView;
    private boolean hasMainChapter=false,hasSubChapter=false;
    private int selectedChapterId=0;
    private Context context;
    
    public GridFragment(){
    }
    
    /**
     * These values are kept on the instance only; setGridImageColumns reads TOCActivity's static
     * chapter flags, not these.
     */
    public GridFragment(Context context,boolean hasSubChapter,boolean hasMainChapter){
    	this.context=context;
    	this.hasMainChapter=hasMainChapter;
    	this.hasSubChapter=hasSubChapter;
    }
    
    public GridFragment(Context context,boolean hasSubChapter,boolean hasMainChapter,int selectedChapterId){
    	this.context=context;
    	this.hasMainChapter=hasMainChapter;
    	this.hasSubChapter=hasSubChapter;
    	this.selectedChapterId=selectedChapterId;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Thumbnail size handed to the ImageFetcher constructor.
        mImageThumbSize = 300;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        // A transparent drawable is shown while a thumbnail loads.
        mImageFetcher.setLoadingImage(R.drawable.transparent_back);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageType(ImageFetcher.Type.THUMBVIEW);        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        // With no container the fragment returns no view, and the grid and list fields are not
        // set.
        if (container == null) {
            view = null;
        } else {
        	Logger.log("TOC : Grid view created "+container.getChildCount());
        	view = inflater.inflate(R.layout.fragment_grid, container, false);
        	 imageGridView = (ListView) view.findViewById(R.id.toc_detail_view);
             mGridView = (GridView) view.findViewById(R.id.toc_grid_view);
             mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                 @Override
                 public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                     // Pause fetcher to ensure smoother scrolling when flinging
                     if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                         mImageFetcher.setPauseWork(true);
                     } else {
                         mImageFetcher.setPauseWork(false);
                     }
                 }

                 @Override
                 public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                 }
             });

        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mGridView is available; the adapter shares this fragment's
        // fetcher, so pausing the fetcher also pauses the adapter's loads.
        mAdapter = new TOCPagesAdapter(getActivity(),  mImageFetcher);
        mGridView.setAdapter(mAdapter);
        setGridImageColumns();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the early-exit flag set in onPause so that loading can resume, then rebinds every
        // cell.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any fling pause first so that fetching is not left paused, then asks running
        // tasks to exit early and flushes the cache.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cache added in onCreate; the fetcher is not used after this.
        mImageFetcher.closeCache();
    }
    
    

   
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {

		super.onConfigurationChanged(newConfig);
		// Runs when the configuration changes while the fragment stays alive, and recomputes the
		// columns for the new orientation.
		setGridImageColumns();
	} 
    public TOCImagesAdapter getTOCImageAdapter() {
		return imageListAdapter;
	}
	
	
    public ListView getListview() {
		return imageGridView;
	}
    
    public TOCPagesAdapter getAdapter() {
    	return mAdapter;
    }
    
    public GridView getGridview() {
		return mGridView;
	}
    
    
    /**
     * Scrolls the chapter list to the row that getRowsBySectionId maps chapterId to, and does
     * nothing unless both the TOCImagesAdapter and the list view are present.
     */
    public void setSelection(int chapterId) {
    	TOCImagesAdapter adapter = getTOCImageAdapter();
    	if (adapter != null) {
    		int notifyRow = getTOCImageAdapter().getRowsBySectionId(chapterId);
			if (getListview() != null) {
				
		    	getListview().setSelection(notifyRow);
		    	
			}
    	}
			
    	
    }

	public void setGridImageColumns()
    {
        // Skipped until onActivityCreated has created the adapter, so a configuration change
        // before that changes nothing.
        if(mAdapter!=null)
        {
            // Number of columns depends on device size, orientation and whether main & sub chapters exist
            if(SystemUtils.isLargeTablet() && BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Large tablet in landscape: 4 columns when neither chapter flag is set, and 3
                // when either is.
                if(!TOCActivity.hasMainChapters && !TOCActivity.hasSubChapters)
                    mGridView.setNumColumns(4);
                else
                    mGridView.setNumColumns(3);
            }
            else if(SystemUtils.isTablet() && BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Other tablets in landscape: 4 columns without chapters and 2 with them.
                if(!TOCActivity.hasMainChapters && !TOCActivity.hasSubChapters)
                    mGridView.setNumColumns(4);
                else
                    mGridView.setNumColumns(2);
            }
            // phones in landscape mode
            else if(!SystemUtils.isTablet() && BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                mGridView.setNumColumns(3);
                // phones in portrait mode
            else if(!SystemUtils.isTablet() && BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
                mGridView.setNumColumns(2);
            else
            {
                // Reached when nothing above matches, such as a tablet in portrait; without
                // chapters a large tablet gets 3 and others get 2, and with chapters any device
                // gets 1.
                if(!TOCActivity.hasMainChapters && !TOCActivity.hasSubChapters)
                {
                    if(SystemUtils.isLargeTablet())
                        mGridView.setNumColumns(3);
                    else
                        mGridView.setNumColumns(2);
                }
                else
                    mGridView.setNumColumns(1);
            }
            // Rebinds the cells after the column count changes.
            mAdapter.notifyDataSetChanged();
        }

	}
	

}
