/*
 * Declares the calls for web-facing features: sharing, stats tracking, live URL, context image,
 * translations, loading and closing the asset view.
 */
package com.ec.rpc.common;

public interface RPCWebInterface {
	 String getShareList();
	 void trackStats(String statToken);
	 void shareToChannel(String Channel,String dataToShare);
	 void shareToChannel(String dataToShare);
	 String getShareInfo();
	 String getLiveUrl();
	 String getContextImage();
	 void closeAssetView();
	 void enableLoading(String message);
	 String getTranslation(String[] resourceArray);
}
