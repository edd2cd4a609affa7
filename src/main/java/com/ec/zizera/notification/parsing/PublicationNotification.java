/*
 * Parses a publication notification from JSON and passes it on as a Parcelable. Input holding
 * "expiry_date" becomes a REMOVE_EXPIRED_CONTENT item keyed by the given url. Any other input is
 * read as a timed notice with id, onDate, text, action and a type chosen by setNotificationType.
 * Only id, notify time, text, action and the type code survive parceling, in that order.
 */
package com.ec.zizera.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationNotification extends BaseNotification implements Parcelable{
	
	public PublicationNotification(){
		
	}
	
	
	public PublicationNotification(String data) {
       this(null, data);
    }
	
	/**
	 * The url is used as the id only in the expiry branch; in the other branch the id comes from
	 * JSON, and a missing key leaves it empty. A null data string keeps every base default, and a
	 * JSON error is printed while whatever was set before it is kept.
	 */
	public PublicationNotification(String url, String data) {
		//{"id":302,"onDate":"2014-01-14","onSelectAction":"produce","duration":"1","notification_text":"","notification_type":"alert"}
    	Logger.log("PublicationNotification::url:"+url);
    	Logger.log("PublicationNotification::data:"+data);
		if(data!=null){
			try {
			        JSONObject obj = new JSONObject(data);
			        // Expiry input ignores every other key, including notification_type.
			        if(obj.has("expiry_date")){
			        	mId = url;
			        	if(obj.has("expiry_date")){
			        		mNotifyTime = obj.getString("expiry_date");
			        	}
			        	mNotificationType = NotificationType.REMOVE_EXPIRED_CONTENT;
			        }else{
			        	Logger.log("PublicationNotification::2");
				        if(obj.has("id")){
				        	mId = obj.getString("id");
				        }
				        if(obj.has("onDate")){
				        	mNotifyTime = obj.getString("onDate");
				        }
				        Logger.log("PublicationNotification::onLineDate:"+mNotifyTime);
				        if(obj.has("notification_text")){
				        	mNotificationText = obj.getString("notification_text");
				        } 
				        Logger.log("PublicationNotification::mNotificationText:"+mNotificationText);
				        if(obj.has("onSelectAction")){
				        	onSelectAction = obj.getString("onSelectAction");
				        }
				        Logger.log("PublicationNotification::onSelectAction:"+onSelectAction);
				        
				        setNotificationType(obj);
			        }
		        }catch(JSONException e){
		        	e.printStackTrace();
		        }
		}
    
	}

	public static final Parcelable.Creator<PublicationNotification> CREATOR = new Parcelable.Creator<PublicationNotification>() {
			public PublicationNotification createFromParcel(Parcel in) {
				return new PublicationNotification(in);
			}

			public PublicationNotification[] newArray(int size) {
				return new PublicationNotification[size];
			}
		};

	/**
	 * Reads in the order writeToParcel writes; codes 0 to 5 map to the types below, and any other
	 * code becomes STATUS_BAR.
	 */
	protected PublicationNotification(Parcel source){
		Logger.log("Notification_ trying to create notify object from parcel");
		mId = source.readString();
		mNotifyTime = source.readString();
		mNotificationText = source.readString();
		onSelectAction = source.readString();
		int type = source.readInt();
		if (type == 0) {
			mNotificationType = NotificationType.TOAST;
		} else if (type == 1) {
			mNotificationType = NotificationType.ALERT;
		} else if (type == 2) {
			mNotificationType = NotificationType.STATUS_BAR;
		} else if (type == 3) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;
		} else if (type == 4) {
			mNotificationType = NotificationType.SCHEDULE_UPDATE;
		} else if (type == 5) {
			mNotificationType = NotificationType.REMOVE_EXPIRED_CONTENT;
		} else {
			mNotificationType = NotificationType.STATUS_BAR;
		}
		
				
	}

	/**
	 * Matches notification_type case-insensitively against alert, toast, statusbar and push. A
	 * missing key, a failed read or any other value gives STATUS_BAR, so this method always
	 * overwrites the default TIME.
	 */
	private void setNotificationType(JSONObject obj) {
		String type = null;
		try {
			if(obj.has("notification_type"))
				type = obj.getString("notification_type").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (type != null && type.equalsIgnoreCase("alert")) {
			mNotificationType = NotificationType.ALERT;
		} else if (type != null && type.equalsIgnoreCase("toast")) {
			mNotificationType = NotificationType.TOAST;
		} else if (type != null && type.equalsIgnoreCase("statusbar")) {
			mNotificationType = NotificationType.STATUS_BAR;
		} else if (type != null && type.equalsIgnoreCase("push")) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;
		} else {
			mNotificationType = NotificationType.STATUS_BAR;
		}

	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
			
			dest.writeString(mId);
			dest.writeString(mNotifyTime);
			dest.writeString(mNotificationText);
			dest.writeString(onSelectAction);
			// Writes the enum ordinal, which the Parcel constructor decodes with its fixed code
			// table.
			dest.writeInt(mNotificationType.ordinal());
	}

}
