/*
 * Connects one ZizeraActivity to the app-wide event dispatcher. Its UI listeners react to history,
 * page-load, browser, map, toast, device, close and refresh events by finishing, refreshing or
 * starting activities. The constructor gets a named-event listener for the activity and registers
 * default "app.*" callbacks on it, while listenAll and ignoreAll add and remove the UI listeners
 * as one group. WebViewLoaded events set the activity's current page id and fragment, which the
 * history and close listeners compare against, and reset the named callbacks to the defaults.
 */
package com.ec.zizera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.ChangeManagerEvent;
import com.ec.zizera.internal.event.ClosePageEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.EventListener;
import com.ec.zizera.internal.event.EventListenerFactory;
import com.ec.zizera.internal.event.HistoryCaptureEvent;
import com.ec.zizera.internal.event.LaunchActivityEvent;
import com.ec.zizera.internal.event.LaunchBrowserEvent;
import com.ec.zizera.internal.event.MapEvent;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.PageLoadFinishEvent;
import com.ec.zizera.internal.event.RefreshWebViewEvent;
import com.ec.zizera.internal.event.ShowToastEvent;
import com.ec.zizera.internal.event.WebViewLoaded;
import com.ec.zizera.internal.event.callback.ClosePageEventCallback;
import com.ec.zizera.internal.event.callback.LaunchBrowserEventCallback;
import com.ec.zizera.internal.event.callback.LaunchPageEventCallback;
import com.ec.zizera.internal.event.callback.PageLoadFailEventCallback;
import com.ec.zizera.internal.event.callback.PageLoadFinishEventCallback;
import com.ec.zizera.internal.event.callback.PageLoadStartEventCallback;
import com.ec.zizera.internal.event.callback.RefreshPageEventCallback;
import com.ec.zizera.internal.event.callback.RestartAppEventCallback;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.PageLoadEventListener;
import com.ec.zizera.internal.event.listener.UIEventListener;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.location.ZizeraLocationManager;

