// Stand-in for the shopping list's sign-in service (the real one can't be had): it refuses every sign-in, so no
// one is signed in; an export finds no session and a sign-out has none left to end.
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shopping list service under the paths ClientSettings names (the manifest's catalogue_server puts them on this
 * server): {@code {shop}/cart/services/{market}/{language}/login} (POST form username, password) and {@code .../logout}
 * (GET), {@code {shop}/api/v1/cart_item} (POST with the session cookie). Answers carry the service's {@code code},
 * which ShoppingList and ErrorHandler read. The URLs are listed in stubs/server/README.md.
 */
final class SignInService {

    private static final String JSON = "application/json; charset=utf-8";

    static boolean serves(List<String> seg) {
        return seg.size() == 6 && seg.get(1).equals("cart") && seg.get(2).equals("services")
                || seg.size() == 4 && seg.get(1).equals("api") && seg.get(2).equals("v1") && seg.get(3).equals("cart_item");
    }

    static void handle(HttpExchange ex, String method, List<String> seg) throws IOException, JSONException {
        String action = seg.get(seg.size() - 1);
        if (method.equals("POST") && action.equals("login")) {
            Params form = new Params(ContentServer.bodyText(ex));
            boolean given = !empty(form.first("username")) && !empty(form.first("password"));
            // Refused: 3001 (authentication failed) for a user name and password, 2001 (bad request) without them
            send(ex, given ? HttpURLConnection.HTTP_UNAUTHORIZED : HttpURLConnection.HTTP_BAD_REQUEST, given ? 3001 : 2001);
        } else if (method.equals("POST") && action.equals("cart_item")) {
            // No sign-in is ever let in, so whatever session cookie comes is unknown: 6001 (session timed out)
            send(ex, HttpURLConnection.HTTP_UNAUTHORIZED, 6001);
        } else if (method.equals("GET") && action.equals("logout")) {
            // No session is open: 0, signed out
            send(ex, HttpURLConnection.HTTP_OK, 0);
        } else {
            ContentServer.send(ex, HttpURLConnection.HTTP_BAD_METHOD, JSON, ContentServer.error(method + " not answered here"));
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void send(HttpExchange ex, int status, int code) throws IOException, JSONException {
        ContentServer.send(ex, status, JSON, new JSONObject().put("code", code).toString().getBytes(StandardCharsets.UTF_8));
    }
}
