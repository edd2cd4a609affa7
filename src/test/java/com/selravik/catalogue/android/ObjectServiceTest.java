package com.selravik.catalogue.android;

import static org.junit.Assert.assertTrue;

import com.ec.zizera.internal.web.ZJSInterface;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's calls into the object service: the local store on the device and the remote one behind the data API. */
@RunWith(RobolectricTestRunner.class)
public class ObjectServiceTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageKeepsObjectsLocallyAndReadsAndWritesRemoteOnes() {
        Program.start();
        ZJSInterface page = Program.jsInterface();

        page.nativeInvoke("objects", "create", "[\"favourites\",{\"id\":\"f1\",\"name\":\"Sofa\"},{\"store\":\"local\"}]", "cb1");
        assertTrue(Program.callback("cb1"), Program.callback("cb1").contains("true"));
        page.nativeInvoke("objects", "find", "[\"favourites\",{},{\"store\":\"local\"}]", "cb2");
        assertTrue(Program.callback("cb2"), Program.callback("cb2").contains("Sofa"));
        // Saving a new object without a where keeps the stored ones
        page.nativeInvoke("objects", "save", "[\"favourites\",{\"name\":\"Chair\"},{\"store\":\"local\"}]", "cb6");
        assertTrue(Program.callback("cb6"), Program.callback("cb6").contains("true"));
        page.nativeInvoke("objects", "find", "[\"favourites\",{},{\"store\":\"local\"}]", "cb7");
        assertTrue(Program.callback("cb7"), Program.callback("cb7").contains("Sofa") && Program.callback("cb7").contains("Chair"));

        page.nativeInvoke("objects", "get", "[\"stores\",2]", "cb3");
        assertTrue(Program.callback("cb3"), Program.callback("cb3").contains("Barkarby"));
        // The not-equal filter on the numeric id leaves out only the store it names
        page.nativeInvoke("objects", "find", "[\"stores\",{},{\"customFilters\":{\"id\":{\"ne\":[2]}}}]", "cb8");
        assertTrue(Program.callback("cb8"), Program.callback("cb8").contains("Kungens Kurva") && !Program.callback("cb8").contains("Barkarby"));
        page.nativeInvoke("objects", "create", "[\"stores\",{\"id\":4,\"storename\":\"Store Malmo\"},{}]", "cb4");
        Program.callback("cb4");
        page.nativeInvoke("objects", "find", "[\"stores\",{},{}]", "cb5");
        assertTrue(Program.callback("cb5"), Program.callback("cb5").contains("Store Malmo"));
        // An object created without options is found by the calls without options
        page.nativeInvoke("objects", "create", "[\"stores\",{\"id\":5,\"storename\":\"Store Lund\"}]", "cb9");
        Program.callback("cb9");
        page.nativeInvoke("objects", "find", "[\"stores\",{}]", "cb10");
        assertTrue(Program.callback("cb10"), Program.callback("cb10").contains("Store Lund"));
    }
}
