/*
 * Backs one button on the catalogue's overlay action bar and the share menu it can open. The
 * constructors fill in drawables, a view name, an intent or a custom view, and the getters report
 * them to OverlayActionBar. performAction then branches on the view name to share, open the
 * asset-sharing screen or toggle a favourite. buildShareActions fills socialArray through
 * getSocialDatas, shows it in the static BaseActivity.mQuickActionBar through MoreActionsAdapter,
 * and routes row taps to ViewManager.shareItems. prefs is set only in performAction, and
 * getSocialDatas reads it, so performAction must run on the same item before getSocialDatas.
 */
package com.ec.rpc.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.rpc.actionbar.OverlayActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.addons.AssetsSharing;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.net.NetworkChangeReceiver;
import com.ec.rpc.widget.popup.QuickActionView;
import com.selravik.catalogue.android.AssetsSharingView;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.GlobalFavouriteView;
import com.selravik.catalogue.android.ProductTrayActivity;
import com.selravik.catalogue.android.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class RpcOverlayActionItem implements OverlayActionBar.Action {
  /**
   * Host screen. Its class name decides branches: names containing "Free" are cast to
   * FreeScrollView, names containing "Global" to GlobalFavouriteView, and every other name in the
   * favourite branch to ProductTrayActivity.
   */
  Context mContext;
  /**
   * Drawable resource ids. 0 means none, so performAction swaps in the selected image only when
   * the selected id is non-zero.
   */
  int actionBarImageId = 0;
  int actionBarSelectedImageId = 0;
  View customView;
  Intent intent = null;
  Boolean isHomeLogo = false;
  Boolean isCustomView = false;
  Boolean isSearch = false;
  Boolean isSelected = false;
  RPCOverlayActionBar mParent;
  boolean isToggle = false;
  /**
   * Key that performAction compares, ignoring case, with "facebook", "share" and "addFavorite";
   * only the view-name constructors set it.
   */
  String view_name;
  List<RPCActionSettings.RPCActionData> actionList;
  /**
   * Assigned on each performAction call and read later by getSocialDatas for the per-service
   * visibility flags.
   */
  SharedPreferences prefs;
  Boolean isBookamrkPage;
  Boolean isFinish;
  String clickName = "";
  /**
   * Rows of the share menu. getSocialDatas rebuilds it, MoreActionsAdapter draws it, and the click
   * listener indexes it with the tapped position.
   */
  ArrayList<ShareContainer> socialArray = new ArrayList<ShareContainer>();

  public RpcOverlayActionItem(Context paramContext) {
    this.mContext = paramContext;
  }

  /**
   * Intent-based item; the intent is meant for callIntentActivity, and view_name stays null.
   */
  public RpcOverlayActionItem(Context paramContext, int image, Intent intentValue) {
    this.mContext = paramContext;
    this.actionBarImageId = image;
    this.intent = intentValue;
  }

  public RpcOverlayActionItem(RPCOverlayActionBar mparent, Context mActivity, int i, int j, Intent intentValue,
      Boolean isSelectd) {
    this.mContext = mActivity;
    this.actionBarImageId = i;
    this.actionBarSelectedImageId = j;
    this.intent = intentValue;
    this.isSelected = isSelectd;
    this.mParent = mparent;
  }

  public RpcOverlayActionItem(RPCOverlayActionBar mparent, Context mActivity, int i, int j, Intent intentValue,
      Boolean isSelectd, Boolean isSearch) {
    this.mContext = mActivity;
    this.actionBarImageId = i;
    this.actionBarSelectedImageId = j;
    this.intent = intentValue;
    this.isSelected = isSelectd;
    this.isSearch = isSearch;
    this.mParent = mparent;
  }

  /**
   * View-name items drive performAction; here the selected image is set but the home, selected and
   * toggle flags keep their defaults.
   */
  public RpcOverlayActionItem(RPCOverlayActionBar mparent, Context mActivity, int i, int j, String vName) {
    this.mContext = mActivity;
    this.actionBarImageId = i;
    this.actionBarSelectedImageId = j;
    this.view_name = vName;
    this.mParent = mparent;
  }

  public RpcOverlayActionItem(RPCOverlayActionBar mparent, Context mActivity, int image, int selectedImage,
      String vName, Boolean isHome, Boolean isSelected, Boolean isToggle) {
    this.mContext = mActivity;
    this.actionBarImageId = image;
    this.view_name = vName;
    this.isHomeLogo = isHome;
    this.actionBarSelectedImageId = selectedImage;
    this.mParent = mparent;
    this.isSelected = isSelected;
    this.isToggle = isToggle;
  }

  public RpcOverlayActionItem(RPCOverlayActionBar mparent, Context mActivity, int image, int selectedImage,
      String vName, Boolean isHome, Boolean isSelected) {
    // Same as the full constructor with toggling turned off.
    this(mparent, mActivity, image, selectedImage, vName, isHome, isSelected, false);
  }

  /**
   * Item that supplies its own view; OverlayActionBar learns this through isCustomView and
   * getCustomView.
   */
  public RpcOverlayActionItem(RPCOverlayActionBar mparent, Context mActivity, View customViewParam,
      Boolean isCustomViewParam) {
    this.mContext = mActivity;
    this.customView = customViewParam;
    this.isCustomView = isCustomViewParam;
    this.mParent = mparent;
  }

  /**
   * Text-style item. The text argument is not stored; only the click name, intent, selection and
   * parent are kept.
   */
  public RpcOverlayActionItem(RPCOverlayActionBar mparent, Context context, String clickname, String text,
      Intent intentValue, Boolean isSelect) {
    this.mContext = context;
    this.clickName = clickname;
    this.intent = intentValue;
    this.isSelected = isSelect;
    this.mParent = mparent;
  }

  /**
   * Starts the target screen, then decides whether the current one closes. From a Free screen
   * inside the current main catalogue, a survey may open first, and while its alert is up no
   * activity is started. Closing rules, for example: Free to a target whose class contains
   * "Mother" closes the Free screen, Free to any other target keeps it, a Mother screen is never
   * closed, and any other host is always finished.
   */
  public void callIntentActivity(Intent intentValue) {
    // The season must match ClientSettings.appseason, so older-season catalogues never trigger the
    // survey.
    if (mContext.getClass().getName().contains("Free")) {
      if (FreeScrollView.pager.isMainCatalog
          && FreeScrollView.pager.catalogSeason.equalsIgnoreCase(ClientSettings.appseason)) {
        FeedBack.initiateSurvey(mContext);
      }
    }
    if (!FeedBack.isSurveyAlertOpen) {
      mContext.startActivity(intentValue);
    }
    Logger.log("activity Status:" + mContext.getClass().getName().contains("Free") + ","
        + intentValue.getComponent().getClassName().contains("Mother"));

    // Free and Mother screens stay on the back stack unless Free moves to Mother; every other host
    // is cast to Activity and finished.
    if (mContext.getClass().getName().contains("Free") || mContext.getClass().getName().contains("Mother")) {
      if (mContext.getClass().getName().contains("Free")
          && intentValue.getComponent().getClassName().contains("Mother")) {
        Logger.log("activity Status: block 2");
        ((Activity) mContext).finish();
      }
    } else {
      Logger.log("activity Status: block 1");
      ((Activity) mContext).finish();
    }
  }

  /**
   * {@inheritDoc}
   */

  public View getCustomView() {
    return customView;
  }

  /**
   * {@inheritDoc}
   */

  public int getDrawable() {
    return actionBarImageId;
  }

  /**
   * {@inheritDoc}
   */

  public int getSelectedDrawable() {
    return actionBarSelectedImageId;
  }

  /**
   * {@inheritDoc}
   */

  public boolean isCustomView() {
    return isCustomView;
  }

  /**
   * {@inheritDoc}
   */

  public boolean isSelected() {
    return isSelected;
  }

  /**
   * {@inheritDoc}
   */

  public boolean canSetSelectedBackground() {
    // Always true, so the bar may draw a selected background for every item.
    return true;
  }

  public void setSelection(boolean isSelected) {
    this.isSelected = isSelected;
  }

  /**
   * {@inheritDoc}
   */

  public void performAction(View view) {
    // Same survey gate as callIntentActivity; later branches check FeedBack.isSurveyAlertOpen and
    // skip their work while the alert is up.
    if (mContext.getClass().getName().contains("Free")) {
      if (FreeScrollView.pager.isMainCatalog
          && FreeScrollView.pager.catalogSeason.equalsIgnoreCase(ClientSettings.appseason)) {
        FeedBack.initiateSurvey(mContext);
      }
    }
    // Kept in the field because getSocialDatas reads prefs for visibility flags.
    prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    // Assumes the clicked view is an ImageButton; items without a selected drawable keep their
    // image.
    if (getSelectedDrawable() != 0)
      ((ImageButton) view).setImageResource(getSelectedDrawable());
    if (view_name.equalsIgnoreCase("facebook")) {
      // The package string is passed to SystemUtils.isAppInstalled as is. When installed, sharing
      // needs a connection; when not, SocialAppCheck is used, also only with a connection.
      if (SystemUtils.isAppInstalled("com.facebook.katana&com.facebook.composer")) {
        if (NetworkChangeReceiver.isNetConnected) {
          if (!FeedBack.isSurveyAlertOpen) {
            // A Free screen shares its pages, any other screen its products; both pass
            // FreeScrollView.id.
            if (mContext.getClass().getName().contains("Free")) {
              ViewManager.shareItems(Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"), "pages", mContext,
                  FreeScrollView.id);
            } else {
              ViewManager.shareItems(Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"), "products", mContext,
                  FreeScrollView.id);
            }
          }
        } else
          ViewManager.alertNoNetwork(mContext);
      } else {
        if (SystemUtils.isNetworkConected()) {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"), mContext);
        } else
          ViewManager.alertNoNetwork(mContext);
      }
    } else if (view_name.equalsIgnoreCase("share")) {

      // Hides the Free screen's extended layout before the sharing screen opens; the local cast is
      // not used further.
      if (mContext.getClass().getName().contains("Free")) {
        FreeScrollView dash = (FreeScrollView) mContext;
        FreeScrollView.extendedLayout.setVisibility(View.GONE);
      }

      if (SystemUtils.isNetworkConected()) {
        Bundle bnd = new Bundle();
        Intent AssetSharingView = new Intent(mContext, AssetsSharingView.class);
        // AssetsSharing fills the empty bundle with the extras for AssetsSharingView; "none" is
        // passed as its third argument.
        AssetSharingView.putExtras(AssetsSharing.getBundleData(mContext, bnd, "none"));
        mContext.startActivity(AssetSharingView);
      } else {
        ViewManager.alertNoNetwork(mContext);
      }

      // Runs even when offline, so the share button is always deselected after the delay.
      startUnSelectTask(view);
    } else if (view_name.equalsIgnoreCase("addFavorite")) {
      if (mContext.getClass().getName().contains("Free")) {
        ((FreeScrollView) mContext).onBookmarkClickAction();
      } else if (mContext.getClass().getName().contains("Global")) {
        // Toggles the favourite by rebuilding the overlay. If nothing is selected (-1) it passes
        // 2, otherwise -1. The toast then reads the index after the rebuild: -1 means removed,
        // anything else means added. Example: index -1 → buildOverlay(2) → new index 2 → "added".
        if (SystemUtils.isNetworkConected()) {
          ((GlobalFavouriteView) mContext).buildOverlay(
              ((GlobalFavouriteView) mContext).getOverlayActionBar().getSelectedIndex() == -1 ? 2 : -1);
          if (((GlobalFavouriteView) mContext).getOverlayActionBar().getSelectedIndex() == -1) {
            Toast.makeText(mContext, Dictionary.getWord("LABEL_FAVORITES_REMOVED"), Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(mContext, Dictionary.getWord("LABEL_FAVORITES_ADDED"), Toast.LENGTH_SHORT).show();
          }
        } else {
          ViewManager.alertNoNetwork(mContext);
        }
      } else {
        if (SystemUtils.isNetworkConected()) {
          ((ProductTrayActivity) mContext).bookmarkProduts();
        } else {
          ViewManager.alertNoNetwork(mContext);
        }
      }
    }

  }

  /**
   * Deselects by clicking the same view again through the parent bar after 1500 ms. This needs
   * mParent, which only the parent-taking constructors set.
   */
  private void startUnSelectTask(View view) {
    if (view != null) {
      // Deselect the action after a short delay
      view.postDelayed(new Runnable() {
        public void run() {
          if (view != null) {
            mParent.getActionBar().onClick(view);
          }
        }
      }, 1500);
    }

  }

  /**
   * Adapter for the one-column share menu. It inflates a new row for each position (convertView is
   * ignored) and mirrors the row for right-to-left layouts.
   */
  class MoreActionsAdapter extends BaseAdapter {
    LayoutInflater mLayoutInflater;
    boolean visibility = true;

    public MoreActionsAdapter(Context context) {
      mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
      return socialArray.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
      return socialArray.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
      return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int,
     * android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

      // Row tags matter: the image tag "SHARE_<position>" lets the click listener find the image
      // and switch it to the selected icon.
      View itemsView = mLayoutInflater.inflate(com.ec.rpc.widget.R.layout.action_item, parent, false);
      RelativeLayout actionitems_layout = (RelativeLayout) itemsView
          .findViewById(com.ec.rpc.widget.R.id.actionitems_layout);
      ImageView image = (ImageView) itemsView.findViewById(com.ec.rpc.widget.R.id.image);
      TextView title = (TextView) itemsView.findViewById(com.ec.rpc.widget.R.id.title);
      RelativeLayout.LayoutParams relParams;
      RelativeLayout text_layout = (RelativeLayout) itemsView.findViewById(com.ec.rpc.widget.R.id.text_layout);
      RelativeLayout image_layout = (RelativeLayout) itemsView.findViewById(com.ec.rpc.widget.R.id.image_layout);
      RelativeLayout outer_layout = (RelativeLayout) itemsView.findViewById(com.ec.rpc.widget.R.id.outer_layout);

      // Right-to-left: the image sits right of the text and the row gets a fixed width. Large
      // tablet 120, tablet 170, density 2 or more 300, otherwise 250. Example: a phone at density
      // 2.0 gets 300.
      if (ViewManager.isRtl) {
        int width = SystemUtils.isLargeTablet() ? 120
            : SystemUtils.isTablet() ? 170 : SystemUtils.getDensity() >= 3 ? 300
                : SystemUtils.getDensity() >= 2 ? 300 : 250;

        relParams = (android.widget.RelativeLayout.LayoutParams) image_layout.getLayoutParams();
        relParams.addRule(RelativeLayout.RIGHT_OF, text_layout.getId());
        image_layout.setLayoutParams(relParams);
        Utils.setAlignParentRight(outer_layout);
        actionitems_layout.setLayoutParams(Utils.relativeLayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
      } else {
        // Left-to-right: the text follows the image and the group hugs the left edge; the width
        // stays as inflated.
        relParams = (android.widget.RelativeLayout.LayoutParams) text_layout.getLayoutParams();
        relParams.addRule(RelativeLayout.RIGHT_OF, image_layout.getId());
        text_layout.setLayoutParams(relParams);
        Utils.setAlignParentLeft(outer_layout);
      }

      // Vertical centring is added in both directions, after the side rule, on the text layout's
      // current params.
      relParams = (android.widget.RelativeLayout.LayoutParams) text_layout.getLayoutParams();
      relParams.addRule(RelativeLayout.CENTER_VERTICAL);
      text_layout.setLayoutParams(relParams);

      text_layout.setPadding(0, 0, ViewManager.isRtl ? 5 : 0, 0);

      // Only high-density screens tag the row with its lower-cased item name.
      if (SystemUtils.getDensity() >= 3) {
        itemsView.setTag(socialArray.get(position).itemName.toLowerCase());
      }
      title.setVisibility(View.VISIBLE);
      title.setGravity(Gravity.CENTER_VERTICAL);
      image.setImageResource(socialArray.get(position).itemIcon);
      image.setTag("SHARE_" + position);
      title.setTextColor(Color.GRAY);
      title.setTypeface(null, Typeface.NORMAL);
      title.setText(socialArray.get(position).itemName);
      // Header row: disabled and with order index 0. getSocialDatas builds only the first entry
      // that way (icon 0, index 0, not enabled). Its icon is hidden and the row is disabled. Other
      // disabled rows stay clickable and lead to SocialAppCheck.
      if (!socialArray.get(position).isEnable && socialArray.get(position).orderIndex == 0) {
        title.setEnabled(false);
        itemsView.setEnabled(false);
        image.setVisibility(View.GONE);
        title.setGravity(FreeScrollView.pager.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        title.setTextColor(Color.GRAY);
        title.setTypeface(null, Typeface.NORMAL);
        outer_layout.setPadding(0, 5, 0, 0);
      }

      // Only the title is hidden; the icon of an invisible row stays shown.
      if (!socialArray.get(position).isVisible) {
        title.setVisibility(View.GONE);
      }
      return itemsView;
    }

  }

  /**
   * One share menu row. orderIndex 0 marks the header; isEnable comes from an installed-app check;
   * isVisible comes from a preference or is true.
   */
  public class ShareContainer {
    public String itemName;
    public boolean isEnable;
    public int itemIcon;
    public int itemSelectedIcon;
    public int orderIndex;
    public boolean isVisible;

    /**
     * Leaves itemSelectedIcon at 0; only the header row is built this way.
     */
    public ShareContainer(String name, int id, int index, boolean isActivated, boolean isShow) {
      itemName = name;
      itemIcon = id;
      orderIndex = index;
      isEnable = isActivated;
      isVisible = isShow;
    }

    public ShareContainer(String name, int id, int idselected, int index, boolean isActivated, boolean isShow) {
      itemName = name;
      itemIcon = id;
      itemSelectedIcon = idselected;
      orderIndex = index;
      isEnable = isActivated;
      isVisible = isShow;
    }
  }

  /**
   * Builds and shows the share menu anchored to the view. socialArray is rebuilt only when the
   * pager has sharing on; otherwise the adapter shows whatever the list already holds.
   */
  public void buildShareActions(View view) {
    // The menu lives in a static field of BaseActivity, so only one share menu exists at a time.
    BaseActivity.mQuickActionBar = QuickActionView.builder(view);
    BaseActivity.mQuickActionBar.setBackGroundColor(Color.WHITE);
    if (FreeScrollView.getPager().isShareEnabled()) {
      getSocialDatas();
    }
    BaseActivity.mQuickActionBar.setAdapter(new MoreActionsAdapter(view.getContext()));
    BaseActivity.mQuickActionBar.setNumColumns(1);
    BaseActivity.mQuickActionBar.show(true);
    BaseActivity.mQuickActionBar.setOnClickListener(new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, final int which) {
        // -1 means the menu was closed without a choice; the bar click deselects this button.
        if (which == -1) {
          Logger.log("Quick Action Bar closed.");
          mParent.getActionBar().onClick(view);
        } else {
        	// Marks the tapped row by giving its image the selected icon, found by the tag
        	// MoreActionsAdapter set.
        	View view_item = BaseActivity.mQuickActionBar.getContentView().findViewWithTag("SHARE_"+which);
        	if(view_item != null){
        		
        		((ImageView) view_item).setImageResource(socialArray.get(which).itemSelectedIcon);
        		((ImageView) view_item).postInvalidate();
				BaseActivity.mQuickActionBar.getContentView().postInvalidate();
        	}
        	
          if (mContext.getClass().getName().contains("Free")) {
            if (FreeScrollView.pager.isMainCatalog
                && FreeScrollView.pager.catalogSeason.equalsIgnoreCase(ClientSettings.appseason)) {
              FeedBack.initiateSurvey(mContext);
            }
          }
          if (!FeedBack.isSurveyAlertOpen) {
            // Enabled rows share: offline sharing is refused except for the row whose name equals
            // the email label. A host whose class name contains neither "Free" nor "Produc" shares
            // nothing. Disabled rows go to SocialAppCheck when online.
            if (socialArray.get(which).isEnable) {
              if (!SystemUtils.isNetworkConected()
                  && !socialArray.get(which).itemName.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_EMAIL"))) {
                ViewManager.alertNoNetwork(mContext);
              } else {

                if (mContext.getClass().getName().contains("Free")) {
                  ViewManager.shareItems(socialArray.get(which).itemName, "pages", mContext, FreeScrollView.id);
                } else if (mContext.getClass().getName().contains("Produc")) {
                  ViewManager.shareItems(socialArray.get(which).itemName, "products", mContext, FreeScrollView.id);
                }

              }
            } else {
              if (SystemUtils.isNetworkConected()) {
                ViewManager.SocialAppCheck(socialArray.get(which).itemName, mContext);
              } else
                ViewManager.alertNoNetwork(mContext);
            }
          }

          // The menu closes 1000 ms after any row tap, whether or not sharing started; errors from
          // dismissing are only logged.
          view.postDelayed(new Runnable() {
            public void run() {
              try {
                if (view != null) {
                  dialog.dismiss();
                }
              } catch (Exception e) {
                Logger.log("Err while dismiss quickactionbar", e);
              }

            }
          }, 1000);

        }
      }

    });
  }

  /**
   * Rebuilds the rows in display order. The header comes first, then services chosen by market
   * code: two non-CN services, or two CN-only ones. The email row comes next, always added, then
   * two RU-only services. Each service row also needs the pager to enable it. Example: a RU market
   * with every service enabled gives header, two non-CN rows, email, and two RU rows, six in all.
   */
  protected ArrayList<ShareContainer> getSocialDatas() {
    socialArray.clear();

    // Header row: icon 0, order index 0, not enabled and visible, which MoreActionsAdapter draws
    // as a disabled title.
    socialArray.add(new ShareContainer(Dictionary.getWord("IPHONE_LABEL_SHARE_PAGE"), 0, 0, false, true));
    if (!isChineseCatalogue()) {
      if (FreeScrollView.getPager().isSocialMediaEnabled("com.twitter"))
        socialArray.add(new ShareContainer(Dictionary.getWord("LABEL_CATALOGUE_TWITTER"),
            R.drawable.social_overlay_twitter, R.drawable.social_overlay_twitter_active, 1,
            SystemUtils.isAppInstalled("com.twitter"), true));
    }
    if (!isChineseCatalogue()) {
      if (FreeScrollView.getPager().isSocialMediaEnabled("com.facebook.katana&com.facebook.composer"))
        socialArray.add(new ShareContainer(Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"),
            R.drawable.social_overlay_facebook, R.drawable.social_overlay_facebook_active, 2,
            SystemUtils.isAppInstalled("com.facebook.katana&com.facebook.composer"), true));
    }
    if (isChineseCatalogue()) {
      if (FreeScrollView.getPager().isSocialMediaEnabled("com.sina.weibo"))
        socialArray.add(new ShareContainer(Dictionary.getWord("LABEL_CATALOGUE_SINAWEIBO"), R.drawable.sinaweibo_icon,
            R.drawable.sinaweibo_icon_active, 2, SystemUtils.isAppInstalled("com.sina.weibo"),
            prefs.getBoolean("weibo", true)));
    }
    if (isChineseCatalogue()) {
      if (FreeScrollView.getPager().isSocialMediaEnabled("com.kaixin001.activity"))
        socialArray.add(new ShareContainer(Dictionary.getWord("LABEL_CATALOGUE_KAIXINREPASTE"), R.drawable.kaixin_icon,
            R.drawable.kaixin_icon, 2, SystemUtils.isAppInstalled("com.kaixin001.activity"),
            prefs.getBoolean("kaixin", true)));
    }

    // The package string is passed to isAppInstalled as is; the row is enabled only when that
    // check succeeds.
    socialArray.add(new ShareContainer(Dictionary.getWord("LABEL_CATALOGUE_EMAIL"), R.drawable.email,
        R.drawable.email_active, 2, SystemUtils.isAppInstalled("gmail&.gm"), prefs.getBoolean("gmail", true)));
    if (isRussianCatalogue()) {
      if (FreeScrollView.getPager().isSocialMediaEnabled("ru.ok.android"))
        socialArray.add(new ShareContainer(Dictionary.getWord("LABEL_CATALOGUE_ODNOKLASSNIKI"),
            R.drawable.odnoklassniki_icon, R.drawable.odnoklassniki_icon_active, 2,
            SystemUtils.isAppInstalled("ru.ok.android"), prefs.getBoolean("odnoklassniki", true)));
    }
    if (isRussianCatalogue()) {
      if (FreeScrollView.getPager().isSocialMediaEnabled("com.vkontakte.android"))
        socialArray.add(new ShareContainer(Dictionary.getWord("LABEL_CATALOGUE_VKONTAKTE"), R.drawable.vkontakte_icon,
            R.drawable.vkontakte_icon_active, 2, SystemUtils.isAppInstalled("com.vkontakte.android"),
            prefs.getBoolean("VKontakte", true)));
    }
    return socialArray;
  }

  public boolean isChineseCatalogue() {
    // Compares the code for the current market id with "CN"; isRussianCatalogue does the same with
    // "RU".
    return SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()).equals("CN");
  }

  public boolean isRussianCatalogue() {
    return SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()).equals("RU");
  }

  public boolean isToggle() {
    return isToggle;
  }

  public String getViewName() {
    return view_name;
  }
}
