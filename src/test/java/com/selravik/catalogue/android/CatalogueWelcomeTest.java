package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The catalogue-era start from InitActivity: the welcome screen's market and language choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class, shadows = CatalogueProgram.Binding.class)
public class CatalogueWelcomeTest {

    @ClassRule
    public static final ExternalResource SERVER = Program.contentServer();

    @Test
    public void marketAndLanguageChosen() {
        CatalogueProgram.start();
        CatalogueProgram.chooseMarket("Schweiz");
        // Schweiz's two languages, named in the language of the default market (Sverige)
        assertNotNull(CatalogueProgram.language("Tyska"));
        CatalogueProgram.language("Franska").performClick();
        CatalogueProgram.comeOn();
        CatalogueProgram.await("the dashboard", () -> CatalogueProgram.screen instanceof DashboardActivityV2);

        assertEquals(1, SettingsInitializer.getMarketId());
        assertEquals("fr", SettingsInitializer.getLanguageCode());
        assertEquals("Bienvenue", Dictionary.getWord("TEXT_WELCOME_PAGE_TITLE"));
    }
}
