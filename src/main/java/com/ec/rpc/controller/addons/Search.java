/*
 * Opens catalogue search. The constructor hands its ids to Init and resolves the model name for
 * the namespace through DbUtil. The static search_list checks the downloaded status of the current
 * catalogue and either starts SearchActivity or shows the shared dialog with an OK caption from
 * Dictionary.
 */
package com.ec.rpc.controller.addons;

import android.content.Intent;
import android.view.View;

import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.Home;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.SearchActivity;

public class Search extends Init{
static CustomDialog dialogue = null;

public String namespace;
public String model_name;
		
public Search(String namespace, int catalogue_id, int cell_id)throws Exception {
		super(namespace, catalogue_id, cell_id);
		this.namespace = namespace;
		this.model_name = DbUtil.getModelname(namespace);
		this.get_action_button();
}

private void get_action_button()throws Exception{
}	

public static void search_list() {
	
	int status = Home.getDownlodedStatus(FreeScrollView.pager.catalougeId);
    
try{

    // Only a status of exactly 100 opens the search screen; any other value shows the dialog
    // instead.
    if (status == 100) {   
     Intent search = new Intent(FreeScrollView.mContext, SearchActivity.class);
     FreeScrollView.mContext.startActivity(search);
    } else {
      dialogue.setOkButtonClickListener(new View.OnClickListener() {
            
        @Override
        public void onClick(View view) {
          
        }
      });
      dialogue.show();
      dialogue.setOkCaption(Dictionary.getWord("ALERT_STORE_ALLOW"));
    }
    
}catch(Exception ex){
    Logger.error("Error",ex);

}
}
}
