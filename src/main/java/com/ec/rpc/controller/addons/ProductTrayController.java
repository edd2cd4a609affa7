/*
 * Tracks which catalogue cells carry a product tray and drives the tray button's label and icon.
 * The constructor builds a path in the catalogue's hotspot directory and requests the
 * productcount.list service with that directory and file name. The callback onLoadServiceProduct,
 * named by string, then reads the file at that path into productServiceJsonStr.
 * hasProductTrayForCellId needs that string: it finds the cell's entry under results, then reads
 * the cell's own JSON file to decide whether a tray entry is present. The icon and label methods
 * act on the static FreeScrollView.productTrayButton, and getProductsInfo filters the Cell model
 * for the pager's current cell.
 */
package com.ec.rpc.controller.addons;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;

public class ProductTrayController {

	private final String fileName = "productService.js";
	private String filePath = "";
	private String absoluteFilePath = "";
	/**
	 * Holds the product count JSON and stays empty until onLoadServiceProduct has run; until then
	 * hasProductTrayForCellId reports no tray, because the text lacks results.
	 */
	public String productServiceJsonStr = new String();
	private CallbackProxy callback = null;
	public static boolean isProductTrayAvail = false;
	Boolean isProductTrayOpen = false;
	public ArrayList<String> productNotes = new ArrayList<String>();
	public ArrayList<Integer> productCellID = new ArrayList<Integer>();
	public ArrayList<Bitmap> productImage = new ArrayList<Bitmap>();
	public ArrayList<String> productPageNo = new ArrayList<String>();
	public ArrayList<String> productIDs = new ArrayList<String>();
	public ArrayList<ImageView> productDeleteButton = new ArrayList<ImageView>();
	public ArrayList<String> productFavEditText = new ArrayList<String>();
	public ArrayList<String> productName = new ArrayList<String>();
	
