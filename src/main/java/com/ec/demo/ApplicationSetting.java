/*
 * Builds a preference screen with three ListPreferences (orientation, colour theme and language)
 * and fills their entries, titles and summaries from ResourceLoader. The language list is read
 * from a languages.js file under the app locale path instead of from resources. Each click
 * listener attaches a change listener only when the preference is first tapped. The change
 * listener then reacts to the value the user picks: it restarts this screen for orientation and
 * theme, and swaps the default ResourceLoader for language.
 */
package com.ec.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ec.rpc.ResourceLoader;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.ThemeUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSetting extends PreferenceActivity{
    /**
     * Static, so it is filled once from the first instance's context and shared with later
     * instances and any other class that reads it.
     */
    public static SharedPreferences mDefaultShare= null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.pref); 
		if(mDefaultShare == null)mDefaultShare = PreferenceManager.getDefaultSharedPreferences(this);
		ListPreference mOriantation = (ListPreference) findPreference("orientation");
		mOriantation.setEntries( ResourceLoader.getStringArray("screenOrientationCurrent"));
		mOriantation.setEntryValues( ResourceLoader.getStringArray("screenOrientationValues"));
		mOriantation.setTitle(ResourceLoader.getString("title_orientation"));
		mOriantation.setSummary(ResourceLoader.getString("summary_orientation"));
		mOriantation.setOnPreferenceClickListener(onClickOrientation);
		
		ListPreference mTheme = (ListPreference) findPreference("ColorType");
		mTheme.setEntries( ResourceLoader.getStringArray("listArray"));
		mTheme.setEntryValues( ResourceLoader.getStringArray("listValues"));
		mTheme.setTitle(ResourceLoader.getString("title_color_theme"));
		mTheme.setSummary(ResourceLoader.getString("summary_color_theme"));
		mTheme.setOnPreferenceClickListener(onClickThem);
		
		ListPreference mLang = (ListPreference) findPreference("Language");
		String[] arryLangCode = null,arryLangName=null;
		try {
			// The file must hold a JSON object whose "languages" key holds an array of locale
			// codes. getString returns the array's text, which is then parsed again as a
			// JSONArray.
			String strLangauges = new JSONObject(FileUtils.readFile( Settings.getAppLocalePath()+"languages.js")).getString("languages");
			JSONArray  objLangauge  = new JSONArray(strLangauges);
			arryLangCode = new String[objLangauge.length()];
			arryLangName = new String[objLangauge.length()];
			// Example: ["en","fr"] gives codes {"en","fr"} and names from
			// Locale.getDisplayLanguage, such as {"English","French"} when the device language is
			// English.
			for(int i=0;i<objLangauge.length();i++){ 
				arryLangCode[i]=objLangauge.getString(i);
				arryLangName[i]=new Locale(objLangauge.getString(i)).getDisplayLanguage();
            }

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RPCFileCorruptedException e) {
			Logger.error(e);
		}

		mLang.setEntries(arryLangName);
		mLang.setEntryValues(arryLangCode);
		mLang.setTitle(ResourceLoader.getString("title_lang"));
		mLang.setSummary(ResourceLoader.getString("summery_lang"));
		mLang.setOnPreferenceClickListener(onClickLang);
	}
	
	Preference.OnPreferenceClickListener onClickOrientation = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			// The change listener is set inside the click handler, so it is attached only once the
			// user taps the preference. Returning true from onPreferenceChange lets the new value
			// be saved.
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if(newValue.equals("Landscape")){
						
					}else if(newValue.equals("Portrait")){
						
					}
					
					// Restart the settings screen so the new orientation takes effect
					finish();
					// CLEAR_TOP with an intent for this same activity brings up a fresh instance,
					// so the screen is rebuilt under the new setting.
					Intent i = new Intent(ApplicationSetting.this, ApplicationSetting.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					return true;
				}
				     
			});
			return true;
		}
	}; 
	
	Preference.OnPreferenceClickListener onClickThem = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					
					 // Any value other than "White" or "Blue", including an unexpected one, falls
					 // back to THEME_DEFAULT.
					 if(newValue.equals("White")){
						 ThemeUtils.changeToTheme(ApplicationSetting.this,ThemeUtils.THEME.THEME_WHITE);
					 }else if(newValue.equals("Blue")){
						 ThemeUtils.changeToTheme(ApplicationSetting.this,ThemeUtils.THEME.THEME_BLUE);
					 }else{
						 ThemeUtils.changeToTheme(ApplicationSetting.this,ThemeUtils.THEME.THEME_DEFAULT);
					 }

					// Unlike the orientation handler, this one does not call finish() before
					// starting the new instance. What remains on the back stack depends on
					// CLEAR_TOP and ThemeUtils.
					Intent i = new Intent(ApplicationSetting.this, ApplicationSetting.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					return true;
				}
			});
			return true;
		}
	};
	
	Preference.OnPreferenceClickListener onClickLocale = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					return true;
				}
			});
			return true;
		}
	};
	
	Preference.OnPreferenceClickListener onClickLang = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Logger.log("onClickLang:"+newValue);
					Logger.log("getLocalizationType:"+ResourceLoader.getLocalizationType());
					
					// Replaces the process-wide default ResourceLoader with one built from the
					// chosen language code. This screen is not restarted, so its labels keep the
					// old language until they are loaded again.
					ResourceLoader.setDefault(new ResourceLoader(newValue.toString()), null);
					
					return true;
				}
			});
			return true;
		}
	};
	
 
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}	
}