import de.greenrobot.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ZizeraActivityEventListeners {

	private ZizeraActivity mActivity;

	/**
	 * Field initializers have already created every anonymous listener by the time this body runs.
	 * applicationEventListener must be assigned before addDefaultAppEventListeners, which calls
	 * isListening on it without a null check.
	 */
	ZizeraActivityEventListeners(ZizeraActivity za) {
		this.mActivity = za;

		applicationEventListener = EventListenerFactory
				.getEventListener(mActivity);
		addDefaultAppEventListeners();

		PageLoadEventListener.init();
	}

	/**
	 * Becomes true on the first status-1 WebViewLoaded and false again on a status-0 load whose
	 * URL lies under the page base path; only the status-1 branch reads it.
	 */
	private boolean avoidDoubleNotify = false;

	/**
	 * Chooses, from a captured history entry, whether to leave this activity or change state
	 * inside it; the four branches are checked in order, so the first match wins.
	 */
	private UIEventListener<HistoryCaptureEvent> uiListenerHistoryCaptureEvent = new UIEventListener<HistoryCaptureEvent>(
			HistoryCaptureEvent.class) {

		@Override
		public void process(HistoryCaptureEvent event) {
			ZUrl currentVal = event.getZUrl();

			Logger.log("HISTORY_ coming here in history for url " + currentVal);

			if (currentVal != null) {
				Logger.log("HISTORY_ coming here in history capture event : "
						+ currentVal.getPageId() + " "
						+ currentVal.isNewActivity() + " , "
						+ mActivity.getCurrentPageId());
			}

			// A null entry finishes the activity without touching history.
			if (currentVal == null) {
				mActivity.finish();

			} else if (currentVal.isNewActivity()
					&& currentVal.getPageId().equals(
							mActivity.getCurrentPageId())) {
				// Only this branch pops history: the entry opened a new activity for the page now
				// shown, so it is removed before that activity ends.
				AppHistory.getInstance().pop();
				Logger.log("History_ ending the activity "
						+ mActivity.getCurrentPageId());
				mActivity.finish();
			} else if (!currentVal.isNewActivity()) {

				// An entry that did not open a new activity is replayed in place as a CHANGE_STATE
				// load with its page, fragment and params, and the activity stays open.
				PageLoadEvent ple = new PageLoadEvent(
						currentVal.getPageId(),
						currentVal.getFragment(), currentVal.getParams(),
						PageLoadEvent.EventType.CHANGE_STATE);
				AppEventDispatcher.notify(ple);
			} else if (currentVal.isNewActivity()) {

				// Any other new-activity entry, one for a different page, finishes this activity
				// without popping history.
				mActivity.finish();
			}
		}
	};

	private UIEventListener<LaunchBrowserEvent> launchBrowserListener = new UIEventListener<LaunchBrowserEvent>(
			LaunchBrowserEvent.class) {

		@Override
		public void process(LaunchBrowserEvent event) {
			String url = event.getUrl();
			Logger.log("browser url >>>" + url);
			if (!(url.startsWith("https://") || url.startsWith("http://"))) {
				url = "http://" + url;
			}
			mActivity.openBrowser(url);
		}
	};

	private UIEventListener<MapEvent> uiListenerOpenMapActivityEvent = new UIEventListener<MapEvent>(
			MapEvent.class) {

		@Override
		public void process(MapEvent event) {
			// Both destination values must parse as doubles. The route starts at the current location.
			double latValue = Double.parseDouble(event.getDestinationLat());
			double longValue = Double.parseDouble(event.getDestinationLong());
			// The start point is the location manager's current latitude and longitude; for a
			// destination of "12.5" and "77.1" the query ends with daddr=12.5,77.1, and a
			// NumberFormatException from parsing leaves this method.
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
					+ ZizeraLocationManager.getInstance().getLatitude() + "," + ZizeraLocationManager.getInstance().getLongitude()
					+ "&daddr=" + latValue + "," + longValue)));
		}
	};

	private UIEventListener<ApplicationEvent> uiListenerAppResumeEvent = new UIEventListener<ApplicationEvent>(
			ApplicationEvent.class) {

		// The two name checks are independent, so one event matches at most one of them.
		@Override
		public void process(ApplicationEvent event) {

			if (event.getEventName().equals(DeviceEvent.RESUME.toString())) {
				// On RESUME the offline toast needs both a lack of network (no connection or
				// offline mode) and Settings.showNetworkToast.
				if ((!NetworkManager.isNetworkAvailable() || AppManager
						.isOfflineMode()) && Settings.showNetworkToast) {
					Logger.log("device event name 3>>"
							+ event.getEventName());
					// The toast is dispatched as an event rather than shown here, so
					// uiListenerShowToastEvent displays it while it is listening.
					AppEventDispatcher.notify(new ShowToastEvent(
							ResourceLoader
									.getString("dialogue.APP_OFFLINE_MESSAGE"),
							Toast.LENGTH_SHORT));
				}
			}

			if (event.getEventName().equals(DeviceEvent.PAGE_RESUME.toString())) {
				Logger.log("device event name 3>>" + event.getEventName());
				// On PAGE_RESUME the network manager is asked to publish the current network
				// status.
				NetworkManager.notifyStatusEvent();
			}
		}
	};

	private UIEventListener<ShowToastEvent> uiListenerShowToastEvent = new UIEventListener<ShowToastEvent>(
			ShowToastEvent.class) {

		@Override
		public void process(ShowToastEvent event) {
			Toast.makeText(mActivity, event.getMessage(), event.getDuration())
					.show();
		}
	};

	/**
	 * Receives the same ApplicationEvent instances as uiListenerAppResumeEvent. It shows the
	 * offline toast only when the data is a JSONObject with a "networkmanager" key, the name is
	 * OFFLINE, the app is in the foreground, showNetworkToast is set and the current page is known
	 * and is neither "bootstrap" nor "splash".
	 */
	private UIEventListener<ApplicationEvent> uiListenerCheckDeviceEvent = new UIEventListener<ApplicationEvent>(
			ApplicationEvent.class) {

		@Override
		public void process(ApplicationEvent event) {
			try {
				event.getEventName();
				// Null data makes toString throw; the outer catch logs it and nothing else
				// happens.
				String eventData = event.getData().toString();
				if (eventData != null && !eventData.equalsIgnoreCase("")
						&& event.getData() instanceof JSONObject) {
					JSONObject connectiondetails = null;
					try {
						// The data is parsed again from its string form rather than cast; a parse
						// failure is only logged.
						connectiondetails = new JSONObject(eventData);
						if (connectiondetails != null
								&& connectiondetails.has("networkmanager")) {
							if (event
									.getEventName()
									.equals(DeviceEvent.OFFLINE.toString())) {
								if (!ZizeraApplication
										.isApplicationInBackground()) {

									if (Settings.showNetworkToast) {
										if (mActivity.getCurrentPageId() != null
												&& !mActivity
														.getCurrentPageId()
														.equals("bootstrap")
												&& !mActivity
														.getCurrentPageId()
														.equals("splash")) {
											AppEventDispatcher.notify(new ShowToastEvent(
													ResourceLoader
															.getString("dialogue.APP_OFFLINE_MESSAGE"),
													Toast.LENGTH_SHORT));
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						Logger.error("uiListenerCheckDeviceEvent:JSONException:"
								+ e);
					}

				}

			} catch (Exception ex) {
				Logger.error("uiListenerCheckDeviceEvent:Exception:" + ex);
			}
		}
	};
	/**
	 * WebViewLoaded UI Event Listener
	 */
	private UIEventListener<WebViewLoaded> uiEventListenerWebLoaded = new UIEventListener<WebViewLoaded>(
			WebViewLoaded.class) {

		@Override
		public void process(WebViewLoaded event) {
			Logger.log("WEbView recieved event" + event.getStatus() + " , url = "
					+ event.getUrl());
			// Status 0 is the load that updates page state; status 1 only sets avoidDoubleNotify.
			if (event.getStatus() == 0) {

				// Setting the current page id.
				if (event.getUrl().startsWith(
						"file://" + FileManager.getPageBasePath())) {
					int startIndex = ("file://" + FileManager.getPageBasePath())
							.length();
					int lastIndex = event.getUrl().indexOf('/', startIndex);
					String pageid = event.getUrl().substring(startIndex,
							lastIndex);
					Logger.log("Zizera pageid =" + pageid);
					avoidDoubleNotify = false;
					mActivity.setCurrentPageId(pageid);
					// The fragment is the text after the first '#'; without a '#' the previous
					// fragment is kept.
					if (event.getUrl().contains("#"))
						mActivity.setCurrentFragment(StringUtils.fastSplit(event.getUrl(), '#')[1]);
					// Loading the app home resets history to one entry for it, marked as not a new
					// activity.
					if(Settings.isAppHome(mActivity.getCurrentPageId(), mActivity.getCurrentFragment())){
						AppHistory.getInstance().clearHistory();
						AppHistory.getInstance().push(new ZUrl(false, mActivity.getCurrentPageId(), mActivity.getCurrentFragment()));
					}
				}

				// Clearing all the program listeners when any new page loaded
				// and
				// then we are adding default listeners.
				if(applicationEventListener != null) {
					// Callbacks that pages added under other names are dropped on each load, then
					// the defaults are registered again.
					applicationEventListener.clear();
					addDefaultAppEventListeners();
				}

				Logger.log("WebView setting current fragment = "
						+ mActivity.getCurrentFragment());

			} else if (!avoidDoubleNotify
					&& event.getStatus() == 1) {
				// Only the first status-1 event since the last status-0 load sets the flag.
				avoidDoubleNotify = true;
			}
		}
	};

	private UIEventListener<LaunchActivityEvent> launchActivityListener = new UIEventListener<LaunchActivityEvent>(
			LaunchActivityEvent.class) {

		@Override
		public void process(LaunchActivityEvent event) {

			Logger.log("Inside launching activity " + event.getClazz() + " , "
					+ mActivity.getCurrentPageId() + ","
					+ mActivity.isInBackground());

			Intent nextActivity = new Intent(mActivity, event.getClazz());
			Bundle extras = event.getExtras();
			Logger.log("bundle for launching activity - " + extras);
			if (extras != null) {

				// Each non-null extra is copied as its toString value, so the started activity
				// always receives String extras; null values are skipped.
				for (String key : extras.keySet()) {
					if (extras.get(key) != null)
						nextActivity.putExtra(key, extras.get(key).toString());

				}
			}

			Logger.log("LaunchApp: 123 " + event.getClazz() + ","
					+ event.isKillPrevious() + " activities: , pageid "
					+ mActivity.getCurrentPageId());

			// The new activity starts before this one finishes, so killPrevious swaps activities
			// instead of leaving none.
			mActivity.startActivity(nextActivity);
			if (event.isKillPrevious()) {
				mActivity.finish();
			}
		}

	};

	private UIEventListener<ClosePageEvent> closePageEventUIEventListener = new UIEventListener<ClosePageEvent>(
			ClosePageEvent.class) {

		@Override
		public void process(ClosePageEvent event) {
			Logger.log("ClosePage  : coming here to finish page "
					+ event.getPageId() + " and current page is "
					+ mActivity.getCurrentPageId());
			// Nothing happens unless the page id matches; a null event page id throws here.
			if (event.getPageId().equals(mActivity.getCurrentPageId())) {
				// Equal fragments finish the activity, and so does a null fragment on either side.
				// For current "home#a", an event for "home" with a null fragment finishes it,
				// while "home#b" leaves it open.
				if (mActivity.getCurrentFragment() != null
						&& mActivity.getCurrentFragment().equals(
								event.getFragment())) {
					mActivity.finish();
				} else if (mActivity.getCurrentFragment() == null
						|| event.getFragment() == null)
					mActivity.finish();

			}
		}
	};

	private UIEventListener<PageLoadFinishEvent> pageLoadFinishEventUIEventListener = new UIEventListener<PageLoadFinishEvent>(
			PageLoadFinishEvent.class) {

		@Override
		public void process(PageLoadFinishEvent event) {
			// The page view is a static field on ZizeraActivity, shared by all instances, and may
			// be null.
			if (ZizeraActivity.mZPageView != null)
				ZizeraActivity.mZPageView.hideProcessing();
		}
	};
	public UIEventListener<RefreshWebViewEvent> uiListenerRefreshWebViewEvent = new UIEventListener<RefreshWebViewEvent>(
			RefreshWebViewEvent.class) {

		@Override
		public void process(RefreshWebViewEvent event) {
			if (event != null) {
				Logger.log("RefreshWebViewEvent refreshWebView");
				mActivity.refreshWebView();
			}
		}
	};

	/**
	 * Holds the named "app.*" callbacks for this activity; ignoreAll and each status-0 page load
	 * clear it.
	 */
	EventListener applicationEventListener;


	/**
	 * Registers eleven listeners, the same eleven that ignoreAll removes, so the two calls should
	 * stay paired.
	 */
	public void listenAll() {
		AppEventDispatcher.listen(launchActivityListener);
		AppEventDispatcher.listen(uiEventListenerWebLoaded);
		AppEventDispatcher.listen(launchBrowserListener);
		AppEventDispatcher.listen(uiListenerOpenMapActivityEvent);
		AppEventDispatcher.listen(uiListenerHistoryCaptureEvent);
		AppEventDispatcher.listen(uiListenerShowToastEvent);
		AppEventDispatcher.listen(uiListenerCheckDeviceEvent);

		// UI event listeners
		AppEventDispatcher.listen(uiListenerAppResumeEvent);
		AppEventDispatcher.listen(closePageEventUIEventListener);
		AppEventDispatcher.listen(pageLoadFinishEventUIEventListener);
		AppEventDispatcher.listen(uiListenerRefreshWebViewEvent);

	}

	public void ignoreAll() {
		AppEventDispatcher.ignore(launchActivityListener);
		AppEventDispatcher.ignore(launchBrowserListener);
		AppEventDispatcher.ignore(uiEventListenerWebLoaded);
		AppEventDispatcher.ignore(uiListenerOpenMapActivityEvent);
		AppEventDispatcher.ignore(uiListenerRefreshWebViewEvent);
		AppEventDispatcher.ignore(uiListenerHistoryCaptureEvent);
		AppEventDispatcher.ignore(uiListenerAppResumeEvent);
		AppEventDispatcher.ignore(uiListenerShowToastEvent);
		AppEventDispatcher.ignore(uiListenerCheckDeviceEvent);
		AppEventDispatcher.ignore(closePageEventUIEventListener);
		AppEventDispatcher.ignore(pageLoadFinishEventUIEventListener);
		// The named callbacks are cleared as well, and listenAll does not add them back; they
		// return on the next status-0 WebViewLoaded or the next addDefaultAppEventListeners call.
		applicationEventListener.clear();
	}

	/**
	 * Each of the eleven names is added only when nothing listens to it yet. A callback already
	 * registered under a name is kept, and a second call adds nothing.
	 */
	public void addDefaultAppEventListeners() {

		if (!applicationEventListener.isListening("app.reinit"))
			applicationEventListener.addEvent("app.reinit",
					new RestartAppEventCallback());
		if (!applicationEventListener.isListening("app.page.launch"))
			applicationEventListener.addEvent("app.page.launch",
					new LaunchPageEventCallback());
		if (!applicationEventListener.isListening("app.page.close"))
			applicationEventListener.addEvent("app.page.close",
					new ClosePageEventCallback());
		if (!applicationEventListener.isListening("app.page.refresh"))
			applicationEventListener.addEvent("app.page.refresh",
					new RefreshPageEventCallback());
		if (!applicationEventListener.isListening("app.page.load.start"))
			applicationEventListener.addEvent("app.page.load.start",
					new PageLoadStartEventCallback());
		if (!applicationEventListener.isListening("app.page.load.finish"))
			applicationEventListener.addEvent("app.page.load.finish",
					new PageLoadFinishEventCallback());
		if (!applicationEventListener.isListening("app.page.load.fail"))
			applicationEventListener.addEvent("app.page.load.fail",
					new PageLoadFailEventCallback());

		// The three update names share the ChangeManagerEvent type, and each instance is built
		// with its own name.
		if (!applicationEventListener.isListening("app.update.check"))
			applicationEventListener.addEvent("app.update.check",
					new ChangeManagerEvent("app.update.check"));
		if (!applicationEventListener.isListening("app.update.apply"))
			applicationEventListener.addEvent("app.update.apply",
					new ChangeManagerEvent("app.update.apply"));
		if (!applicationEventListener.isListening("app.update.cancel"))
			applicationEventListener.addEvent("app.update.cancel",
					new ChangeManagerEvent("app.update.cancel"));
		if (!applicationEventListener.isListening("app.browser.launch"))
			applicationEventListener.addEvent("app.browser.launch",
					new LaunchBrowserEventCallback());

	}

}
