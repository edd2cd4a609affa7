package com.selravik.catalogue.android;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.ec.rpc.common.SystemUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The catalogue-era start on a large screen: the global library shows its catalogues as the tablet rows. */
@Config(qualifiers = "xlarge-land")
public class CatalogueLargeScreenTest extends CatalogueProgram {

    @Test
    public void globalLibraryShowsCataloguesOnLargeScreen() {
        start();
        chooseMarket("Sverige");
        comeOn();
        ListView list = (ListView) globalLibrary("Sverige").findViewById(R.id.global);
        assertTrue(SystemUtils.isTablet());
        assertTrue(list.getChildCount() > 0);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txtViewTitle)).getText().length() > 0);
    }
}
