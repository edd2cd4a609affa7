/*
 * Lets the user email their saved page or product favourites: a form collects a sender name,
 * sender and recipient addresses and a message, and a JSON description of the favourites is posted
 * to a mail-rendering endpoint. onCreate reads the intent extras to fix emailType and catalogueId,
 * and wires the share button to validate the form and start ViewAllFavoirte. That task loads the
 * favourites from GlobalFavourite off the main thread, builds and sends the request through
 * newVafShare, then reports the outcome and records a statistics event in onPostExecute. The
 * fields emailAddress, assertPath and articals are shared between these steps: newVafShare fills
 * them and onPostExecute reads articals.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.controller.statistics.StatsTrackType.sType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.RPCSupport.FavouritePageFragment;
import com.selravik.catalogue.android.RPCSupport.FavouriteProductFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form views, the request JSON built on each send and per-catalogue path state. A single
 * emailAddress object lives as long as the activity, so each send overwrites the same keys rather
 * than starting from an empty object.
 */
public class ViewAllFavoriteShare extends BaseActivity {
    EditText name, fromemail, toemail, message;
    Button share, closebutton;
    TextView namecpt, youremailcpt, toemailcpt, msgcpt, statusmsg, sharecpt, actionbartext;
    RelativeLayout loadingbar;
    /**
     * Reused by newVafShare, vafShare and vafShareOld, and by the share click handler; put
     * replaces any earlier value for a key, so values from an earlier send never survive alongside
     * new ones for the same key.
     */
    JSONObject emailAddress = new JSONObject();
    JSONObject emailObject;
    JSONArray emailAarray;
    public Pattern emailAddressPattern = Pattern
            .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    String emailType, shareLink, encodedsharelinkUrl;
    String emailDetails;
    /**
     * Comes from the dashboard or the pager, depending on the isDashboard extra, and is sent as
     * the "catalogue_id" string; items can still carry their own catalogue ids.
     */
    int catalogueId;
    Context mContext;
    ActionBar actionBar;
    /**
     * Article numbers of shared products in tracking form; newVafShare rebuilds it on each send
     * and onPostExecute passes it to trackfavorites.
     */
    String articals="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts a window feature request before content is added, so this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_share);
        
        
        mContext = this;
        // initSettings must run first: applyTranslations writes text into the views that
        // initSettings looks up.
        initSettings();
        applyTranslations();
        
