package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ec.rpc.controller.Home;
import com.ec.rpc.core.IO.FileManager;

import org.junit.Test;

/** The catalogue-era start from InitActivity: a catalogue of the global library, downloaded and opened on the dashboard. */
public class CatalogueLibraryTest extends CatalogueProgram {

    @Test
    public void globalLibraryOpensCatalogueOnDashboard() {
        openCatalogue();
        assertEquals(1, FreeScrollView.id);
        assertEquals(5, FreeScrollView.pager.cell.size());
        assertNotNull(FileManager.getCellZoomImage(1, FreeScrollView.pager.getCellId(0), null));

        // Back on the dashboard, the downloaded catalogue opens again as it is, not deleted and downloaded anew
        screen.onBackPressed();
        dashboardPage("openCatalogue", "1");
        assertEquals(100, Home.getDownlodedStatus(1));
        reader();
    }
}
