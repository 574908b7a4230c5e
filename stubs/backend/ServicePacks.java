/*
 * ServicePacks: the backend stand-in's service-pack shop (/servicepack/*, /prouctpurchasedadd/*).
 * State: the catalogue of servicepacks.json (services, products, combos) and the purchases made
 * since the last reset, paid from the agent's wallet balance or coins.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ServicePacks {
    private static JSONArray catalogue = new JSONArray();
    private static JSONArray purchases = new JSONArray();

    private ServicePacks() {}

    static void install() {
        route("GET /servicepack/service-list-get-by-id", true, c -> ok(list(c, "service")));
        route("GET /servicepack/product-list-get-by-id", true, c -> ok(list(c, "product")));
        route("GET /servicepack/combo-product-details-get", true, c -> ok(list(c, "combo")));
        route("GET /servicepack/all-purchased-service-list-get", true, c -> ok(list(c, null)));
        route("POST /prouctpurchasedadd/product-purchase-details-add", true, ServicePacks::purchase);
        RESETS.add(() -> {
            catalogue = BackendStub.data("servicepacks.json").optJSONArray("catalogue");
            purchases = new JSONArray();
        });
    }

    /** The catalogue entries of a kind with the agent's "purchased" flag; kind null: only the purchased ones. */
    private static JSONArray list(Call c, String kind) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject item = catalogue.getJSONObject(i);
            boolean purchased = purchased(c.user().getInt("user_id"), item.getInt("product_id"));
            if (kind == null ? !purchased : !kind.equals(item.getString("kind"))) continue;
            JSONObject view = copy(item);
            view.put("purchased", purchased);
            view.put("image", baseUrl + "/productimages/" + item.getString("image"));
            out.put(view);
        }
        return out;
    }

    private static boolean purchased(int userId, int productId) {
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject p = purchases.optJSONObject(i);
            if (p.optInt("user_id") == userId && p.optInt("product_id") == productId) return true;
        }
        return false;
    }

    /** Body: product_id, is_combo, pay_by_amount (false: coins) (the price is the catalogue's). */
    private static Reply purchase(Call c) throws JSONException {
        JSONObject item = null;
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject x = catalogue.getJSONObject(i);
            if (field(c.body(), "product_id").equals(x.getString("product_id"))
                    && c.body().optBoolean("is_combo") == x.getString("kind").equals("combo")) item = x;
        }
        if (item == null) throw new Fail(404, "Product not found");
        JSONObject user = c.user();
        if (purchased(user.getInt("user_id"), item.getInt("product_id"))) throw new Fail(409, "This service is already purchased");
        boolean coins = !c.body().optBoolean("pay_by_amount");
        String paid;
        if (coins) {
            int price = item.getInt("coins"), held = user.optInt("coins");
            if (price <= 0) throw new Fail(400, "This service cannot be bought with coins");
            if (price > held) throw new Fail(402, "Insufficient coins");
            user.put("coins", held - price);
            paid = price + " coins";
        } else {
            debit(user, item.getDouble("amount"));
            paid = "Rs " + item.getDouble("amount");
        }
        int id = 5001 + purchases.length();
        purchases.put(json("{}", "purchase_id", id, "user_id", user.getInt("user_id"), "product_id", item.getInt("product_id"),
                "paid", paid, "purchased_on", LocalDate.now().toString()));
        log("purchase " + id + ": " + item.getString("product_name") + " for " + paid);
        return ok(json("{}", "purchase_id", id, "message", item.getString("product_name") + " purchased for " + paid));
    }
}
