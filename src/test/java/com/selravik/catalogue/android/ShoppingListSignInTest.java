package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ec.rpc.controller.ShoppingList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The favourites' shopping list sign-in: the sign-in service (a stand-in) refuses it and the sign-in screen says so. */
public class ShoppingListSignInTest extends CatalogueProgram {

	@Test
	public void refusedSignInIsShown() {
		start();
		chooseMarket("Sverige");
		comeOn();
		dashboardPage("favouriteClicked", "");
		await("the favourites", () -> screen instanceof ViewAllFavouriteActivity);
		// The favourites' export with no sign-in stored opens the sign-in screen
		new ShoppingList(screen).checkPreference();
		await("the sign-in screen", () -> screen instanceof ShoppingListLogin);
		ShoppingListLogin login = (ShoppingListLogin) screen;
		login.shoppingListUserName.setText("anna@example.com");
		login.shoppingListPassword.setText("hemligt1");
		login.findViewById(R.id.login_btn).performClick();
		await("the refused sign-in", () -> login.shoppingListPassword.length() == 0);
		assertTrue(Program.requests().toString(), Program.requests().stream().anyMatch(r -> r.matches("POST /\\w+/cart/services/\\w+/\\w+/login")));
		assertEquals("Inloggningen misslyckades. Kontrollera användarnamn och lösenord.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}
}
