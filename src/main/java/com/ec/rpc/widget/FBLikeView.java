/*
 * Wraps a Facebook LikeView for one Activity, so the host can place, show and hide it. The
 * constructor registers a login callback and then builds the view hidden, with a click handler
 * that starts a publish login when there is no access token. setPosition turns
 * left/top/right/bottom strings into pixel coordinates; right and bottom offsets need the view's
 * measured size, captured by one-shot global-layout listeners. When that size is still unknown,
 * getLikeDimentions waits for layout and replays the stored strings through resetPosition.
 * Visibility changes are posted to the UI thread, and login results only arrive if the host's
 * activity results reach onActivityResult.
 */
package com.ec.rpc.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ec.rpc.component.easing.EasingHelper;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.SystemUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.LikeView;

import java.util.Arrays;

public class FBLikeView {
	
	LikeView likeView ;
	private Activity activity;
	CallbackManager callbackManager;
	/**
	 * The last position strings, with "" meaning unset; resetPosition replays them after the view
	 * is measured.
	 */
	String mLeft="",mRight="",mTop="",mBottom="",likeURL,fbContext;
	/**
	 * Measured size of the like view; 0 until a layout pass has run.
	 */
	int likeviewWidth=0,likeviewHeight=0;
	
	public FBLikeView(Activity activity,CallbackManager callbackManager, String likeURL , String fbContext) {
		super();
		this.activity = activity;
		this.callbackManager = callbackManager;
		this.likeURL = likeURL;
		this.fbContext = fbContext;
		initCallbackManager();
		createLikeView();
	}
	
