package com.ec.zizera.history;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page url kept in the history stack.
 */
public class ZUrl implements Serializable {

    /**
     * The stream layout is set by writeObject and readObject, not by the field list; changing
     * either breaks reading earlier streams.
     */
    private static final long serialVersionUID = 1L;
    private String mPageId;
    private String mFragment;
    private JSONObject mParams;
    private boolean isNewActivity;

    public ZUrl(boolean isNewActivity, String pageId) {
        mPageId = pageId;
        this.isNewActivity = isNewActivity;
    }

    public ZUrl(boolean isNewActivity, String pageId, String fragment) {
        mPageId = pageId;
        mFragment = fragment;
        this.isNewActivity = isNewActivity;
    }

    public ZUrl(boolean isNewActivity, String pageId, String fragment, JSONObject params) {
        mPageId = pageId;
        mFragment = fragment;
        mParams = params;
        this.isNewActivity = isNewActivity;
    }

    public boolean isNewActivity() {
        return isNewActivity;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getFragment() {
        return mFragment;
    }

    public JSONObject getParams() {
        return mParams;
    }

    @Override
    public String toString() {
        return mPageId + " , " + isNewActivity + " , " + mFragment;
    }

    @Override
    public boolean equals(Object o) {
        // Page ids must be equal, fragments equal or both null, and params equal by their JSON
        // string form or both null.
        ZUrl url=(ZUrl)o;
        return mPageId.equals(url.getPageId()) && ((url.getFragment() != null && mFragment != null && url.getFragment().equals(mFragment)) || (url.getFragment() == null && mFragment == null)) && (
                (url.getParams() == null && mParams == null) || (url.getParams() != null && mParams != null && url.getParams().toString().equals(mParams.toString())));
    }

    /**
     *
     * @param out : The stream to write the object to
     * @throws IOException Any of the usual Input/Output related exceptions.
     * Handle metadata serialization
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Field order here must match readObject. Null fragment and params are written as empty
        // strings, so an empty fragment reads back as null.
        out.writeUTF(mPageId);
        out.writeUTF((mFragment!=null)?mFragment:"");
        out.writeBoolean(isNewActivity);
        out.writeUTF((mParams!=null)?mParams.toString():"");
    }

    /**
     *
     * @param in : The stream to read the object from
     * @throws IOException Any of the usual Input/Output related exceptions.
     * @throws ClassNotFoundException Class of a serialized object cannot be found.
     * Handle reading metadata from metadata stream
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            mPageId=in.readUTF();
            // Reads in the order writeObject wrote; an empty string becomes null.
            String fragment = in.readUTF();
            if(!fragment.equals(""))
                mFragment = fragment;
            isNewActivity=in.readBoolean();
            String params = in.readUTF();
            // Params text that fails to parse leaves mParams null.
            if(!params.equals(""))
                try{
                    mParams =  new JSONObject(params);
                }catch(JSONException je){

                }
        }catch(IOException e){
            if(mPageId == null)
                throw e;
        }
    }
}