	/**
	 * filePath and absoluteFilePath must be set before the download starts, since the service is
	 * built from filePath and the callback reads absoluteFilePath.
	 */
	public ProductTrayController(int catalogue_id) {
		
		filePath = FileManager.getHotspotDirPath(catalogue_id);
		absoluteFilePath = filePath + fileName;
		downloadProductServiceJson(catalogue_id);
	}
	private void downloadProductServiceJson(int catalogue_id) {
        File file = new File(absoluteFilePath);
            BaseService bs = new BaseService("productcount.list", String.valueOf(catalogue_id), filePath, fileName);
            try {
                // The callback is named by the method name string, so renaming
                // onLoadServiceProduct means changing this string too.
                bs.getJsonFromRest(null, new CallbackProxy(this, "onLoadServiceProduct"));
            } catch (Exception e) {
                Logger.error("Error : " + e.getMessage());
            }

        // Logged even when the request threw, so it marks the end of the attempt rather than a
        // success.
        Logger.log("downloaded ServiceProduct ");
    }
	/**
	 * Ignores cbResponse and takes the data from the file at absoluteFilePath instead; on any
	 * failure productServiceJsonStr keeps its previous value.
	 */
	public void onLoadServiceProduct(Object cbResponse)
    {
        try
        {               
                BufferedReader br = new BufferedReader(new FileReader(new File(absoluteFilePath)));
                StringBuilder sb = new StringBuilder("");
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null)
                {

                    // readLine drops line terminators, so the lines are joined with no separator
                    // between them.
                    sb.append(strCurrentLine);
                }
           
                br.close();
                productServiceJsonStr = new String(sb);
                Logger.log("Product Count : "+productServiceJsonStr.toString());
        }
        catch (Exception je) {
            Logger.error("Error while parsing toc json", je);
        }
        catch (OutOfMemoryError o)
        {
            // OutOfMemoryError is an Error, not an Exception, so the catch above does not take it
            // and it needs its own handler.
            System.gc();
            Logger.error("OME");
        }
        finally {
            System.gc();
        }
    }
	
	/**
	 * Reads the cell's own file beside the product file, so cell 12 gives filePath + "12.js".
	 * Returns an empty string when the file cannot be read, which the caller treats as having no
	 * cell data.
	 */
	public String getCurrentCellString(int cell_id) {
        String currentCellStr = "";
        try {
        	BufferedReader br = new BufferedReader(new FileReader(new File(filePath+cell_id+".js")));
            StringBuilder sb = new StringBuilder("");
            String strCurrentLine;
            while ((strCurrentLine = br.readLine()) != null) {
                sb.append(strCurrentLine);
            }
            br.close();
            currentCellStr= new String(sb);
        } catch (Exception je) {
            Logger.error("Error while parsing toc json", je);
        } catch (OutOfMemoryError o) {
            System.gc();
            Logger.error("OME");
        } finally {
            System.gc();
        }
        return currentCellStr;
    }
 
	/**
	 * Returns a two-slot array: slot 0 is the string "true" or "false" for whether the cell's data
	 * has a tray entry, and slot 1 is the product_count string or null. Before the product JSON is
	 * loaded, or when nothing matches, the result is {"false", null}.
	 */
	public Object[] hasProductTrayForCellId(int cell_id) {
		
		Object obj[] = new Object[] {
				"false", null

		};
		try {
			if (this.productServiceJsonStr != null && this.productServiceJsonStr.contains("results")) {

				// The filter is built by concatenation, so cell 7 gives $.results[?(@.cell_id ==
				// 7)]. The list of matches is turned to text and parsed again as an org.json
				// array.
				JSONArray dataAaddonHotspot = new JSONArray(JsonPath.read(this.productServiceJsonStr, "$.results[?(@.cell_id == " + cell_id + ")]", new Filter[0]).toString());

				if (dataAaddonHotspot == null || dataAaddonHotspot.length() == 0) {
					Object obj1[] = new Object[] {
							"false", null

					};
					return obj1;
				}
				// a cell counts as a tray when its own data holds an entry of type "tray"
				boolean isType = false;
				String currCellStr = getCurrentCellString(cell_id);
				if (currCellStr.length() > 0) {
					JSONArray data = new JSONArray(JsonPath.read(currCellStr, "$.all_data[?(@.type == tray)]", new Filter[0]).toString());
					if (data.length() > 0) {
						isType = true;
					}
				}
				obj[0] = String.valueOf(isType);
				// The count comes from the first match and is filled in even when slot 0 is
				// "false". If reading it throws, slot 0 is already set, so the array can carry a
				// flag with a null count.
				obj[1] = dataAaddonHotspot.optJSONObject(0).getString("product_count");
				return obj;

			}
		} catch (Exception ex) {
			Logger.error("Error while checking the products hotspot availability status", ex);
		}
		return obj;
	}
	
	/**
	 * Puts the gray arrow in as the right-hand drawable and needs FreeScrollView.mContext to be
	 * set, since this method has no fallback context.
	 */
	public void setTrayIconGray(){
		Drawable img = null;
		img = FreeScrollView.mContext.getResources().getDrawable(R.drawable.icon_arrow_up_gray);
            FreeScrollView.productTrayButton.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
	}
	
	public void closeProductTrayView() {
		// The int overload takes resource ids, where 0 means no drawable on that side.
		FreeScrollView.productTrayButton.setText(Dictionary.getWord("LABEL_OPEN_PRODUCTTRAY"));
		FreeScrollView.productTrayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.product_tray_up, 0);
	}
	
	/**
	 * Asks for the Cell whose id is the pager's current cell, with its AddonHotspot and
	 * HotspotProductinformation relations. Errors from filter are logged, not thrown.
	 */
	public void getProductsInfo(int catalogue_id) throws Exception {
		BaseModel catalogueModel = new BaseModel("eccatalogues.Cell", "Cell");
		Hashtable<String, String> query_params = new Hashtable<String, String>();
		query_params.put("f", "id=" + FreeScrollView.pager.currentCell.id);
		query_params.put("r", "AddonHotspot,HotspotProductinformation");
		try {
			catalogueModel.filter(query_params, new CallbackProxy(this, "ondownloadProduct"));
		} catch (Exception e) {
			Logger.error("Error:" + e.getMessage());
			Logger.error("Error", e);
		}
	}
	
	/**
	 * The target of the "ondownloadProduct" callback name, so the name must stay in step with that
	 * string.
	 */
	public void ondownloadProduct(final Object obj) {
		Logger.log("Product Completed");
	}
	
	public void setTrayIconWhite(){
		Drawable img =null;
		// Falls back to the application context when FreeScrollView.mContext is null.
		if(FreeScrollView.mContext!=null)
			img = FreeScrollView.mContext.getResources().getDrawable(R.drawable.product_tray_up);
		else img = BaseApp.getContext().getResources().getDrawable(R.drawable.product_tray_up);
            FreeScrollView.productTrayButton.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
	}
}
