package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.ec.rpc.controller.Dictionary;
import com.selravik.catalogue.android.RPCSupport.FavouriteProductFragment;

import org.json.JSONObject;
import org.junit.Test;

/** A product made a favourite in the product tray is mailed from the favourites list: the mail reaches the server with it. */
public class FavouritesMailTest extends CatalogueProgram {

	@Test
	public void favouritesSentByMailReachTheServer() throws Exception {
		FreeScrollView reader = openCatalogue();
		turnTo(1);
		tapHotspot(0);
		await("the product tray", () -> screen instanceof ProductTrayActivity
				&& shadowOf(((ProductTrayActivity) screen).productTrayView).getWebViewClient() != null);
		// Robolectric's web view loads nothing: the tray's page finishes as on a device, at the product it was opened on
		WebView tray = ((ProductTrayActivity) screen).productTrayView;
		shadowOf(tray).getWebViewClient().onPageFinished(tray, shadowOf(tray).getLastLoadedUrl());
		assertTrue(clickAction(screen.getWindow().getDecorView(), R.drawable.social_overlay_favourite));
		run(500);
		screen.onBackPressed();

		moreItem(reader, R.drawable.star);
		await("the favourites", () -> screen instanceof ViewAllFavouriteActivity && FavouriteProductFragment.currentPublication != null
				&& FavouriteProductFragment.currentPublication.getChildCount() > 0);
		// Turned, the favourites are made anew from their saved state
		rotate();
		await("the favourites turned", () -> FavouriteProductFragment.currentPublication.isShown()
				&& FavouriteProductFragment.currentPublication.getChildCount() > 0);
		// The list's mail button opens the form with the extras it gives. The button stays invisible: it shows only with
		// the catalogue's sharing settings (AddonSettingsSharing), which nothing in the program downloads
		FavouriteProductFragment.emailShareBtn.performClick();
		await("the mail form", () -> screen instanceof ViewAllFavoriteShare);
		((TextView) screen.findViewById(R.id.nameedit)).setText("Anna");
		((TextView) screen.findViewById(R.id.emailedit)).setText("anna@example.com");
		((TextView) screen.findViewById(R.id.friendsemailedit)).setText("bo@example.com");
		// A message with a quote and a line break reaches the server as typed
		((TextView) screen.findViewById(R.id.messageedit)).setText("Look at \"EKTORP\"\nAnna");
		screen.findViewById(R.id.share).performClick();
		TextView status = (TextView) screen.findViewById(R.id.errormsg);
		await("the mail sent", () -> status.getText().length() > 0);

		assertEquals(Dictionary.getWord("SHARE_MAIL_SENT_SUCCESSFULLY") + " bo@example.com", status.getText().toString());
		assertEquals(1, Program.mails().size());
		JSONObject mail = new JSONObject(Program.mails().get(0));
		assertEquals("bo@example.com", mail.getString("to_mail"));
		assertEquals("Look at \"EKTORP\"\nAnna", mail.getString("message"));
		assertEquals(1, mail.getJSONArray("items").length());
		assertEquals("EKTORP", mail.getJSONArray("items").getJSONObject(0).getString("itemname"));
		assertEquals("10001", mail.getJSONArray("items").getJSONObject(0).getString("articlenumber"));
	}
}
