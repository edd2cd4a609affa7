/*
 * Publishes an Open Graph like of a URL to the Facebook Graph path me/og.likes through the
 * Facebook SDK session, opening the session and asking for publish_actions when needed. likeForUrl
 * starts a single request, and postLikeAction chooses between opening the session, asking for
 * permission and posting. Session callbacks and activity results re-enter postLikeAction once
 * those steps finish. The post runs on an AsyncTask, and its outcome, after up to two retries for
 * temporary errors, ends in finishIt, which reports to the callback and resets state so the next
 * call is accepted. The host activity must forward its lifecycle calls, starting with onCreate,
 * which builds the helper the others use.
 */
package com.zenlero.fbgraphutils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;

import java.util.Arrays;
import java.util.List;

public class FBGraphUtils {

	private static final String TAG = "FBGraphUtils";
	
	private static final String POST_ACTION_PATH = "me/og.likes";
	/**
	 * The permission postLikeAction requires before it posts.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Request code that marks activity results coming from the publish-permission request.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;	
	
	private String applicationId;
	/**
	 * Package name, used as the prefix of the saved-state keys.
	 */
	private String bundle;
	private Activity activity;
	private Session session;
	
	private UiLifecycleHelper uiHelper;
	
	private FBGraphUtilsCallback callback;
    /**
     * Blocks a second like while one is active; set in likeForUrl and cleared by init.
     */
    private Boolean isCallInProgress;

	private String likeURL;
	
	private int retryCount;
	

    /**
     * True only while a session is being opened for reading, so that the OPENED state resumes the
     * post.
     */
    private boolean pendingPermission;
    public Boolean shareOnWall; //Share explicitly on wall
    public String productId = "";
    public int pagerId = 0;
    
    /**
     * Set on the first permission request of a call; a second request within the same call counts
     * as a refusal.
     */
    private boolean permissionRequested;

    /* NOTE:
     * pendingAnnounce is true while a like post is pending,
     * as a session has to be opened and permission asked for
     * before the post can be made.
     * */
    private boolean pendingAnnounce;
	
