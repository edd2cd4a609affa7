package com.selravik.catalogue.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.actionbar.OverlayActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.controller.Welcome;
import com.ec.rpc.core.view.CataloguePager;
import com.ec.rpc.core.view.PagerFragment;
import com.ec.rpc.core.view.ZoomLayout;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: runs the catalogue-era start as Android would under Robolectric (InitActivity, then the screens and
 * services it starts and binds), with the content server stand-in on the port that the manifest's catalogue_server
 * names. Test classes extend it; one start a class, since the old framework keeps static state that a new process
 * would clear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class, shadows = CatalogueProgram.Binding.class)
public abstract class CatalogueProgram {

    @ClassRule
    public static final ExternalResource SERVER = Program.contentServer();

    /** The screen the program shows last. */
    static Activity screen;
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private static final Map<String, Service> services = new HashMap<String, Service>();
    private static Application startedIn;

    /** Starts InitActivity and runs until the welcome screen offers its markets. */
    static WelcomeActivity start() {
        open(new Intent(RuntimeEnvironment.getApplication(), InitActivity.class));
        return welcome();
    }

    /** Runs until the welcome screen shows its market and language choice. */
    static WelcomeActivity welcome() {
        await("the welcome screen", () -> screen instanceof WelcomeActivity
                && screen.findViewById(R.id.liner_market_root).getVisibility() == View.VISIBLE);
        return (WelcomeActivity) screen;
    }

