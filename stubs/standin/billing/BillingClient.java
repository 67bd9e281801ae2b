// Stand-in for an app store's billing service, which can't be had here. It lists the products
// the config names with their prices and answers every purchase unpaid. Nothing here grants paid
// access; only test code may subclass it to answer paid.
package standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.altero.pugpigbolt.util.IRunnableWith2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** A product of the store: a subscription, or a single purchase that opens one feed. */
    public static class Product {
        public final String id;
        public final String price;
        public final String type;
        public final String feedId;

        public Product(JSONObject json) {
            id = json.optString("id");
            price = json.optString("price", null);
            type = json.optString("type");
            feedId = json.optString("feed_id", null);
        }

        public boolean isSubscription() {
            return "subscription".equals(type);
        }
    }

    private final List<Product> products = new ArrayList<>();

    /** @param products the config's "store" "products" array (may be null) */
    public BillingClient(JSONArray products) {
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject json = products.optJSONObject(i);
            if (json != null && json.has("id")) {
                this.products.add(new Product(json));
            }
        }
    }

    public List<Product> getProducts() {
        return products;
    }

    /** Nothing can be bought here, so no subscription is ever active. */
    public boolean hasActiveSubscription() {
        return false;
    }

    /** Answers (paid, message) later on the main thread: here always unpaid, with the reason. */
    public void purchase(Activity activity, String productId, IRunnableWith2<Boolean, String> onAnswer) {
        boolean known = false;
        for (Product product : products) {
            known |= product.id.equals(productId);
        }
        String message = known ? "Purchases are not available" : "Unknown product: " + productId;
        new Handler(Looper.getMainLooper()).post(() -> onAnswer.run(false, message));
    }
}
