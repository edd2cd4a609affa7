/*
 * Builds the rows of a catalogue list: each row gets a cover image sized for tablet or phone, a
 * date label, the catalogue's title and a download icon. Rows reuse views through a ViewHolder
 * tag. Each bound row records its download state in GlobalPublicationsActivity.downloadList.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.controller.Home;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.utils.Utils;
import com.selravik.catalogue.android.GlobalPublicationsActivity;
import com.selravik.catalogue.android.R;

import java.util.ArrayList;

public class GlobalAdapter extends BaseAdapter {
	/**
	 * Per-row drawing sizes, rewritten on every getView call depending on the device type.
	 */
	int h,w;
	public Activity context;
	public LayoutInflater inflater;
	ArrayList<GlobalPublicationsActivity.CatalougeDetail> catalogueDetail;
	int x_padding;
	
	public GlobalAdapter(Activity context,ArrayList<GlobalPublicationsActivity.CatalougeDetail> catalogueDetail) { 
		super();
		this.context=context;
		this.catalogueDetail = catalogueDetail;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public GlobalAdapter(Activity context,ArrayList<Integer> catalogueID,ArrayList<String> catalogueName) { 
		super();
		this.context=context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public static class ViewHolder {
		ImageView imgViewLogo,downloadImg;
		TextView txtViewTitle;		
		TextView txtViewDescription;
		TextView txtViewDate;
		
	}
	/**
	 * Returns a new transparent bitmap that is larger by the padding, with the source drawn at
	 * that offset, so the padding appears on the left and top. A 155x175 image with padding 4,0
	 * becomes 159x175, drawn from x=4.
	 */
	public Bitmap BitmapPadding(Bitmap Src, int padding_x, int padding_y)
	{

	    Bitmap outputimage = Bitmap.createBitmap(Src.getWidth() + padding_x,
	                                     Src.getHeight() + padding_y, Bitmap.Config.ARGB_8888);
	    Canvas can = new Canvas(outputimage);
	    can.drawARGB(0, 0, 0, 0);
	    can.drawBitmap(Src, padding_x , padding_y , null);  
	    return outputimage;
	}
     
	
	@Override
	public int getCount() {
		// Counts every entry: the activity lists only the catalogues to show (a prelive build also
		// those not online), and getView and its item click index catalogueDetail by position.
		return catalogueDetail.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
    
			// A new view is inflated only when there is no recycled view; otherwise the holder
			// saved in its tag supplies the child views.
			convertView = inflater.inflate(R.layout.global_adapter, null);

			holder.imgViewLogo = (ImageView) convertView.findViewById(R.id.imgViewLogo);
			holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
			holder.downloadImg = (ImageView) convertView.findViewById(R.id.brouchure_icon);			
			holder.txtViewDate = (TextView) convertView.findViewById(R.id.txtViewDate);
			convertView.setTag(holder);
			
		} 
		else {
			holder = (ViewHolder) convertView.getTag();  		
		}

		
		/**
		 * Resize images for mobile and tablet
		 */
		
		Bitmap bitmap = null;
		// Any failure loading the dashboard image leaves bitmap null, which sends the row to a
		// placeholder branch below.
		try {
			bitmap = FileManager.getCatalogueDashboardImages(catalogueDetail.get(position).id).getBitmap();
		} catch (Exception e) {
		}
		if(SystemUtils.isTablet()){
			 w = 155;h = 175;
			 holder.txtViewTitle.setTextSize(15);
			 // On tablets the download icon is a centred square a third of the image width: 155 /
			 // 3 = 51 pixels.
			 FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(w/3, w/3);
			 l.gravity = Gravity.CENTER;
			 holder.downloadImg.setLayoutParams(l);
			 
			 x_padding = 4;
						
		}else{
			 h = 125; 
			 w =110;
			 holder.imgViewLogo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shadow_image_new_upd_small));
			 holder.txtViewTitle.setTextSize(13);
			 x_padding=0;
		}
		
		// An online catalogue with a cover image shows no date. Without the image, a blue
		// placeholder shows instead, and offline catalogues use an offline placeholder. Both
		// placeholder cases display the text before the first space of the online value.
		if (Utils.isOnline(catalogueDetail.get(position).online)) {
				if (bitmap != null) {
					holder.txtViewDate.setText("");
					bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
					bitmap = BitmapPadding(bitmap, x_padding, 0);					
					holder.imgViewLogo.setImageBitmap(bitmap);
				}else{
					Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home_bg_blue);
					holder.txtViewDate.setText(catalogueDetail.get(position).online.split(" " )[0]);
					tempBitmap = Bitmap.createScaledBitmap(tempBitmap, w, h, true);
					tempBitmap = BitmapPadding(tempBitmap, x_padding, 0);					
					holder.imgViewLogo.setImageBitmap(tempBitmap);
				}
		}
		else {
			Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home_bg_offline);
			holder.txtViewDate.setText(catalogueDetail.get(position).online.split(" " )[0]);
		    tempBitmap = Bitmap.createScaledBitmap(tempBitmap, w, h, true);
		    tempBitmap = BitmapPadding(tempBitmap, x_padding, 0);		
		    holder.imgViewLogo.setImageBitmap(tempBitmap);
		}

		String catalogueName = JsonUtil.getAddonGalleryCatalogueName(catalogueDetail.get(position).id);
		holder.txtViewTitle.setText(catalogueName);

		// Each getView call appends one flag: true if download progress is above zero, which also
		// hides the icon.
		int progress = Home.getDownlodedStatus(catalogueDetail.get(position).id);
		if (progress > 0) {
			holder.downloadImg.setVisibility(View.GONE);
			GlobalPublicationsActivity.downloadList.add(true);
		}else{
			holder.downloadImg.setVisibility(View.VISIBLE);
			GlobalPublicationsActivity.downloadList.add(false);
		}
		return convertView;
	}
}