    /** Picks the market of that name in the welcome screen's market list. */
    static void chooseMarket(String name) {
        screen.findViewById(R.id.rel_market).performClick();
        AlertDialog markets = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = markets.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtView)).getText().toString())) {
                shadowOf(markets).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("No market " + name);
    }

    /** The language rows the welcome screen shows, by their text. */
    static View language(String name) {
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.rel_language);
        for (int i = 0; i < Welcome.textLanguage.length; i++) {
            View row = rows.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE
                    && name.equals(((TextView) row.findViewById(Welcome.textLanguage[i])).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No language " + name);
    }

    /** Taps the welcome screen's button on (come in, update, next). */
    static void comeOn() {
        screen.findViewById(R.id.rel_comeIn).performClick();
    }

    /**
     * The whole start to an open catalogue: Sverige on the welcome screen, the dashboard, its global library,
     * Sverige's first catalogue and its download; runs until the reader shows the downloaded catalogue.
     */
    static FreeScrollView openCatalogue() {
        start();
        chooseMarket("Sverige");
        comeOn();
        globalLibrary("Sverige");
        shadowOf((ListView) screen.findViewById(R.id.global)).performItemClick(0);
        await("the download offer", () -> screen instanceof DashboardActivityV2 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Internal storage: the OK button, or the cancel button when removable storage is offered beside it
        offer.findViewById(offer.findViewById(R.id.bt).getVisibility() == View.VISIBLE ? R.id.bt_cancel : R.id.bt_ok).performClick();
        return reader();
    }

    /** From the dashboard, the global library of the market of that name, as the dashboard page's tile opens it. */
    static GlobalPublicationsActivity globalLibrary(String market) {
        dashboardPage("openCatalogue", "GLOBALPUB");
        welcome();
        chooseMarket(market);
        comeOn();
        await("the global library", () -> screen instanceof GlobalPublicationsActivity
                && ((ListView) screen.findViewById(R.id.global)).getAdapter() != null);
        return (GlobalPublicationsActivity) screen;
    }

    /**
     * Runs until the dashboard page has loaded, its plugin is read from config.xml (parsed in the background) and the
     * dashboard shows no progress, then calls the plugin as the page's script does.
     */
    static void dashboardPage(String action, String argument) {
        dashboardView().exec("ECDashboardPlugin", action, "ECDashboardPlugin1", "[\"" + argument + "\"]");
    }

    /** Runs until the dashboard has loaded its page and can take a tile's call; the dashboard's web view. */
    static CordovaWebView dashboardView() {
        await("the dashboard page", () -> screen instanceof DashboardActivityV2 && plugin("ECDashboardPlugin")
                && shadowOf((CordovaWebView) screen.findViewById(R.id.cordovaView)).getLastLoadedUrl() != null
                && !((DashboardActivityV2) screen).isProcessing());
        return (CordovaWebView) screen.findViewById(R.id.cordovaView);
    }

    private static boolean plugin(String service) {
        if (org.apache.cordova.Config.isInitialized()) {
            for (PluginEntry entry : new ArrayList<PluginEntry>(org.apache.cordova.Config.getPluginEntries())) {
                if (entry.service.equals(service)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs until the reader shows a catalogue that is downloaded in full. */
    static FreeScrollView reader() {
        await("the catalogue's first page", () -> screen instanceof FreeScrollView && FreeScrollView.pager != null
                && com.ec.rpc.controller.Home.getDownlodedStatus(FreeScrollView.id) == 100);
        return (FreeScrollView) screen;
    }

    /** Turns the reader's pages with its arrow up to that place, each shown with its image. */
    static void turnTo(int place) {
        while (FreeScrollView.mViewPager.getCurrentItem() < place) {
            int next = FreeScrollView.mViewPager.getCurrentItem() + 1;
            screen.findViewById(R.id.pager_right_arrow).performClick();
            await("page " + next, () -> FreeScrollView.mViewPager.getCurrentItem() == next && page() != null
                    && page().getDrawable() != null);
        }
    }

    /** The page the reader shows. */
    static GestureImageView page() {
        CataloguePager pages = FreeScrollView.mViewPager;
        ZoomLayout page = (ZoomLayout) ((PagerFragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem())).getCurrentView();
        return page == null ? null : page.getImageView();
    }

    /** Taps the shown page's hotspot of that index (in the order of the page's hotspot data) in its middle. */
    static void tapHotspot(int index) {
        await("the page's hotspots", () -> page() != null && page().getChildCount() > index);
        GestureImageView page = page();
        View hotspot = page.getChildAt(index);
        float x = page.getImageBounds().left + (hotspot.getLeft() + hotspot.getRight()) / 2f * page.getScale();
        float y = page.getImageBounds().top + (hotspot.getTop() + hotspot.getBottom()) / 2f * page.getScale();
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the item that shows the given icon in the reader's More menu (a phone's action bar overflow). */
    static void moreItem(FreeScrollView reader, int icon) {
        if (!clickAction(reader.findViewById(R.id.actionbar), R.drawable.actionbar_overflow_2))
            throw new AssertionError("No More menu");
        GridView more = (GridView) BaseActivity.mQuickActionBar.getContentView();
        int item = 0;
        while (((RPCActionSettings.RPCMoreActionItem) more.getAdapter().getItem(item)).icon != icon) item++;
        more.performItemClick(null, item, item);
    }

    /** Clicks the action bar or overlay button under root that shows the given icon. */
    static boolean clickAction(View root, int icon) {
        Object tag = root.getTag();
        if (tag instanceof ActionBar.Action && ((ActionBar.Action) tag).getDrawable() == icon
                || tag instanceof OverlayActionBar.Action && ((OverlayActionBar.Action) tag).getDrawable() == icon)
            return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (clickAction(((ViewGroup) root).getChildAt(i), icon)) return true;
        return false;
    }

    /** The overlay bars a screen's frame holds. */
    static int overlayBars(ViewGroup frame) {
        int bars = 0;
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof OverlayActionBar) bars++;
        return bars;
    }

    /** Runs the program until the condition holds, failing after a minute. */
    static void await(String what, BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > Program.LONGEST_MILLIS) {
                throw new AssertionError("The program did not reach " + what + "; it shows " + screen);
            }
            step();
        }
    }

    /** Runs the program for a while. */
    static void run(long millis) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < millis) {
            step();
        }
    }

    private static void step() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service(started).onStartCommand(started, 0, 1);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            open(next);
        }
        // A screen that finished is destroyed, as Android does
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(screens)) {
            if (c.get().isFinishing()) {
                screens.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    static Activity open(Intent intent) {
        if (RuntimeEnvironment.getApplication() != startedIn) {
            startedIn = RuntimeEnvironment.getApplication();
            screens.clear();
            services.clear();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type(intent, Activity.class), intent).setup();
        screens.add(c);
        screen = c.get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Turns the phone: Android makes the screen shown anew in the other orientation, from the state it saved. */
    static Activity rotate() {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == screen) {
                Configuration turned = new Configuration(screen.getResources().getConfiguration());
                turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                c.configurationChange(turned).visible();
                screen = c.get();
                ShadowLooper.idleMainLooper();
                return screen;
            }
        }
        throw new AssertionError("No screen to turn");
    }

    /** The running instance of a service, created as Android creates it when first started or bound. */
    private static Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(type(intent, Service.class), intent).create().get());
        }
        return services.get(name);
    }

    private static <T> Class<? extends T> type(Intent intent, Class<T> kind) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binding a service as Android does: the running service gets the bind intent and the caller its binder. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Binding extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
            final IBinder binder = service(intent).onBind(intent);
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
            return true;
        }
    }
}
