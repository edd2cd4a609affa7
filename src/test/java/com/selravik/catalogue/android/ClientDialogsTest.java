/*
 * Uses DemoActivity only as a host screen for checks on dialogs and translations. The first test
 * shows a ZCustomDialog of the NO_NETWORK type and expects the resource loader's
 * dialogue.NO_INTERNET text as its description, with the confirm button shown and the cancel
 * button gone. The second expects a key with no translation entry to resolve through
 * TranslationHandler to the app's string resource of the same name.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.ui.dialogs.DialogsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ZCustomDialog's per-type texts and buttons, and TranslationHandler's fallback to string resources. */
@RunWith(RobolectricTestRunner.class)
public class ClientDialogsTest {

    @Test
    public void noNetworkDialogHasDefaultTextsAndOnlyConfirm() {
        Activity screen = Robolectric.buildActivity(DemoActivity.class).setup().get();
        ZCustomDialog dialog = new ZCustomDialog(screen, DialogsType.NO_NETWORK, "", "", false);
        dialog.setCancelButtonListeners(v -> { });
        // By the time setData returns the dialog is showing, and its views are then read through
        // getDialogue.
        dialog.setData();

        assertTrue(dialog.isDialogueShowing());
        View root = dialog.getDialogue().findViewById(R.id.feedback_root);
        assertEquals(ResourceLoader.getString("dialogue.NO_INTERNET"),
                ((TextView) root.findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.action_cancel).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.action_confirm).getVisibility());
    }

    @Test
    public void translationWithoutEntryFallsBackToStringResource() {
        Robolectric.buildActivity(DemoActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                TranslationHandler.getTranslation("app_name"));
    }
}
