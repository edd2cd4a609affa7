/*
 * Search screen shown over the catalogue pager, which it reaches through static fields on
 * FreeScrollView. onCreate fills SearchView's shared label dictionary, looks up and wires the
 * views, passes the current catalogue's grid to the search view, and then records a search-open
 * statistic. Tapping a result moves the shared pager to that result's page and closes the screen.
 * Taps on the empty area, the back button and the close button all go through onBackPressed, so
 * they close the screen the same way the device back key does.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.search.ListAdapter;
import com.ec.rpc.search.SearchView;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	public SearchView search;
	RelativeLayout actionbarView, emptyLayout;
	InputMethodManager imm;
	float scale;
	ActionBar actionBar;
	/**
	 * True after a device back press; onClick sets it to false before delegating, so it records
	 * whether the screen was closed by one of its own views.
	 */
	boolean isDeviceBackPressed = true;

	private void setSearchTranslations() {
		// Each key is stored in the static SearchView.dictionary with its translated word, so each
		// time the screen opens the same four entries are overwritten.
		String[] searchStringArray = new String[] { "SEARCH_FOUND_ON_PAGE", "LABEL_SEARCH_NO_RESULT", "LABEL_SEARCH_MIN_CHAR", "LABEL_SEARCH_RESULT" };
		Logger.log("welcomee");
		for (String search_Translation_String : searchStringArray) {
			SearchView.dictionary.put(search_Translation_String, Dictionary.getWord(search_Translation_String));
		}
	}

	private void setUpSearch() {
		Utils.setReltiveLayoutPositionTop(actionbarView);
	}

	private void setUpSearchIds() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		actionbarView = (RelativeLayout) findViewById(R.id.actionbar_view);
		search = (SearchView) findViewById(R.id.search_edit_text);
		search.getterSetter.getSuggestEdit().setBackgroundDrawable(getResources().getDrawable(R.drawable.search_edittext_bg));
		search.getterSetter.getSuggestEdit().setCompoundDrawables(null, null, null, null);
		search.getterSetter.getTopBarSearch().setBackgroundColor(getResources().getColor(R.color.white));
		emptyLayout.setOnClickListener(this);
		search.getterSetter.getTopSearchback().setOnClickListener(this);
		search.getterSetter.getTopSearchClose().setOnClickListener(this);
		search.getterSetter.getSuggestEdit().setGravity(Gravity.CENTER_VERTICAL);
		// imm must already be assigned, which onCreate does before calling this method.
		imm.showSoftInput(search.getterSetter.getSuggestEdit(), InputMethodManager.SHOW_IMPLICIT);
		search.getResultList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
				ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_SEARCH;
				ListAdapter.ViewHolder viewHolder = (ListAdapter.ViewHolder) view.getTag();
				// The catalogue cell id comes from the tag on the result's image layout. A tag
				// that isn't an integer throws here, outside the try below.
				int cellId = Integer.parseInt(viewHolder.img_layout.getTag().toString());
				// Jump the catalogue pager to the page of the selected result
				try {
					// The navigation id is mapped to a screen position. A failure is only logged,
					// and the screen still closes below.
					FreeScrollView.mViewPager.setCurrentScreen(FreeScrollView.pager.getScreenPositionByNavigationId(cellId), false);
					finish();
				} catch (Exception e) {
					Logger.log("search Error" + e);
				}

				// Repeated after the try, so the screen closes even when the jump threw before
				// reaching the first finish.
				finish();
				setMainActivity(true);
				imm.hideSoftInputFromWindow(search.getterSetter.getSuggestEdit().getWindowToken(), 0);
				overridePendingTransition(0, 0);
			}

		});
		search.initialValues(DbUtil.getGridID(FreeScrollView.id), FreeScrollView.pager.isRtl, this, FreeScrollView.id, Settings.sImageThumb);
		// An optional "search_key_word" extra fills the field and runs a search for it at once, so
		// the launcher can open the screen with results already shown.
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("search_key_word")) {
			String text = this.getIntent().getExtras().getString("search_key_word");
			search.getterSetter.getSuggestEdit().setText(text);
			search.performSuggestionItem(text);
		}
	}

	@Override
	public void onBackPressed() {
		isDeviceBackPressed = true;
		Utils.hideKeypad(search.getterSetter.getSuggestEdit(), this);
		finish();
		refreshActionBar(false);
		setMainActivity(true);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View downView) {
		isDeviceBackPressed = false;
		onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this returns false for the catalogue id, the layout isn't inflated and none of the
		// setup below runs.
		if (canOpenSubActivity(FreeScrollView.pager.catalougeId)) {
			overridePendingTransition(0, 0);
			scale = FreeScrollView.mContext.getResources().getDisplayMetrics().density;
			setContentView(R.layout.ec_search);
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			setSearchTranslations();
			setUpSearchIds();
			setUpSearch();
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
			ClientSettings.getStatsHandler().trackSearch("opens", "", 0);
			// The feedback survey starts only for the main catalogue, and only when its season
			// equals the app's season, ignoring case.
			if (FreeScrollView.pager != null && FreeScrollView.pager.isMainCatalog && FreeScrollView.pager.catalogSeason.equalsIgnoreCase(ClientSettings.appseason))
				FeedBack.initiateSurvey(this);
		}
	}
}
