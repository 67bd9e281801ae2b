/*
 * Builds the sign-in screen from localisable strings, adding the user-name and password fields at
 * runtime to the binding's field container, and sends their text to App.getAuth().signIn. While
 * the request is out, the progress view shows and the sign-in button is disabled so it cannot be
 * sent twice. A null message in the callback means success and closes the screen; any other
 * message is shown. The help heading shows only when the need-help link has a URL.
 */
package com.altero.pugpigbolt.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityAuthLogInBinding;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * Sign-in to the third-party account: the user name and password go to the sign-in server through
 * Auth, and a refusal shows the server's message. With EXTRA_LINK the sign-in links the store
 * subscription to the account.
 */
public class AuthLogInActivity extends AppCompatActivity {

    /**
     * Boolean intent extra; here it only switches the title to the link-subscription wording.
     */
    public static final String EXTRA_LINK = "AUTH_LINK_SUBSCRIPTION";

    private ActivityAuthLogInBinding binding;
    private EditText userName;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_auth_log_in);
        binding.setTheme(App.getTheme());
        // The order of the addField calls sets the order in the layout: user name above password.
        userName = addField("sign_in_username_hint", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = addField("sign_in_password_hint", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        binding.authTitle.setText(StringUtils.getNamedLocalisableString(getIntent().getBooleanExtra(EXTRA_LINK, false) ? "sign_in_link_title" : "sign_in_title"));
        binding.authSignin.setText(StringUtils.getNamedLocalisableString("sign_in_button"));
        binding.authCancel.setText(StringUtils.getNamedLocalisableString("sign_in_cancel"));
        binding.authHelpheading.setText(StringUtils.getNamedLocalisableString("sign_in_help_heading"));
        bindLink(binding.authForgottenpassword, "sign_in_forgotten_password");
        // The heading follows the need-help link alone; the forgotten-password link shows or hides
        // on its own.
        binding.authHelpheading.setVisibility(bindLink(binding.authNeedhelp, "sign_in_need_help") ? View.VISIBLE : View.GONE);

        binding.authCancel.setOnClickListener(v -> finish());
        binding.authSignin.setOnClickListener(v -> signIn());
    }

    /**
     * Each field is appended to authFields at full width, with its hint and text colour taken from
     * the app's strings and theme.
     */
    private EditText addField(String hintKey, int inputType) {
        EditText field = new EditText(this);
        field.setHint(StringUtils.getNamedLocalisableString(hintKey));
        field.setInputType(inputType);
        field.setTextColor(App.getTheme().getSign_in_prompt_label_text_colour());
        binding.authFields.addView(field, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return field;
    }

    /** Labels the button and opens the key's "_url" string; a button without a URL hides. */
    private boolean bindLink(Button button, String key) {
        // For example, key "sign_in_need_help" reads its target from "sign_in_need_help_url".
        String url = StringUtils.getNamedLocalisableString(key + "_url");
        boolean hasUrl = !TextUtils.isEmpty(url);
        button.setText(StringUtils.getNamedLocalisableString(key));
        button.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        // The listener is set even without a URL, but the button is then gone and cannot be
        // tapped.
        button.setOnClickListener(v -> App.handleDeepLink(this, Uri.parse(url), false));
        return hasUrl;
    }

    private void signIn() {
        binding.authProgress.setVisibility(View.VISIBLE);
        binding.authSignin.setEnabled(false);
        binding.authMessage.setText(null);
        // Only the user name is trimmed, so leading or trailing spaces in a password are sent as
        // typed.
        App.getAuth().signIn(userName.getText().toString().trim(), password.getText().toString(), message -> {
            binding.authProgress.setVisibility(View.GONE);
            binding.authSignin.setEnabled(true);
            // A null message is the success signal; no other value closes the screen.
            if (message == null) {
                finish();
            } else {
                binding.authMessage.setText(message);
            }
        });
    }
}
