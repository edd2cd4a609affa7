package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.ec.rpc.controller.Home;
import com.ec.rpc.core.IO.FileManager;

import java.io.File;

import org.junit.Test;

/** The catalogue-era start from InitActivity: a catalogue of the global library, downloaded and opened on the dashboard. */
public class CatalogueLibraryTest extends CatalogueProgram {

    @Test
    public void globalLibraryOpensCatalogueOnDashboard() {
        openCatalogue();
        assertEquals(1, FreeScrollView.id);
        assertEquals(5, FreeScrollView.pager.cell.size());
        assertNotNull(FileManager.getCellZoomImage(1, FreeScrollView.pager.getCellId(0), null));

        // Back on the dashboard: its web view shows the page of the dashboard component that the app downloaded, and
        // the downloaded catalogue opens again as it is, not deleted and downloaded anew
        screen.onBackPressed();
        String page = shadowOf(dashboardView()).getLastLoadedUrl();
        assertTrue(page, new File(Uri.parse(page).getPath()).isFile());
        dashboardPage("openCatalogue", "1");
        assertEquals(100, Home.getDownlodedStatus(1));
        reader();
    }
}