	/**
	 * Routes session changes from both the lifecycle helper and open requests into
	 * onSessionStateChange.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session newSession, SessionState state, Exception error) {
			onSessionStateChange(newSession, state, error);
		}
	};
	
	
	public FBGraphUtils(Activity activity, String appId) {
		this.activity = activity;
		this.applicationId = appId;
		
		shareOnWall = false;
		bundle = this.activity.getApplication().getPackageName();
				
		// Reuses the active SDK session unless it is missing or closed.
		session = createSession(); 
		init();
	}
	
    public void onCreate(Bundle savedInstanceState) {
    	uiHelper = new UiLifecycleHelper(activity, statusCallback);
    	uiHelper.onCreate(savedInstanceState);
    }

    public void onResume() {
    	uiHelper.onResume();
    }

    public void onPause() {
    	uiHelper.onPause();
    }

    public void onDestroy() {
    	uiHelper.onDestroy();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Permission results go through the helper; if the session is open and still lacks
    	// publish_actions, the call ends with error 104. Other results go to the session, and the
    	// field then follows the active session.
    	if(requestCode == REAUTH_ACTIVITY_CODE) {
    	    uiHelper.onActivityResult(requestCode, resultCode, data);
    	    if (session != null && session.isOpened()) {
        		List<String> permissions = session.getPermissions();
            	if(!permissions.containsAll(PERMISSIONS)) {
            		informPermissionCancel();
            	}
    		}
    	} else {
    		session.onActivityResult(activity, requestCode, resultCode, data);
    		session = Session.getActiveSession();
    	}
    }
    
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Keys must match those written by onSaveInstanceState.
    	pendingAnnounce =  savedInstanceState.getBoolean(bundle+":fbPendingAnnounce");
    	pendingPermission = savedInstanceState.getBoolean(bundle+":fbPendingPermission");
    	permissionRequested = savedInstanceState.getBoolean(bundle+":fbPermissionRequested");
    	likeURL = savedInstanceState.getString(bundle+":fbPendingUrl");
    }

    public void onSaveInstanceState(Bundle outState) {
    	outState.putBoolean(bundle+":fbPendingAnnounce", pendingAnnounce);
    	outState.putBoolean(bundle+":fbPendingPermission", pendingPermission);
    	outState.putBoolean(bundle+":fbPermissionRequested", permissionRequested);
    	outState.putString(bundle+":fbPendingUrl", likeURL);
    }
    
	public void likeForUrl(String url, FBGraphUtilsCallback callback, int pagerId, String productID) {
		
		productId = productID;
		this.pagerId = pagerId;
		// The busy case reports code 101 through the callback passed here and leaves the active
		// request's url, callback and retry count in place.
		if(isCallInProgress) {
			FacebookRequestError error = 
					new FacebookRequestError(101, "callInProgress", "Another call is in progress");
			callback.onCompleted(error, pagerId, productID);			
		} else {
			this.isCallInProgress = true;
			this.likeURL = url;
			this.callback = callback;
			this.retryCount = 0;
			postLikeAction();
		}
	}
	
	public interface FBGraphUtilsCallback {
		void showProgress();
		void hideProgress();
		void onCompleted(FacebookRequestError error, int pagerId, String productID);
	}

	private void init() {
		pendingPermission = false;
		callback = null;
		likeURL = null;
		retryCount = 0;
		isCallInProgress = false;
		permissionRequested = false;
	}

	private void postLikeAction() {
		// An open session with the permission posts, and an open one without it asks for
		// permission. A failed login ends with error 103, and any other state opens the session
		// first.
		if (session != null && session.isOpened()) {
			List<String> permissions = session.getPermissions();
			if(!permissions.containsAll(PERMISSIONS)) {
				requestPublishPermissionsAndPost();
			} else {
				pendingPermission = false;
				callback.showProgress();
				final GraphObject action = GraphObject.Factory.create();
				action.setProperty("object", likeURL);
				
				//Share on facebook
				if(shareOnWall)
					action.setProperty("fb:explicitly_shared",true);
				
				postAction(action);
			}
		} else {
			if (session != null && session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
				informError(new FacebookRequestError(103, "CLOSED_LOGIN_FAILED", 
						"Login Failed, Make sure you have proper keyhash and package name in Facebook App Settings"));
			} else {
				openPermissionAndPost();
			}
		}	
	}
	
	private void postAction(final GraphObject action) {
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				// Runs on a background thread with whatever session is active at that moment;
				// onPostExecute hands the response back to the UI thread.
				Request request = new Request(Session.getActiveSession(), POST_ACTION_PATH, null, HttpMethod.POST);
				request.setGraphObject(action);
				return request.executeAndWait();
			};
			@Override
			protected void onPostExecute(Response result) {
				onPostActionResponse(result);
			}
		};
		task.execute();
	}

	private void onPostActionResponse(Response response) {
		if(callback != null) {
			callback.hideProgress();
		}
		PostResponse postResponse = response.getGraphObjectAs(PostResponse.class);
		// A returned id marks success; anything else goes to handleError.
		if(postResponse != null && postResponse.getId() != null) {
			informSuccess();
		} else {
			handleError(response.getError());
		}
	}

	private void handleError(FacebookRequestError error) {
		// The count rises before the check, so temporary errors are retried twice: failures one
		// and two post again, and the third reports the error.
		retryCount++;
		
		switch (error.getCategory()) {
		case AUTHENTICATION_RETRY:
		case SERVER:
		case THROTTLING:
			if (retryCount < 3) {
				postLikeAction();
				return;
			}
			break;
		case AUTHENTICATION_REOPEN_SESSION:
			// A fresh session is created but nothing is reposted; the error is still reported.
			session = createSession();
			break;
		case PERMISSION:
			// If permission was already asked in this call, this ends with error 104.
			requestPublishPermissionsAndPost();
			return;
		default:
			break;
		}
		
		informError(error);
	}

	private void informPermissionCancel() {
		FacebookRequestError error = new FacebookRequestError(104, "PERMISSION_NOT_GRANTED", 
				"User cancelled your permission request");
		Log.e(TAG, error.getErrorMessage());
		informError(error);
	}
	
	private void informError(FacebookRequestError error) {
		finishIt(error);
	}
	
	private void informSuccess() {
		finishIt(null);
	}
	
	private void finishIt(FacebookRequestError error) {
		// Cleared here because init leaves it alone; init then drops the callback and the busy
		// flag so likeForUrl accepts a new call.
		pendingAnnounce = false;
		if(error != null) {
			if(error.shouldNotifyUser()) {
				Log.e(TAG, error.getErrorMessage());
			}
		}
		if(callback != null) {
			callback.onCompleted(error, pagerId, productId);
		}
		init();
	}
	
	private void openPermissionAndPost() {
		// With both flags set, the OPENED state in onSessionStateChange resumes the post.
		pendingPermission = true;
		pendingAnnounce = true;
		
		Session.OpenRequest req = new Session.OpenRequest(activity);
		req.setCallback(statusCallback);
		session.openForRead(req);
	}
	
	private void requestPublishPermissionsAndPost() {
		pendingAnnounce = true;
		// Clearing pendingPermission means only OPENED_TOKEN_UPDATED, which the session reports
		// after new permissions, resumes the post through tokenUpdated.
		pendingPermission = false;
		
		if(permissionRequested) {
			informPermissionCancel();
		} else {
			permissionRequested = true;
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}
	
	private Session createSession() {
		Session session = Session.getActiveSession();
		if (session == null || session.getState().isClosed()) {
			session = new Session.Builder(activity).setApplicationId(applicationId).build();
			Session.setActiveSession(session);
		}
		return session;
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (exception != null) {
			// Session errors are wrapped as code 102 and counted as a failure by handleError.
			handleError(new FacebookRequestError(102, "SessionError", exception.getLocalizedMessage()));
		} else {
			// Events for sessions that are not open are ignored, so intermediate states don't end
			// the call.
			if (session == null || !session.isOpened()) {
				return;
			}
			if(state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				tokenUpdated();
			} else if(pendingAnnounce && pendingPermission && state.equals(SessionState.OPENED)) {
				postLikeAction();
			}
		}
	}
	
	private void tokenUpdated() {
		if(pendingAnnounce) {
			postLikeAction();
		}
	}

	/**
	 * Typed view of the post response, used only to read the created id.
	 */
	private interface PostResponse extends GraphObject {
		String getId();
	}
}
