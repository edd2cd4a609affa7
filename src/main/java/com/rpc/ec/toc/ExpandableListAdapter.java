/*
 * Backs the table-of-contents ExpandableListView: groups are main chapters and children are
 * sub-chapters. Both are looked up with JsonPath in the JSON text of
 * TOCActivity.controller.tocJsonStr, keyed by the ids in TOCActivity.mainIndexIds, and the string
 * is queried again on each lookup rather than cached. A row view may carry a one-shot "selected"
 * tag under its layout id; binding draws that row highlighted and then clears the tag. Binding a
 * highlighted child records its group in childPos, which getGroupView reads so that a collapsed
 * group holding the selection keeps its typeface. Layout is mirrored for right-to-left when
 * FreeScrollView.pager.isRtl is set.
 */
package com.rpc.ec.toc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.Pager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.TOCActivity;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpandableListAdapter extends BaseExpandableListAdapter{
	
	public Context context;
	private static final int CHILD_ITEM_RESOURCE = R.layout.toc_list_child_item;
	private static final int GROUP_ITEM_RESOURCE = R.layout.toc_list_group_item;
	public ExpandableListView ExpexpandableView;
	private LayoutInflater inflater;
	public static  ArrayList<Pager.MainChapterDetail> mainChapterList;
	public static  Boolean [] checked = new Boolean [1];
	CheckBox checkBox;
	HashMap<Long, Boolean> checkboxMap = new HashMap<Long, Boolean>();
	/**
	 * Group position of the child most recently bound as selected; it starts at 0, is written by
	 * getChildView and is read by getGroupView.
	 */
	int childPos;
	SharedPreferences preference;
	
	/**
	 * The context must be a TOCActivity, since getChildView casts it to call refreshActionBar.
	 */
	public ExpandableListAdapter(Context context, ExpandableListView expandableListView,boolean hasSubChapters ) {
		this.context = context;
		this.ExpexpandableView = expandableListView ;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preference = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public int getGroupCount()
	{
        // The last of these positions is drawn by getGroup as the all-pages row, not as a main
        // chapter.
        return TOCActivity.mainIndexIds.length(); // return main chapters count
	}
	
	 @Override
	 public int getChildrenCount(int groupPosition) 
	 {
        return getSubIndexesOf(groupPosition).length(); // return subchapters count in each group
	 }

	 public JSONArray getSubIndexesOf(int mainIndexPosition)// get subchapter ids of a main chapter
	 {
		 // Stays null if the position is out of range or the query fails, because every exception
		 // is swallowed here.
		 JSONArray childIndexIds = null;
		 // The main chapter id is spliced into a filter that searches subindex arrays at any
		 // depth, and the matching ids come back as a list that is printed and reparsed as a
		 // JSONArray; main id 12, for example, gives $..subindex[?(@.parentid==12)].id.
		 try{
			 /**
			  * get subchapters whose parentid is the id of the main chapter
			  */
		 childIndexIds = new JSONArray(JsonPath.read(TOCActivity.controller.tocJsonStr.toString(),"$..subindex[?(@.parentid=="+TOCActivity.mainIndexIds.getString(mainIndexPosition)+")].id").toString());
		 }catch (Exception e) {
		}
		 return childIndexIds;
	 }
	
	
	 @Override
	 public String[] getGroup(int groupPosition) //return maintitle and id in each group position
	 {
		 String [] mainChapter = new String[2];
		 // The final group position is never looked up in the JSON; its title comes from the
		 // ALLPAGES_TITLE dictionary word.
		 if(groupPosition ==TOCActivity.mainIndexIds.length()-1)
		 {
			 mainChapter[0] = Dictionary.getWord("ALLPAGES_TITLE");
			 mainChapter[1] ="-1";// -1 is a consider as id  for All pages
		 }else
		 {
			 try {
				 // Titles and ids come from two parallel lists over mainindex indexed by the same
				 // position, so children only match their group if mainindex is in the same order
				 // as mainIndexIds; on failure the slots stay null.
				 mainChapter[0] = new JSONArray(JsonPath.read(TOCActivity.controller.tocJsonStr.toString(), "$.mainindex[*].title").toString()).getString(groupPosition);
				 mainChapter[1] = new JSONArray(JsonPath.read(TOCActivity.controller.tocJsonStr.toString(), "$.mainindex[*].id").toString()).getString(groupPosition);
			} catch (Exception e) {
			}
		 }
		 return mainChapter;
	 }
	
	 @Override
	 public String[] getChild(int groupPosition, int childPosition) // return child title and id in each group position 
	 {
		 String [] child = new String[2];
		 // Resolves the child's id from its group's sub-chapter list, then queries subindex
		 // entries with that id and keeps the first match for both title and id, running
		 // getSubIndexesOf once per field; a JSONException leaves the slots null.
		 try{
			 /**
			  * get child title and id of particular sub chapter using main chapter and       sub chapter position
			  */
        child[0] = new JSONArray(JsonPath.read(TOCActivity.controller.tocJsonStr.toString(),"$..subindex[?(@.id=="+getSubIndexesOf(groupPosition).getString(childPosition)+")].title").toString()).getString(0);
		child[1]= new JSONArray(JsonPath.read(TOCActivity.controller.tocJsonStr.toString(),"$..subindex[?(@.id=="+getSubIndexesOf(groupPosition).getString(childPosition)+")].id").toString()).getString(0);
		 }catch (JSONException e) {
		}
	 	return child;
	 }
	 
	 @Override
	 public long getGroupId(int groupPosition) {
	 	return groupPosition;
	 }
	 
	 @Override
	 public long getChildId(int groupPosition, int childPosition) {
	 	// Ids are plain positions, so a child id is only its index within its group and repeats
	 	// across groups.
	 	return childPosition;
	 }
	 
	 @Override
	 public boolean hasStableIds() {
	 	return true;
	 }
	 
	 @Override
	 public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) //return child text view for each group
	 {
		 // Reuses the ViewHolder stored as the view's untagged tag; a view without one is replaced
		 // by a freshly inflated child row.
		 ViewHolder holder = null;
		 if(view != null && view.getTag() != null) 
		 holder = (ViewHolder)view.getTag();
		 // Each fresh inflation also asks the hosting TOCActivity to refresh its action bar.
		 if(holder == null) {
		 view = inflater.inflate(CHILD_ITEM_RESOURCE, null);
		 holder = new ViewHolder(view);
		 ((TOCActivity)context).refreshActionBar(true);
		 }
		 if(holder != null) {
		 // Unlike getGroupView, this reads FreeScrollView.pager without a null check, so the pager
		 // must exist whenever children are bound.
		 if (FreeScrollView.pager.isRtl)
		 Utils.setAlignParentRight(holder.text);
		 else
		 Utils.setAlignParentLeft(holder.text);
		 holder.text.setGravity(FreeScrollView.pager.isRtl ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
		 String[] child = getChild(groupPosition, childPosition);
		 holder.text.setText(child[0]);
		 holder.chapterId= Integer.parseInt(child[1].toString());
		 // The "selected" marker is consumed here: the row is drawn bold, its group is recorded in
		 // childPos, and the tag is reset to an empty string so the next bind of this view draws
		 // it normally.
		 if(view.getTag(R.layout.toc_list_child_item) != null && view.getTag(R.layout.toc_list_child_item).toString().equals("selected"))
		 {
			// Both branches read the same sub_chapter_font_color preference and differ only in
			// their fallback colour, so once that preference is stored the selected row differs
			// from the others by weight alone.
			holder.text.setTextColor(Color.parseColor(preference.getString("sub_chapter_font_color", "#386cb3")));
		 setSelectedChildGroupPos(groupPosition);
		 holder.text.setTypeface(null, Typeface.BOLD);
		 view.setTag(R.layout.toc_list_child_item, "");
		 }else
		 {
		   holder.text.setTextColor(Color.parseColor(preference.getString("sub_chapter_font_color", "#727272")));
		 	holder.text.setTypeface(null, Typeface.NORMAL);
		 }
		 
		 // Start-side indent: tablets get 40, and other devices go by density, with 100 at 3 or
		 // above, 70 above 1.5 and 55 otherwise; a density of 2.0 gives 70, and exactly 1.5 gives
		 // 55.
		 setChapterMarigin(holder.text, (SystemUtils.isTablet() ? 40 //Tablet
				 :(SystemUtils.getDensity() >= 3 ? 100 //XXHDPI
				 :(SystemUtils.getDensity() > 1.5 ? 70 //XHDPI
				 :55))));//HDPI
		 
		 // The row's view id becomes the sub-chapter id, found again by parentid and child
		 // position; if that lookup fails the view keeps its previous id, which for a recycled row
		 // is the earlier chapter's.
		 int cellSourceId =0;
		 try {
		 cellSourceId = new JSONArray(JsonPath.read(TOCActivity.controller.tocJsonStr.toString(),"$..subindex[?(@.parentid=="+TOCActivity.mainIndexIds.getString(groupPosition)+")].id").toString()).getInt(childPosition);
		 view.setId(cellSourceId);
		 } catch (JSONException e) {
		 }
		 // Attaches the holder so that the recycling check at the top of this method finds it on
		 // the next bind.
		 view.setTag(holder);
		 }
		 return view;
	 }
	 
	
	 @Override
	 public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) //return chapter title for each group position
	 {
	 	// Uses the same holder recycling as getChildView, but without the action-bar refresh.
	 	ViewHolder holder = null;
	 	if(view != null && view.getTag() != null) {
	 	holder = (ViewHolder)view.getTag();
	 	}
	 	if(holder == null) {
	 	view = inflater.inflate(GROUP_ITEM_RESOURCE, null);
	 	holder = new ViewHolder(view);
	 	}
	 	if(holder != null) {
	 	// With no pager the row is laid out left-to-right; the arrow sits on the start edge and
	 	// the title is placed after it.
	 	if (FreeScrollView.pager != null && FreeScrollView.pager.isRtl)
	 	Utils.setAlignParentRight(holder.arrowLayout);
	 	else
	 	Utils.setAlignParentLeft(holder.arrowLayout);
	 	RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams)holder.text.getLayoutParams();
	 	textParam.addRule(FreeScrollView.pager != null && FreeScrollView.pager.isRtl ? RelativeLayout.LEFT_OF :
	 	RelativeLayout.RIGHT_OF, R.id.tree_arrow_layout);
	 	holder.text.setLayoutParams(textParam);
	 	String[] group = getGroup(groupPosition);
	 	holder.text.setText(group[0]);
	 	holder.chapterId= Integer.parseInt(group[1].toString());
	 	holder.text.setTag(holder.text.getText().toString());
	 	// For a group carrying the marker, an expanded group is drawn bold, and a collapsed one is
	 	// drawn normal unless it holds the selected child, in which case its current typeface is
	 	// kept. Text colour is not touched in this branch, and the marker is cleared so it applies
	 	// once.
	 	if(view.getTag(R.layout.toc_list_group_item) != null && view.getTag(R.layout.toc_list_group_item).toString().equals("selected"))
	 	{
		 if(isExpanded)
		 holder.text.setTypeface(null, Typeface.BOLD);
		 else if(groupPosition!=getSelectedChildGroupPos())
		 holder.text.setTypeface(null, Typeface.NORMAL);
		 view.setTag(R.layout.toc_list_group_item, "");
	 	}else
	 	{
		 holder.text.setTextColor(Color.parseColor(preference.getString("chapter_font_color", "#595959")));
		 holder.text.setTypeface(null, Typeface.NORMAL);
	 	}
	 	holder.groupIndicator.setVisibility(View.VISIBLE);
	 	setChapterMarigin(holder.text, 10);
	 	// Starts empty, so a failed lookup or an empty mainIndexIds hides the indicator below;
	 	// this lookup reads the id with getInt, so a non-numeric id is logged and treated as
	 	// having no sub-chapters.
	 	JSONArray tempSubIndexIds = new JSONArray();
	 	if(TOCActivity.mainIndexIds.length()>0)
	 	{
	 			try {
	 				tempSubIndexIds = new JSONArray(JsonPath.read(TOCActivity.controller.tocJsonStr.toString(),"$..subindex[?(@.parentid=="+TOCActivity.mainIndexIds.getInt(groupPosition)+")].id").toString());
				} catch (JSONException e) {
					Logger.error("Error ", e);
				}
	 	}
	 	// The indicator shows only when the chapter_bullet preference (default true) is on and the
	 	// group has sub-chapters, using the expanded image when the group is open and otherwise
	 	// the RTL or LTR collapsed image.
	 	if(preference.getBoolean("chapter_bullet", true))
	 	{
	 		if(tempSubIndexIds.length()>0)
	 		{
	 			holder.groupIndicator.setVisibility(View.VISIBLE);
	 			holder.groupIndicator.setImageResource(isExpanded ? R.drawable.group_indicator_expanded : (FreeScrollView.pager != null && FreeScrollView.pager.isRtl
			 			? R.drawable.group_indicator_rtl : R.drawable.group_indicator));
	 		}
	 		else{
	 			holder.groupIndicator.setVisibility(View.GONE);
	 		}
	 	}else{
	 		holder.groupIndicator.setVisibility(View.GONE);
	 	}
	 	view.setTag(holder);
	 	}
	 	return view;
	 }
	 
	 /**
	  * Caches a row's views; child and group rows share this class, so any id missing from a row's
	  * layout leaves that field null.
	  */
	 public class ViewHolder
	 {
	 	public TextView text;
	 	public ImageView groupIndicator;
	 	public RelativeLayout arrowLayout;
	 	/**
	 	 * Parsed from the bound row's id string; it is -1 for the all-pages group.
	 	 */
	 	public int chapterId;
	 	public ViewHolder(View v) {
	 	this.text = (TextView)v.findViewById(R.id.text1);
	 	this.groupIndicator = (ImageView)v.findViewById(R.id.group_indicator);
	 	this.arrowLayout = (RelativeLayout)v.findViewById(R.id.tree_arrow_layout);
	 	}
	 }
	 
	 public void setSelectedChildGroupPos(int selectedGroup){
		 childPos = selectedGroup;
	 }
	 public int getSelectedChildGroupPos(){
		 return childPos;
	 }

    /**
     * Puts the margin on the start side, the right in RTL and the left otherwise, and sets the
     * other three margins to zero.
     */
    private void setChapterMarigin(TextView text, int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        if (FreeScrollView.pager != null && FreeScrollView.pager.isRtl)
        	params.setMargins(0, 0, margin, 0);
        else
        	params.setMargins(margin, 0, 0, 0);
        text.setLayoutParams(params);
    }
    
    @Override
	 
	 public boolean isChildSelectable(int groupPosition, int childPosition) {
	 	return true;
	 }
	 
	 
	 /**
	  * Splits on single whitespace characters, rejoins with spaces and upper-cases each word's
	  * first letter, so "table of contents" becomes "Table Of Contents". Each piece must be
	  * non-empty because charAt(0) is read, and empty input, leading whitespace or doubled
	  * whitespace give an empty piece and throw.
	  */
	 public String capitalizeFirstEachLetter(String str){
	        String[] words = str.split("\\s");
	        StringBuilder letter = new StringBuilder(str.length());
	        for (int i = 0; i < words.length; i++) {
	            if(i>0) letter.append(" ");
	            letter.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
	        }
	        return letter.toString();
	    }


    /**
     * Null and empty input both give an empty string; otherwise only the first character changes,
     * so "pages" becomes "Pages".
     */
    public static String capitalizeFirstLetter(String original) {
        if (original == null || original.equals(""))
            return "";
        return Character.toUpperCase(original.charAt(0)) + original.substring(1);
    }

    

 }
