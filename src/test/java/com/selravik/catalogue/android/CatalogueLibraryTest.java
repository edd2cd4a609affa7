package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.controller.Home;
import com.ec.rpc.core.IO.FileManager;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The catalogue-era start from InitActivity: a catalogue of the global library, downloaded and opened on the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class, shadows = CatalogueProgram.Binding.class)
public class CatalogueLibraryTest {

    @ClassRule
    public static final ExternalResource SERVER = Program.contentServer();

    @Test
    public void globalLibraryOpensCatalogueOnDashboard() {
        CatalogueProgram.openCatalogue();
        assertEquals(1, FreeScrollView.id);
        assertEquals(5, FreeScrollView.pager.cell.size());
        assertNotNull(FileManager.getCellZoomImage(1, FreeScrollView.pager.getCellId(0), null));

        // Back on the dashboard: its web view shows the page of the dashboard component that the app downloaded, and
        // the downloaded catalogue opens again as it is, not deleted and downloaded anew
        CatalogueProgram.screen.onBackPressed();
        String page = shadowOf(CatalogueProgram.dashboardView()).getLastLoadedUrl();
        assertTrue(page, new File(Uri.parse(page).getPath()).isFile());
        CatalogueProgram.dashboardPage("openCatalogue", "1");
        assertEquals(100, Home.getDownlodedStatus(1));
        CatalogueProgram.reader();
    }
}
