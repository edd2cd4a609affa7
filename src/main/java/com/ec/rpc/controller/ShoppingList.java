/*
 * Drives sign-in, sign-out and export for a remote shopping list account from whichever screen
 * owns the context. Each request method shows the progress view, builds a URL from ClientSettings
 * and hands it to an HTTPHandler. The handler's CallbackProxy names the method on this object that
 * receives the raw HttpResponse. The completion methods parse a JSON "code", update the stored
 * login, move between the login and success screens, and hide the progress view. The signed-in
 * user name and market id live in a private SharedPreferences file shared by every instance, so a
 * fresh ShoppingList sees the same login.
 */
package com.ec.rpc.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ec.http.errors.ErrorHandler;
import com.ec.rpc.components.RPCToast;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.ClientSettings.SHOPPINGLIST;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.data.service.HTTPHandler;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.ShoppingListLogin;
import com.selravik.catalogue.android.ShoppingListSuccess;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingList {

	Context mContext;
	/**
	 * Kept so the completion callbacks parse the body with the handler that sent the request; each
	 * new request replaces it.
	 */
	HTTPHandler httpHandler = null;
	JSONObject objShopping = null;
	/**
	 * Must be set through setProgress before any request, because the request and completion
	 * methods all call setVisibility on it.
	 */
	RelativeLayout mProgress = null;
	/**
	 * After a successful logout, true shows the browser on the success screen instead of returning
	 * to the login screen.
	 */
	boolean isContinueShopping = false;
	SharedPreferences shoppingSharedpreferences;

	String shoppingListUserName;
	String shoppingListPassword;
	/**
	 * Holds whichever URL the latest request used, whether login, export or logout.
	 */
	String shoppingListLoginUrl;

	/**
	 * Suits the preference and navigation helpers. The POST completion calls
	 * shoppingListPassword.length(), which throws on the null password this constructor leaves.
	 */
	public ShoppingList(Context ctx) {
		this.mContext = ctx;
		shoppingSharedpreferences = mContext.getSharedPreferences(ClientSettings.SHOPPINGLIST_PREFERENCE, Context.MODE_PRIVATE);
	}

	public ShoppingList(Context ctx, String userName, String password) {
		this.mContext = ctx;
		this.shoppingListUserName = userName;
		this.shoppingListPassword = password;
		shoppingSharedpreferences = mContext.getSharedPreferences(ClientSettings.SHOPPINGLIST_PREFERENCE, Context.MODE_PRIVATE);
	}

	public void setProgress(RelativeLayout pg) {
		this.mProgress = pg;
	}

	/**
	 * The argument is unboxed, so passing null throws a NullPointerException.
	 */
	public void isContinueShopping(Boolean isShopping) {
		this.isContinueShopping = isShopping;
	}

	/**
	 * The "{market_code}/{irw_language}" placeholder in the configured login URL is replaced by
	 * the current market and language code before the user name and password are posted. Any
	 * exception here, including a null progress view, is only logged and no callback runs.
	 */
	public void checkAuthendication() {
		try {
			mProgress.setVisibility(View.VISIBLE);
			shoppingListLoginUrl = ClientSettings.getIKEAShoppingListUrls(SHOPPINGLIST.LOGIN_URL).replace("{market_code}/{irw_language}", ViewManager.marketAndLanguageCode());
			Logger.log("Login Url :" + shoppingListLoginUrl);
			httpHandler = new HTTPHandler(shoppingSharedpreferences, new CallbackProxy(this, "httpPostAuthCompleted"),"HTTP_POST");
			httpHandler.execute(new String[] {shoppingListLoginUrl, shoppingListUserName,shoppingListPassword });
		} catch (Exception e) {
			Log.e("Response Error", "" + e);
		}
	}

	/**
	 * Posts the same credentials to the export URL without placeholder substitution. It shares
	 * httpPostAuthCompleted with login, so an export reply with code 1001 is handled exactly like
	 * a successful sign-in.
	 */
	public void exportItems() {
		try {
			mProgress.setVisibility(View.VISIBLE);
			shoppingListLoginUrl = ClientSettings.getIKEAShoppingListUrls(SHOPPINGLIST.EXPORT_URL);
			httpHandler = new HTTPHandler(shoppingSharedpreferences,new CallbackProxy(this, "httpPostAuthCompleted"),"HTTP_POST");
			httpHandler.execute(new String[] {shoppingListLoginUrl,shoppingListUserName, shoppingListPassword });
		} catch (Exception e) {
			Log.e("Response Error", "" + e);
		}
	}

	/**
	 * Sends a GET to the logout URL. The callback name must match a method below that takes the
	 * response: true routes the reply to logout(Object), false to signInDifferentUser.
	 */
	public void logout(boolean isLogout) {
		try {
			String callBack;
			mProgress.setVisibility(View.VISIBLE);
			if (isLogout)
				callBack = "logout";
			else
				callBack = "signInDifferentUser";

			shoppingListLoginUrl = ClientSettings.getIKEAShoppingListUrls(SHOPPINGLIST.LOG_OUT).replace("{market_code}/{irw_language}", ViewManager.marketAndLanguageCode());
			httpHandler = new HTTPHandler(shoppingSharedpreferences,new CallbackProxy(this, callBack), "HTTP_GET");
			httpHandler.execute(new String[] { shoppingListLoginUrl });
		} catch (Exception e) {
			Log.e("Response Error", "" + e);
		}
	}

	public void logout(Object responce) {
		httpGetAuthCompleted(responce);
	}

	/**
	 * The commit is synchronous, so checkPreference finds no stored login and opens the login
	 * screen before the reply is handled as a POST result.
	 */
	public void signInDifferentUser(Object responce) {
		shoppingSharedpreferences.edit().clear().commit();
		checkPreference();
		httpPostAuthCompleted(responce);
	}

	public void httpGetAuthCompleted(Object responce) {
		HttpResponse res = (HttpResponse) responce;
		Logger.log("SHopping List Calling httpPostAuthCompleted "+ responce.toString());
		int httpStatusCode = res.getStatusLine().getStatusCode();
		Logger.log("SHopping List Calling httpPostAuthCompleted "+ httpStatusCode);
		if (httpStatusCode == HttpStatus.SC_OK) {
			JSONObject contentObject;
			int authenticatedResponseCode;
			try {
				InputStream responseContent = res.getEntity().getContent();
				contentObject = httpHandler.getJsonObject(responseContent);
				// Code 0 means the logout was accepted; any other code leaves the stored login and
				// the screen as they are, with no message.
				authenticatedResponseCode = contentObject.getInt("code");
				if (authenticatedResponseCode == 0) {
					// clearPreference also finishes this activity, so both branches below run
					// while the screen is already finishing.
					clearPreference();
					// When continuing shopping, mContext must be a ShoppingListSuccess, as the
					// cast below throws otherwise.
					if (isContinueShopping == false) {
						mContext.startActivity(new Intent(mContext,ShoppingListLogin.class));
						((Activity) mContext).finish();
						RPCToast message = new RPCToast(mContext);
						message.setMessage(Dictionary.getWord("LOGOUT_SUCCESSFUL"));
						message.showToast();
					} else {
						// show web view
						((ShoppingListSuccess) mContext).showBrowser();
					}
				}
				Logger.log("HTTPHandler completed: "+ contentObject.toString());
			} catch (IllegalStateException e) {
				Logger.error("Error on IllegalStateException:" + e);
			} catch (IOException e) {
				Logger.error("Error on IOException:" + e);
			} catch (JSONException e) {
				Logger.error("Error on JSONException:" + e);
			}

		} else {
			ErrorHandler errorAlert = new ErrorHandler(mContext);
			// A non-200 reply is reported by its HTTP status, not by a code from the body.
			errorAlert.errorMessage(httpStatusCode);
		}
		// Reached after success and after each caught parse error, and it throws if setProgress
		// was never called.
		mProgress.setVisibility(View.GONE);
	}

	public void httpPostAuthCompleted(Object responce) {

		HttpResponse res = (HttpResponse) responce;
		Logger.log("SHopping List Calling httpPostAuthCompleted "+ responce.toString());
		int httpStatusCode = res.getStatusLine().getStatusCode();
		Logger.log("SHopping List Calling httpPostAuthCompleted "+ httpStatusCode);
		if (httpStatusCode == HttpStatus.SC_OK) {
			JSONObject contentObject;
			int authenticatedResponseCode;
			try {
				InputStream responseContent = res.getEntity().getContent();
				contentObject = httpHandler.getJsonObject(responseContent);
				authenticatedResponseCode = contentObject.getInt("code");

				// 1001 marks a successful sign-in. If the stored market id differs from the
				// current one, for example "12" is stored while the app now runs market 34, the
				// whole preference file is cleared first. Both paths then store the user and
				// market and go to the success screen.
				if (authenticatedResponseCode == 1001) {

					if (preferenceDetails() != null
							&& !preferenceDetails().getString(ClientSettings.IKEA_MARKETID).equalsIgnoreCase(new StringBuilder(String.valueOf(SettingsInitializer.getMarketId())).toString())) {
						shoppingSharedpreferences.edit().clear().commit();
						addLoginPreference();
						exportShoppingList(false);
					} else {
						addLoginPreference();
						exportShoppingList(false);

					}
					RPCToast message = new RPCToast(mContext);
					message.setMessage(Dictionary.getWord("LOGIN_SUCCESS"));
					message.showToast();
				} else if (shoppingListPassword.length() == 0
						&& authenticatedResponseCode == 0) {
					((ShoppingListSuccess) mContext).continueShopping();
				} else {
					// Any other code clears the password box when the screen is the login activity
					// and shows the error for that code. An empty password with code 0 continues
					// shopping instead, which needs a ShoppingListSuccess context.
					if (mContext instanceof ShoppingListLogin)
						((ShoppingListLogin) mContext).shoppingListPassword.setText("");
					ErrorHandler errorAlert = new ErrorHandler(mContext);
					errorAlert.errorMessage(authenticatedResponseCode);
				}
				Logger.log("HTTPHandler completed: "+ contentObject.toString());
			} catch (IllegalStateException e) {
				Logger.error("Error on IllegalStateException:" + e);
			} catch (IOException e) {
				Logger.error("Error on IOException:" + e);
			} catch (JSONException e) {
				Logger.error("Error on JSONException:" + e);
			}

		} else {
			int responseCode;

			// Default error code before the body is read: an empty password with HTTP 401 maps to
			// 6001, anything else to 500.
			if (shoppingListPassword.length() == 0
					&& httpStatusCode == HttpStatus.SC_UNAUTHORIZED)
				responseCode = 6001;
			else
				responseCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			try {
				// On any screen other than ShoppingListLogin the cast throws ClassCastException,
				// which the empty catch absorbs.
				if (((ShoppingListLogin) mContext) != null)
					((ShoppingListLogin) mContext).shoppingListPassword.setText("");
			} catch (Exception e) {
				// the context is not the login screen
			}
			try {
				InputStream responseContent = res.getEntity().getContent();
				JSONObject json = new JSONObject(HTTPHandler.convertStreamToString(responseContent));
				String jsonResponse = json.toString();
				// A code found in the body replaces the default unless the body text contains
				// "null". Example: a 401 with an empty password and an empty body makes the
				// JSONObject constructor throw, so 6001 is kept and shown.
				if (jsonResponse.length() > 0&& !(jsonResponse.contains("null")))
					responseCode = new JSONObject(jsonResponse).getInt("code");
			} catch (IllegalStateException e) {
				Logger.error("" + e);
			} catch (IOException e) {
				Logger.error("" + e);
			} catch (JSONException e) {
				Logger.error("" + e);
			}
			ErrorHandler errorAlert = new ErrorHandler(mContext);
			errorAlert.errorMessage(responseCode);
		}
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Logs the export login event and saves the user name and the market id as text. For example,
	 * market 34 is stored as "34", which matches the string comparison in httpPostAuthCompleted.
	 */
	private void addLoginPreference() {

		StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
		ClientSettings.getStatsHandler().trackShoppingLis("export>user_login");
		SharedPreferences.Editor shoppingListEditor = shoppingSharedpreferences.edit();
		shoppingListEditor.putString(ClientSettings.IKEA_USERNAME,shoppingListUserName);
		shoppingListEditor.putString(ClientSettings.IKEA_MARKETID,new StringBuilder(String.valueOf(SettingsInitializer.getMarketId())).toString());
		shoppingListEditor.commit();
	}

	public void exportShoppingList(boolean isVAF) {
		// Acts only when the context's class name contains "ShoppingListLogin" or isVAF is true;
		// otherwise nothing happens. The success screen receives the stored user name, or "" if
		// none is stored.
		if (mContext.getClass().getName().toString()
				.contains("ShoppingListLogin") || isVAF) {
			Intent loginSucess = new Intent(mContext, ShoppingListSuccess.class);
			Bundle loginInfo = new Bundle();
			loginInfo.putString("USERNAME",shoppingSharedpreferences.getString(ClientSettings.IKEA_USERNAME,""));
			loginInfo.putBoolean("FROM_VAF", isVAF);
			loginSucess.putExtras(loginInfo);
			mContext.startActivity(loginSucess);
			// Only the login screen is finished; on the isVAF path the calling screen stays open
			// beneath the success screen.
			if (!isVAF) {
				((Activity) mContext).finish();
			}
		}
	}

	/**
	 * Returns the stored user name and market id as JSON only when both keys exist and both are
	 * non-empty; otherwise it returns null. The result is also kept in objShopping.
	 */
	public JSONObject preferenceDetails() {
		try {
			if (shoppingSharedpreferences.contains(ClientSettings.IKEA_USERNAME) && shoppingSharedpreferences.contains(ClientSettings.IKEA_MARKETID)) {
				String prefUserName = shoppingSharedpreferences.getString(ClientSettings.IKEA_USERNAME, "").toString();
				String prefMarketId = shoppingSharedpreferences.getString(ClientSettings.IKEA_MARKETID, "").toString();
				if ((prefUserName.length() > 0) && (prefMarketId.length() > 0)) {

					Logger.log("shoppingSharedpreferences not null" + shoppingSharedpreferences.getString(ClientSettings.IKEA_USERNAME, ""));
					objShopping = new JSONObject();
					objShopping.put(ClientSettings.IKEA_USERNAME,shoppingSharedpreferences.getString(ClientSettings.IKEA_USERNAME,""));
					objShopping.put(ClientSettings.IKEA_MARKETID,shoppingSharedpreferences.getString(ClientSettings.IKEA_MARKETID,""));
					return objShopping;
				}
			}
		} catch (JSONException e) {
			Logger.error("Error while get preference");
			return null;
		}
		return null;
	}

	/**
	 * Wipes the whole preference file, not just the login keys, and finishes the current screen,
	 * so mContext must be an Activity.
	 */
	public void clearPreference() {
		shoppingSharedpreferences.edit().clear().commit();
		((Activity) mContext).finish();
	}

	/**
	 * true opens the login screen. false opens the success screen through a fresh controller with
	 * isVAF set, which passes the class-name check whatever the context.
	 */
	public void openShoppingList(Boolean isLogin) {
		if (isLogin) {
			Logger.log("Export Button Cliked");
			Intent share = new Intent(mContext, ShoppingListLogin.class);
			((Activity) mContext).startActivity(share);
		} else {
			new ShoppingList(mContext).exportShoppingList(true);
		}
	}

	/**
	 * Chooses the screen from the stored login: if none is stored, or the user name or market id
	 * is empty, the login screen opens; otherwise the success screen opens.
	 */
	public void checkPreference() {
		ShoppingList shopController = new ShoppingList(mContext);
		if (shopController.preferenceDetails() == null)
			openShoppingList(true);
		else
			openShoppingList(false);
	}

}
