/*
 * Starts the program and lets it run so it downloads and stores its content, closes it, then
 * starts it again and checks that no request made after the first run fetched the app package
 * again.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A second start, with the app's content already there: no new download. */
@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void secondStartUsesTheContentAlreadyThere() {
        Program.start();
        Program.run(2000);
        Program.close();
        // The request log grows across both starts, so its size here marks where the second
        // start's requests begin.
        int before = Program.requests().size();

        Program.start();

        List<String> again = Program.requests().subList(before, Program.requests().size());
        assertFalse(again.toString(), again.contains("GET /apps/catalogue/1.0.0/app.zip"));
    }
}
