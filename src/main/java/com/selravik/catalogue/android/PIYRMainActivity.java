/*
 * Reads an optional "parameters" JSON extra and picks the scene: "AR" by default, or the "scene"
 * value when present. It sends a view analytics event, starts PIYR_UnityViewActivity and finishes
 * itself. Before that start, openUnityPlayer hands the scene and the parsed parameters to a new
 * StartUnityClass.
 */
package com.selravik.catalogue.android;

import android.content.Intent;
import android.os.Bundle;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.internal.log.Logger;
import com.belmeria.ikeapot.StartUnityClass;

import org.json.JSONObject;

public class PIYRMainActivity extends ZizeraActivity {


	String VRorAR="AR";
	String VR="VR";
	/**
	 * Stays null when the extra is missing or fails to parse.
	 */
	JSONObject mParams=null;

	/**
	 * The onCreate method.
	 *
	 * @param savedInstanceState
	 *            A Bundle object.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piyr);

		try{
			Logger.log("PIYRMainActivity onCreate:"+getIntent().getExtras());

			// Parameters are parsed only when a "parameters" extra is present, otherwise mParams stays
			// null. Parse errors are swallowed and the default scene is kept.
			if(getIntent().getStringExtra("parameters")!=null){
				mParams=new JSONObject(getIntent().getStringExtra("parameters"));
				Logger.log("mParams:"+mParams);
				if(mParams.has("scene")){
					VRorAR=mParams.getString("scene")!=null?mParams.getString("scene"):VRorAR;
				}
			}
		}
		catch(Exception e){}

			// Runs even when parameter parsing failed, so the Unity view still opens with the
			// default scene.
			try{
				openUnityPlayer(VRorAR);
			}catch(Exception e){}
			

	}

	private void openUnityPlayer(String VRorAR){
		Logger.log("PIYRMainActivity openUnityPlayer:"+VRorAR);
		StartUnityClass suc = new StartUnityClass(VRorAR,this);
		suc.setAnalyticsDataSource(mParams);

		try {
			JSONObject params = new JSONObject();
			// When mParams is null this call throws, and the catch skips the event while the
			// launch below still runs. Missing keys fall back to "top_bar" and "publications".
			params.put("navigation_event",mParams.has("context")?mParams.getString("context"):"top_bar");
			params.put("site_level_1","piyr");
			params.put("page_name","piyr");
			params.put("previous_page_name",mParams.has("from_page")?mParams.getString("from_page"):"publications");
			params.put("content_event","piyr_shown");
			ZizeraServices.getAnalyticsService().trackEvent("view", "piyr","", params);
		}
		catch (Exception ex) {
			Logger.log("Error while tracking initial call : " + ex.getMessage());
		}
		Intent i = new Intent(PIYRMainActivity.this, PIYR_UnityViewActivity.class);
		startActivity(i);
		// Finishing removes this activity from the back stack, so going back from the Unity view
		// does not land here.
		finish();


	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Logger.log("PIYRMainActivity","onDestroy");
		super.onDestroy();
	}

}
