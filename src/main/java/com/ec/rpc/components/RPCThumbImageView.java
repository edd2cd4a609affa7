/*
 * Builds one catalogue thumbnail as a RelativeLayout: it inflates a layout holding the image, page
 * number, publication name, product name, article number, description field, two delete icons, a
 * favourite icon and download status views, and offers setters for their text, size, visibility
 * and side. Side-dependent setters read isRTL when they are called, so the direction must be set,
 * by constructor or setRTL, before them. Clicks on the layout and its tagged children all reach
 * this class's onClick. It reads each view's role code under TAG_KEY and calls the matching method
 * of the RPCThumbImageView.OnClickListener given to setOnClickListener.
 */
package com.ec.rpc.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.selravik.catalogue.android.R;

public class RPCThumbImageView extends RelativeLayout implements View.OnClickListener {

	/**
	 * A resource id is used as the key because setTag(int, Object) needs an application resource
	 * id, which also keeps it apart from other keyed tags.
	 */
	private final int TAG_KEY = R.layout.rpc_thumb_image_layout_new;
	/**
	 * Role codes are stored under TAG_KEY in init() and switched on in onClick().
	 */
	private final int THUMB_TAG = 1001;
	private final int DELETE_TAG = 1002;
	private final int FAV_TAG = 1003;
	private final int DESC_TAG = 1004;

	private RelativeLayout thumbView, thumbViewOuterContainerLayout, viewContainer;

	private RelativeLayout thumbViewInnerContainerLayout,thumbImageContainerLayout, pageNumberContainerLayout, descConntainer,thumbDetailsContainer;
	private ImageView thumbImage, innerDeleteIcon,outerDeleteIcon, favIconImage,downloadIcon;

	private TextView thumbDownStatus,thumbDownloadText, pageNo,publicationName,productName,articleNo;
	private FrameLayout thumbOuterFrameLayout,thumbInnerFrameLayout ;
	private EditText descEditText;
	private LinearLayout thumbDownloadStatusLayout;

	/**
	 * Both dimensions are kept so setWidth and setHeight can each change one without losing the
	 * other; each stays WRAP_CONTENT until its setter runs.
	 */
	int width = LayoutParams.WRAP_CONTENT, height = LayoutParams.WRAP_CONTENT, thumbWidth = LayoutParams.WRAP_CONTENT,
			thumbHeight = LayoutParams.WRAP_CONTENT;
	boolean isDeleteMode = false;
	/**
	 * Read at call time by the alignment setters, so changing it later does not move views that
	 * were already aligned.
	 */
	boolean isRTL = false;
	/**
	 * This belongs to each instance. It is set before init() because init() inflates with it, and
	 * setThumbDetailAlign() reads it later.
	 */
	Context mcontext;
	LayoutInflater layoutInflater;
	View.OnFocusChangeListener mFocusListener = null;
	View.OnKeyListener mkeyListener = null;

