/*
 * Shows the table of contents as an ExpandableListView driven by ExpandableListAdapter. Click
 * listeners given to the constructor are attached in onCreateView once the list is inflated, and
 * the adapter is built in onActivityCreated, which needs the list that onCreateView found.
 */
package com.rpc.ec.toc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selravik.catalogue.android.R;

/**
 * Hosts the TOC ExpandableListView. The list field is static, so it refers to the list from the
 * most recent onCreateView of any instance, and is cleared when that view is destroyed.
 */
public class ListFragment extends Fragment {

    public static ExpandableListView  tocExpandableList ;
    public ExpandableListAdapter expandableListAdapter;
    /**
     * Held so that onCreateView can attach them once the list exists; null leaves the list without
     * that listener.
     */
    public ExpandableListView.OnChildClickListener childClickListener=null;
    public ExpandableListView.OnGroupClickListener mainItemClick=null;
    public boolean isSubChapterAvailabe = false;
    public Context cntx;

    public ListFragment() {
    }

    public ListFragment(Context context,boolean IsSubChapter) {
    	cntx=context;
    	this.isSubChapterAvailabe=IsSubChapter;
    }

    public ListFragment(Context context,boolean IsSubChapter,ExpandableListView.OnChildClickListener childClickListener,ExpandableListView.OnGroupClickListener mainItemClick) {
    	cntx=context;
    	this.isSubChapterAvailabe=IsSubChapter;
    	this.childClickListener = childClickListener;
    	this.mainItemClick = mainItemClick;
    	
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        if (container == null) {
            view = null;
        } else {
        	view = inflater.inflate(R.layout.fragment_list, container, false);
        	tocExpandableList = (ExpandableListView)view.findViewById(R.id.expandableListView);
            // Applied here rather than in the constructor because the list view exists only after
            // inflation.
            setOnChildClickListener(childClickListener);
            setGroupClickListener(mainItemClick);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tocExpandableList.setVisibility(View.VISIBLE);
        // The divider and the built-in group indicator are turned off, since ExpandableListAdapter
        // draws its own indicator image in each group row.
        tocExpandableList.setDivider(null);
        tocExpandableList.setGroupIndicator(null);
        // Uses the view's context, which must be a TOCActivity because the adapter casts it when
        // binding children.
        expandableListAdapter = new ExpandableListAdapter(getView().getContext(), tocExpandableList,isSubChapterAvailabe);
        tocExpandableList.setAdapter(expandableListAdapter);
    }

    @Override
    public void onDestroyView() {
        // Clears the static field only if it still points at this instance's list, so destroying
        // an older fragment's view cannot null out a list set by a newer instance.
        if (getView() != null && tocExpandableList != null
                && getView().findViewById(R.id.expandableListView) == tocExpandableList)
            tocExpandableList = null;
        super.onDestroyView();
    }
    
    public void setOnChildClickListener(ExpandableListView.OnChildClickListener clickListener)
    {
    	// Acts on the static list, which belongs to whichever instance created its view last;
    	// before any view exists this does nothing, and the listener is not remembered.
    	if(tocExpandableList!=null)
    		tocExpandableList.setOnChildClickListener(clickListener);
    }
    public void setGroupClickListener(ExpandableListView.OnGroupClickListener groupClickListener)
    {
    	if(tocExpandableList!=null)
    		tocExpandableList.setOnGroupClickListener(groupClickListener);
    }

    public ExpandableListAdapter getTOCListAdapter() 
	{
		return expandableListAdapter;		
	}
    
}
