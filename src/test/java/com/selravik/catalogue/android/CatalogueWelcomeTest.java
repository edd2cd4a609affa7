package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;

import org.junit.Test;

/** The catalogue-era start from InitActivity: the welcome screen's market and language choice. */
public class CatalogueWelcomeTest extends CatalogueProgram {

    @Test
    public void marketAndLanguageChosen() {
        start();
        chooseMarket("Schweiz");
        // Schweiz's two languages, named in the language of the default market (Sverige)
        assertNotNull(language("Tyska"));
        language("Franska").performClick();
        comeOn();
        await("the dashboard", () -> screen instanceof DashboardActivityV2);

        assertEquals(1, SettingsInitializer.getMarketId());
        assertEquals("fr", SettingsInitializer.getLanguageCode());
        assertEquals("Bienvenue", Dictionary.getWord("TEXT_WELCOME_PAGE_TITLE"));
    }
}