	public void createLikeView()
	{
		Logger.log("FBLikeView:addLikeView:");
		 likeView = new LikeView(activity); 
		 	likeView.setObjectIdAndType(likeURL,LikeView.ObjectType.OPEN_GRAPH); 
		 	likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);
		    likeView.setEnabled(true); 
		    likeView.setLikeViewStyle(LikeView.Style.BUTTON);
		    likeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When logged in, the click does nothing extra here; otherwise login asks for
					// publish_actions, and the outcome reaches the callback from
					// initCallbackManager.
					if (!isLoggedIn()) { 
						Logger.log("onClick:!!isLoggedIn:");
						LoginManager.getInstance().logInWithPublishPermissions(activity,Arrays.asList("publish_actions"));
					} 
				}
			});
			likeView.setOnErrorListener(new LikeView.OnErrorListener() { 
				    @Override 
				    public void onError(FacebookException error) { 
				        Logger.log("FacebookException::"+error);
				    } 
				}); 

			likeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			
			// The listener removes itself, so it records the size only once, after the first
			// layout.
			ViewTreeObserver viewTreeObserver = likeView.getViewTreeObserver();
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								likeView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
								likeviewWidth = likeView.getWidth();
								likeviewHeight = likeView.getHeight();
								Logger.log("FBLike createLikeView onGlobalLayout:likeview W,H:::"
										+ likeviewWidth + "," + likeviewHeight);
							}
						});
			}
			
			// Starts hidden; the change is applied on the UI thread.
			setVisibility(View.GONE);
	}
	public View getLikeView()
	{
		return likeView;
	}
	
	/**
	 * Left beats right and top beats bottom; null or empty means unset, and with neither side set
	 * the coordinate is 0. Values containing "%" are percentages of the screen size; others are
	 * multiplied by SystemUtils.getDensity(). Right and bottom subtract the view's size, so its
	 * far edge lands at that offset. Any parse failure is logged and leaves the view where it was.
	 */
	public void setPosition(String mLeft,String mTop,String mRight,String mBottom,String likeURL,String fbContext)
	{
		try{
			Logger.log("FBLikeView:setPosition:mLeft,mTop:"+mLeft+","+mTop+";;:mRight,mBottom:"+mRight+","+mBottom+";url:"+likeURL);
			int xPos=0;
			int yPos=0;
			
			this.mLeft=(mLeft==null||mLeft.equalsIgnoreCase(""))?"":mLeft;
			this.mTop=(mTop==null||mTop.equalsIgnoreCase(""))?"":mTop;
			this.mRight=(mRight==null||mRight.equalsIgnoreCase(""))?"":mRight;
			this.mBottom=(mBottom==null||mBottom.equalsIgnoreCase(""))?"":mBottom;
			this.likeURL = likeURL;
			this.fbContext = fbContext;
			
			likeView.setObjectIdAndType(likeURL, LikeView.ObjectType.OPEN_GRAPH);
			
			int viewPort=100;
			int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
			
			// This call still positions using a size of 0; the listener reruns positioning once
			// real dimensions exist.
			if(likeviewWidth==0 || likeviewHeight==0)
			{
				 getLikeDimentions();
			}
			
			if(this.mLeft!=null && !this.mLeft.equalsIgnoreCase(""))
			{
				if(this.mLeft.trim().contains("%"))
				{
					// For "25%" and a 1080px-wide screen: round(25 * 1080) = 27000, then integer
					// division by 100 gives 270.
					xPos = Math.round(Float.parseFloat(this.mLeft.replace("%", "").trim())*screenWidth)/viewPort;
				}else
				{
					// For "16" and density 2.0: round(2.0 * 16) = 32.
					xPos =  Math.round(SystemUtils.getDensity()*Float.parseFloat(this.mLeft.trim()));
				}
			}else if(this.mRight!=null && !this.mRight.equalsIgnoreCase(""))
			{
				if(this.mRight.trim().contains("%"))
				{
					// For "10%", a 1080px-wide screen and a 200px-wide view: leftper = 90, 90 *
					// 1080 / 100 = 972 in integer maths, and 972 - 200 = 772.
					int leftper = Math.round((100-Float.parseFloat(this.mRight.replace("%", "").trim())));
					xPos = (Math.round(leftper*screenWidth/viewPort)-likeviewWidth);
				}else
				{
					// For "20", density 2.0, a 1080px-wide screen and a 200px-wide view: 1080 - 40
					// = 1040, and 1040 - 200 = 840.
					xPos = (Math.round(screenWidth-(SystemUtils.getDensity()*Float.parseFloat(this.mRight.trim())))-likeviewWidth);
				}
			}
			// Clamped so the view never starts left of the screen edge.
			if(xPos<0)xPos=0;
			
			if(this.mTop!=null && !this.mTop.equalsIgnoreCase(""))
			{
				if(this.mTop.trim().contains("%"))
				{
					yPos = (Math.round(Float.parseFloat(this.mTop.replace("%", "").trim())*screenHeight)/viewPort);
				}else
				{
				yPos = Math.round((SystemUtils.getDensity()*Float.parseFloat(this.mTop.trim())));
				}
			}else if(this.mBottom!=null && !this.mBottom.equalsIgnoreCase(""))
			{
				if(this.mBottom.trim().contains("%"))
				{
					// Same arithmetic as the right-hand case, using screen height and the view's
					// height.
					int topper = Math.round((100-Float.parseFloat(this.mBottom.replace("%", "").trim())));
					yPos = (Math.round(topper*screenHeight/viewPort)-likeviewHeight);
				}else
				{
				yPos = (Math.round(screenHeight-(SystemUtils.getDensity()*Float.parseFloat(this.mBottom.trim())))-likeviewHeight);
				}
			}
			// Clamped so the view never starts above the top edge.
			if(yPos<0)yPos=0;
			likeView.setX(xPos);
			likeView.setY(yPos);

			Logger.log("FBLikeView :xPos,yPos:"+xPos+","+yPos+";;screenWidth,Height:"+screenWidth+","+screenHeight);
		}catch(Exception e)
		{
			Logger.log("FBLikeView :Exception:"+e);
			
		}
	}
	
	/**
	 * Once layout gives the view a size, resetPosition recomputes its place with the real
	 * dimensions.
	 */
	private void getLikeDimentions() {
		Logger.log("FBLikeView:getLikeDimentions:");
		ViewTreeObserver viewTreeObserver = likeView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							likeView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
							likeviewWidth = likeView.getWidth();
							likeviewHeight = likeView.getHeight();
							Logger.log("FBLike getLikeDimentions onGlobalLayout:likeview W,H:::"
									+ likeviewWidth + "," + likeviewHeight);
							resetPosition();
						}
					});
		}
	}
	
	/**
	 * Reruns setPosition on the UI thread with the stored strings and URL, so it also re-applies
	 * the like target.
	 */
	public void resetPosition()
	{
		Logger.log("FBLikeView:::resetPosition:mLeft,mTop:"+mLeft+","+mTop+";;:mRight,mBottom:"+mRight+","+mBottom+";url:"+likeURL);
		 activity.runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 setPosition(mLeft,mTop,mRight,mBottom,likeURL,fbContext);
		     }
		 });
	}
	
	public void showLikeView()
	{
		Logger.log("FBLikeView:showLikeView:"+likeView.getX()+","+likeView.getY());
		activity.runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 // Fades in only when the view is not already visible, so repeated calls do not
		    	 // restart the animation.
		    	 if(likeView.getVisibility()!=View.VISIBLE)
		    	 {
		    		 EasingHelper.makeFadeInOut(likeView, likeView.getX(), true);
		    		 likeView.setVisibility(View.VISIBLE);
		    	 }
		     }
		 });
		
	}
	public void hideLikeView()
	{
		Logger.log("FBLikeView:hideLikeView:");
		activity.runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 likeView.setVisibility(View.GONE);
		     }
		 });
		
	}
	public void setVisibility(final int visiblity)
	{
		Logger.log("FBLikeView:visiblity:"+visiblity);
		activity.runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 // Skips the call when the view already has the requested visibility.
		    	 if(likeView.getVisibility()!=visiblity)
		    	 {
		    		 likeView.setVisibility(visiblity);
		    	 }
		     }
		 });
		
	}
	private void loginFb() { 
		LoginManager.getInstance().logInWithPublishPermissions(activity,Arrays.asList("publish_actions"));
	} 
	private void loginAndLike() {     
	    if (!isLoggedIn()) { 
	    	LoginManager.getInstance().logInWithPublishPermissions(activity,Arrays.asList("publish_actions"));
	    } 
	}

	private void initCallbackManager()
	{
	    // The callback only logs success, cancel or error; nothing else reacts to login here.
	    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() { 
		    @Override 
		    public void onSuccess(LoginResult loginResult) { 
		    	Logger.log("initCallbackManager:","initCallbackManager loginResult:"+loginResult);
		    } 

		    @Override 
		    public void onCancel() { 
		    	Logger.log("initCallbackManager:","initCallbackManager onCancel:");
		    } 

		    @Override 
		    public void onError(FacebookException e) { 
		    	Logger.log("initCallbackManager:","initCallbackManager onError:"+e);
		    } 
		}); 
	}
	
	/**
	 * Any current access token counts as logged in; this method does not look at expiry or granted
	 * permissions.
	 */
	public boolean isLoggedIn() { 
	    AccessToken accessToken = AccessToken.getCurrentAccessToken(); 
	    return accessToken != null; 
	} 

	/**
	 * Passing results to callbackManager is what delivers login outcomes to the callback
	 * registered in initCallbackManager.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		Logger.log("FBLikeView:","onActivityResult:"+requestCode+";resultCode:"+resultCode+";data:"+data);
	    callbackManager.onActivityResult(requestCode, resultCode, data); 
	    
	}
	public String getFbContext() {
		return fbContext;
	}

}
