/*
 * Counts visits toward the app-rating and survey prompts and decides when to show each one,
 * keeping per-type counters in rows 1 and 2 of the PR_AppSurveyRate table. initiateRating or
 * initiateSurvey queues a job that first runs calculateUserVisitCounts to raise and store the
 * visit count, then, if asked, runs showAlertDialogue to compare that count with the stored
 * remind_me threshold. When they match and the user has neither rated nor declined, a new
 * threshold is saved and a three-button dialog is posted to the UI thread. The dialog's buttons
 * write the outcome back through updateRating, and static fields carry the latest counts and
 * thresholds between these calls.
 */
package com.ec.rpc.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;

import org.json.JSONObject;

public class FeedBack {

	
	/**
	 * Counts last read and incremented by calculateUserVisitCounts; the dialog button handlers
	 * store them back, so a dialog relies on the count step having run first in the same job.
	 */
	private static int ratingCurrentCount = 0;
	private static int surveyCurrentCount = 0;
	/**
	 * Thresholds passed when a row is first inserted and raised by showAlertDialogue each time a
	 * prompt fires; they start at the same values as the step sizes below.
	 */
	private static int ratingnextAlertCount = 4;
	private static int surveyNextAlertCount = 12;
	/**
	 * Set while the survey dialog is open and cleared by its remind-later and no-thanks buttons,
	 * and by the feedback button when the network is up.
	 */
	public static boolean isSurveyAlertOpen = false;
	private static int ratingmultiplesOfValue = 4;
	private static int surveyMultiplesOfValue = 12;
	
	/**
	 * Equal to Type ordinal plus one, so they select the same table rows as the enum.
	 */
	public static final int RATING=1;
	public static final int SURVEY=2;
	public static enum Type {RATING,SURVEY};
	
	
	
