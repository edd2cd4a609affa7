/*
 * Builds a preference screen at run time from a JSON raw resource rather than from XML. onCreate
 * reads the resource bytes, parses the object under "config", and makes one category for each
 * group name in it. For each entry in a group it picks the widget from the shape of that entry's
 * "values" object: an edit text, a checkbox or a list. Back navigation can reopen the scan
 * activity in scan-test builds and then always finishes this screen.
 */
package com.ec.rpc.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingssActivity extends PreferenceActivity {

	PreferenceCategory checkPrefCatagory;

	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> values;
	List<ArrayList<String>> strList = new ArrayList<ArrayList<String>>();
	JSONObject config = null;

	private static final String TAG_HEAD = "config";
	private static final String TAG_VALUES = "values";
	private static final String TAG_NAME = "name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InputStream inputStream = getResources().openRawResource(
				R.raw.scansettings);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			// Copies the resource one byte at a time into memory. On IOException the error is
			// logged, and parsing goes on with whatever bytes were gathered.
			int ctr = inputStream.read();
			while (ctr != -1) {
				byteArrayOutputStream.write(ctr);
				ctr = inputStream.read();
			}
			inputStream.close();

		} catch (IOException e) {
			Logger.error("Error ", e);
		}
		PreferenceScreen root = this.getPreferenceManager()
				.createPreferenceScreen(this);

		// Decodes the collected bytes with the platform default charset.
		String jsonString = byteArrayOutputStream.toString();
		// One try covers the whole parse. A missing key or malformed JSON stops the loop, but
		// categories already added stay, and the partial screen is still shown.
		try {

			JSONObject json = new JSONObject(jsonString);
			config = json.getJSONObject(TAG_HEAD);
			JSONArray groups = config.names();
			names.clear();
			strList.clear();
			for (int i = 0; i < groups.length(); i++) {

				String groupName = groups.getString(i);
				// The category is attached to the root before any preference is added to it, so it
				// already belongs to the screen's hierarchy when its children arrive.
				checkPrefCatagory = createPreferenceCategory(groupName);
				root.addPreference(checkPrefCatagory);

				JSONArray setting = config.getJSONArray(groupName);
				for (int j = 0; j < setting.length(); j++) {
					String key = setting.getJSONObject(j).getString("key");
					String title = setting.getJSONObject(j).getString("title");
					String desc = setting.getJSONObject(j).getString("desc");

					// Collects every entry title across all groups, in the order they are read.
					names.add(setting.getJSONObject(j).getString("title"));
					JSONObject objValues = setting.getJSONObject(j)
							.getJSONObject(TAG_VALUES);

					// The widget type is chosen from values. One non-Boolean value, e.g.
					// {"url":"x"}, gives an edit text defaulting to "x". Exactly two keys with a
					// Boolean "enabled" first gives a checkbox. Anything else, e.g.
					// {"left":1,"center":1,"right":1}, gives a list of three choices.
					values = null;
					Boolean isEnabledDefault = false;
					// The type test compares simple class names. A single Boolean value therefore
					// fails this branch and the next one, and becomes a one-item list.
					if (objValues.length() == 1
							&& !objValues
									.get(objValues.names().get(0).toString())
									.getClass().getSimpleName()
									.equals(Boolean.class.getSimpleName())) {
						checkPrefCatagory
								.addPreference(createEditText(
										key,
										title,
										desc,
										objValues
												.get(objValues.names().get(0)
														.toString()).toString(),
										title));

					} else if (objValues.length() == 2
							&& objValues.names().get(0).toString()
									.equals("enabled")
							&& objValues
									.get(objValues.names().get(0).toString())
									.getClass().getSimpleName()
									.equals(Boolean.class.getSimpleName())) {

						isEnabledDefault = objValues.getBoolean("enabled");

						checkPrefCatagory.addPreference(createCheckBox(key,
								title, desc, isEnabledDefault));
					} else {
						// The list choices are the keys of the values object; the values stored
						// under those keys are ignored.
						values = new ArrayList<String>();
						for (int k = 0; k < objValues.length(); k++) {

							try {
								values.add(objValues.names().get(k).toString());
							} catch (Exception e) {
								Logger.error("Error ", e);
							}

						}
						createListView(key, title, values, desc,
								checkPrefCatagory);

					}

				}
			}
		} catch (JSONException e) {
			Logger.error("Error ", e);
		}

		this.setPreferenceScreen(root);
	}

	/**
	 * The default value is only used when nothing is stored under this key yet.
	 */
	private EditTextPreference createEditText(String key, String title,
			String summary, String defaultValue, String dialogTitle) {
		EditTextPreference etPref = new EditTextPreference(this);
		etPref.setKey(key);
		etPref.setTitle(title);
		etPref.setSummary(summary);
		etPref.setDefaultValue(defaultValue);
		etPref.setDialogTitle(dialogTitle);
		return etPref;
	}

	private void createListView(String key, String title,
			ArrayList<String> items, String summary,
			PreferenceCategory listPrefCatagory) {

		ListPreference list1 = new ListPreference(this);
		list1.setTitle(title);
		list1.setSummary(summary);
		list1.setDialogTitle(title);
		list1.setKey(key);
		// The same array serves as entries and entry values, so the stored preference string
		// equals the label the user picked.
		CharSequence[] values = new CharSequence[items.size()];

		for (int i = 0; i < values.length; i++) {
			values[i] = items.get(i);
		}

		list1.setEntries(values);
		list1.setEntryValues(values);
		listPrefCatagory.addPreference(list1);
	}

	/**
	 * Unlike the other builders, it attaches the switch to the given category itself instead of
	 * returning it.
	 */
	private void createSwitch(String key, String title, String summary,
			Boolean isDefaultchecked,PreferenceCategory prefCat) {
		SwitchPreference swPref = new SwitchPreference(this);
		swPref.setKey(key);
		swPref.setTitle(title);
		swPref.setSummary(summary);
		swPref.setChecked(isDefaultchecked);
		prefCat.addPreference(swPref);
	}

	private CheckBoxPreference createCheckBox(String key, String title,
			String summary, Boolean isEnabledDefault) {
		CheckBoxPreference cbPref = new CheckBoxPreference(this);
		cbPref.setKey(key);
		cbPref.setChecked(isEnabledDefault);
		cbPref.setTitle(title);
		cbPref.setSummary(summary);
		return cbPref;
	}

	private PreferenceCategory createPreferenceCategory(String title) {
		PreferenceCategory catagory = new PreferenceCategory(this);
		catagory.setTitle(title);
		return catagory;
	}

	@Override
	public void onBackPressed() {
		
		
		// In scan-test builds, back reopens the scan activity with extras saying it came from the
		// dashboard and that scan test is disabled. In every build this activity then finishes.
		if(ClientSettings.isScanTestBuild)
		{
			Intent objDashboard = new Intent(this, MetaioCloudPluginActivity.class);
			objDashboard.putExtra("isFromDashboard", true);
			objDashboard.putExtra("disableScanTest", true);
			startActivity(objDashboard);
		}		
		finish();
	}

}
