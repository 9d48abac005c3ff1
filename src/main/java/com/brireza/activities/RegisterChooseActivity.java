/*
 * Offers the signup choices (Facebook, Google or email) and links to the terms and privacy
 * screens. It extends LoginActivity and reuses its facebookHelper and googleHelper for the social
 * options. It shows its own layout instead of a login form, which showsLoginForm reports to the
 * base class. Email signup opens RegisterActivity as a new registration, and a persisted flag can
 * hide that option.
 */
package com.brireza.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.brireza.session.SessionStore;

public class RegisterChooseActivity extends LoginActivity {

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_choose_layout);
        AppUtils.logEvent(this, "signup_choose");
        ImageView logo =(ImageView)findViewById(R.id.logo);
        Drawable logoWhiteDrawable = ResourceUtils.getDrawableResource(this, "bt_logo_hp_tall");

        // Scales the logo to 80% of its intrinsic size using integer math: a 500×300 image becomes
        // 400×240.
        int newWidth = logoWhiteDrawable.getIntrinsicWidth() * 80 / 100;
        int newHeight = logoWhiteDrawable.getIntrinsicHeight() * 80 / 100;
        Bitmap bitmap = ((BitmapDrawable)logoWhiteDrawable).getBitmap();
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        Drawable newdrawable = new BitmapDrawable(getResources(), bitmap);
        logo.setImageDrawable(newdrawable);

        Button registerFbButton = (Button)findViewById(R.id.register_fb_btn);
        Button registerGoogleButton = (Button)findViewById(R.id.register_google_btn);
        Button emailButton = (Button)findViewById(R.id.register_email_btn);
        ImageButton backButton = (ImageButton)findViewById(R.id.back_btn);
        // For Arabic the back button is mirrored horizontally.
        if (AppUtils.isArabic(this)) {

            backButton.setScaleX(-1);
        }

        // Persisted flag, false by default. When it is true, the email option is removed from the
        // layout.
        if (SessionStore.getPersistBoolean(getContext2(), "hide_email_reg", false)) {

            emailButton.setVisibility(View.GONE);
        }

        ChooseButtonListener clickListener = new ChooseButtonListener();
        registerFbButton.setOnClickListener(clickListener);
        registerGoogleButton.setOnClickListener(clickListener);
        emailButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        Button termsButton = (Button)findViewById(R.id.terms_btn);
        Button policyButton = (Button)findViewById(R.id.privacy_btn);
        // Underlines the full text of both link buttons.
        SpannableString content = new SpannableString(termsButton.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        termsButton.setText(content);
        content = new SpannableString(policyButton.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        policyButton.setText(content);
        termsButton.setOnClickListener(clickListener);
        policyButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all buttons on this screen and dispatches on the view id.
     */
    private class ChooseButtonListener implements View.OnClickListener, TextView.OnEditorActionListener {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.register_email_btn) {

                startEmailSignup();
            } else if (view.getId() == R.id.register_fb_btn) {

                loginWithFacebook();
            }
            else if (view.getId() == R.id.register_google_btn) {

                loginWithGoogle();
            }
            else if (view.getId() == R.id.back_btn) {

                RegisterChooseActivity.this.onBackPressed();
            }
            else if (view.getId() == R.id.terms_btn) {

                startActivity(new Intent(getApplicationContext(), TermsOfUseActivity.class));
            }
            else if (view.getId() == R.id.privacy_btn) {

                startActivity(new Intent(view.getContext(), PrivacyPolicyActivity.class));
            }
        }

        /**
         * Returns false so the editor action is not consumed.
         */
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            return false;
        }
    }

    private void loginWithFacebook() {
        AppUtils.logEvent(this, "signup_fb");
        facebookHelper.login(this);
    }

    private void loginWithGoogle() {
        AppUtils.logEvent(this, "signup_google");
        googleHelper.signIn(this);
    }

    /**
     * Clears the stored login flags and passes is_updating as false, so RegisterActivity takes its
     * new-registration path instead of prefilling from the session.
     */
    private void startEmailSignup() {

        AppUtils.logEvent(this, "signup_email");
        SessionManager.clearLoginFlags(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
        intent.putExtra("is_updating", false);
        startActivity(intent);
    }

    /**
     * false tells LoginActivity that this screen shows no login form.
     */
    @Override
    protected boolean showsLoginForm() {
        return false;
    }
}
