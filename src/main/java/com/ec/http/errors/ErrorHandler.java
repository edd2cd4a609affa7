/*
 * Turns HTTP status codes and service-specific codes into log lines and error dialogs shown on the
 * Context passed to the constructor. errorMessage logs each code it matches. For most error codes
 * it looks up localized text in Dictionary and shows it through the public alertErrorDialogue,
 * which has no OK handler. Codes 5001 and 6001 go to a private overload that wires the OK button
 * to follow-up work. Unmatched codes are neither logged nor shown, and the code is always returned
 * unchanged.
 */
package com.ec.http.errors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.ShoppingList;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;

import java.net.HttpURLConnection;

public class ErrorHandler {

	String log = "Http Status Code : ";
	Context mContext = null;

	public ErrorHandler(Context cntx) {
		this.mContext = cntx;
	}

	/**
	 * 200, 204 and 1001 are only logged. Every other listed code also raises a dialog, so calling
	 * this from a background thread would show UI off the main thread.
	 */
	public int errorMessage(final int statusCode) {
		switch (statusCode) {
		case HttpURLConnection.HTTP_OK:
			Logger.log(log + statusCode);
			break;
		case HttpURLConnection.HTTP_NO_CONTENT:
			Logger.log(log + statusCode);
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("HTTP_BAD_REQUEST_400"));
			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("HTTP_UNAUTHORIZED_401"));
			break;
		case HttpURLConnection.HTTP_FORBIDDEN:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("HTTP_FORBIDDEN_403"));
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("HTTP_NOT_FOUND_404"));
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("HTTP_INTERNAL_SERVER_ERROR_500"));
			break;
		case HttpURLConnection.HTTP_UNAVAILABLE:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("HTTP_SERVICE_UNAVAILABLE_503"));
			break;

		case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("HTTP_GATEWAY_TIMEOUT_504"));
			break;
		case 1001:
			Logger.log(log + statusCode);
			break;
		case 2001:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("BAD_REQUEST_DESC"));
			break;
		case 3001:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("AUTHENTICATION_FAILED_DESC"));
			break;
		case 4001:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary
					.getWord("LIST_LOCKED_DESC"));
			break;
		case 5001:
			Logger.log(log + statusCode);
			// 5001 joins two dictionary texts with a space and upper-cases the second, then uses
			// the overload that adds an OK action.
			alertErrorDialogue(
					statusCode,
					Dictionary
							.getWord("LIST_EXPIRED_DESC")
							+ " "
							+ Dictionary.getWord(
									"CONTINUE_GOTO_IKEA").toUpperCase());
			break;
		case 6001:
			Logger.log(log + statusCode);
			alertErrorDialogue(
					statusCode,
					Dictionary
							.getWord("SESSION_TIME_OUT_DESC"));
			break;
		case 10001:
			Logger.log(log + statusCode);
			alertErrorDialogue(Dictionary.getWord("ITEM_NOT_EXIST"));
			break;
		}

		// Returned as given, so callers can pass the result on whether or not a dialog was shown.
		return statusCode;
	}

	// Show custom dialog box with its message
	private void alertErrorDialogue(int statusCode, String message) {
		// The incoming message is passed through Dictionary.getWord once more before it is shown.
		// Only 5001 and 6001 are handled below; any other code builds the dialog but never shows
		// it.
		final CustomDialog dialogue = new CustomDialog(mContext,
				Dictionary.getWord("ERROR_INFO"),
				Dictionary.getWord(message), false);

		if (statusCode == 5001) {
			dialogue.setOkButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.log(log + "5001");
					// Fills the market-and-language placeholder in the configured shopping list
					// URL, then opens it with ACTION_VIEW. No handler is checked first.
					String url = ClientSettings
							.getIKEAShoppingListUrls(ClientSettings.SHOPPINGLIST.IKEA);
					url = url
							.replace("{market_code}/{irw_language}",
									ViewManager.marketAndLanguageCode());
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					mContext.startActivity(i);
					dialogue.dismiss();
				}
			});
			dialogue.show();
			dialogue.setCancelButtonVisible(View.VISIBLE);
			dialogue.setOkButtonVisible(View.VISIBLE);
		} else if (statusCode == 6001) {
			// Cancel is hidden for 6001, so OK is the only visible exit and always runs the reset
			// below.
			dialogue.setOkButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.log(log + "6001");
					dialogue.dismiss();
					// Clears the stored shopping list preferences and then checks them again, in
					// that order, on a fresh ShoppingList.
					ShoppingList shop = new ShoppingList(mContext);
					shop.clearPreference();
					shop.checkPreference();

				}
			});
			dialogue.show();
			dialogue.setCancelButtonVisible(View.INVISIBLE);
			dialogue.setOkButtonVisible(View.VISIBLE);
		}

	}

	/**
	 * Shows the text with only the OK button visible. No listener is set, so OK does only what
	 * CustomDialog does by default.
	 */
	public void alertErrorDialogue(String message) {
		final CustomDialog dialogue = new CustomDialog(mContext,
				Dictionary.getWord("ERROR_INFO"),
				Dictionary.getWord(message), false);
		dialogue.show();
		dialogue.setCancelButtonVisible(View.INVISIBLE);
	}

}
