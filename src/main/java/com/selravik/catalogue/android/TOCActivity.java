/*
 * Shows a catalogue's table of contents as a chapter list beside a grid of the selected chapter's
 * pages. onCreate builds a TableOfContent controller that calls bindView by name with the TOC
 * JSON. bindView parses it in readTOCJson into static id arrays and then attaches the list and
 * grid fragments. A chapter click sets FreeScrollView.selectedChapterId and narrows
 * selectedSubIndexIds to that chapter. A tablet then refreshes the grid adapter in place, while a
 * phone slides a ViewFlipper between list and grid. State is shared through static fields here and
 * in FreeScrollView.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.addons.TableOfContent;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;
import com.jayway.jsonpath.JsonPath;
import com.rpc.ec.toc.ExpandableListAdapter;
import com.rpc.ec.toc.GridFragment;
import com.rpc.ec.toc.ListFragment;
import com.rpc.ec.toc.TOCImagesAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AnimationListener so the grid can be refreshed as soon as a phone flip animation
 * starts.
 */
public class TOCActivity extends BaseFragmentActivity implements Animation.AnimationListener {

	public static TableOfContent controller;
	/**
	 * Set by readTOCJson and read by the layout code: when both are false, only the grid is shown
	 * and the list container stays hidden.
	 */
	public static boolean hasMainChapters,hasSubChapters;
	public static GridFragment detailFragmentObj;
	ImageView actionBarImag;
	RelativeLayout actionBarLayout;
	AutoResizeTextView actionBarText;
	ViewFlipper mFlipper;
	/**
	 * subIdxCntInMainItem holds the number of subchapters of the group chosen last;
	 * setGroupItemSelection reads it before recomputing it.
	 */
	int notifyRow,subIdxCntInMainItem;
	LinearLayout chapterTextLayout;
	BackgroundTask backgroundTask;
	public boolean isFromFreeScrollView;
	/**
	 * mainIndexIds holds the main chapter ids plus an appended "-1". subIndexIds holds single-key
	 * objects, each mapping an id to its cellsources array. selectedSubIndexIds holds only the
	 * entry for the current chapter.
	 */
	public static JSONArray mainIndexIds = new JSONArray(),subIndexIds  = new JSONArray(),selectedSubIndexIds  = new JSONArray();
	JSONArray tempSubIndexIds = new JSONArray();
	String chapterName = "",tocJSONString = "";
	ActionBar actionBar;
	public FrameLayout tocListFragment,tocDetailFragment;
	Animation in ,out;
	public Context mContext;
	public ListFragment listFragmentObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is laid out unless canOpenSubActivity allows this catalogue.
		if(canOpenSubActivity(FreeScrollView.pager.catalougeId)){
			overridePendingTransition(0, 0);
			setContentView(R.layout.toc_fragment_layout);
			overridePendingTransition(0, 0);
			mContext = this;

			// The loader stays up until bindView or a selection method calls stopLoader.
			startLoader(mContext);
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
			ClientSettings.getStatsHandler().trackContents("opens");
			tocListFragment = (FrameLayout) TOCActivity.this.findViewById(R.id.toc_list_fragment);
			tocDetailFragment = (FrameLayout) TOCActivity.this.findViewById(R.id.toc_detail_fragment);
			if(!SystemUtils.isTablet()){
				mFlipper = (ViewFlipper) findViewById(R.id.flipper);
			}
			if (actionBar != null)
				actionBar.removeAllActions();
			refreshActionBar(true);
			setTOCActionBar();
			// The TOC data arrives later in bindView through the callback proxy, so the fragments
			// are not attached yet.
			controller = new TableOfContent(FreeScrollView.pager.catalougeId, new CallbackProxy(this, "bindView"));

			if(FreeScrollView.pager != null && FreeScrollView.pager.isMainCatalog && FreeScrollView.pager.catalogSeason.equalsIgnoreCase(ClientSettings.appseason)){
				FeedBack.initiateSurvey(mContext);
			}
		}
	}

	/**
	 * The raw JSON is kept in tocJSONString because setGroupItemSelection runs further JsonPath
	 * queries on it later.
	 */
	public void bindView(Object result) {
		tocJSONString = result.toString();
		readTOCJson(result);
		try{
			if (!hasMainChapters && !hasSubChapters) {
				tocListFragment.setVisibility(View.GONE);
				tocDetailFragment.setVisibility(View.VISIBLE);
				setRightContainerFragment();
			}else{
				setLeftContainerFragment();
				setRightContainerFragment();
			}


			// After popping the back stack the grid fragment is looked up again; on a tablet, if
			// none is attached, it is shown and re-added.
			if (findViewById(R.id.toc_detail_fragment) != null) {
				getSupportFragmentManager().popBackStack();
				detailFragmentObj = (GridFragment) getSupportFragmentManager().findFragmentById(R.id.toc_detail_fragment);
				if (detailFragmentObj == null && SystemUtils.isTablet()) {
					tocDetailFragment.setVisibility(View.VISIBLE);
					setRightContainerFragment();
				}
			}
		}catch(Exception e){
			Logger.error("Error while set TOC Fragment", e);
		}
		// The extras give the chapter to preselect. A missing chapterId reads as 0, and
		// isFromCatalogue controls whether the phone animation is skipped once.
		if(getIntent().getExtras() != null){
			String chapterName = getIntent().getExtras().getString(
					"chapterName");
			FreeScrollView.selectedChapterId = getIntent().getExtras().getInt("chapterId");
			isFromFreeScrollView = getIntent().getExtras().getBoolean("isFromCatalogue");
			Logger.log("Chapter details from Catalog: chapter "+ chapterName+ " ,chapterId: " + FreeScrollView.selectedChapterId+ " bool: "+ isFromFreeScrollView);
			boolean isMainChapter = false;
			// The chapter counts as main if its id is in mainIndexIds, and that includes the
			// appended "-1". Group selection is used for main chapters and child selection
			// otherwise.
			for (int i = 0; i < mainIndexIds.length(); i++) {
				try {
					if (FreeScrollView.selectedChapterId == mainIndexIds.getInt(i)) {
						isMainChapter = true;
					}
				} catch (JSONException e) {
					Logger.log("Error to get chapter id");
				}
			}

			if (isMainChapter) {
				setGroupItemSelection(chapterName,FreeScrollView.selectedChapterId);
			} else {
				setChildItemSelection(chapterName,FreeScrollView.selectedChapterId);
			}
		}
		stopLoader();

	}//End of bindview

	public void readTOCJson(Object result) {
		Logger.log("TOC :  TOC JSON :" + result.toString());

		try {
			// Parses the "id" of every mainindex entry; subIndexIds and selectedSubIndexIds are
			// then rebuilt from scratch.
			mainIndexIds = new JSONArray(JsonPath.read(result.toString(),"$.mainindex[*].id").toString());

			subIndexIds = new JSONArray();
			selectedSubIndexIds = new JSONArray();

			StringBuilder allCellSources = new StringBuilder();
			for (int i = 0; i < mainIndexIds.length(); i++) {
				// The filter uses the entry at index 0 on every pass, so chapterName ends up as
				// the first main chapter's title.
				chapterName = new JSONArray(JsonPath.read(result.toString(),"$.mainindex[?(@.id ==" + mainIndexIds.getInt(0)+ ")].title").toString()).getString(0);
				if (getOrientation() == Configuration.ORIENTATION_PORTRAIT && !SystemUtils.isTablet()) {
					setChapterTextLayoutWidth();
					actionBarText.setTextAuto(chapterName);
				}
				/***
				 * Get SubIndex.
				 */
				try {
					
					// Collects the ids of the subindex entries whose parentid matches this main
					// chapter.
					tempSubIndexIds = new JSONArray(JsonPath.read(result.toString(),"$..subindex[?(@.parentid=="+ mainIndexIds.getInt(i) + ")].id").toString());

				} catch (Exception e) {
					Logger.error("Error : ", e);
				}
				/***
				 * Loop SubIndexIds.
				 */
				if (tempSubIndexIds.length() > 0) {
					// The flags are rewritten on every pass, so after the loop they reflect the
					// last main chapter processed.
					hasMainChapters = true;
					hasSubChapters = true;
					for (int j = 0; j < tempSubIndexIds.length(); j++) {
						/***
						 * On the first sub index, also add the cell sources of the main chapter
						 */
						if (j == 0) {
							try {
								String cellSources = JsonPath.read(result.toString(),"$..mainindex[?(@.id =="+ mainIndexIds.getInt(i)+ " )].cellsources").toString();
								if (cellSources.length() > 0) {
									// The JsonPath result prints as a bracketed list, so the outer
									// [" and "] are stripped. The text is appended,
									// comma-separated, only when it does not already occur in the
									// builder.
									if (allCellSources.indexOf(cellSources.replace("[\"", "").replace("\"]",""))==-1) {
										allCellSources.append((allCellSources.length() == 0 ? "": ",")+ cellSources.replace("[\"", "").replace("\"]", ""));
									}
									subIndexIds.put(new JSONObject().put((String) mainIndexIds.get(i),new JSONArray(cellSources)));
								}

							} catch (Exception e) {
								Logger.log("Error get TOC Json");
							}
						}
						String cellSources = JsonPath.read(result.toString(),"$..subindex[?(@.id ==" + tempSubIndexIds.getInt(j)+ " )].cellsources").toString();
						if (allCellSources.indexOf(cellSources.replace("[\"", "").replace("\"]",""))==-1) {
							allCellSources.append((allCellSources.length() == 0 ? "": ",")+ cellSources.replace("[\"", "").replace("\"]", ""));
						}
						subIndexIds.put(new JSONObject().put((String) tempSubIndexIds.get(j),new JSONArray(cellSources)));
					}
				} else {
					hasMainChapters = true;
					hasSubChapters = false;
					String cellSources = JsonPath.read(result.toString(),"$..mainindex[?(@.id ==" + mainIndexIds.getInt(i)+ " )].cellsources").toString();
					if (allCellSources.indexOf(cellSources.replace("[\"", "").replace("\"]",""))==-1) {
						allCellSources.append((allCellSources.length() == 0 ? "": ",")+ cellSources.replace("[\"", "").replace("\"]", ""));
					}
					subIndexIds.put(new JSONObject().put((String) mainIndexIds.get(i),new JSONArray(cellSources)));
				}
				Logger.log("temp subIndex:" + tempSubIndexIds);
			}
			// When no chapter supplied cell sources, the pager's cell source ids up to its last
			// cell are used instead.
			if (allCellSources.length() <= 0) {
				allCellSources.append(FreeScrollView.pager.getCellSourceIds(FreeScrollView.pager.cell.size() - 1, ","));

			}
			// The "-1" id stands for the combined, sorted and deduplicated cell sources. With no
			// chapters it goes straight into selectedSubIndexIds; otherwise it is added to
			// subIndexIds as one more selectable entry. For example, "5,3,5" becomes the array
			// ["3,5"].
			if (mainIndexIds.length() == 0) {
				hasMainChapters = false;
				hasSubChapters = false;
				mainIndexIds.put("-1");
				selectedSubIndexIds.put(new JSONObject().put("-1", new JSONArray("[\""+ removeDuplicate(allCellSources.toString()) + "\"]")));
			} else {
				mainIndexIds.put("-1");
				subIndexIds.put(new JSONObject().put("-1", new JSONArray("[\""+ removeDuplicate(allCellSources.toString()) + "\"]")));
			}

			Logger.log("TOC : allCellSources- "+ removeDuplicate(allCellSources.toString()));
			Logger.log("TOC : mainIndex: " + mainIndexIds.length() + " = "+ mainIndexIds + "subIndex: " + subIndexIds.length()+ " = " + subIndexIds + "tempSubIndex: "+ tempSubIndexIds + "catalougeId"+ FreeScrollView.pager.catalougeId);
			// Narrows selectedSubIndexIds to the chapter currently stored in FreeScrollView.
			setCurrentChapterImages(FreeScrollView.selectedChapterId);
		} catch (Exception e) {
			Logger.error("Error while forming TOC json : " + e);
		}
	}

	/**
	 * Sorts a comma-separated string and removes duplicate elements from it.
	 */
	public String removeDuplicate(String source) {
		// The sort is by string, not by number, and LinkedHashSet keeps that sorted order. For
		// example, "10,9,10" sorts to 10,10,9, the set prints "[10, 9]", and the result is "10,9".
		List<String> myList = Arrays.asList(source.split(","));
		Collections.sort(myList);
		return new LinkedHashSet<String>(myList).toString()
				.replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
	}

	@Override
	public void onResume() {
		super.onResume();

	}





	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Setting up the TOC ActionBar and Title
	 */
	private void setTOCActionBar() {
		// Called again on each configuration change, so the style and title width follow the
		// current orientation.
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		if(getOrientation() ==  Configuration.ORIENTATION_PORTRAIT){
			actionBar.setActionBarStyles(8);
		}else{
			actionBar.setActionBarStyles(4);
		}
		actionBarText = (AutoResizeTextView) actionBar.findViewById(R.id.actionbar_title);
		chapterTextLayout = (LinearLayout) actionBar.findViewById(R.id.actionbar_title_view);
		actionBar.setBackgroundColor(Color.WHITE);
		setChapterTextLayoutWidth();
		actionBarText.setSingleLine(true);
		// Shows the current chapterName, which is empty until readTOCJson or a click sets it.
		actionBarText.setTextAuto(chapterName);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	ChildClickListener childClickListener = new ChildClickListener();

	class ChildClickListener implements ExpandableListView.OnChildClickListener{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The view is marked "selected" under a layout-id key, separate from the ViewHolder
			// kept in the default tag.
			v.setTag(R.layout.toc_list_child_item,"selected");
			// With no ViewHolder tag, the title falls back to an empty string and the chapter id
			// to 0.
			String title = (String) (v.getTag() == null ? "" :((ExpandableListAdapter.ViewHolder)v.getTag()).text.getText());
			int chapterId = v.getTag() == null ? 0 :((ExpandableListAdapter.ViewHolder)v.getTag()).chapterId;

			chapterName = title;
			FreeScrollView.selectedChapterId = chapterId;
			setCurrentChapterImages(FreeScrollView.selectedChapterId);
			setChildItemSelection(title, FreeScrollView.selectedChapterId);
			// The list adapter is notified so the rows redraw with the new selection.
			listFragmentObj.getTOCListAdapter().notifyDataSetChanged();
			// Returning false leaves the click to the ExpandableListView's own handling.
			return false;
		}
	}

	GroupClickListener groupClickListener = new GroupClickListener();

	class GroupClickListener implements ExpandableListView.OnGroupClickListener{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
			v.setTag(R.layout.toc_list_group_item,"selected");
			String title = (String) (v.getTag() == null ? "" :((ExpandableListAdapter.ViewHolder)v.getTag()).text.getText());
			int chapterId = v.getTag() == null ? 0 :((ExpandableListAdapter.ViewHolder)v.getTag()).chapterId;

			chapterName = title;
			FreeScrollView.selectedChapterId = chapterId;
			setCurrentChapterImages(FreeScrollView.selectedChapterId);
			setGroupItemSelection(title, FreeScrollView.selectedChapterId);
			// Returning false lets the list expand or collapse the group as usual.
			return false;
		}
	}

	public void setLeftContainerFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The list fragment receives both click listeners, so every selection comes back to this
		// activity.
		listFragmentObj = new ListFragment(mContext,hasSubChapters,childClickListener,groupClickListener);
		ft.add(R.id.toc_list_fragment,listFragmentObj, "left");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();

	}

	public void setRightContainerFragment() {
		Logger.log("TOC : Attached Detail Grid");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		detailFragmentObj = new GridFragment(mContext,hasSubChapters,hasMainChapters);
		// replace, rather than add, swaps out any grid already in the container, so repeated calls
		// keep a single grid.
		ft.replace(R.id.toc_detail_fragment,detailFragmentObj, "right");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Only a tablet shows both panes at once and needs the split widths.
		if(SystemUtils.isTablet()){
			setLayoutParams();
		}
		ft.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Widths are recalculated because the left/right split depends on orientation.
		if(Utils.isTablet(mContext)){
			setLayoutParams();
		}	
		setTOCActionBar();
		refreshActionBar(true);
	}

	private void setLayoutParams() {
		// The list is anchored to the leading side: right for RTL catalogues, left otherwise.
		if(hasMainChapters || hasSubChapters){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( getLftScreenWidth(),RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(FreeScrollView.pager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
			tocListFragment.setLayoutParams(lp);
		}

		// Without main chapters the grid takes the full width, since there is no list beside it.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams( hasMainChapters?getRhtScreenWidth() :RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT);

		/****
		 * If catalog is right to left, then place in left corner else right corner
		 */
		rp.addRule(!FreeScrollView.pager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		tocDetailFragment.setLayoutParams(rp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// On a phone showing the grid, Back either closes the screen (when there are no
			// chapters) or slides back to the list. In every other case it returns to the main
			// activity with no transition.
			if (!SystemUtils.isTablet() && mFlipper != null && (mFlipper.getCurrentView().getId() == tocDetailFragment.getId())) {
				if (!hasMainChapters && !hasSubChapters) {
					this.finish();
				} else {
					/**************Back from Detail View******************/
					setTOCAnimation(0);

				}
			} else {
				setMainActivity(true);
				finish();
				overridePendingTransition(0, 0);
			}

		}else{
			// Keys other than Back go to the default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void setTOCAnimation(int chapterId){
		if(mFlipper != null){
			// The slide direction depends on which pane is showing, and it is mirrored for RTL
			// catalogues.
			if(mFlipper.getCurrentView().getId() == tocListFragment.getId()){ /** Transition from the list to the detail view**/
				in = AnimationUtils.loadAnimation(this, FreeScrollView.pager.isRtl ? R.anim.slide_right_in : R.anim.slide_left_in);
				out = AnimationUtils.loadAnimation(this, FreeScrollView.pager.isRtl ? R.anim.slide_right_out : R.anim.slide_left_out);
			}else{ /** Transition back to the list**/
				in = AnimationUtils.loadAnimation(this, FreeScrollView.pager.isRtl ? R.anim.slide_left_in : R.anim.slide_right_in );
				out = AnimationUtils.loadAnimation(this, FreeScrollView.pager.isRtl ? R.anim.slide_left_out : R.anim.slide_right_out);
			}

			// Both animations share this listener, so onAnimationStart may fire once for each of
			// them during a flip.
			in.setAnimationListener(this);
			out.setAnimationListener(this);
			mFlipper.setInAnimation(in);
			mFlipper.setOutAnimation(out);
			// showNext advances the flipper to its next child, which switches between list and
			// grid.
			mFlipper.showNext();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The grid's cell ids are reset as the slide begins, so the new chapter's pages are shown
		// during the transition.
		this.notifyTOCDetailView();
	}

	/**
	 * update Grid View
	 */
	public void notifyTOCDetailView(){
		// This method is only reached from animation callbacks, which setTOCAnimation sets only
		// when mFlipper exists.
		if (mFlipper.getCurrentView() != null && mFlipper.getCurrentView().findViewById(R.id.toc_detail_fragment) != null) {
			getSupportFragmentManager().popBackStack();
			detailFragmentObj = (GridFragment) getSupportFragmentManager().findFragmentById(R.id.toc_detail_fragment);
		}
		if (detailFragmentObj != null
				&& detailFragmentObj.getAdapter() != null) {
			// setPageCellIds refreshes the grid's cells from the current selection.
			detailFragmentObj.getAdapter().setPageCellIds();
		}
	}

	public void setChildItemSelection(String chapter,int chapterId){
		stopLoader();
		setChapterTextLayoutWidth();
		actionBarText.setTextAuto(chapter);
		refreshActionBar(true);
		// On a tablet, both panes are made visible and the grid is refreshed in place, without an
		// animation.
		if (detailFragmentObj != null && SystemUtils.isTablet()) {
			if(hasMainChapters || hasSubChapters){
				tocListFragment.setVisibility(View.VISIBLE);
			}
			tocDetailFragment.setVisibility(View.VISIBLE);
			if (detailFragmentObj.getAdapter() != null && detailFragmentObj.getAdapter() != null) {
				detailFragmentObj.getAdapter().setPageCellIds();
			}

		} else {
			// A phone flips to the grid only for a user click, not for a preselection from the
			// catalogue, and only when chapters exist.
			if (!SystemUtils.isTablet() && !isFromFreeScrollView && (hasMainChapters || hasSubChapters)) { 
				setTOCAnimation(chapterId);
			}
			// The catalogue flag is consumed once, so later clicks animate normally.
			if(isFromFreeScrollView){
				isFromFreeScrollView = false;
			}
		}
	}

	public void setGroupItemSelection(String chapter,int chapterId){
		stopLoader();
		// The title changes only when coming from the catalogue or when the group chosen before
		// had no subchapters.
		if(isFromFreeScrollView || subIdxCntInMainItem == 0){
			setChapterTextLayoutWidth();
			actionBarText.setTextAuto(chapter);
		}
		refreshActionBar(true);
		try{
			// Counts the subindex entries whose parentid is this chapter; the next group selection
			// uses this count.
			subIdxCntInMainItem = new JSONArray(JsonPath.read(tocJSONString,"$..subindex[?(@.parentid=="+ chapterId+ ")].id").toString()).length();
		}catch(JSONException e){
			Logger.log("Error in TOC groupitem selection");
		}
		// A phone flips to the grid only for a user click; a tablet refreshes the grid directly.
		if (!SystemUtils.isTablet() && !isFromFreeScrollView) { 
			//Handling for phone animation
			if (hasMainChapters || hasSubChapters) {
				this.setTOCAnimation(chapterId);
			}
		} else if(SystemUtils.isTablet() && detailFragmentObj.getAdapter() != null){
			detailFragmentObj.getAdapter().setPageCellIds();
		}
		if(isFromFreeScrollView){
			isFromFreeScrollView = false;
		}
	}



	class BackgroundTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Builds the controller off the UI thread.
				controller = new TableOfContent(FreeScrollView.pager.catalougeId, new CallbackProxy(this, "bindView"));
				Logger.log("TOC : completed do in background ");
			} catch (Exception e) {
				Logger.log("Error to get TOC Controller");
			}
			return true;
		}

		/**
		 * onPostExecute runs on the UI thread and binds the controller's TOC JSON unless the task
		 * was cancelled.
		 */
		@Override
		protected void onPostExecute(Object result) {
			Logger.log("TOC : Starting post execute");
			if (!backgroundTask.isCancelled()) {
				TOCActivity.this.bindView(controller.tocJsonStr);
			}
		}
	}
	TOCImagesAdapter adapter;
	/**
	 * Get the Selected section image list
	 */
	private void setCurrentChapterImages(int chapterId) {
		try {
			for(int i=0;i<subIndexIds.length();i++){
				JSONObject temp = subIndexIds.getJSONObject(i);
				if(Integer.parseInt(temp.names().getString(0))==chapterId){
					selectedSubIndexIds = new JSONArray();
					selectedSubIndexIds.put(temp);
					break;
				}
			}
		} catch (Exception e) {
			Logger.error("Error on setCurrentChapterImages : ",e);
		}

	}

	/**
	 * The list pane gets half the screen in portrait and 30% in landscape; for a 1920 px width
	 * that is 576.
	 */
	private int getLftScreenWidth(){
		int width = ViewManager.getScreenWidth(mContext);
		float value = 0.0f;
		if(getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			value = (float) (width * 0.5);
		}else{
			value = (float) (width * 0.3);
		}
		Logger.log("TOC left container width:" + Math.round(value));
		return Math.round(value);
	}

	/**
	 * The grid pane gets the remainder: half in portrait and 70% in landscape, so 1344 of 1920 px.
	 */
	private int getRhtScreenWidth(){
		int width = ViewManager.getScreenWidth(mContext);
		float value = 0.0f;
		if(getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			value = (float) (width * 0.5);
		}else{
			value = (float) (width * 0.7);
		}
		Logger.log("TOC right container width:" + Math.round(value));
		return Math.round(value);
	}

	public void setChapterTextLayoutWidth(){
		if (chapterTextLayout!= null) {
			LinearLayout.LayoutParams viewParam = (LinearLayout.LayoutParams)chapterTextLayout.getLayoutParams();
			// Low-density phones give the title a narrower share. For example, a 720 px screen
			// gives 720 / 2.5 = 288, compared with 360 otherwise.
			float divideBy = ((SystemUtils.getDensity() <= 1.0f) && !SystemUtils.isTablet()) ? 2.5f:2.0f;
			viewParam.width = (int) (ViewManager.getScreenWidth(mContext) / divideBy);
			chapterTextLayout.setLayoutParams(viewParam);
		}
	}

}
