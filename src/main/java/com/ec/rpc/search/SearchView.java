/*
 * Implements a catalogue search bar as a RelativeLayout: typing at least the minimum number of
 * characters queries a suggestions table in the catalogue's search database and lists the matches.
 * Picking a suggestion, or pressing search while suggestions exist, resets the paging fields and
 * starts IntialLoadAsyncTask, whose onPostExecute runs search_Data. search_Data queries the lines
 * table, merges rows that share a cell into one entry and shows them through ListAdapter, saving
 * the last successful query in shared preferences. Views and the catalogue id are shared through
 * the ValueCollection singleton, so initialValues should run before any search. A separate static
 * cell table is filled by getAllCellDetails and read by getCellData.
 */
package com.ec.rpc.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.bitmap.util.ImageCache;
import com.ec.rpc.bitmap.util.ImageFetcher;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchView extends RelativeLayout implements View.OnClickListener,TextView.OnEditorActionListener,TextWatcher, View.OnTouchListener,AdapterView.OnItemClickListener{
	
	/**
	 * Static, so the last value given to initialValues is seen by every instance.
	 */
	public static String IMAGENAME="";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private String SAMPLE_DB_NAME;
	private SQLiteDatabase db;
	private int gridId;
	private RelativeLayout barview;
	public SearchModel model;
	private String key;
	private boolean isrtl = false; 
	private ArrayList<String >suggest_data =new ArrayList<String>();
	/**
	 * Static and shared by all instances; getAllCellDetails refills it and getCellData reads it,
	 * ordered by id ascending, or descending when isrtl is set.
	 */
	private static ArrayList<CellData> cellDetails = new ArrayList<SearchView.CellData>();
	/**
	 * line, page_no and section_name are parallel lists: index i of each describes the same result
	 * row, and mergeArrayList rewrites all three together.
	 */
	private ArrayList<String> line = new ArrayList<String>();
	public ArrayList<Integer> page_no = new ArrayList<Integer>();
	private ArrayList<String> section_name = new ArrayList<String>();
	/**
	 * Scratch lists that mergeArrayList fills and then copies back into the parallel result lists,
	 * clearing them afterwards.
	 */
	private ArrayList<String> temp_line = new ArrayList<String>();
	private ArrayList<String> temp_section_name = new ArrayList<String>();
	private ArrayList<Integer> temp_pagename = new ArrayList<Integer>();
	private ArrayList<String> partial_linelist=new ArrayList<String>();
	private ArrayList<Integer> partial_pagelist= new ArrayList<Integer>();
	public ValueCollection getterSetter;
	private Context searchContext;
	private LayoutInflater mInflater;
	private ListView resultList;
	/**
	 * Static label map read by onEditorAction for its error texts; the keys looked up there must
	 * be present or setError receives null.
	 */
	public static HashMap<String, String> dictionary = new HashMap<String, String>();
	private int minimumChar;
	private ImageFetcher mImageFetcher;
	
	private SharedPreferences settings;
	private String PREFS_NAME = "Searchprefernce";
	private SharedPreferences.Editor editor;
	public SearchView(Context context) {
		super(context);
		this.searchContext	=	context;
		init(searchContext,null,0);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs,0);		
	}
	
	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs,defStyle);
	}
	
	/**
	 * Tries a direct index first, assuming ids rise by one from the first cell. Example: first id
	 * 40 and cellId 43 give index 3, which is returned if its id is 43; otherwise every entry is
	 * scanned. With descending RTL order the direct guess usually misses and the scan decides.
	 * Returns null when no id matches or on an exception.
	 */
	public static CellData getCellData(int cellId){
		try{
			int startId = 0;
			if(cellDetails.size()>0){				
				startId = cellDetails.get(0).id;			
			}
			int index = cellId-startId;
			if(index>=0 && index<cellDetails.size() && (cellDetails.get(index).id==cellId)){
				return cellDetails.get(index);
			}else{
				for(int i=0;i<cellDetails.size();i++){
					if(cellDetails.get(i).id==cellId){
						return cellDetails.get(i);
					}
				}
			}
		}catch(Exception ex){
			Logger.error("Exception on getCellData"+cellDetails.size(), ex);
		}		
		return null;
	}
	
	/**
	 * Sets grid, direction, activity and catalogue id; the catalogue id chooses the database file
	 * used by every search query.
	 */
	public void initialValues(int gridId,boolean isRTL,Activity act,int catalogueID,String ImageName)	{
		setGrid_id(gridId);
		setRTL(isRTL);
		getterSetter.setActivity(act);
		getterSetter.setCatalogueID(catalogueID);
		IMAGENAME=ImageName;
	}
	
	/**
	 * Builds the bar from one of two layouts picked by the global ViewManager.isRtl flag, then
	 * registers its views in ValueCollection. The string tags set here are what onClick and
	 * onTouch compare to decide what was pressed.
	 */
	private void init(Context context, AttributeSet attrs, int defstyle) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(!ViewManager.isRtl){
			barview= (RelativeLayout) mInflater.inflate(R.layout.activity_search_view, null);
		}
		else {
			barview= (RelativeLayout) mInflater.inflate(R.layout.activity_search_view_rtl, null);	
		}		
		addView(barview);
		getterSetter =	ValueCollection.getInstance();
		model	=	SearchModel.getInstance();
		searchContext=context;
		// Read once here, so changing the minimum later in ValueCollection does not affect an
		// existing view.
		minimumChar = getterSetter.getMinimumChar();
		
		initBitmapCache();
		
		getterSetter.setSuggestEdit((EditText) barview.findViewById(R.id.suggestedit));
		getterSetter.setTopBarSearch((RelativeLayout) barview.findViewById(R.id.search_layout));
		getterSetter.setCloseLayout((RelativeLayout) findViewById(R.id.editlayout));
		getterSetter.setCloseImag((ImageView) barview.findViewById(R.id.closeimg));
		getterSetter.getCloseImag().setTag("close");
		getterSetter.getCloseImag().setOnClickListener(this);
		getterSetter.getSuggestEdit().setTag("edittext");
		getterSetter.getSuggestEdit().setHint(Dictionary.getWord("LABEL_SEARCH"));
		getterSetter.getSuggestEdit().setOnEditorActionListener(this);
		getterSetter.getSuggestEdit().addTextChangedListener(this);
		getterSetter.getSuggestEdit().setOnClickListener(this);
		getterSetter.getSuggestEdit().requestFocus();
		
		getterSetter.setSuggestList((ListView) barview.findViewById(android.R.id.list));
		getterSetter.getSuggestList().setTag("listview");
		getterSetter.getSuggestList().setVisibility(View.GONE);
		getterSetter.getSuggestList().setOnItemClickListener(this);
		
		getterSetter.setTopSearchBack((ImageView) findViewById(R.id.search_back));
		getterSetter.setTopSearchClose((ImageView) findViewById(R.id.search_close));
		
		setResultList((ListView)barview.findViewById(R.id.list));
		getResultList().setBackgroundResource(R.drawable.bg_ikea_c14);
		getterSetter.getSuggestEdit().setGravity(Gravity.CENTER);
		showKeyBoard();
	}
	
	/**
	 * Dispatches on the view tag: the close icon clears the text and reopens the keyboard, while
	 * tapping the field clears it and hides any shown results.
	 */
	@Override
	public void onClick(View view) {
		final Object tag = view.getTag();
		if(tag.toString().equals("close")) {
			getterSetter.getSuggestEdit().setText("");
			showKeyBoard();
		}
		else if(tag.toString().equals("edittext")) {
			getterSetter.getSuggestEdit().requestFocus();
			getterSetter.getSuggestEdit().setText("");
			if(getResultList().getVisibility()==View.VISIBLE)
				getResultList().setVisibility(View.GONE);
		}
	}
	
	public void closeKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager) searchContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getterSetter.getSuggestEdit().getWindowToken(), 0);	
	}
	
	@Override
	public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
		
		try{
			if(actionId==EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_DONE
					|| actionId==EditorInfo.IME_ACTION_NEXT 
					|| (actionId==EditorInfo.IME_NULL  && event.getAction()==KeyEvent.ACTION_DOWN)){		
					
				final String tmp = getterSetter.getSuggestEdit().getText().toString();
				if(tmp.length()<minimumChar){					
					suggest_data.clear();
					getterSetter.getCloseImag().setVisibility(View.GONE);
					getterSetter.getSuggestEdit().setError(this.dictionary.get("LABEL_SEARCH_MIN_CHAR"));
				}
				else if(tmp.length()>=minimumChar){
					if(suggest_data.size()==0){
						getterSetter.getCloseImag().setVisibility(View.GONE);
						getterSetter.getSuggestEdit().setError(this.dictionary.get("LABEL_SEARCH_NO_RESULT"));
					}
					else{
						getterSetter.getCloseImag().setVisibility(View.VISIBLE);
						closeKeyBoard();
						// The key is captured before suggest_data is cleared and the task started,
						// because search_Data reads it.
						key=getterSetter.getSuggestEdit().getText().toString();					
						setSuggestListVisibility(View.GONE);
						suggest_data.clear();
						getResultList().setVisibility(View.VISIBLE); 
						// Paging fields are reset before every new search; search_Data sets noLoad
						// to true once results are shown.
						noLoad = false;
						loadingMore = false;
						totalItems = 0;
						lastItem = 0;
						try{
						new IntialLoadAsyncTask().execute();
						}catch(Exception e){Logger.error("Error occured in Asyntask",e);}				
					}
				}
			}
		}
		catch(Exception e){
			Logger.log("Exception in Search Page"+e.toString());
		}
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		 try{
			 key = getterSetter.getSuggestList().getItemAtPosition(position).toString();
		 }catch(Exception e){Logger.error("Error from List View position :",e);}
		 Logger.log("****Item position :"+position);
		 performSuggestionItem(key);

	}
	
	/**
	 * Runs a search for the given key without the length or suggestion checks that onEditorAction
	 * applies, using the same reset steps.
	 */
	public void performSuggestionItem(String key){
		 try{
			 this.key = key;
		 }catch(Exception e){Logger.error("Error from List View position :",e);}
		 closeKeyBoard();
		 setSuggestListVisibility(View.GONE);
		 suggest_data.clear();
		 getResultList().setVisibility(View.VISIBLE);
		 noLoad=false;
		 loadingMore=false;
		 totalItems=0;
		 lastItem=0;
		 Logger.log("****before Async task :"+key);
		 try{
		 	new IntialLoadAsyncTask().execute();
		 }catch(Exception e){Logger.error("Error occured in Asyntask",e);}
		 Logger.log("****After Async task :"+key);

	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if(getterSetter.getSuggestEdit().getText().length()>=1) {
			getterSetter.getCloseImag().setVisibility(View.VISIBLE);
		}
		else getterSetter.getCloseImag().setVisibility(View.GONE);

		if(getterSetter.getSuggestEdit().getText().length()>=minimumChar)
		{		
			String tmp = getterSetter.getSuggestEdit().getText().toString();
			getterSetter.getCloseImag().setVisibility(View.VISIBLE);
			suggestions_data(tmp);		
			setSuggestListVisibility(View.VISIBLE);
		}else{
			suggest_data.clear();
			setSuggestListVisibility(View.GONE);	
		}
		if(suggest_data.size()>0) setSuggestListVisibility(View.VISIBLE);
		setListAdapter(suggest_data,getterSetter.getSuggestList());
	}
	@Override
	
	public void afterTextChanged(Editable s) {}
		
	/**
	 * Matches the lowercased key anywhere in the words column, ordered by weightage, and fills
	 * suggest_data from searchWords. The list is cleared first, so a failed query leaves it empty.
	 * The database is opened and closed on each call.
	 */
	private void suggestions_data(String key)	{	
		suggest_data.clear();
		Cursor myCursor=null;
		try
		{
			SAMPLE_DB_NAME = FileManager.getSearchDBFilePath(getterSetter.getCatalogueID());
			 db = searchContext.openOrCreateDatabase(SAMPLE_DB_NAME, 0, null);
			 myCursor =db.rawQuery("SELECT searchWords FROM suggestions where words like ? order by weightage",new String[]{"%"+key.toLowerCase()+"%"});		

			if(myCursor!=null)
			{
				if(myCursor.moveToFirst())
				{
					int idxWords=myCursor.getColumnIndex("searchWords");
					do {
							String words = myCursor.getString(idxWords);								
							suggest_data.add(words);
					} while (myCursor.moveToNext());
				}
			}
		}catch(Exception e){ 
		}finally {
			if(myCursor!=null)
			{
				myCursor.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}		
	}
	
	/**
	 * Returns "main#sub". Example: chapter 12 "Beds" under parent 3 "Bedroom" gives
	 * "Bedroom#Beds"; a chapter without a parent, or whose parent is itself, gives "#Beds". Both
	 * titles stay empty if the chapter row is missing.
	 */
	private String getChapterNames(int chapterid){	
		String maintitle = "";
		String subtitle = "";
		JSONObject results = new JSONObject();	
		try
		{
			SAMPLE_DB_NAME = FileManager.getSearchDBFilePath(getterSetter.getCatalogueID());
			db = searchContext.openOrCreateDatabase(SAMPLE_DB_NAME, 0, null);
			String query="select title,parent_id from Chapter where id="+chapterid;
			Cursor mycursor = db.rawQuery(query,null);
			JSONArray data_childs = model.getArrayForCursor(mycursor);
			JSONObject rs = data_childs.optJSONObject(0);
			if(rs!=null){
				subtitle = rs.getString("title");
				int parentId = rs.getInt("parent_id");	
				if(parentId!=0 && parentId!=chapterid){
					db = searchContext.openOrCreateDatabase(SAMPLE_DB_NAME, 0, null);
					query="select title from Chapter where id="+parentId;
					Cursor mycursor_parent = db.rawQuery(query,null);
					data_childs = model.getArrayForCursor(mycursor_parent);
					rs = data_childs.optJSONObject(0);
					maintitle = rs.getString("title");
				}	
			}
		}
		catch (Exception e) {
			
		}
		finally{
			db.close();
		}
		return String.format("%s#%s", maintitle, subtitle);
	}

	/**
	 * Paging state reset by each search entry point; in the code shown only noLoad is set anywhere
	 * else, by search_Data.
	 */
	boolean noLoad=false;
	boolean loadingMore = false;
	int lastItem=0;
	int totalItems=0;
	/**
	 * Rebuilds the static cell table for the current grid from a database at a fixed path,
	 * resolving each cell's chapter titles through getChapterNames.
	 */
	private void getAllCellDetails() {
		cellDetails.clear();
		JSONArray data_cells = new JSONArray();
		Cursor mycursor = null;
		try {
			SAMPLE_DB_NAME = "/data/data/" + searchContext.getPackageName() + "/databases/hana_db.sqlitee";
			db = searchContext.openOrCreateDatabase(SAMPLE_DB_NAME, 0, null);
			String  query = "select * from Cell where grid_id=" + getGridId()+" order by "+((!isrtl)?("id"):("id desc"));
			mycursor = db.rawQuery(query, null);
			data_cells = model.getArrayForCursor(mycursor);		
			if (data_cells.length() != 0) {
				JSONObject objcell = null;
				int chapterid;
				for (int i = 0; i < data_cells.length(); i++) {
					objcell = data_cells.optJSONObject(i);
					chapterid = Integer.parseInt(objcell.getString("chapter_id"));
					
					// split drops trailing empty parts: "#Beds" gives ["", "Beds"], "Bedroom#"
					// gives ["Bedroom"], and "#" gives an empty array, so both names stay empty in
					// that case.
					String[] chapters = getChapterNames(chapterid).split("#");
					String mainChapterName = "";
					String subChapterName = "";
					if(chapters!=null && chapters.length>0){
						mainChapterName = chapters[0];
						if(chapters.length>1){
							subChapterName = chapters[1];
						}
					}
					CellData cell = new CellData(Integer.parseInt(objcell.getString("id")),
							objcell.getString("page_no"),chapterid,mainChapterName,subChapterName);
					cellDetails.add(cell);
				}
			} else {
				Logger.log("No Data Found :");
			}
		} catch (Exception e) {
				Logger.error("Error", e);
		}finally{
			mycursor.close();
			db.close();
		}
	}

	/**
	 * Creates the thumbnail fetcher only once, guarded by the null check; the same fetcher is
	 * handed to every ListAdapter built by search_Data.
	 */
	private void initBitmapCache() {
		if (mImageFetcher == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(searchContext, SearchView.IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(0.25f);
			mImageFetcher = new ImageFetcher(searchContext, 300);
			mImageFetcher.setImageType(ImageFetcher.Type.THUMBVIEW);
		}
	}
	
	/**
	 * Only keyboard hiding runs in the background. The lists are cleared and the query runs in
	 * onPostExecute on the UI thread, after the dialog is dismissed.
	 */
	private class IntialLoadAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Shown by onPreExecute as non-cancelable, so the user cannot dismiss it during the
		 * background step.
		 */
		private final ProgressDialog ECdialog = new ProgressDialog(searchContext);
		  
		@Override
		protected Void doInBackground(Void... params) {                   
			// do background work here            
		try{
			InputMethodManager imm = ( InputMethodManager)searchContext.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getterSetter.getSuggestEdit().getWindowToken(), 0);	
			Logger.log("Do in back------------->> ");
		} catch (Exception e) {
			Logger.log("Exception in Async Taskerror "+e);
		}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(ECdialog.isShowing()){
		        ECdialog.dismiss();
		    }
			Logger.log("post Execute------------->> ");
			line.clear(); page_no.clear(); section_name.clear();
			partial_linelist.clear(); partial_pagelist.clear(); 
			search_Data();
			Logger.log("After post Execute------------->> "+line.size());
		}

		@Override
		protected void onPreExecute() {
			ECdialog.setCancelable(false); 
		    ECdialog.show();
		}
	}
	

	
	/**
	 * Row layout depends on isrtl, so setRTL should run before suggestions are shown.
	 */
	public void setListAdapter(ArrayList<String> suggestion_array,ListView list){
		ArrayAdapter<String > adapter = new ArrayAdapter<String>(searchContext, isrtl?(R.layout.rtl_suggestion): (R.layout.searchsuggestionlist),suggestion_array);
		list.setAdapter(adapter);
	}
	
	/**
	 * The header holds the result TextView stored in ValueCollection; calling it again adds
	 * another header to the result list.
	 */
	public void setListHeaderFooter(Context context) {
		getterSetter.setHeaderLayout(new RelativeLayout(searchContext));
		getterSetter.setSearchResult(new TextView(context));
		getterSetter.getHeaderLayout().addView(getterSetter.getSearchResult());
		getResultList().addHeaderView(getterSetter.getHeaderLayout());
	}
	
	/**
	 * Matches the key in two forms: lowercased, and with all whitespace removed but case kept. For
	 * example "Sofa Bed" gives "%sofa bed%" and "%SofaBed%". Rows come ordered by cell id, which
	 * mergeArrayList needs so that equal cells are adjacent.
	 */
	private void search_Data() {
		Cursor myCursor = null;
		try {
			// Kept separately because key is overwritten from the edit text below, while
			// statistics should report the searched term.
			String statskey = key;
			SAMPLE_DB_NAME = FileManager.getSearchDBFilePath(getterSetter.getCatalogueID());
			db = searchContext.openOrCreateDatabase(SAMPLE_DB_NAME, 0, null);
			myCursor = db.rawQuery("SELECT * FROM lines  where searchWords LIKE ? or searchWords LIKE ? order by cellid", new String[]{"%"+ key.toLowerCase()+ "%", "%" + key.replaceAll("\\s", "") + "%"});

			if (myCursor != null) {		
				if(myCursor.moveToFirst()){
					do {
						String lines = myCursor.getString(myCursor.getColumnIndex("line"));
						int pageno = myCursor.getInt(myCursor.getColumnIndex("cellId"));
						String sectionname = myCursor.getString(myCursor.getColumnIndex("sectionName"));
						line.add(lines);
						page_no.add(pageno);
						Logger.log("Line ------>>" + lines);	

						// The section shown for a row is the subchapter of its cell, looked up
						// through the pager, not the sectionName column.
						String sub = FreeScrollView.pager.getCellData(pageno).subChapter;
						section_name.add(sub);
					} while (myCursor.moveToNext());
				}
				// Merging is skipped for a single row, so one result keeps its text without a
				// bullet prefix.
				if (line.size() > 1) {
					mergeArrayList(line, page_no, section_name);
				}
				
				// With no results the saved query is removed from preferences and an empty adapter
				// replaces the old results.
				if(line.size()==0){
					settings = searchContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				    editor = settings.edit();
				    editor.remove("search_text");
				    editor.remove("search_catalogue_id");
				    editor.commit();
				    
					line.clear(); page_no.clear(); section_name.clear();
					Logger.log("Size of the line 0 and page is :" + line.size() + " " + page_no.size());
					getterSetter.setResultAdapter(new ListAdapter(searchContext, line, page_no,isrtl,getterSetter.getCatalogueID(),mImageFetcher));	
					getResultList().setAdapter(getterSetter.getAdapter()); 
				}
				else {
					// On success the current field text and catalogue id are saved, so the stored
					// query reflects what is in the box.
					key = getterSetter.getSuggestEdit().getText().toString();					
					settings = searchContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				    editor = settings.edit();
				    editor.putInt("search_catalogue_id", ValueCollection.getInstance().getCatalogueID());
				    editor.putString("search_text", key);
				    editor.commit();
					Logger.log("Size of the line and page is :" + line.size() + " " + page_no.size());
					getterSetter.setResultAdapter(new ListAdapter(searchContext, line, page_no,isrtl,getterSetter.getCatalogueID(),mImageFetcher));	
					getResultList().setAdapter(getterSetter.getAdapter()); 
					noLoad = true;				
				}
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
				// Tracked after both branches, so empty searches are counted with a result count
				// of 0.
				ClientSettings.getStatsHandler().trackSearch("performs",statskey,line.size());
			}
		} catch (Exception ex) {
			Logger.error("Error from Search data method", ex);
		}finally{
			if (myCursor != null) {
				myCursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	public ValueCollection getGetterSetterObj() {
		return getterSetter;
	}
	
	public void showKeyBoard() {
		// Asks for an implicit show first and forces a toggle only when that request is refused.
		InputMethodManager imm = (InputMethodManager) searchContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean shown = imm.showSoftInput(getterSetter.getSuggestEdit(), InputMethodManager.SHOW_IMPLICIT);
		if (imm != null && !shown) {
			 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
	private int getGridId() {
		return gridId;
	}
	public void setGrid_id(int grid_id) {
		this.gridId = grid_id;
	}

	/**
	 * isrtl drives the adapter layouts and the cell order in getAllCellDetails, but text gravity
	 * follows the global ViewManager.isRtl flag, not this argument.
	 */
	public void setRTL(boolean rtl){
		isrtl = rtl;
		
		if(ViewManager.isRtl){
			getterSetter.getSuggestEdit().setGravity(Gravity.RIGHT);
			 RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			 layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 getterSetter.getCloseLayout().setLayoutParams(layout);
			 ValueCollection.getInstance().getSuggestEdit().setSelection(getterSetter.getSuggestEdit().getText().length());
		    }
			else{
				getterSetter.getSuggestEdit().setGravity(Gravity.LEFT);
		    }		
	}

	/**
	 * Joins consecutive rows that share a cell into one bulleted entry separated by "<br/>".
	 * Example: cells [5,5,7] with lines [a,b,c] give ["* a<br/>* b", "* c"] and cells [5,7]. A
	 * lone row before a change is prefixed with "*", without a space. The arguments are the same
	 * lists as the fields, so clearing either name empties the same list.
	 */
	private void mergeArrayList(ArrayList<String> line2,
			ArrayList<Integer> page_no2, ArrayList<String> section_name2) {
		try {
			String temp="";
			String title_temp=" ";
			int page_notemp=0;
			int flag=0;
			int i,j;
			int matched_flag=0;
			for( i=0;i<page_no2.size();i++){
				for(j=i+1;j<page_no2.size();j++){
					if(page_no2.get(i).equals(page_no2.get(j))==true){
						matched_flag=1;
						title_temp=section_name2.get(i);
						page_notemp=page_no2.get(i);
						if(flag==0){
							temp=temp+"* "+line2.get(i)+"<br/>"+"* "+line2.get(j);
							flag=1;
						}
						else if(temp.contains(line2.get(j))==false){
							temp=temp+"<br/>* "+line2.get(j);
						}
					}else{
						if(matched_flag==1){
							Log.d("search",temp);
							temp_line.add(temp);
							temp=" ";
							matched_flag=0;
							flag=0;
							temp_section_name.add(title_temp);
							temp_pagename.add(page_notemp);
						}else{
							temp_line.add("*"+line2.get(j-1));
							temp_section_name.add(section_name2.get(j-1));
							temp_pagename.add(page_no2.get(j-1));
							
						}
						// Jumps the outer index to the first row of the new cell; the outer loop
						// then advances past it, so the final row is handled here and the inner
						// loop stops.
						i=j;
						if(i==page_no2.size()-1) {
							temp_line.add("* "+line2.get(i));
							temp_section_name.add(section_name2.get(i));
							temp_pagename.add(page_no2.get(i));
							break;	
						}
					}
				}
			}
			if(page_no2.size()==1){
				temp_line.add("* "+line2.get(0));
				temp_section_name.add(section_name2.get(0));
				temp_pagename.add(page_no2.get(0));				
			}
			// Flushes a group that ran to the end of the list, such as cells [5,5], which never
			// reaches the unequal branch.
			if(temp!= null && !temp.equals("") && matched_flag==1){
				temp_line.add(temp);
				temp_section_name.add(title_temp);
				temp_pagename.add(page_notemp);
			}
			page_no.clear();page_no2.clear();
			page_no.addAll(temp_pagename);
			
			line2.clear();line.clear();
			line.addAll(temp_line);
			temp_pagename.clear();temp_line.clear();
			section_name.clear();section_name2.clear();
			section_name.addAll(temp_section_name);
			temp_section_name.clear();
		} catch (Exception e) {
			Logger.error("Error",e);
		}		
	}

	/**
	 * Returns true when it hid the results and so consumed the back press; false leaves the press
	 * to the caller. The footer is removed and the adapter notified after its source lists are
	 * cleared.
	 */
	public boolean onBackKeyPressed() {
		if(getResultList().getVisibility()==View.VISIBLE)
		{
			getResultList().removeFooterView(getterSetter.getFooterView());
			line.clear(); page_no.clear();
			partial_linelist.clear(); partial_pagelist.clear(); 
			getterSetter.getAdapter().notifyDataSetChanged();
			getResultList().setVisibility(View.GONE);
			setSuggestEditVisibilty(View.VISIBLE);
			setSuggestListVisibility(View.GONE);
			return true;
		}	
		else return false;
	}
	
	public void setSuggestListVisibility(int visibility) {
		getterSetter.getSuggestList().setVisibility(visibility);
	}
	
	public void setResultList(ListView list) { this.resultList = list; }
	public ListView getResultList() { return this.resultList; }

	/**
	 * Also clears the text and gives the close icon the same visibility as the field.
	 */
	public void setSuggestEditVisibilty(int visibility) {
		getterSetter.getSuggestEdit().setVisibility(visibility);
		getterSetter.getSuggestEdit().setText("");
		getterSetter.getCloseImag().setVisibility(visibility);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		final Object tag = view.getTag();
		if(tag.toString().equals("edittext")) {
			getterSetter.getSuggestEdit().requestFocus();
			if(resultList.getVisibility()==View.VISIBLE)
				resultList.setVisibility(View.GONE);
		}
		return true;
	}
	
	/**
	 * Non-static inner class, so each instance needs a SearchView as its enclosing instance.
	 * pageNo is kept as the string read from the Cell row.
	 */
	public class CellData {
		public int id;
		public String pageNo;
		public int chapterId;
		public String mainChapter;
		public String subChapter;
		
		public CellData(int Id, String PageNo, int ChapterId,String MainChapter,String SubChapter){
			this.id =Id;
			this.pageNo = PageNo;
			this.chapterId = ChapterId;
			this.mainChapter = MainChapter;
			this.subChapter= SubChapter;			
		}
	
	}
}