        // Without extras, emailType stays null and catalogueId stays 0, so the share click handler
        // depends on the caller supplying "type".
        Bundle gettype = getIntent().getExtras();
        if (gettype != null) {
            emailType = gettype.getString("type");
            Logger.log("dataArray"+ gettype.getString("dataArray"));
            boolean isDashboard = gettype.getBoolean("isDashboard");
            // A dashboard launch takes the catalogue id from DashboardActivityV2; otherwise it
            // comes from the catalogue pager in FreeScrollView.
            if (isDashboard) {
                BaseApp.getDashboardActivity();
                catalogueId = DashboardActivityV2.mainCatalogueIdForScan;
            } else {
                catalogueId = FreeScrollView.pager.catalougeId;
            }
        }
        // Only afterTextChanged does anything: it clears the "name missing" error as soon as the
        // field has at least one character; the other two callbacks are required by the interface.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (name.getText().toString().length() != 0) name.setError(null);
                
            }
        });
        share.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The same three checks are repeated in newVafShare before the request is built,
                // so the values stored here are rewritten there.
                boolean validationSuccess = false;
                try {
                    String frome = fromemail.getText().toString().trim();
                    String toe = toemail.getText().toString().trim();
                    // The name must be non-empty, though not trimmed, so a name of spaces passes
                    // here and is stored as "".
                    if ((name.getText().toString().length() != 0) && checkEmail(frome) && checkEmail(toe)) {
                        validationSuccess = true;
                        emailAddress.put("from_name", name.getText().toString().trim());
                        emailAddress.put("from_mail", frome);
                        emailAddress.put("to_mail", toe);
                    } else {
                        validationSuccess = false;
                    }
                    
                } catch (JSONException e) {
               
                }
                // Each type is checked on its own. For valid "pages" input the task starts and the
                // product branch then calls showError, which sets nothing because every check
                // passes; invalid input calls showError twice with the same result.
                if (emailType.equals("pages") && validationSuccess) {
                    new ViewAllFavoirte(GlobalFavourite.PAGE, toemail.getText().toString().trim()).execute();
                } else {
                    showError(fromemail.getText().toString().trim(), toemail.getText().toString().trim());
                }
                if (emailType.equals("products") && validationSuccess) {
                    new ViewAllFavoirte(GlobalFavourite.PRODUCT, toemail.getText().toString().trim()).execute();
                    
                } else {
                    showError(fromemail.getText().toString().trim(), toemail.getText().toString().trim());
                }
            }
        });
        
        closebutton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                
            }
        });
        
    }
    
    /**
     * Flags only the first failing field, in form order (name, then sender, then recipient), and
     * moves focus there; if all three are valid it changes nothing.
     */
    public void showError(String frome, String toe) {
        if (name.getText().toString().length() == 0) {
            name.setError(Dictionary.getWord("SHARE_MAIL_NAME_MISSING"));
            name.requestFocus();
            statusmsg.setText("");
        } else if (!checkEmail(frome)) {
            fromemail.setError(Dictionary.getWord("SHARE_MAIL_YOURMAIL_WRONG"));
            fromemail.requestFocus();
        } else if (!checkEmail(toe)) {
            toemail.setError(Dictionary.getWord("SHARE_MAIL_FRIENDSMAIL_WRONG"));
            toemail.requestFocus();
        }
    }
    /**
     * Runs on the task's background thread. It checks the form again, turns each favourite into an
     * item, posts the request and returns the whole response body; it returns "" when the form is
     * invalid or when any step throws, including JSON parsing, a missing hotspot or a network
     * error.
     */
    public String newVafShare(JSONArray jsonValues) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(ClientSettings.getDataServerDomain() + "render_mail_android/");
        try {
            String frome = fromemail.getText().toString().trim();
            String toe = toemail.getText().toString().trim();
            boolean validationSuccess = false;
            if ((name.getText().toString().length() != 0) && checkEmail(frome) && checkEmail(toe)) {
                validationSuccess = true;
                emailAddress.put("from_name", name.getText().toString().trim());
                emailAddress.put("from_mail", frome);
                emailAddress.put("to_mail", toe);
            } else {
                validationSuccess = false;
            }
            
            if (validationSuccess) {
                // A new array on each call keeps items from an earlier send out of this request.
                emailAarray = new JSONArray();
                emailAddress.put("message", message.getText().toString());
                emailAddress.put("catalogue_id", catalogueId + "");
                emailAddress.put("type", emailType);
                // Cleared here so article numbers from a previous send are not tracked again.
                articals = "";
                for (int i = 0; i < jsonValues.length(); i++) {
                    
                    
                    emailObject = new JSONObject();
                    // Each element's "data" value is itself a JSON string, so it is parsed a
                    // second time; "comments", "image_url", "page_no" and "cell_id" are required
                    // and a missing one throws, ending the send with "".
                    JSONObject cuurentData = new JSONObject(jsonValues.getJSONObject(i).getString("data"));
                    String description = cuurentData.getString("comments");
                    String imageUrl = cuurentData.getString("image_url");
                    String pageNo = cuurentData.getString("page_no");
                    int cellId = cuurentData.getInt("cell_id");
                    // The article number is optional and stays "" when the item has none.
                    String articalNumber ="";
                    if(cuurentData.has("art_no"))
                        articalNumber = cuurentData.getString("art_no");
                    // The catalogue id comes from each favourite, so one email can hold items from
                    // several catalogues, even though catalogue_id above holds only the screen's
                    // id.
                    int catId = jsonValues.getJSONObject(i).getInt("catalogue_id");
                    assertPath = FileManager.getAssertPath(catId);
                    // Drops the last character of the asset path, for example "/data/cat7/"
                    // becomes "/data/cat7", and the "//media" to "/media" replace below then
                    // collapses any doubled slash left at the join.
                    assertPath = assertPath.substring(0, assertPath.length() - 1);
                    String imagePath;
                    // Page items use a local thumbnail of the cell; product items use the image
                    // URL stored with the favourite.
                    if (emailType.toString().equalsIgnoreCase("pages")) {
                        imagePath = assertPath
                                + FileManager.getImageReletivePath(catId, cellId, "thumb.jpg").replace("//media", "/media");
                    } else
                        imagePath = imageUrl;
                    
                    Logger.log("Image path" + imagePath);
                    // getEmailPageUrl uses only the catalogue id and page number, so the cell id
                    // passed here does not change the link.
                    String shareLinkk = getEmailPageUrl(catId, cellId, pageNo);
                    if (emailType.toString().equalsIgnoreCase("pages")) {
                        shareLink = shareLinkk + "&ref=EMail";
                        // The whole link is encoded as one value, so a link P?page_no=4&ref=EMail
                        // is sent as P's encoded form followed by "%3Fpage_no%3D4%26ref%3DEMail".
                        encodedsharelinkUrl = URLEncoder.encode(shareLink, "UTF-8");
                        Logger.log("share link" + encodedsharelinkUrl);
                    } else {
                        // The first hotspot for the cell and article supplies the product id and
                        // text; if the array is empty, optJSONObject returns null and the
                        // getString call throws, so the send ends with "".
                        JSONArray hotspotJson = new Hotspots(catId).getLargeImageHotspotIdByCellid(cellId, "large",articalNumber);
                        shareLink = shareLinkk + "&rpid=" + hotspotJson.optJSONObject(0).getString("id") + "&ref=EMail";
                        encodedsharelinkUrl = URLEncoder.encode(shareLink, "UTF-8");
                        emailObject.put("itemname", hotspotJson.optJSONObject(0).getString("itemname"));
                        emailObject.put("facts", hotspotJson.optJSONObject(0).getString("facts"));
                        emailObject.put("articlenumber", articalNumber);
                        // Dots are removed and each number is prefixed with ";", so "123.45" adds
                        // ";12345".
                        articals +=";"+ articalNumber.replace(".", "");
                        
                    }
                    emailObject.put("img_path", imagePath);
                    emailObject.put("desc", description);
                    emailObject.put("page_no", pageNo);
                    emailObject.put("link", encodedsharelinkUrl);
                    emailAarray.put(emailObject);
                }
                // Separate tracked article numbers with "," while keeping the leading ";"
                if(jsonValues.length()>1)
                    articals=articals.replace(";", ",;").replaceFirst(",", "");
                emailAddress.put("items", emailAarray);
                // The body is "details=" followed by the JSON text, sent as-is and not
                // form-encoded. The "\/" that JSONObject writes for "/" becomes a plain "/"; the
                // other escapes stay, so quotes and line breaks in the text keep the JSON whole.
                emailDetails = "details=" + emailAddress.toString().replace("\\/", "/");
                Logger.log("the event object is " + emailDetails+ "- articles track - "+articals);
                
                HttpEntity se = new StringEntity(emailDetails, HTTP.UTF_8);
                
                postRequest.setEntity(se);
                postRequest.setHeader("Content-Type", "application/json");
                // Blocks this background thread until the server answers or the request fails; a
                // failure goes to the catch below and the method returns "".
                HttpResponse response = httpClient.execute(postRequest);
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                        HTTP.UTF_8));
                StringBuilder s = new StringBuilder();
                String sResponse;
                // readLine drops line breaks, so a multi-line body is joined into one line;
                // callers only search it for a substring.
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                reader.close();
                Log.e("Response:", s.toString());
                return s.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e("Response Error", e + "");
        } finally {
            // Runs on every path, including the early returns, so the client's connections are
            // closed after each call.
            httpClient.getConnectionManager().shutdown();
        }
        
        return "";
    }
    /**
     * Builds the same payload as newVafShare but posts to a fixed URL, leaves articals untouched
     * and applies the outcome to the form itself instead of returning it; any exception is only
     * logged.
     */
    public void vafShare(JSONArray jsonValues) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost("http://catalogue-service.example/1.1/render_mail_android/");
        try {
            String frome = fromemail.getText().toString().trim();
            String toe = toemail.getText().toString().trim();
            boolean validationSuccess = false;
            if ((name.getText().toString().length() != 0) && checkEmail(frome) && checkEmail(toe)) {
                validationSuccess = true;
                emailAddress.put("from_name", name.getText().toString().trim());
                emailAddress.put("from_mail", frome);
                emailAddress.put("to_mail", toe);
            } else {
                validationSuccess = false;
            }
            
            if (validationSuccess) {
                emailAarray = new JSONArray();
                emailAddress.put("message", message.getText().toString());
                emailAddress.put("catalogue_id", catalogueId + "");
                emailAddress.put("type", emailType);
                for (int i = 0; i < jsonValues.length(); i++) {
                    
                    
                    emailObject = new JSONObject();
                    JSONObject cuurentData = new JSONObject(jsonValues.getJSONObject(i).getString("data"));
                    String description = cuurentData.getString("comments");
                    String imageUrl = cuurentData.getString("image_url");
                    String pageNo = cuurentData.getString("page_no");
                    int cellId = cuurentData.getInt("cell_id");
                    String articalNumber ="";
                    if(cuurentData.has("art_no"))
                        articalNumber = cuurentData.getString("art_no");
                    int catId = jsonValues.getJSONObject(i).getInt("catalogue_id");
                    // Overwrites the shared assertPath field for every item, so after the loop it
                    // holds the last item's path.
                    assertPath = FileManager.getAssertPath(catId);
                    assertPath = assertPath.substring(0, assertPath.length() - 1);
                    String imagePath;
                    if (emailType.toString().equalsIgnoreCase("pages")) {
                        imagePath = assertPath
                                + FileManager.getImageReletivePath(catId, cellId, "thumb.jpg").replace("//media", "/media");
                    } else
                        imagePath = imageUrl;
                    
                    Logger.log("Image path" + imagePath);
                    String shareLinkk = getEmailPageUrl(catId, cellId, pageNo);
                    if (emailType.toString().equalsIgnoreCase("pages")) {
                        shareLink = shareLinkk + "&ref=EMail";
                        encodedsharelinkUrl = URLEncoder.encode(shareLink, "UTF-8");
                        Logger.log("share link" + encodedsharelinkUrl);
                    } else {
                        JSONArray hotspotJson = new Hotspots(catId).getLargeImageHotspotIdByCellid(cellId, "large",
                                articalNumber);
                        shareLink = shareLinkk + "&rpid=" + hotspotJson.optJSONObject(0).getString("id") + "&ref=EMail";
                        encodedsharelinkUrl = URLEncoder.encode(shareLink, "UTF-8");
                        emailObject.put("itemname", hotspotJson.optJSONObject(0).getString("itemname"));
                        emailObject.put("facts", hotspotJson.optJSONObject(0).getString("facts"));
                        emailObject.put("articlenumber", articalNumber);
                        
                    }
                    emailObject.put("img_path", imagePath);
                    emailObject.put("desc", description);
                    emailObject.put("page_no", pageNo);
                    emailObject.put("link", encodedsharelinkUrl);
                    emailAarray.put(emailObject);
                }
                emailAddress.put("items", emailAarray);
                emailDetails = "details=" + emailAddress.toString().replace("\\/", "/");
                Logger.log("the event object is " + emailDetails);
                
                HttpEntity se = new StringEntity(emailDetails, HTTP.UTF_8);
                
                postRequest.setEntity(se);
                postRequest.setHeader("Content-Type", "application/json");
                HttpResponse response = httpClient.execute(postRequest);
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                        HTTP.UTF_8));
                StringBuilder s = new StringBuilder();
                String sResponse;
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                Log.e("Response:", s.toString());
                // A substring test, so any body containing "succes", such as one containing
                // "success", counts as sent.
                if(s.toString().contains("succes")){
                    // On success the form is cleared and focus goes back to the name field, ready
                    // for another send.
                    statusmsg.setText(Dictionary.getWord("SHARE_MAIL_SENT_SUCCESSFULLY") + " "+toe);
                    statusmsg.setTextColor(Color.BLUE);
                    name.setText("");
                    fromemail.setText("");
                    toemail.setText("");
                    message.setText("");
                    Utils.hideKeypad(fromemail, mContext);
                    name.requestFocus();
                    
                }else{
                    loadingbar.setVisibility(View.GONE);
                    statusmsg.setText(Dictionary.getWord("SHARE_MAIL_SEND_FAILED"));
                    statusmsg.setTextColor(Color.RED);
                }
                
                
            } else {
                // Same field order and messages as showError.
                if (name.getText().toString().length() == 0) {
                    name.setError(Dictionary.getWord("SHARE_MAIL_NAME_MISSING"));
                    name.requestFocus();
                    statusmsg.setText("");
                } else if (!checkEmail(frome)) {
                    fromemail.setError(Dictionary.getWord("SHARE_MAIL_YOURMAIL_WRONG"));
                    fromemail.requestFocus();
                } else if (!checkEmail(toe)) {
                    toemail.setError(Dictionary.getWord("SHARE_MAIL_FRIENDSMAIL_WRONG"));
                    toemail.requestFocus();
                }
            }
        } catch (Exception e) {
            Log.e("Response Error", e + "");
        }
    }
    
    /**
     * An older item layout: each element carries cell_id, notes, image_path and articlenumber
     * directly, the page number comes from the pager, and catalogueId and the assertPath field, as
     * last set, apply to every item.
     */
    public void vafShareOld(JSONArray jsonValues) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost("http://catalogue-service.example/1.1/render_mail_android/");
        try {
            String frome = fromemail.getText().toString().trim();
            String toe = toemail.getText().toString().trim();
            boolean validationSuccess = false;
            if ((name.getText().toString().length() != 0) && checkEmail(frome) && checkEmail(toe)) {
                validationSuccess = true;
                emailAddress.put("from_name", name.getText().toString().trim());
                emailAddress.put("from_mail", frome);
                emailAddress.put("to_mail", toe);
            } else {
                validationSuccess = false;
            }
            
            if (validationSuccess) {
                emailAarray = new JSONArray();
                emailAddress.put("message", message.getText().toString());
                emailAddress.put("catalogue_id", catalogueId + "");
                emailAddress.put("type", emailType);
                for (int i = 0; i < jsonValues.length(); i++) {
                    
                    
                    emailObject = new JSONObject();
                    int cellId = jsonValues.getJSONObject(i).getInt("cell_id");
                    String description = jsonValues.optJSONObject(i).getString("notes");
                    // The cell id is looked up in FreeScrollView's current pager, so every item
                    // must belong to the catalogue that pager shows.
                    String pageNo = FreeScrollView.pager.getCellData(cellId).pageNo;
                    String imagePath;
                    if (emailType.toString().equalsIgnoreCase("pages")) {
                        imagePath = assertPath
                                + FileManager.getImageReletivePath(catalogueId, cellId, "thumb.jpg").replace("//media", "/media");
                    } else
                        imagePath = jsonValues.optJSONObject(i).getString("image_path");
                    
                    Logger.log("Image path" + imagePath);
                    // An empty page number is passed, so before encoding the link ends in
                    // "?page_no=&ref=EMail" or carries an rpid ahead of ref.
                    String shareLinkk = getEmailPageUrl(catalogueId, cellId, "");
                    if (emailType.toString().equalsIgnoreCase("pages")) {
                        shareLink = shareLinkk + "&ref=EMail";
                        encodedsharelinkUrl = URLEncoder.encode(shareLink, "UTF-8");
                        Logger.log("share link" + encodedsharelinkUrl);
                    } else {
                        JSONArray hotspotJson = FreeScrollView.hotspots.getLargeImageHotspotIdByCellid(cellId, "large",
                                jsonValues.optJSONObject(i).getString("articlenumber"));
                        shareLink = shareLinkk + "&rpid=" + hotspotJson.optJSONObject(0).getString("id") + "&ref=EMail";
                        encodedsharelinkUrl = URLEncoder.encode(shareLink, "UTF-8");
                        emailObject.put("itemname", hotspotJson.optJSONObject(0).getString("itemname"));
                        emailObject.put("facts", hotspotJson.optJSONObject(0).getString("facts"));
                        emailObject.put("articlenumber", jsonValues.optJSONObject(i).getString("articlenumber"));
                        
                    }
                    emailObject.put("img_path", imagePath);
                    emailObject.put("desc", description);
                    emailObject.put("page_no", pageNo);
                    emailObject.put("link", encodedsharelinkUrl);
                    emailAarray.put(emailObject);
                }
                emailAddress.put("items", emailAarray);
                emailDetails = "details=" + emailAddress.toString().replace("\\/", "/");
                Logger.log("the event object is " + emailDetails);
                
                HttpEntity se = new StringEntity(emailDetails, HTTP.UTF_8);
                
                postRequest.setEntity(se);
                postRequest.setHeader("Content-Type", "application/json");
                HttpResponse response = httpClient.execute(postRequest);
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                        HTTP.UTF_8));
                StringBuilder s = new StringBuilder();
                String sResponse;
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                Log.e("Response:", s.toString());
                // Unlike vafShare, both outcomes here hide the loading bar.
                if(s.toString().contains("succes")){
                    loadingbar.setVisibility(View.GONE);
                    statusmsg.setText(Dictionary.getWord("SHARE_MAIL_SENT_SUCCESSFULLY") + " "+toe);
                    statusmsg.setTextColor(Color.BLUE);
                    name.setText("");
                    fromemail.setText("");
                    toemail.setText("");
                    message.setText("");
                    Utils.hideKeypad(fromemail, mContext);
                    name.requestFocus();
                    
                }else{
                    loadingbar.setVisibility(View.GONE);
                    statusmsg.setText(Dictionary.getWord("SHARE_MAIL_SEND_FAILED"));
                    statusmsg.setTextColor(Color.RED);
                }
                
                
            } else {
                if (name.getText().toString().length() == 0) {
                    name.setError(Dictionary.getWord("SHARE_MAIL_NAME_MISSING"));
                    name.requestFocus();
                    statusmsg.setText("");
                } else if (!checkEmail(frome)) {
                    fromemail.setError(Dictionary.getWord("SHARE_MAIL_YOURMAIL_WRONG"));
                    fromemail.requestFocus();
                } else if (!checkEmail(toe)) {
                    toemail.setError(Dictionary.getWord("SHARE_MAIL_FRIENDSMAIL_WRONG"));
                    toemail.requestFocus();
                }
            }
        } catch (Exception e) {
            Log.e("Response Error", e + "");
        }
    }
    
    /**
     * Uses matches(), so the whole string must fit the pattern; callers trim first, because a
     * leading or trailing space would fail.
     */
    public boolean checkEmail(String email) {
        
        return emailAddressPattern.matcher(email).matches();
    }
    
    /**
     * Takes the favourite type and the recipient address at construction; doInBackground loads and
     * sends, onPostExecute reports the result on the main thread and uses emailTo in the success
     * message.
     */
    public class ViewAllFavoirte extends AsyncTask<String, String, String> {
        ProgressBar mProgressBar;
        /**
         * Compared with GlobalFavourite.PAGE and GlobalFavourite.PRODUCT; any other value skips
         * both branches, so the result stays "" and the failure message is shown.
         */
        int viewType = 0;
        String emailTo = "";
        public ViewAllFavoirte(int type, String toe) {
            viewType = type;
            emailTo = toe;
            
        }
        
        @Override
        protected String doInBackground(String... params) {
            JSONArray pagejson;
            String result = "";
            if (viewType == GlobalFavourite.PAGE) {
                // A checked "show all" box on the page fragment sends every saved page; otherwise
                // only the favourites of the active publication are sent.
                if (FavouritePageFragment.showAllCheck.isChecked()) {
                    pagejson = new GlobalFavourite(mContext, GlobalFavourite.PAGE).exportFavItems();
                } else {
                    pagejson = new GlobalFavourite(mContext, GlobalFavourite.PAGE).activePublicationFavourites();
                }
                result = newVafShare(pagejson);
            }
            if (viewType == GlobalFavourite.PRODUCT) {
                // The product box counts only when it is visible and checked, so a hidden but
                // checked box still limits the send to the active publication.
                if (FavouriteProductFragment.showAllCheck.getVisibility() == View.VISIBLE
                        && FavouriteProductFragment.showAllCheck.isChecked()) {
                    pagejson = new GlobalFavourite(mContext, GlobalFavourite.PRODUCT).exportFavItems();
                    
                } else {
                    pagejson = new GlobalFavourite(mContext, GlobalFavourite.PRODUCT).activePublicationFavourites();
                }
                result = newVafShare(pagejson);
            }
            
            return result;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingbar.setVisibility(View.VISIBLE);
            
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is never null, because newVafShare returns either the response body or
            // "", so contains is always safe here.
            if (result.toString().contains("succes")) {
                statusmsg.setText(Dictionary.getWord("SHARE_MAIL_SENT_SUCCESSFULLY")+ " " + emailTo);
                if (viewType == GlobalFavourite.PAGE) {
                    // Page shares record a bookmarks event, product shares a favourites event that
                    // carries the article string newVafShare built; both are marked as an action
                    // first.
                    StatsTrackType.setTrackType(sType.ACTION);
                    ClientSettings.getStatsHandler().trackbookmarks("bookmarks>email", "perform");
                } else if (viewType == GlobalFavourite.PRODUCT) {
                    StatsTrackType.setTrackType(sType.ACTION);
                    ClientSettings.getStatsHandler().trackfavorites("favourites>email",articals, "perform");
                    
                }
                statusmsg.setTextColor(Color.BLUE);
                name.setText("");
                fromemail.setText("");
                toemail.setText("");
                message.setText("");
                Utils.hideKeypad(fromemail, mContext);
                name.requestFocus();
                
            } else {
                loadingbar.setVisibility(View.GONE);
                statusmsg.setText(Dictionary.getWord("SHARE_MAIL_SEND_FAILED"));
                statusmsg.setTextColor(Color.RED);
            }
            // Hides the loading bar for both outcomes, since the success branch does not hide it
            // itself.
            loadingbar.setVisibility(View.GONE);
            
        }
        
    }
    
    /**
     * Only the catalogue id and page number shape the result: the catalogue's email path plus
     * "?page_no=" and the page number, for example "?page_no=12".
     */
    public String getEmailPageUrl(int catalogueId, int cellId, String pageNo) {
        
        return ViewManager.getEmailPath(catalogueId) + "?page_no=" + pageNo;
    }
    /**
     * Set per item by newVafShare and vafShare; vafShareOld reads whatever value is left from the
     * last of those calls.
     */
    String assertPath;
    /**
     * Looks up every view the activity uses, so it must run after setContentView; it then places
     * the title and close button for the current text direction.
     */
    private void initSettings() {
        sharecpt = (TextView) findViewById(R.id.sharetitle);
        
        namecpt = (TextView) findViewById(R.id.nametitle);
        youremailcpt = (TextView) findViewById(R.id.emailtitle);
        toemailcpt = (TextView) findViewById(R.id.friendsemailtitle);
        msgcpt = (TextView) findViewById(R.id.messagetitle);
        
        name = (EditText) findViewById(R.id.nameedit);
        
        fromemail = (EditText) findViewById(R.id.emailedit);
        toemail = (EditText) findViewById(R.id.friendsemailedit);
        message = (EditText) findViewById(R.id.messageedit);
        
        share = (Button) findViewById(R.id.share);
        
        closebutton = (Button) findViewById(R.id.emailclose);
        statusmsg = (TextView) findViewById(R.id.errormsg);
        
        loadingbar = (RelativeLayout) findViewById(R.id.loading);
        // Right-to-left layouts get mirrored positions from designRTL; otherwise the title goes
        // left and the close button right.
        if (ViewManager.isRtl)
            designRTL();
        else {
            Utils.setAlignParentLeft(sharecpt);
            Utils.setAlignParentRight(closebutton);
        }
        
    }
    
    /**
     * Mirrors the form: captions and the status line align to the right, the close button moves
     * left, and the four input fields right-align their text.
     */
    public void designRTL() {
        
        Utils.setAlignParentRight(sharecpt);
        
        Utils.setAlignParentLeft(closebutton);
        Utils.setAlignParentRight(namecpt);
        name.setGravity(Gravity.RIGHT);
        Utils.setAlignParentRight(youremailcpt);
        fromemail.setGravity(Gravity.RIGHT);
        
        Utils.setAlignParentRight(toemailcpt);
        
        toemail.setGravity(Gravity.RIGHT);
        Utils.setAlignParentRight(msgcpt);
        
        message.setGravity(Gravity.RIGHT);
        
        Utils.setAlignParentRight(statusmsg);
        
    }
    
    /**
     * Loads every caption and the button label from the Dictionary by key, so the views found in
     * initSettings must already be set.
     */
    private void applyTranslations() {
        sharecpt.setText(Dictionary.getWord("SHARE"));
        namecpt.setText(Dictionary.getWord("SHARE_MAIL_YOUR_NAME"));
        youremailcpt.setText(Dictionary.getWord("SHARE_MAIL_YOUR_EMAIL"));
        toemailcpt.setText(Dictionary.getWord("SHARE_MAIL_FRIENDS_EMAIL"));
        msgcpt.setText(Dictionary.getWord("SHARE_MAIL_MESSAGE"));
        share.setText(Dictionary.getWord("SHARE_BUTTON_LBL"));
        
    }
    
}
