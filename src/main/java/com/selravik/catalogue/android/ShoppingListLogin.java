/*
 * Runs a login screen that checks a user name (an all-digit number or an email address) and a
 * password, then hands them to ShoppingList for authentication, or opens sign-up and
 * forgot-password pages in ExternalWebView. onCreate builds the action bar and then inflateIds,
 * which finds the views, sizes them for tablet or phone, sets their texts and attaches every
 * listener. Clicks, editor actions and focus changes all go through onClick or through the shared
 * focus flags isUserFocus and ispasswordFoucus. The flags decide which field gets focus back when
 * the keypad is hidden. On a phone, a configuration change rebuilds the whole layout and keeps the
 * typed text and the focused field.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.ShoppingList;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.service.HTTPHandler;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ShoppingListLogin extends BaseFragmentActivity implements
		OnClickListener {

	JSONObject emailAddress = new JSONObject();
	HTTPHandler httpHandler = null;
	boolean validationSuccess = false;
	public EditText shoppingListUserName, shoppingListPassword;
	TextView loginInfo, userNameLabel, userNameDetail, passwordLabel,
			forgotPassword;
	Button loginButton, newUserReg;
	/**
	 * Hold the values last read from the fields; checkAuthendication stores them trimmed, and
	 * onConfigurationChanged stores them untrimmed so it can put the text back after re-inflating.
	 */
	String userName = "", password = "";
	Context mContext;
	ActionBar actionBar;
	LinearLayout actionTitleLayout;
	AutoResizeTextView actionBarTitle;
	ImageView actionBarImg;
	LinearLayout layoutInfo;
	Bundle bundle = null;
	/**
	 * Passed to ShoppingList in checkAuthendication as its progress view.
	 */
	RelativeLayout maskProgress = null;
	/**
	 * Made visible whenever a field is clicked or gains focus; a click on it, a login click or the
	 * back key hides it again, and hideKeyPad also closes the keypad.
	 */
	RelativeLayout dummy;
	/**
	 * After any focus event exactly one of these two flags is true, so hideKeyPad and
	 * onConfigurationChanged refocus the field the user was last in; before any event the user
	 * name field counts as focused.
	 */
	boolean isUserFocus = true;
	boolean ispasswordFoucus = false;
	public LinearLayout shoppingContentRootLayout, leftContainer,
			rhtContainer, contentLayout, descLayout;
	String emailDetails;
	int catalogueId ;

	public Pattern emailAddressPattern = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	/**
	 * Stored as view tags in inflateIds; onClick compares the tag by identity to choose the
	 * action.
	 */
	public enum clickType {
		LOGIN, CLOSE, SIGNUP, FORGOT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppinglist_login_v2);
		mContext = this;
		buildShopplingListActionBar();
		inflateIds();

		getIntent().getExtras();

	}

	/**
	 * Each field drops its error marker as soon as it has text again; only the user name check
	 * trims, so a password of spaces also clears its error.
	 */
	private void editTextBehaviour() {

		shoppingListUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (shoppingListUserName.getText().toString().trim().length() != 0) {
					shoppingListUserName.setError(null);
				}
			}

		});

		shoppingListPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (shoppingListPassword.getText().toString().length() != 0) {
					shoppingListPassword.setError(null);
				}
			}

		});
	}

	/**
	 * Reads and trims both fields, validates them and, if they pass, starts authentication through
	 * a new ShoppingList; otherwise it puts a translated error on the first field at fault and
	 * focuses it.
	 */
	public boolean checkAuthendication() {
		userName = shoppingListUserName.getText().toString().trim();
		password = shoppingListPassword.getText().toString().trim();
		try {
			// A user name made only of digits skips the email pattern, and the password must be at
			// least 7 characters after trimming; for example "12345" with "secret1" passes, while
			// "a@b" stops at the email check and returns false.
			if (userName.length() != 0 && password.length() != 0) {
				// Checks the user name is number or Email
				String userName = shoppingListUserName.getText().toString()
						.trim();
				if (!StringUtils.isNumeric(userName)) {
					if (checkEmail(userName)) {
						validationSuccess = true;
					} else {
						shoppingListUserName.setError(Dictionary
								.getWord("SHARE_MAIL_YOURMAIL_WRONG"));
						shoppingListUserName.requestFocus();
						return false;
					}
				} else {
					validationSuccess = true;
				}

				// check password
				if (password.length() >= 7) {
					validationSuccess = true;
				} else {
					validationSuccess = false;
				}
			} else {
				validationSuccess = false;
			}

			// validationSuccess is assigned on every path above before this read, so a value left
			// from an earlier attempt has no effect.
			if (validationSuccess) {

				// The entered credentials and the progress view go to ShoppingList, whose
				// checkAuthendication carries out the actual login.
				ShoppingList shopping = new ShoppingList(mContext, userName,
						password);
				shopping.setProgress(maskProgress);
				shopping.checkAuthendication();
			} else {
				// Errors are reported in order: missing user name first, then missing password,
				// then a password shorter than 7 characters.
				if (userName.length() == 0) {
					shoppingListUserName.setError(Dictionary
							.getWord("EMAIL_OR_IKEA_FAMILY_NO_MISSING"));
					shoppingListUserName.requestFocus();
				} else if (password.length() == 0) {
					shoppingListPassword.setError(Dictionary
							.getWord("PASSWORD_MISSING"));
					shoppingListPassword.requestFocus();

				} else if (password.length() > 0 && password.length() < 7) {
					shoppingListPassword.setError(Dictionary
							.getWord("PASSWORD_CHARACTERS"));
					shoppingListPassword.requestFocus();

				} else {
					String userName = shoppingListUserName.getText().toString()
							.trim();
					if (!StringUtils.isNumeric(userName)) {
						if (!checkEmail(userName)) {
							shoppingListUserName.setError(Dictionary
									.getWord("SHARE_MAIL_YOURMAIL_WRONG"));
							shoppingListPassword.requestFocus();
						}
					}
				}
			}

		} catch (Exception e) {
			// Any exception during validation or login is only logged, and the method still
			// returns true.
			Log.e("Response Error", "" + e);
		}
		// Only the failed email check returns false; every other path, including a failed password
		// check, returns true.
		return true;
	}

	public boolean checkEmail(String email) {
		return emailAddressPattern.matcher(email).matches();
	}

	/**
	 * Must run after setContentView, since every view is looked up here, and it runs again after
	 * each phone configuration change to rebind the new layout.
	 */
	private void inflateIds() {

		loginInfo = (TextView) findViewById(R.id.login_info);
		layoutInfo = (LinearLayout) findViewById(R.id.info_layout);

		shoppingContentRootLayout = (LinearLayout) findViewById(R.id.shopping_content_root);

		userNameLabel = (TextView) findViewById(R.id.username_label);
		shoppingListUserName = (EditText) findViewById(R.id.username);
		// Focus is requested before the focus listeners are attached at the end of this method, so
		// this call leaves the focus flags unchanged, which onConfigurationChanged depends on.
		shoppingListUserName.requestFocus();
		userNameDetail = (TextView) findViewById(R.id.username_info);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		passwordLabel = (TextView) findViewById(R.id.pwd_label);
		shoppingListPassword = (EditText) findViewById(R.id.pwd);
		forgotPassword = (TextView) findViewById(R.id.forgot_pwd);

		loginButton = (Button) findViewById(R.id.login_btn);
		newUserReg = (Button) findViewById(R.id.new_user);
		leftContainer = (LinearLayout) findViewById(R.id.user_name_layout);
		rhtContainer = (LinearLayout) findViewById(R.id.pwd_layout);
		descLayout = (LinearLayout) findViewById(R.id.desc_layout);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		dummy = (RelativeLayout) findViewById(R.id.dummy);
		maskProgress = (RelativeLayout) findViewById(R.id.mask_progress);
		loginButton.setTag(clickType.LOGIN);
		forgotPassword.setTag(clickType.FORGOT);
		newUserReg.setTag(clickType.SIGNUP);

		loginButton.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		newUserReg.setOnClickListener(this);
		shoppingListUserName.setOnClickListener(this);
		shoppingListPassword.setOnClickListener(this);
		dummy.setOnClickListener(this);

		// Tablets get a fixed content width of 500 pixels; phones get a width from
		// ViewManager.calcScreenWidthByPercentage, and in landscape each of the two field
		// containers takes half of that width.
		if (SystemUtils.isTablet()) {
			LayoutParams param = (LayoutParams) shoppingContentRootLayout
					.getLayoutParams();
			param.width = 500;
			param.addRule(RelativeLayout.CENTER_IN_PARENT);

			shoppingContentRootLayout.setLayoutParams(param);

			descLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));
			descLayout.setPadding(0, 30, 0, 30);

			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));

		} else {
			LayoutParams param = (LayoutParams) shoppingContentRootLayout
					.getLayoutParams();
			param.width = ViewManager.calcScreenWidthByPercentage(mContext);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);

			shoppingContentRootLayout.setLayoutParams(param);

			descLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));
			descLayout.setPadding(0, 30, 0, 30);

			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));

			if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

				leftContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewManager.calcScreenWidthByPercentage(mContext) / 2,
						LayoutParams.WRAP_CONTENT));
				rhtContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewManager.calcScreenWidthByPercentage(mContext) / 2,
						LayoutParams.WRAP_CONTENT));

			}
		}

		// In right-to-left mode designRTL handles the alignment; otherwise, on phones only, the
		// password container is aligned to the right and the user name container to the left.
		if (ViewManager.isRtl) {
			designRTL();
		} else if (!SystemUtils.isTablet()) {
			Utils.setAlignParentRight(rhtContainer);
			Utils.setAlignParentLeft(leftContainer);
		}
		// Translations and text watchers are applied only after all views above have been found.
		applyTranslations();
		editTextBehaviour();

		loginInfo.setTextAppearance(this, R.style.IKEAText2_black);
		userNameLabel.setTextAppearance(this, R.style.IKEAText1_black);
		shoppingListUserName.setTextAppearance(this, R.style.IKEAText2_black);
		userNameDetail.setTextAppearance(this, R.style.IKEAText2_black);
		passwordLabel.setTextAppearance(this, R.style.IKEAText1_black);
		shoppingListPassword.setTextAppearance(this, R.style.IKEAText2_black);
		forgotPassword.setTextAppearance(this, R.style.IKEAText2_black);
		loginButton.setTextAppearance(this, R.style.IKEAText2_white);
		newUserReg.setTextAppearance(this, R.style.IKEAText2_white);

		// Bold is set after setTextAppearance because the appearance style sets the typeface and
		// would otherwise replace it.
		userNameLabel.setTypeface(null, Typeface.BOLD);
		passwordLabel.setTypeface(null, Typeface.BOLD);
		loginButton.setTypeface(null, Typeface.BOLD);
		newUserReg.setTypeface(null, Typeface.BOLD);

		shoppingListUserName
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// The keyboard Next action on the user name moves focus to the password,
						// and returning true stops the default handling.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {

							shoppingListPassword.requestFocus();
							return true;
						}

						return false;
					}
				});

		shoppingListPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Done on the password goes through performClick, so login takes the same
						// route as a tap, including the network check in onClick.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							loginButton.performClick();
							return true;
						}
						return false;
					}
				});

		// Each field updates both flags when it gains focus and shows the dummy overlay; losing
		// focus changes nothing.
		shoppingListUserName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isUserFocus = true;
					ispasswordFoucus = false;
					dummy.setVisibility(View.VISIBLE);
				}
			}
		});
		shoppingListPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isUserFocus = false;
					ispasswordFoucus = true;
					dummy.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	/**
	 * Right-aligns the labels, the info text and both inputs; on a phone in landscape it also
	 * swaps the containers so the user name sits on the right.
	 */
	public void designRTL() {
		userNameLabel.setGravity(Gravity.RIGHT);
		passwordLabel.setGravity(Gravity.RIGHT);
		userNameDetail.setGravity(Gravity.RIGHT);
		forgotPassword.setGravity(Gravity.RIGHT);
		shoppingListUserName.setGravity(Gravity.RIGHT);
		shoppingListPassword.setGravity(Gravity.RIGHT);

		Utils.setLinearParamRight(layoutInfo);
		if (!SystemUtils.isTablet()) {
			if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				Utils.setAlignParentRight(leftContainer);
				Utils.setAlignParentLeft(rhtContainer);
			}

		}
	}

	/**
	 * The two field labels are lowercased and then get their first character uppercased, for
	 * example "USER NAME" becomes "User name"; this needs a word of at least one character.
	 */
	private void applyTranslations() {

		String labelUser = Dictionary.getWord("LIST_USERNAME").toLowerCase();
		String lablePass = Dictionary.getWord("LIST_PASSWORD").toLowerCase();

		loginButton.setText(Dictionary.getWord("LIST_LOGIN").toUpperCase());
		newUserReg.setText(Dictionary.getWord("LIST_SIGNUP_SHORT")
				.toUpperCase());

		loginInfo.setText(Dictionary.getWord("LOGIN_BENEFITS_DESC_NO_APP"));
		userNameLabel.setText(new StringBuilder(Character.toString(
				labelUser.charAt(0)).toUpperCase()).append(labelUser
				.substring(1)).toString());
		userNameDetail.setText(Dictionary.getWord("EMAIL_NO_FAMILY_NO"));
		passwordLabel.setText(new StringBuilder(Character.toString(
				lablePass.charAt(0)).toUpperCase()).append(lablePass
				.substring(1)).toString());
		// The forgot-password text is rendered as an underlined, colored link through
		// Html.fromHtml.
		forgotPassword.setText(Html.fromHtml("<font color='#759ac2'><u>"
				+ Dictionary.getWord("LIST_FORGOT_PASSWORD") + "</u></font>"));
	}

	@Override
	public void onClick(View v) {

		// The field and dummy checks run before the tag dispatch; these views carry no clickType
		// tag, so they fall into the network branch, and when there is no network it shows the
		// no-network alert as well.
		if (v.getId() == R.id.username || v.getId() == R.id.pwd) {
			dummy.setVisibility(View.VISIBLE);
		}
		if (v.getId() == R.id.dummy) {
			hideKeyPad();
		}

		if (v.getTag() == clickType.CLOSE) {
			this.finish();
		} else {

			// Login, sign-up and forgot-password all need a network connection; without one only
			// the no-network alert is shown.
			if (SystemUtils.isNetworkConected()) {
				if (v.getTag() == clickType.LOGIN) {
					// Validation and the login request run first; after that the overlay and the
					// keypad are hidden even if validation failed.
					checkAuthendication();
					dummy.setVisibility(View.GONE);
					hideKeyPad();

				} else if (v.getTag() == clickType.SIGNUP) {

					Bundle information;
					Intent externalHotspot;
					information = new Bundle();
					// The sign-up URL template has its "{market_code}/{irw_language}" pair
					// replaced with the current market and language code; if that exact text is
					// missing, the URL is left unchanged.
					information
							.putString(
									"url",
									ClientSettings
											.getIKEAShoppingListUrls(ClientSettings.SHOPPINGLIST.SIGNUP_URL)
											.replace(
													"{market_code}/{irw_language}",
													ViewManager
															.marketAndLanguageCode()));
					externalHotspot = new Intent(getApplicationContext(),
							ExternalWebView.class);
					externalHotspot.putExtras(information);
					startActivity(externalHotspot);
					// Only sign-up records a statistics event; forgot-password opens its page
					// without tracking.
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					ClientSettings.getStatsHandler().trackShoppingLis(
							"export>user_signup");
				} else if (v.getTag() == clickType.FORGOT) {

					Bundle information;
					Intent externalHotspot;
					information = new Bundle();

					// The forgot-password template uses upper-case placeholder names, so it is
					// replaced with its own literal, separate from the sign-up one.
					information
							.putString(
									"url",
									ClientSettings
											.getIKEAShoppingListUrls(ClientSettings.SHOPPINGLIST.FORGOT_URL)
											.replace(
													"{MARKET_CODE}/{LANGUAGE_CODE}",
													ViewManager
															.marketAndLanguageCode()));
					externalHotspot = new Intent(getApplicationContext(),
							ExternalWebView.class);
					externalHotspot.putExtras(information);
					startActivity(externalHotspot);

				}
			} else {
				ViewManager.alertNoNetwork(mContext);
			}
		}
	}

	/**
	 * Hides the overlay, returns focus to the last focused field and closes the keypad for that
	 * field.
	 */
	private void hideKeyPad() {
		dummy.setVisibility(View.GONE);
		if (isUserFocus) {
			shoppingListUserName.requestFocus();
			Utils.hideKeypad(shoppingListUserName, mContext);
		} else if (ispasswordFoucus) {
			shoppingListPassword.requestFocus();
			Utils.hideKeypad(shoppingListPassword, mContext);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void clearVariables() {
		shoppingListUserName = null;
		shoppingListPassword = null;
		forgotPassword = null;
		newUserReg = null;
		loginInfo = null;
		loginButton = null;
		emailAddress = null;
		emailDetails = null;
		actionBar = null;
		actionTitleLayout = null;
		mContext = null;
		actionBarTitle = null;
		httpHandler = null;
		userName = null;
	}

	/**
	 * Runs in onCreate and again on a phone configuration change; old actions are cleared when a
	 * bar already exists. The title views are looked up only after buildActionBar, because they
	 * come from the bar returned by getRPCActionBar.
	 */
	private void buildShopplingListActionBar() {
		refreshActionBar(true);
		if (actionBar != null) {
			actionBar.removeAllActions();
		}
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		setActionBarPadding();
		actionBarTitle = (AutoResizeTextView) actionBar
				.findViewById(R.id.actionbar_title);
		actionBarImg = (ImageView) actionBar
				.findViewById(R.id.actionbar_titleImage);
		actionTitleLayout = (LinearLayout) actionBar
				.findViewById(R.id.actionbar_title_view);
		actionBarImg.setVisibility(View.GONE);
		setActionBarTitleParams();
		actionBarTitle.setTextAuto(Dictionary.getWord("LIST_LOGIN"));
		actionBarTitle.setTextSize(20);
		actionBarTitle.setVisibility(View.VISIBLE);

	}

	private void setActionBarPadding() {
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setActionBarStyles(8);
		} else {
			actionBar.setActionBarStyles(4);
		}
	}

	/**
	 * The title width is the screen width divided by 2.5 on phones with density 1.0 or less, and
	 * by 2 otherwise; for example a 720-pixel screen at density 2 gives 360, and a 480-pixel phone
	 * at density 1 gives 192.
	 */
	public void setActionBarTitleParams() {
		if (actionTitleLayout != null) {

			LinearLayout.LayoutParams viewParam = (LinearLayout.LayoutParams) actionTitleLayout
					.getLayoutParams();
			float f = (SystemUtils.getDensity() <= 1.0f && !SystemUtils
					.isTablet()) ? 2.5f : 2;
			viewParam.width = (int) (ViewManager.getScreenWidth(mContext) / f);
			actionTitleLayout.setLayoutParams(viewParam);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tablets keep their current views; phones re-inflate the layout so the landscape or
		// portrait sizing in inflateIds is applied again.
		if (!SystemUtils.isTablet()) {

			// The texts are saved before setContentView replaces the fields, and then written into
			// the new fields; the new text watchers clear any error when the text is not empty.
			userName = shoppingListUserName.getText().toString();
			password = shoppingListPassword.getText().toString();
			this.setContentView(R.layout.shoppinglist_login_v2);
			buildShopplingListActionBar();
			inflateIds();

			shoppingListUserName.setText(userName);
			shoppingListPassword.setText(password);
			Logger.log("test :" + isUserFocus+ "-"+ ispasswordFoucus);
			// The focus flags survive the rebuild, so focus goes back to the field that had it,
			// with the keypad closed.
			if (isUserFocus) {
				shoppingListUserName.requestFocus();
				Utils.hideKeypad(shoppingListUserName, mContext);
			} else if (ispasswordFoucus) {
				shoppingListPassword.requestFocus();
				Utils.hideKeypad(shoppingListPassword, mContext);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key hides the overlay and then goes on to the default back handling.
			dummy.setVisibility(View.GONE);

		}
		return super.onKeyDown(keyCode, event);
	}

}
