/*
 * Chooses an account page from the intent extra, builds its screen in a fixed order, and forwards
 * key presses, activity results, finish and destroy to that page. The page sits in the public page
 * field, where tests reach it by casting the activity.
 */
package com.mivivan.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import account.security.AccountInfoPage;
import account.security.AccountLoginPage;
import account.security.BindEmailPage;
import account.security.BindPhonePresenter;
import account.security.BindPhoneSuccessPage;
import account.security.ChangePasswordPage;
import account.security.EmailRegisterPage;
import account.security.IdCardPage;
import account.security.LoginSuccessPage;
import account.security.MainLoginPage;
import account.security.PhoneRegisterPage;
import account.security.RegisterPage;
import app.bind.BindPage;
import app.sdk.core.ResourceUtil;
import app.sdk.core.account.BindPhonePage;

/**
 * Hosts one account page, chosen by the "activityTypeEnum" extra. Pages move on by starting a new
 * instance with another value and finishing this one.
 */
public class MainLoginActivity extends Activity {
    public BindPage page;

    /**
     * An empty or unknown value shows the login landing page.
     */
    public static BindPage createPage(String type) {
        // A switch on a null String throws NullPointerException, so a start without the extra is
        // mapped to "" and lands on MainLoginPage by the default branch.
        if (type == null) type = "";
        switch (type) {
            case "AccountLoginActivity": return new AccountLoginPage();
            case "RegisterActivity": return new RegisterPage();
            case "RegisterPhoneActivity": return new PhoneRegisterPage();
            case "RegisterEmailActivity": return new EmailRegisterPage();
            case "RegisterSuccessActivity": return new LoginSuccessPage();
            case "IdCardActivity": return new IdCardPage();
            case "AccountInfoActivity": return new AccountInfoPage();
            case "ChangePwdActivity": return new ChangePasswordPage();
            case "CheckCodeActivity": return new BindPhonePresenter();
            case "BindPhoneActivity": return new BindPhonePage();
            case "BindEmailActivity": return new BindEmailPage();
            case "BindPhoneSuccessActivity": return new BindPhoneSuccessPage();
            default: return new MainLoginPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = createPage(getIntent().getStringExtra("activityTypeEnum"));
        // attach reads the extras, bindViews needs the layout, and readArguments fills bound views.
        page.attach(this);
        // The layout is looked up by the name the page gives; a name with no layout resolves to 0,
        // and setContentView then fails.
        setContentView(ResourceUtil.getLayoutId(this, page.getLayoutName()));
        page.bindViews();
        page.readArguments();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page sees each key first; only when it returns false does the Activity's own
        // handling, such as back closing the screen, run.
        return page.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        page.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // The page is told before the activity itself is marked finishing, and every finish call,
        // including those pages make to move on, passes through here.
        page.finish();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The page releases its state before the Activity's own teardown.
        page.onDestroy();
        super.onDestroy();
    }
}