	public static void calculateUserVisitCounts(Type type) {

		try {
			// A survey visit counts only when the pager exists and has a non-empty survey URL;
			// rating visits always count.
			String surveyUrl = "";
			if (Type.SURVEY == type) {
				if (FreeScrollView.pager != null) {
					surveyUrl = FreeScrollView.pager.surveyURL;
				}
			}

			if ((!surveyUrl.equals("") && Type.SURVEY == type) || Type.RATING == type) {
				int rated = 0;
				int count = 0;
				int noThanks = 0;

				// Row id in PR_AppSurveyRate is the enum ordinal plus one, so RATING maps to 1 and
				// SURVEY to 2, matching the RATING/SURVEY constants passed
				// to updateRating below. Reordering the enum would swap the rows.
				int rateType = Type.valueOf(type.name()).ordinal()+1;

				JSONObject obj = BaseModel.objectForId("eccatalogues.PR_AppSurveyRate", rateType, "id");
				if (obj != null) {
					// Flags and counters are stored as strings, so a non-numeric value throws and
					// the outer catch only logs it.
					rated = Integer.parseInt(obj.getString("isRated"));
					count = Integer.parseInt(obj.getString("count"));
					noThanks = Integer.parseInt(obj.getString("no_thanks"));
					int remindMe = Integer.parseInt(obj.getString("remind_me"));
					count++;
					if (Type.RATING == type) {
						ratingCurrentCount = count;
					} else {
						surveyCurrentCount = count;
					}

					// Once the user has rated or chosen no thanks, the count stops advancing. The
					// stored remind_me is written back unchanged, so only the count moves.
					if (rated == 0 && noThanks == 0) {
						updateRating(0, Type.RATING == type ? ratingCurrentCount: surveyCurrentCount, remindMe, 0,rateType);
					}
					Logger.log("visit: ratingCurrentCount: " + ratingCurrentCount+ "----surveyCurrentCount: " + surveyCurrentCount);
				} else {
					// With no row yet, a fresh one is inserted with 1 and the current next-alert
					// value, 4 or 12 unless an earlier prompt has raised it. The static current
					// counts are left as they were.
					JsonToDB mJsonToDB = new JsonToDB("PR_AppSurveyRate", "");
					mJsonToDB.insertFeedBack(0, 1,(Type.RATING == type ? ratingnextAlertCount: surveyNextAlertCount), 0,rateType);
				}
			}

		} catch (Exception e) {
			Logger.error("Error while getting rate app");
		}

	}
	public static void showAlertDialogue(Context mContext, Type type) {
		try {
		
			int rated = 0;
			int count = 0;
			int noThanks = 0;
			int remindMe = 0;
			int rateType = Type.valueOf(type.name()).ordinal()+1;
			
			JSONObject obj = BaseModel.objectForId("eccatalogues.PR_AppSurveyRate",rateType, "id");
			if (obj != null) {
				rated = Integer.parseInt(obj.getString("isRated"));
				count = Integer.parseInt(obj.getString("count"));
				remindMe = Integer.parseInt(obj.getString("remind_me"));
				noThanks = Integer.parseInt(obj.getString("no_thanks"));

				Logger.log("visit: ShowAlert Count: " + count + " ,RemindMe: "+ remindMe + ",No Thanks" + noThanks);
				// The prompt fires only when the count exactly equals the threshold, so a
				// threshold below the count never triggers again.
				if (rated == 0 && noThanks == 0 && (count == remindMe)) {
					if (Type.RATING == type) {

						// Rating thresholds grow by multiplication: remind_me 4 becomes 16, then
						// 64. Survey thresholds grow by addition: 12 becomes 24, then 36.
						ratingnextAlertCount = ratingmultiplesOfValue * remindMe;
					

					} else {

						surveyNextAlertCount = surveyMultiplesOfValue + remindMe;

					}
					// The new threshold is saved before the dialog shows, so closing the dialog
					// with remind-later keeps the raised threshold.
					updateRating(0, count, (Type.RATING == type ? ratingnextAlertCount: surveyNextAlertCount), 0,rateType);
					
					Logger.log("visit: ratingNextAlert: " + ratingnextAlertCount+ "----surveyNextAler: " + surveyNextAlertCount);
					// Dialogs are posted to the UI thread. mContext must be an Activity, or the
					// cast throws into the catch below.
					if (Type.RATING == type) {
						
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openRatings(mContext);
							}
						});
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								openSurvey(mContext);
							}
						});

					}

				}
			}

		} catch (Exception e) {
			Logger.error("Error on showAlertDialogue : ", e);

		}
	}
	/**
	 * The argument order is rated, count, nextAlertCount, noThanks, rateType. Every button handler
	 * passes the static count and threshold with its own rated or noThanks flag.
	 */
	public static void updateRating(int rated, int count, int nextAlertCount,int noThanks, int rateType) {

		JsonToDB mJsonToDelete = new JsonToDB("PR_AppSurveyRate", "");
		mJsonToDelete.updateFeedBack(rated, count, nextAlertCount, noThanks,rateType);
	}

	private static void openRatings(final Context mContext) {

		final CustomDialog dialogue = new CustomDialog(mContext,
				Dictionary.getWord("LABEL_RATE_TITLE"),
				Dictionary.getWord("LABEL_RATE_INFO"), false);
		// Cancel is captioned remind later. It stores rated 0 and noThanks 0, so counting
		// continues toward the already raised threshold.
		dialogue.setCancelButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
				ClientSettings.getStatsHandler().tracSarveyRating(
						"remind_me_later", "rate_the_application_box");
				dialogue.dismiss();
				
				updateRating(0, ratingCurrentCount, ratingnextAlertCount, 0,RATING);
			}
		});

		dialogue.setRateButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogue.dismiss();
				// The dialog closes before the network check. When offline, nothing is stored, so
				// the row still counts visits.
				if (SystemUtils.isNetworkConected()) {
					StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
					ClientSettings.getStatsHandler().tracSarveyRating(
							"rate_this_now", "rate_the_application_box");
				
							
					updateRating(1, ratingCurrentCount, ratingnextAlertCount, 0,RATING);
					// Opens the store details page for this app's own package.
					// FLAG_ACTIVITY_NO_HISTORY keeps that activity out of the back stack.
					final String appPackageName = mContext.getPackageName();
					final Intent rateIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName));
					rateIntent
							.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					mContext.startActivity(rateIntent);
				} else {
					((BaseFragmentActivity) mContext).alertFeatureNotAccessable(mContext);
				}
			}
		});
		// OK is captioned no thanks and stores noThanks 1, which stops both counting and further
		// rating prompts.
		dialogue.setOkButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
				ClientSettings.getStatsHandler().tracSarveyRating("no_thanks", "rate_the_application_box");
				dialogue.dismiss();
			
				updateRating(0, ratingCurrentCount, ratingnextAlertCount,1, RATING);
			}
		});
		// Captions and rate-button visibility are applied after show() on the same dialog object.
		dialogue.setButtonLayOrientation(LinearLayout.VERTICAL);
		dialogue.show();
		dialogue.setRateButtonVisible(View.VISIBLE);
		dialogue.setCancelCaption(Dictionary.getWord("LABEL_RATE_REMINDLATER"));
		dialogue.setOkCaption(Dictionary.getWord("LABEL_RATE_NOTHANKS"));
		dialogue.setRateCaption(Dictionary.getWord("LABEL_RATE_NOW"));

	}
	private static void openSurvey(final Context mContext) {
		
		isSurveyAlertOpen = true;
		final CustomDialog dialogue = new CustomDialog(mContext,
				Dictionary.getWord("LABEL_SURVEY_APPLICATION"),
				Dictionary.getWord("LABEL_SURVEY_INFO"),
				false);

		dialogue.setCancelButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)

			{
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
				ClientSettings.getStatsHandler().tracSarveyRating(
						"remind_me_later", "survey_box");
				// Records remind later for row 2 and keeps the survey threshold set when the
				// prompt fired.
				updateRating(0, surveyCurrentCount, surveyNextAlertCount, 0,SURVEY);
				dialogue.dismiss();
				isSurveyAlertOpen = false;

			}
		});

		dialogue.setRateButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogue.dismiss();

				if (SystemUtils.isNetworkConected()) {
					StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
					ClientSettings.getStatsHandler().tracSarveyRating(
							"leave_feedback_now", "survey_box");
					
							isSurveyAlertOpen = false;
							try {
							
							String surveyUrl = FreeScrollView.pager.surveyURL;
							if (!surveyUrl.equals("") && surveyUrl != null) {
								
						

								// For a URL ending in "=", the type is appended directly.
								// Otherwise "=" is inserted first, so a URL ending in "&d" gets
								// "&d=tablet" or "&d=mobile".
								String sType = SystemUtils.isTablet() ? "tablet": "mobile";
								// The device type becomes the value of the URL's trailing parameter
								surveyUrl += surveyUrl.substring(surveyUrl.length() - 1).equals("=") ? sType: "=" + sType;
								
								
								Logger.log("visit: survey url: "+ FreeScrollView.pager.surveyURL+sType);
								// The survey is marked as done only when a non-empty URL is
								// present and the browser intent is built.
								updateRating(1, surveyCurrentCount,surveyNextAlertCount, 0, SURVEY);
								final Intent surveyIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(surveyUrl));
								surveyIntent
										.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
												| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								
								BaseFragmentActivity.startMyActivity(surveyIntent);
							
							}
						} catch (Exception e)

						{

						}

				} else {
					((BaseFragmentActivity) mContext).alertFeatureNotAccessable(mContext);
				}
			}
		});
		dialogue.setOkButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
				ClientSettings.getStatsHandler().tracSarveyRating("no_thanks",
						"survey_box");
				// No thanks sets noThanks 1 on the survey row, ending survey counting and prompts.
				updateRating(0, surveyCurrentCount, surveyNextAlertCount, 1,SURVEY);
				dialogue.dismiss();
				isSurveyAlertOpen = false;

			}
		});
		dialogue.setButtonLayOrientation(LinearLayout.VERTICAL);
		dialogue.show();
		dialogue.setRateButtonVisible(View.VISIBLE);
		dialogue.setCancelCaption(Dictionary.getWord("LABEL_SURVEY_REMINDLATER"));
		dialogue.setOkCaption(Dictionary.getWord("LABEL_SURVEY_NOTHANKS"));
		dialogue.setRateCaption(Dictionary.getWord("LABEL_SURVEY_RATENOW"));

	}
	/**
	 * The one-argument forms always show the prompt when the threshold is reached.
	 */
	public static void initiateRating(Context mContext) {
		initiateRating(mContext, true);
	}
	public static void initiateSurvey(Context mContext) {
		initiateSurvey(mContext, true);
	}
	/**
	 * The job classes are inner classes, so a throwaway FeedBack instance is created only to
	 * construct them; the job queue then runs them.
	 */
	public static void initiateRating(Context mContext, boolean showPopup) {
		SettingsInitializer.jobQueue.addActiveJobItem(new FeedBack() .new RatingJobItem(mContext, showPopup));
	}
	public static void initiateSurvey(Context mContext, boolean showPopup) {
		SettingsInitializer.jobQueue.addActiveJobItem(new FeedBack().new SurveyJobItem(mContext, showPopup));
	}
	public class SurveyJobItem implements Runnable {

		private Context mContext;
		private boolean showPopup = true;

		public SurveyJobItem(Context mContext, boolean showPopup) {
			this.mContext = mContext;
			this.showPopup = showPopup;
		}

		@Override
		public void run() {
					calculateUserVisitCounts(Type.SURVEY);
				
				if (showPopup) {
					showAlertDialogue(mContext, Type.SURVEY);
					
				}
		}

	}

	public class RatingJobItem implements Runnable {

		private Context mContext;
		private boolean showPopup = true;

		public RatingJobItem(Context mContext, boolean showPopup) {
			this.mContext = mContext;
			this.showPopup = showPopup;
		}

		@Override
		public void run() {
				
				calculateUserVisitCounts(Type.RATING);
				if (showPopup) {
					showAlertDialogue(mContext, Type.RATING);
				}
	
		}

	}
}
