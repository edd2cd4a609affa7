/*
 * Parses the JSON string extra named parameters and takes its scene value, falling back to AR when
 * the extra is absent or unreadable. It then goes on to the Unity player. mParams is kept in a
 * field so the analytics step can read its source. After starting the Unity activity this activity
 * finishes.
 */
package com.ec.demo;

import android.content.Intent;
import android.os.Bundle;

import com.ec.rpc.RPCPreferences;
import com.ec.rpc.analytics.AnalyticsManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.RPCActivity;
import com.belmeria.ikeapot.StartUnityClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry activity for PIYR: reads the requested scene from the intent parameters,
 * logs analytics and starts the Unity player activity.
 */

public class PIYRMainActivity extends RPCActivity
{

	String VRorAR = "AR";
	String VR = "VR";
	JSONObject mParams = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piyr);

		try
		{

			try
			{
				// Without the extra, mParams stays null and the scene stays AR.
				if (getIntent().getStringExtra("parameters") != null)
				{
					mParams = new JSONObject(getIntent().getStringExtra("parameters"));
					Logger.log("mParams:"+mParams);
					if (mParams.has("scene"))
					{
						VRorAR = mParams.getString("scene") != null ? mParams
								.getString("scene") : "AR";
					}
				}
			}
			catch (JSONException e1)
			{

			}

			// Runs after the inner catch, so malformed JSON still opens the player, using the
			// default AR scene.
			openUnityPlayer(VRorAR);

		}
		catch (Exception e)
		{


		}



	}

	/*
	* Open the UnityPlayer Activity.
	*/
	private void openUnityPlayer(String VRorAR)
	{
		logPiyrShownStats();
		new StartUnityClass(VRorAR, this);
		Intent i = new Intent(this, PIYR_UnityViewActivity.class);
		startActivity(i);

		// Finishing removes this activity from the back stack, so leaving the Unity view does not
		// return here.
		finish();
	}

	private void logPiyrShownStats()
	{
		try
		{
			// Example: a source of Dashboard matches the first branch case-insensitively. Any
			// other source logs tag_on_tap with the stored publication and page, lowercased, or
			// sample when unset.
			if (mParams != null && mParams.has("source"))
			{
				String source = mParams.getString("source");
				JSONObject jsOption = new JSONObject();
				if (source.equalsIgnoreCase("dashboard"))
				{
					jsOption.put("item_id", "piyr");
					jsOption.put("source", "dashboard");
					AnalyticsManager.getInstance().trackEvent("dashboard", "item_click", "", jsOption);
				}
				else if (source.equalsIgnoreCase("burger_menu"))
				{
					jsOption.put("item_id", "piyr");
					jsOption.put("source", "burger_menu");
					AnalyticsManager.getInstance().trackEvent("burger_menu", "burger_menu_item_click", "", jsOption);
				}
				else
				{
					jsOption.put("item_id", "piyr");
					jsOption.put("from_page_no",RPCPreferences.get("analytics_publication_page", "sample").toLowerCase());
					AnalyticsManager.getInstance().trackEvent("tag", "tag_on_tap", RPCPreferences.get("analytics_publication", "sample").toLowerCase(), jsOption);
				}
			}
		}
		catch (JSONException e)
		{

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	protected void onDestroy()
	{
		Logger.log("PIYRMainActivity","onDestroy");
		super.onDestroy();

	}

}
