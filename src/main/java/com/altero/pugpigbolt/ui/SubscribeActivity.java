/*
 * Builds a screen in code with a title, one button per store subscription id from Auth, and a
 * message line. A button's label is the product's bundle name, or else its id, followed by the
 * store price. A tap clears the message and asks Auth to purchase; the callback either closes the
 * screen or shows the text it returns.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.List;

/**
 * The store's subscriptions with their prices. Choosing one starts its store purchase; a refusal
 * shows the store's message, a purchase closes the screen.
 */
public class SubscribeActivity extends AppCompatActivity {

    /**
     * Created after the buttons but read only in their click callbacks, which run after onCreate
     * has set it.
     */
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Display.dpToPixels(16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(StringUtils.getNamedLocalisableString("subscribe_title"));
        layout.addView(title);

        Auth auth = App.getAuth();
        List<String> productIds = auth.storeSubscriptionIds();
        for (String productId : productIds) {
            String name = StringUtils.getNamedLocalisableString("subscribe_product_" + productId);
            Button button = new Button(this);
            // Falls back to the raw product id when there is no "subscribe_product_<id>" bundle
            // string.
            button.setText((TextUtils.isEmpty(name) ? productId : name) + ": " + auth.storePrice(productId));
            button.setOnClickListener(v -> {
                message.setText(null);
                auth.storePurchaseProduct(this, productId, answer -> {
                    // A null answer closes the screen; any other answer is shown as the store's
                    // message.
                    if (answer == null) {
                        finish();
                    } else {
                        message.setText(answer);
                    }
                });
            });
            layout.addView(button);
        }

        message = new TextView(this);
        message.setPadding(0, padding, 0, 0);
        // With no products, the message shows the "subscribe_none" bundle string instead of
        // staying blank.
        message.setText(productIds.isEmpty() ? StringUtils.getNamedLocalisableString("subscribe_none") : null);
        layout.addView(message);
        setContentView(layout);
    }
}