	/**
	 * Used for XML inflation; isRTL stays false unless setRTL is called.
	 */
	public RPCThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext = context;
		init();
	}

	public RPCThumbImageView(Context context , boolean isrtl) {
		super(context);
		this.mcontext = context;
		isRTL = isrtl;
		init();
		
	}
	
	/**
	 * Inflates the thumb layout and binds its child views.
	 * 
	 */

	public void init() {

		// Inflating with a null root ignores the layout root's own layout_* attributes, and
		// addView then gives it default parameters.
		layoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thumbView = (RelativeLayout) layoutInflater.inflate(R.layout.rpc_thumb_image_layout_new, null);
		addView(thumbView);

		viewContainer = (RelativeLayout) thumbView.findViewById(R.id.view_container);
		thumbViewOuterContainerLayout = (RelativeLayout) thumbView.findViewById(R.id.thumb_image_outer_layout);
		thumbViewInnerContainerLayout = (RelativeLayout) thumbView.findViewById(R.id.thumb_image_inner_container);
		thumbImageContainerLayout = (RelativeLayout) thumbView.findViewById(R.id.thumb_image_container);
		pageNumberContainerLayout = (RelativeLayout) thumbView.findViewById(R.id.page_no_container);
		descConntainer = (RelativeLayout) thumbView.findViewById(R.id.desc_container);

		thumbImage = (ImageView) thumbView.findViewById(R.id.thumb_image);
		pageNo = (TextView) thumbView.findViewById(R.id.page_no);
		publicationName = (TextView) thumbView.findViewById(R.id.pub_name);
		productName = (TextView) thumbView.findViewById(R.id.product_name);
		articleNo = (TextView) thumbView.findViewById(R.id.article_no);
		descEditText = (EditText) thumbView.findViewById(R.id.desc_text);
		innerDeleteIcon = (ImageView) thumbView.findViewById(R.id.inner_delete_icon);
		outerDeleteIcon = (ImageView) thumbView.findViewById(R.id.outer_delete_icon);
		downloadIcon = (ImageView)thumbView.findViewById(R.id.thumb_download_image);
		favIconImage= (ImageView)thumbView.findViewById(R.id.favourite_icon);

		thumbOuterFrameLayout= (FrameLayout)thumbView.findViewById(R.id.thumb_image_outer_frame);
		thumbInnerFrameLayout = (FrameLayout)thumbView.findViewById(R.id.thumb_image_inner_frame);
		thumbDetailsContainer= (RelativeLayout)thumbView.findViewById(R.id.thumb_details_container);

		// These three are looked up from this view, not from thumbView; that only finds them
		// because addView already attached thumbView above.
		thumbDownStatus = (TextView)findViewById(R.id.thumb_download_progress);
		thumbDownloadText = (TextView)findViewById(R.id.download_text);
		thumbDownloadStatusLayout = (LinearLayout)findViewById(R.id.donloadstatus_layout);

		// Keyed tags live apart from the plain tag, so setTag(Object) below can overwrite the
		// plain tag without breaking click routing.
		thumbImage.setTag(TAG_KEY,THUMB_TAG);
		innerDeleteIcon.setTag(TAG_KEY,DELETE_TAG);
		outerDeleteIcon.setTag(TAG_KEY,DELETE_TAG);
		favIconImage.setTag(TAG_KEY,FAV_TAG);
		descEditText.setTag(TAG_KEY,DESC_TAG);

		// The override ignores its argument, so this always wires this view to itself and its five
		// clickable children.
		setOnClickListener(this);
	}

	public RelativeLayout getThumbAdapterContainer(){
		return viewContainer;
	}

	public void setContainerColor(String colorCode){
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse; "#FF0000"
		// and "red" are both accepted.
		viewContainer.setBackgroundColor(Color.parseColor(colorCode));
	}

	/**
	 * Gets the ImageView
	 * 
	 * @return {@link ImageView}
	 */
	public ImageView getThumbImage() {
		return thumbImage;
	}

	public TextView getThumbDownStatus(){
		return thumbDownStatus;
	}
	public LinearLayout getDownloadStatusLayout(){
		return thumbDownloadStatusLayout;
	}
	public TextView getThumbDownloadText(){
		return thumbDownloadText;
	}

	/**
	 * Gets the Page Number TextView
	 * 
	 * @return {@link TextView}
	 */
	public TextView getPageNumber() {
		return pageNo;
	}

	/**
	 * Gets the publication name TextView
	 * 
	 * @return {@link TextView}
	 */
	public TextView getPublicationName() {
		return publicationName;
	}

	/**
	 * Gets the Edit description
	 * 
	 * @return {@link EditText}
	 */

	public EditText getEditDescription() {
		return descEditText;
	}

	/**
	 * Gets the Delete Button
	 * 
	 * @return {@link ImageView}
	 */

	public ImageView getInnerDeleteButton() {
		return innerDeleteIcon;
	}

	public ImageView getOuterDeleteButton() {
		return outerDeleteIcon;
	}

	public ImageView getFavouriteIcon(){
		return favIconImage;
	}

	public FrameLayout getThumbOuterFrameLayout(){
		return thumbOuterFrameLayout;
	}

	public TextView getProductName(){
		return productName;
	}

	public TextView getarticleNo(){
		return articleNo;
	}

	public FrameLayout getThumbInnerFrameLayout(){
		return thumbInnerFrameLayout;
	}
	public RelativeLayout getImageOuterContainerLayout(){
		return thumbViewOuterContainerLayout;
	}
	public RelativeLayout getImageInnerContainerLayout(){
		return thumbViewInnerContainerLayout;
	}

	public RelativeLayout getImageContainerLayout(){
		return thumbImageContainerLayout;
	}

	public RelativeLayout getImageDetailsLayout(){
		return thumbDetailsContainer;
	} 

	public RelativeLayout getEditTextLayout(){
		return descConntainer;
	}
	
	public RelativeLayout getPageNumberContainer(){
		return pageNumberContainerLayout;
	}


	/**
	 * set id for the RPCThumbImageView
	 */
	@Override
	public void setId(int id) {
		// The image, description and both delete icons share the id, so a listener that gets a
		// child view in onClick can still identify the item from v.getId().
		super.setId(id);
		thumbImage.setId(id);
		descEditText.setId(id);
		innerDeleteIcon.setId(id);
		outerDeleteIcon.setId(id);
	}

	/**
	 * set tag for the child views of the RPCThumbImageView
	 */
	@Override
	public void setTag(Object object) {
		// The same object is put on all five clickable children, so whichever part is clicked,
		// v.getTag() returns the item's data.
		thumbImage.setTag(object);
		innerDeleteIcon.setTag(object);
		outerDeleteIcon.setTag(object);
		favIconImage.setTag(object);
		descEditText.setTag(object);
	}

	/**
	 * Routes clicks of the RPCThumbImageView and its children to this view;
	 * the given listener is not used
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(this);
		thumbImage.setOnClickListener(this);
		favIconImage.setOnClickListener(this);
		innerDeleteIcon.setOnClickListener(this);
		outerDeleteIcon.setOnClickListener(this);
		descEditText.setOnClickListener(this);
	}

	/**
	 * set long click listener for the RPCThumbImageView
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// Children that handle their own touches would take the long press, so each receives the
		// same listener as the layout.
		super.setOnLongClickListener(l);
		thumbImage.setOnLongClickListener(l);
		innerDeleteIcon.setOnLongClickListener(l);
		favIconImage.setOnLongClickListener(l);
		descEditText.setOnLongClickListener(l);
		outerDeleteIcon.setOnLongClickListener(l);

	}

	 /**
	  * Until it is set, onClick does nothing for any view.
	  */
	 RPCThumbImageView.OnClickListener mClickListener = null;

	    /**
	     * Listener for Click events occurring on this View.
	     */

	    public interface OnClickListener {

	        /**
	         * The method that will be called during a Click of View.
	         * 
	         * @param v
	         *            must not be null.
	         */
	        public void onThumbClick(View v);
	        /**
	         * Called for both the inner and the outer delete icon, since both carry DELETE_TAG.
	         */
	        public void onDeleteClick(View v);
	        public void onFavClick(View v);
	        public void onDescClick(View v);
	        /**
	         * Fallback for the layout itself and for any view with no role tag.
	         */
	        public void onClick(View v);
	    }

	    /**
	     * Overload chosen when the argument is typed as RPCThumbImageView.OnClickListener; the
	     * View.OnClickListener overload ignores its argument.
	     */
	    public void setOnClickListener(RPCThumbImageView.OnClickListener clickListener) {
	        mClickListener = clickListener;
	    }
	
	public void setRTL(boolean isRTL){
		this.isRTL = isRTL;
	}

	/**
	 * set width for the RPCThumbImageView
	 */
	public void setWidth(int width) {
		// For example, setHeight(100) then setWidth(200) gives 200 x 100; without setHeight the
		// height stays WRAP_CONTENT.
		this.width = width;
		setLayoutParams(this.width, this.height);
	}

	/**
	 * set Height for the RPCThumbImageView
	 */
	public void setHeight(int height) {
		this.height = height;
		setLayoutParams(this.width, this.height);
	}

	/**
	 * set layout parameters for the RPCThumbImageView
	 * 
	 * @param width
	 *            width for the thumb layout
	 * @param height
	 *            height for the thumb layout
	 */

	public void setLayoutParams(int width, int height) {
		// getLayoutParams() returns null until the view has parameters, and the cast needs
		// RelativeLayout.LayoutParams, so the view must already sit in a RelativeLayout parent or
		// have such params assigned.
		LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.height = height;
		lp.width = width;
		// The parameters must be set again so the view requests a new layout with the changed
		// size.
		setLayoutParams(lp);
	}
	/**
	 * set thumb image
	 * @param drawable
	 */
	public void setThumbImage(BitmapDrawable drawable) {
		thumbImage.setImageDrawable(drawable);
	}

	/**
	 * set thumbimage
	 * @param bm
	 */
	public void setThumbImage(Bitmap bm) {
		thumbImage.setImageBitmap(bm);
	}

	public void setDownloadImage(Bitmap bm) {
		// Each call makes the icon visible; none of the methods shown here hides it again.
		downloadIcon.setVisibility(VISIBLE);
		downloadIcon.setImageBitmap(bm);
	}
	
	public ImageView getDownloadImage(){
		return downloadIcon;
	}
	
	public void setThumbWidth(int width) {
		// The thumb size is kept apart from the whole-view size and goes to the outer frame, not
		// to this layout.
		this.thumbWidth = width;
		setThumbLayoutParams(this.thumbWidth, this.thumbHeight);
	}

	/**
	 * set thumb height for the RPCThumbImageView
	 */
	public void setThumbHeight(int height) {
		this.thumbHeight = height;
		setThumbLayoutParams(this.thumbWidth, this.thumbHeight);
	}
	/**
	 * Set thumb layout parameters
	 * @param width
	 * @param height
	 */
	public void setThumbLayoutParams(int width, int height) {

		// The cast requires the outer frame's parent in the inflated layout to be a
		// RelativeLayout.
		LayoutParams t_lp = (LayoutParams) thumbOuterFrameLayout.getLayoutParams();

		t_lp.height = height;
		t_lp.width = width;

		thumbOuterFrameLayout.setLayoutParams(t_lp);
	}
	/**
	 * set parameter for thumb image outer container's width and height
	 * @param width
	 * @param height
	 */
	public void setThumbImageOuterContainerParam(int width,int height){

		LayoutParams t_lp = (LayoutParams) thumbViewOuterContainerLayout.getLayoutParams();

		t_lp.height = height;
		t_lp.width = width;
		// The view is centred horizontally in its parent on every call, whatever the given size.
		t_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		thumbViewOuterContainerLayout.setLayoutParams(t_lp);

	}

	public void setThumbInnerFrameParams(int width,int height){

		LayoutParams t_lp = (LayoutParams) thumbInnerFrameLayout.getLayoutParams();

		t_lp.height = height;
		t_lp.width = width;
		thumbInnerFrameLayout.setLayoutParams(t_lp);
	}

	/**
	 * Set page number
	 * @param visible
	 * @param pageNumber
	 */
	public void setPageNumber(int visible, String pageNumber) {
		// visible takes View.VISIBLE, INVISIBLE or GONE. The page number goes to the start edge,
		// left in LTR and right in RTL, opposite the publication name.
		pageNo.setText(pageNumber);
		pageNo.setVisibility(visible);
		if(isRTL){
			Utils.setAlignParentRight(pageNo);
		}else{
			Utils.setAlignParentLeft(pageNo);
		}
	}

	/**
	 * Setting the publication name
	 * @param visible
	 * @param name
	 */
	public void setPublicatoinName(int visible, String name) {
		// Puts the name on the end edge, right in LTR and left in RTL, opposite the page number of
		// the two-argument setPageNumber.
		publicationName.setText(name);
		publicationName.setVisibility(visible);
		if(isRTL){
			Utils.setAlignParentLeft(publicationName);
		}else{
			Utils.setAlignParentRight(publicationName);
		}
	}
	
	public void setPageNumber(int visible, String pageNumber,boolean forceAlign) {
		// The sides are the reverse of the two-argument version, right in LTR and left in RTL,
		// whatever forceAlign holds.
		pageNo.setText(pageNumber);
		pageNo.setVisibility(visible);
		if(isRTL){
			Utils.setAlignParentLeft(pageNo);
		}else{
			Utils.setAlignParentRight(pageNo);
		}
	}

	public void setPublicatoinName(int visible, String name,boolean forceAlign) {
		// Mirrors the forceAlign page-number overload: left in LTR and right in RTL, whatever
		// forceAlign holds.
		publicationName.setText(name);
		publicationName.setVisibility(visible);
		if(isRTL){
			Utils.setAlignParentRight(publicationName);
		}else{
			Utils.setAlignParentLeft(publicationName);
		}
	}

	public void setPageNumber(int visible, String pageDesc, String align) {
		pageNo.setText(pageDesc);
		pageNo.setVisibility(visible);
		// Centred in both directions; the align string does not change the position.
		Utils.setAlignParentCenter(pageNo);
	}

	/**
	 * Setting the image description
	 * @param visible
	 * @param desc
	 * @param align
	 */
	public void setDescription(int visible, String desc, String align) {
		this.descEditText.setText(desc);
		// The container is shown whatever visible is; only the field itself takes the given
		// visibility.
		this.descConntainer.setVisibility(VISIBLE);
		this.descEditText.setVisibility(visible);
		Utils.setAlignParentCenter(this.descConntainer);
 	}

	public void setThumbName(int visible, String name) {
		// The details container is forced visible even when visible is GONE, so the article number
		// keeps its place.
		thumbDetailsContainer.setVisibility(VISIBLE);
		productName.setText(name);
		productName.setVisibility(visible);
	}

	public void setThumbNo(int visible, String no) {
		thumbDetailsContainer.setVisibility(VISIBLE);
		articleNo.setText(no);
		articleNo.setVisibility(visible);
	}
	/**
	 * Setting the Thumb Container left or right if page mode right align
	 * @param isPager
	 */
	public void setThumbContainerParam(boolean isPager){

		int alignRightRule = RelativeLayout.ALIGN_PARENT_RIGHT;
		int alignLeftRule = RelativeLayout.ALIGN_PARENT_LEFT;
		int rule = -1;
		thumbImageContainerLayout.setVisibility(VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbImageContainerLayout
				.getLayoutParams();
		// addRule(verb, 0) removes the rule. Both side rules are cleared first because the params
		// persist between calls, and keeping both would stretch the container between the parent's
		// edges.
		lp.addRule(alignRightRule, 0);
		lp.addRule(alignLeftRule, 0);
		if (isPager) {
			// Pager mode puts the image at the end edge; otherwise it goes to the start. For
			// example, isPager true with isRTL false gives ALIGN_PARENT_RIGHT.
			rule = (!isRTL) ? alignRightRule : alignLeftRule;
			lp.addRule(rule);
		} else {
			rule = (!isRTL) ? alignLeftRule : alignRightRule;
			lp.addRule(rule);
		}

		thumbImageContainerLayout.setLayoutParams(lp);
	}

	/**
	 * Setting the thumb details align
	 * @param align
	 */
	public void setThumbDetailAlign(int align) {
		// Rules are added to the existing params, so any rule not cleared by a case stays from
		// earlier calls. Margins are in pixels.
		LayoutParams layoutParams = (LayoutParams)thumbDetailsContainer.getLayoutParams();

		switch (align) {
		case 0:
			layoutParams.setMargins(0, 0, 0, 10);
			layoutParams.addRule(RelativeLayout.LEFT_OF,R.id.thumb_image_container);
			break;
		case 1:
			layoutParams.setMargins(10, 0, 0, 0);
			layoutParams.addRule(RelativeLayout.BELOW,0);
			// In RTL, "beside the image" means to its left.
			layoutParams.addRule(isRTL?RelativeLayout.LEFT_OF:RelativeLayout.RIGHT_OF ,R.id.thumb_image_container);
			break;
		case 3:
			layoutParams.addRule(RelativeLayout.RIGHT_OF,0);
			layoutParams.addRule(RelativeLayout.BELOW,R.id.thumb_image_container);
			break;
		// Any value other than 0, 1 or 3 places the details to the right of the image, not below
		// it.
		default:
			layoutParams.addRule(RelativeLayout.BELOW,0);
			layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.thumb_image_container);
			break;	

		}

		// Text styles and padding are applied on every call, whatever the alignment.
		if(SystemUtils.isTablet()){
			productName.setTextAppearance(mcontext, R.style.FavoritedProductName);
		}
		productName.setPadding(0, 0, 0 ,2);
		articleNo.setTextAppearance(mcontext, R.style.FavoritedProductArticleNo);

		thumbDetailsContainer.setLayoutParams(layoutParams);
	}

	/**
	 * Setting the description
	 * @param desc
	 */
	public void setDescription(String desc) {
		this.descEditText.setText(desc);
		// Unlike the three-argument version, this always shows the field and sets its text gravity
		// to the reading side.
		this.descEditText.setVisibility(VISIBLE); 
		if(isRTL){
			Utils.setAlignParentRight(this.descEditText);
			descEditText.setGravity(Gravity.RIGHT);
		}else{
			Utils.setAlignParentLeft(this.descEditText); 
			descEditText.setGravity(Gravity.LEFT); 
		}
	}

	/**
	 * Get the description value
	 */
	public String getThumbDescription() {
		// Trimmed, so a description of only spaces comes back as "".
		return descEditText.getText().toString().trim();
	}

	/**
	 * Setting the auto expandable edittext layout params
	 * @param width
	 * @param height
	 */
	public void setEditTextLayout(int width,int height){
		this.descConntainer.setVisibility(VISIBLE);
		RelativeLayout.LayoutParams param = Utils.relativeLayoutParams(width, height);
		// Places the description below the page-number container, using that container's id from
		// the inflated layout.
		param.addRule(RelativeLayout.BELOW,this.pageNumberContainerLayout.getId()); 
		this.descConntainer.setLayoutParams(param); 
	}
	/**
	 * Setting the page container layout parameters
	 * @param width
	 * @param height
	 * @param isEnable
	 */
	public void setPageNumberLayoutParams(int width,int height,boolean isEnable){
		if(isEnable){
			this.pageNumberContainerLayout.setVisibility(VISIBLE);
			RelativeLayout.LayoutParams param = Utils.relativeLayoutParams(width, height);
			param.addRule(RelativeLayout.BELOW,thumbViewOuterContainerLayout.getId());
			this.pageNumberContainerLayout.setLayoutParams(param); 
		}else{
			// INVISIBLE, not GONE, keeps the container's space, so views placed below it keep
			// their position.
			this.pageNumberContainerLayout.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Enable the thumb delete mode
	 * @param isEnable
	 */

	public void setDeleteMode(boolean isEnable, boolean isRTL) {

		// The isRTL argument hides the field of the same name, so this method uses the caller's
		// direction, not the stored one.
		if (isEnable) {
			innerDeleteIcon.setVisibility(VISIBLE);
			FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) this.innerDeleteIcon
					.getLayoutParams();

			// The cast above needs the inner icon to sit in a FrameLayout. The icon goes to the
			// top corner on the end side: top-left in RTL, top-right in LTR.
			llp.gravity = isRTL ? (Gravity.TOP | Gravity.LEFT)
					: (Gravity.RIGHT | Gravity.TOP);
			innerDeleteIcon.setLayoutParams(llp);
		} else {
			this.innerDeleteIcon.setVisibility(GONE);
		}
	}

	/**
	 * Enable the outer thumb delete mode
	 * @param isEnable
	 */

	public void setOuterDeleteMode(boolean isEnable) {

		int alignRightRule = RelativeLayout.ALIGN_PARENT_RIGHT;
		int alignLeftRule = RelativeLayout.ALIGN_PARENT_LEFT;
		int rule = -1;

		if (isEnable) {
			outerDeleteIcon.setVisibility(VISIBLE);
			RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) this.outerDeleteIcon
					.getLayoutParams(); 

			llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// This uses the stored isRTL field, so the outer icon takes the top-right corner in
			// LTR and top-left in RTL.
			rule = (isRTL) ? alignLeftRule : alignRightRule;
			llp.addRule(rule);
			outerDeleteIcon.setLayoutParams(llp);
		} else {
			this.outerDeleteIcon.setVisibility(GONE);
		}
	}

	/**
	 * Enable the edit mode
	 */
	public void enableEditMode() {
		this.descEditText.setEnabled(true);
		this.descEditText.setBackgroundResource(R.drawable.edittext_with_bg); 
	}

	public void setDownloadStatusStyle(int size){
		thumbDownStatus.setVisibility(VISIBLE);
		// setTextSize(float) reads the value as scaled pixels (sp); the int widens to float.
		thumbDownStatus.setTextSize(size);
	} 

	public void setFavIconVisibility(int visible){
		favIconImage.setVisibility(visible); 
		// The favourite icon goes to the end edge, the same side as the two-argument publication
		// name.
		if(isRTL){
			Utils.setAlignParentLeft(favIconImage);
		}else{
			Utils.setAlignParentRight(favIconImage);
		} 
	}
	 

	@Override
	public void onClick(View v) {
		// Only views that init() tagged under TAG_KEY get a specific callback. For example, a tap
		// on the outer delete icon finds DELETE_TAG and calls onDeleteClick with that icon.
		if(mClickListener != null && v.getTag(TAG_KEY) != null){
			// This logs the plain tag given to setTag(Object), not the role code.
			Logger.log("Tag clicked" + v.getTag());
			switch ((Integer)v.getTag(TAG_KEY)) { 
			case THUMB_TAG:{
				mClickListener.onThumbClick(v);
				break;
			}
			case DELETE_TAG:{ 
				mClickListener.onDeleteClick(v);
				break;
			} 
			case FAV_TAG:{ 
				mClickListener.onFavClick(v);
				break;
			}  
			case DESC_TAG:{  
				mClickListener.onDescClick(v);
				break;
			}
			default:
				mClickListener.onClick(v); 
				break;
			}
		}else if(mClickListener != null){
 			// The layout itself has no role tag, so taps on its background end up here.
 			mClickListener.onClick(v);
		}
	}
	
}
