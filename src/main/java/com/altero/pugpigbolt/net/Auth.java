package com.altero.pugpigbolt.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.AuthLogInActivity;
import com.altero.pugpigbolt.util.ICallableWith;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.billing.BillingClient;
import standin.signin.SignInClient;

/**
 * Who may read what: a third-party account (through the sign-in server) and store purchases
 * (through the store's billing), each as the config's "auth" section enables it. Every change
 * tells the listeners on the main thread.
 */
public class Auth {

    public static final String SIGNED_IN = "signed_in";
    public static final String SIGNED_OUT = "signed_out";
    public static final String SUBSCRIBED = "subscribed";
    public static final String PURCHASED = "purchased";
    private static final String PREF_USER = "auth_user_info";

    private final Context context;
    private final boolean thirdParty;
    private final boolean store;
    private final List<String> icons = new ArrayList<>();
    /** Products the store answered paid for while the app runs. */
    private final Set<String> purchased = new HashSet<>();
    private final Map<Integer, IRunnableWith<String>> authListeners = new LinkedHashMap<>();
    private final Map<Integer, Runnable> iconListeners = new LinkedHashMap<>();

    /** The store and the sign-in server. Package-private so that tests can put in their own. */
    BillingClient billing;
    SignInClient signIn = new SignInClient();

    public Auth(Context context) {
        this.context = context;
        JSONObject config = App.getConfig().json;
        JSONObject auth = config.optJSONObject("auth");
        thirdParty = auth != null && auth.optBoolean("third_party");
        store = auth != null && auth.optBoolean("store");
        JSONObject storeConfig = config.optJSONObject("store");
        billing = new BillingClient(storeConfig != null ? storeConfig.optJSONArray("products") : null);
        JSONArray names = config.optJSONArray("custom_icons");
        for (int i = 0; names != null && i < names.length(); i++) {
            icons.add(names.optString(i));
        }
    }

    public boolean isThirdPartyEnabled() {
        return thirdParty;
    }

    public boolean isStoreEnabled() {
        return store;
    }

    public boolean isAuthorised() {
        return isAuthorisedByStore() || isAuthorisedByThirdParty();
    }

    public boolean isAuthorisedByThirdParty() {
        return thirdParty && userInfo() != null;
    }

    /** True while the store holds a subscription of the user's. */
    public boolean isAuthorisedByStore() {
        if (!store) return false;
        if (billing.hasActiveSubscription()) return true;
        for (BillingClient.Product product : billing.getProducts()) {
            if (product.isSubscription() && purchased.contains(product.id)) return true;
        }
        return false;
    }

    /** True when the user bought the single product that opens this feed. */
    public boolean hasPurchasedFeed(String feedId) {
        return store && purchased.contains(storeProductId(feedId));
    }

    /** True when the store offers subscriptions. */
    public boolean hasActiveStoreSubscriptions() {
        return store && !storeSubscriptionIds().isEmpty();
    }

    public List<String> storeSubscriptionIds() {
        List<String> ids = new ArrayList<>();
        for (BillingClient.Product product : billing.getProducts()) {
            if (product.isSubscription()) ids.add(product.id);
        }
        return ids;
    }

    /** The single-purchase product for a feed, or null. */
    public String storeProductId(String feedId) {
        for (BillingClient.Product product : billing.getProducts()) {
            if (!product.isSubscription() && feedId != null && feedId.equals(product.feedId)) return product.id;
        }
        return null;
    }

    public String storePrice(String productId) {
        for (BillingClient.Product product : billing.getProducts()) {
            if (product.id.equals(productId)) return product.price;
        }
        return null;
    }

    /** Maps a product id to its price, for the "{product.id}" placeholders of the strings. */
    public ICallableWith<String, String> productPricingSubstitutions() {
        return this::storePrice;
    }

    /** Buys the feed's single product; a refusal shows the store's message. */
    public void storePurchase(Activity activity, FeedReference feed) {
        String productId = feed != null ? storeProductId(feed.identifier) : null;
        if (activity == null || productId == null) return;
        storePurchaseProduct(activity, productId, message -> {
            if (message != null) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        });
    }

    /** Asks the store to sell a product; onAnswer gets null when paid, else the store's message. */
    public void storePurchaseProduct(Activity activity, String productId, IRunnableWith<String> onAnswer) {
        billing.purchase(activity, productId, (paid, message) -> {
            if (paid) {
                purchased.add(productId);
                changed(storeSubscriptionIds().contains(productId) ? SUBSCRIBED : PURCHASED);
            }
            onAnswer.run(paid ? null : message);
        });
    }

    /** Signs in to the third-party account; onAnswer gets null on success, else the server's message. */
    public void signIn(String userName, String password, IRunnableWith<String> onAnswer) {
        signIn.signIn(userName, password, (info, message) -> {
            if (info != null) {
                App.getSharedPreferences().edit().putString(PREF_USER, new JSONObject(info).toString()).apply();
                changed(SIGNED_IN);
            }
            onAnswer.run(info != null ? null : message);
        });
    }

    /** Ends the signed-in session; pages that showed what it opened reload (SessionExpired). */
    public void signOut() {
        App.getSharedPreferences().edit().remove(PREF_USER).apply();
        changed(SIGNED_OUT);
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(context), AppBroadcastReceiver.Action.SessionExpired, null);
    }

    /** The signed-in user's fields (as the sign-in server gave them), or null when signed out. */
    public Map<String, String> userInfo() {
        String json = App.getSharedPreferences().getString(PREF_USER, null);
        if (json == null) return null;
        JSONObject fields = JSONUtils.parse(json);
        Map<String, String> info = new HashMap<>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            info.put(key, fields.optString(key));
        }
        return info;
    }

    /**
     * Says who the signed-in user is, or how to get access when not authorised; null for a store
     * subscriber.
     */
    public String subscriptionMessage() {
        if (isAuthorisedByThirdParty()) {
            Map<String, String> info = userInfo();
            return StringUtils.getNamedLocalisableStringWithSubstitutions("auth_signed_in_message", info::get);
        }
        if (isAuthorised()) return null;
        return StringUtils.getNamedLocalisableString(thirdParty ? "auth_sign_in_or_subscribe_message" : "auth_subscribe_message");
    }

    /** A store subscriber who has no account signed in may link the subscription to one. */
    public boolean canLinkSubscription() {
        return thirdParty && isAuthorisedByStore() && !isAuthorisedByThirdParty();
    }

    public Intent getLinkSubscriptionIntent(Activity activity) {
        return new Intent(activity, AuthLogInActivity.class).putExtra(AuthLogInActivity.EXTRA_LINK, true);
    }

    public void launchLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AuthLogInActivity.class));
    }

    /** The launcher icon names the config offers. */
    public List<String> getAvailableIcons() {
        return icons;
    }

    public void addOnAuthChanged(int key, IRunnableWith<String> listener) {
        authListeners.put(key, listener);
    }

    public void removeOnAuthChanged(int key) {
        authListeners.remove(key);
    }

    public void addOnCustomIconsChanged(int key, Runnable listener) {
        iconListeners.put(key, listener);
    }

    public void removeOnCustomIconsChanged(int key) {
        iconListeners.remove(key);
    }

    private void changed(String state) {
        Runnable tell = () -> {
            for (IRunnableWith<String> listener : new ArrayList<>(authListeners.values())) {
                listener.run(state);
            }
            for (Runnable listener : new ArrayList<>(iconListeners.values())) {
                listener.run();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tell.run();
        } else {
            new Handler(Looper.getMainLooper()).post(tell);
        }
    }
}
