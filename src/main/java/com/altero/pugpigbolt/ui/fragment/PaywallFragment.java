/*
 * Shows a paywall whose sign-in, single-purchase and subscribe buttons appear only when the auth
 * service says they apply, and closes either by finishing the host activity or by asking a
 * PaywallActivity host to close itself. onCreateView sets the fixed labels and click handlers,
 * then bindView fills in the parts that depend on auth state. bindView runs again on every resume
 * and on each auth change, through a listener keyed by this fragment's hashCode that onDestroy
 * removes with the same key. The subscribe and purchase handlers close the screen after acting
 * only when the host is a PaywallActivity.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentPaywallBinding;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.PaywallActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.util.StringUtils;

public class PaywallFragment extends Fragment {

    private FragmentPaywallBinding binding;
    private Story story;

    public PaywallFragment() {
    }

    /**
     * The story is kept only in a field, not in the arguments, so a fragment built through the
     * no-argument constructor has a null story, which hides the purchase button and passes null to
     * analytics.
     */
    public PaywallFragment(Story story) {
        this.story = story;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_paywall, container, false);
        binding.setTheme(App.getTheme());
        binding.paywallIntroduction.setText(StringUtils.getLocalisableString(R.string.paywall_introduction));
        // Starts blank; bindPurchaseOptions writes a price label only once it finds both a product
        // and a price.
        binding.paywallPurchaseButton.setText("");
        binding.paywallSubscribeButton.setText(StringUtils.getLocalisableString(R.string.paywall_subscribe));
        binding.paywallSignInButton.setText(StringUtils.getLocalisableString(R.string.paywall_sign_in));
        binding.paywallCancelButton.setText(StringUtils.getLocalisableString(R.string.paywall_cancel));

        final boolean isPaywallActivity = getActivity() instanceof PaywallActivity;

        // Outside a PaywallActivity the background gets the mask colour so the paywall sits over
        // the host's content, and tapping that background closes the host.
        if (!isPaywallActivity) {
            binding.paywallBackground.setBackgroundColor(getResources().getColor(R.color.fullscreen_mask_color));
        }
        
        binding.paywallBackground.setOnClickListener(view -> closeActivity());

        binding.paywallSignInButton.setOnClickListener(view -> {
            // Inside a PaywallActivity the paywall closes before login starts; the null check
            // stops the login launch when the fragment has no activity.
            if (isPaywallActivity) closeActivity();
            if (getActivity() == null) return;
            App.getAnalytics().trackLoginSelected(story, "Paywall");
            App.getAuth().launchLoginActivity(getActivity());
        });

        binding.paywallCancelButton.setOnClickListener(view -> {
            App.getAnalytics().trackPaywallDismissed(story);
            closeActivity();
        });

        bindView();
        // Registered after the first bind; the hashCode key is what onDestroy uses to remove this
        // same listener.
        App.getAuth().addOnAuthChanged(hashCode(), authState -> bindView());
        
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        bindView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getAuth().removeOnAuthChanged(hashCode());
    }

    private void bindView() {
        bindSubscriptionMessage();
        bindSigninButton();
        bindPurchaseOptions();
        bindSubscriptionOptions();
    }

    private void bindSubscriptionMessage() {
        // A null auth service, a null message and an empty message all hide the view and clear its
        // text.
        String subscriptionMessage = App.getAuth() != null ? App.getAuth().subscriptionMessage() : null;
        if (!TextUtils.isEmpty(subscriptionMessage)) {
            binding.paywallMessage.setText(subscriptionMessage);
            binding.paywallMessage.setVisibility(View.VISIBLE);
        } else {
            binding.paywallMessage.setText(null);
            binding.paywallMessage.setVisibility(View.GONE);
        }
    }

    private void bindSigninButton() {
        // Sign-in shows only when third-party auth is enabled and the user is not yet authorised
        // by it.
        final boolean showSignInButton = App.getAuth() != null &&
                App.getAuth().isThirdPartyEnabled() &&
                !App.getAuth().isAuthorisedByThirdParty();
        binding.paywallSignInButton.setVisibility(showSignInButton ? View.VISIBLE : View.GONE);
    }

    private void bindSubscriptionOptions() {
        // Needs the store enabled and active store subscriptions, and then a non-empty label built
        // from the named string "paywall_action" with the pricing substitutions; an empty label
        // still hides the button. The click listener is replaced on each bind.
        boolean showSubscriptionButton = App.getAuth() != null && App.getAuth().isStoreEnabled() && App.getAuth().hasActiveStoreSubscriptions();
        if (showSubscriptionButton) {
            String subscriptionButtonLabel = StringUtils.getNamedLocalisableStringWithSubstitutions("paywall_action", App.getAuth().productPricingSubstitutions());
            binding.paywallSubscribeButton.setText(subscriptionButtonLabel);
            showSubscriptionButton = !TextUtils.isEmpty(subscriptionButtonLabel);
            if (showSubscriptionButton) {
                boolean isPaywallActivity = getActivity() instanceof PaywallActivity;
                binding.paywallSubscribeButton.setOnClickListener(v -> {
                    App.getAnalytics().trackSubscriptionClicked();
                    getActivity().startActivity(new Intent(getActivity(), SubscribeActivity.class));
                    if (isPaywallActivity) closeActivity();
                });
            }
        }
        binding.paywallSubscribeButton.setVisibility(showSubscriptionButton ? View.VISIBLE : View.GONE);
    }

    private void bindPurchaseOptions() {
        // Each step must succeed in turn: a story, an enabled store, a product id for the story's
        // feed, then a price for that product; an empty result at any step hides the button.
        boolean canShowPurchaseButton = story != null && App.getAuth() != null && App.getAuth().isStoreEnabled();
        if (canShowPurchaseButton) {
            String productId = App.getAuth().storeProductId(story.getFeedId());
            canShowPurchaseButton = !TextUtils.isEmpty(productId);
            if (canShowPurchaseButton) {
                String price = App.getAuth().storePrice(productId);
                canShowPurchaseButton = !TextUtils.isEmpty(price);
                if (canShowPurchaseButton) {
                    binding.paywallPurchaseButton.setText(StringUtils.getLocalisableString(R.string.paywall_purchase, price));
                    boolean isPaywallActivity = getActivity() instanceof PaywallActivity;
                    binding.paywallPurchaseButton.setOnClickListener(v -> {
                        App.getAnalytics().trackSinglePurchaseSelected(productId, story);
                        // The feed reference is looked up by the story's feed id, and the purchase
                        // starts only inside the callback once it arrives.
                        App.getCatalogFeed().getFeedByFeedId(story.getFeedId(), feedRef -> {
                            App.getAuth().storePurchase(getActivity(), feedRef);
                            if (isPaywallActivity) closeActivity();
                        });
                    });
                }
            }
        }
        binding.paywallPurchaseButton.setVisibility(canShowPurchaseButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when the fragment has no activity; a PaywallActivity host gets its own
     * closeActivity instead of finish.
     */
    private void closeActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            if (!(activity instanceof PaywallActivity)) {
                activity.finish();
            } else {
                ((PaywallActivity) activity).closeActivity();
            }
        }
    }
}
