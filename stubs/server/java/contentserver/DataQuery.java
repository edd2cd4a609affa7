// Stand-in for the app's content server (the real one can't be had): the query rules of its data API.
package contentserver;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the query string that com.ec.zizera.internal.data.QueryParse writes to a list of records:
 * where=key is value / where=key in a,b (repeatable, all must hold), select=a,b, sort_by=field[,-field],
 * from / to (0-based, to exclusive) and limit.
 */
final class DataQuery {

    private DataQuery() {
    }

    static JSONArray apply(JSONArray records, Params params) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject row = records.optJSONObject(i);
            if (row != null && matchesAll(row, params.all("where"))) {
                rows.add(row);
            }
        }
        String sortBy = params.first("sort_by");
        if (sortBy != null && !sortBy.isEmpty()) {
            sort(rows, sortBy);
        }
        int from = parseInt(params.first("from"), 0);
        int to = parseInt(params.first("to"), rows.size());
        from = Math.max(0, Math.min(from, rows.size()));
        to = Math.max(from, Math.min(to, rows.size()));
        rows = rows.subList(from, to);
        int limit = parseInt(params.first("limit"), -1);
        if (limit >= 0 && limit < rows.size()) {
            rows = rows.subList(0, limit);
        }
        String select = params.first("select");
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            out.put(select == null || select.isEmpty() ? row : select(row, select));
        }
        return out;
    }

    /** One where clause: "key is value" or "key in a,b" (the '+' of the URL already decoded to spaces). */
    static boolean matchesAll(JSONObject row, List<String> clauses) {
        for (String clause : clauses) {
            if (!matches(row, clause)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(JSONObject row, String clause) {
        String[] parts = clause.trim().split(" ", 3);
        if (parts.length < 3) {
            // A bare key asks only that the field is present
            return parts.length == 1 && row.has(parts[0]);
        }
        String key = parts[0];
        String op = parts[1];
        List<String> wanted = "in".equalsIgnoreCase(op)
                ? Arrays.asList(parts[2].split(","))
                : Collections.singletonList(parts[2]);
        if (!row.has(key)) {
            return false;
        }
        Object value = row.opt(key);
        List<String> have = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            for (int i = 0; i < arr.length(); i++) {
                have.add(String.valueOf(arr.opt(i)));
            }
        } else {
            have.add(String.valueOf(value));
        }
        for (String w : wanted) {
            for (String h : have) {
                if (h.trim().equalsIgnoreCase(w.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sort(List<JSONObject> rows, String sortBy) {
        final String[] fields = sortBy.split(",");
        Collections.sort(rows, (a, b) -> {
            for (String f : fields) {
                boolean desc = f.startsWith("-");
                String name = desc ? f.substring(1) : f;
                int c = compareValues(a.opt(name), b.opt(name));
                if (c != 0) {
                    return desc ? -c : c;
                }
            }
            return 0;
        });
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    private static JSONObject select(JSONObject row, String select) throws JSONException {
        JSONObject out = new JSONObject();
        for (String f : select.split(",")) {
            if (row.has(f.trim())) {
                out.put(f.trim(), row.get(f.trim()));
            }
        }
        return out;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Lower case without accents, for the search's text matching. */
    static String fold(String s) {
        String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.toLowerCase(Locale.ROOT);
    }
}
