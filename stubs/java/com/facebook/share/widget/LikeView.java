// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 4.x like button, here a plain empty view. Liking
// needs a signed-in account, which is refused here, so the view only keeps what it was set to show.
package com.facebook.share.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.FacebookException;

public class LikeView extends FrameLayout {

	public enum ObjectType {
		OPEN_GRAPH
	}

	public enum AuxiliaryViewPosition {
		BOTTOM
	}

	public enum Style {
		BUTTON
	}

	public interface OnErrorListener {
		void onError(FacebookException error);
	}

	private String objectId;
	private ObjectType objectType;
	private AuxiliaryViewPosition auxiliaryViewPosition;
	private Style likeViewStyle;
	private OnErrorListener onErrorListener;

	public LikeView(Context context) {
		super(context);
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		this.objectId = objectId;
		this.objectType = objectType;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
		this.auxiliaryViewPosition = position;
	}

	public void setLikeViewStyle(Style likeViewStyle) {
		this.likeViewStyle = likeViewStyle;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}
}
