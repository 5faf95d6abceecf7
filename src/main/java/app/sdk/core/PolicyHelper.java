/*
 * Opens URLs in the in-app policy web activity, builds text with clickable policy links, and
 * starts the Play in-app review flow. buildPolicyText finds the localized user-agreement and
 * privacy-policy labels inside the given text and attaches a ClickableSpan to each. A click reads
 * the matching URL from the host config and goes through openWebPage to startWebActivity, which
 * passes the url, the title and openType 1 as intent extras. requestAppReview chains two
 * asynchronous tasks: fetching review info, then launching the review flow with it.
 */
package app.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mivivan.sdk.view.GWPolicyWebActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class PolicyHelper {
    public static final String TAG = "sgcgz";

    public static void openWebPage(Context context, String url, String title) {
        startWebActivity(context, url, title);
    }

    public static void startWebActivity(Context context, String url, String title) {
        SdkUtil.logDebug(TAG, "url:" + url);
        Intent intent = new Intent(context, GWPolicyWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("openType", 1);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static SpannableString buildPolicyText(Context context, String text) {
        final String userAgreementDesc = ResourceUtil.getString(context, "sdk_userAgreemen_desc");
        final String privacyPolicyDesc = ResourceUtil.getString(context, "sdk_privacyPolicy_desc");

        // indexOf marks only the first occurrence of each label, and it returns -1 when a label is
        // absent, so the text passed in needs to contain both labels.
        int userPositionStart = text.indexOf(userAgreementDesc);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is read at click time rather than when the text is built, so config
                // loaded after this point is still used. Before init, getHostConfig returns an
                // empty config.
                String url = SdkConfig.getInstance().getHostConfig().getValue("URL_USER_PRIVACY");
                openWebPage(context, url, userAgreementDesc);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link styling from the base span but removes the underline.
                ds.setUnderlineText(false);
            }
        }, userPositionStart, userPositionStart + userAgreementDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        int privacyPositionStart = text.indexOf(privacyPolicyDesc);
        // Same span setup as above, using the privacy-policy label and the URL_PRIVACY_POLICY key.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = SdkConfig.getInstance().getHostConfig().getValue("URL_PRIVACY_POLICY");
                openWebPage(context, url, privacyPolicyDesc);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, privacyPositionStart, privacyPositionStart + privacyPolicyDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static void requestAppReview(Activity activity) {
        SdkUtil.logDebug(TAG, "showPlayStoreScoreUi");
        ReviewManager manager = ReviewManagerFactory.create(activity);
        final Task<ReviewInfo> request = manager.requestReviewFlow();
        // Runs when the review-info request completes. A failed request only logs and stops,
        // without showing any UI.
        request.addOnCompleteListener(request1 -> {
            SdkUtil.logDebug(TAG, "requestReviewFlow：" + request1.isSuccessful());
            if (!request1.isSuccessful()) {
                return;
            }
            final ReviewInfo reviewInfo = request1.getResult();
            // The launch uses the ReviewInfo from the successful request above. Its outcome is
            // only logged.
            final Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task -> {
                SdkUtil.logDebug(TAG, "launchReviewFlow:" + task.isSuccessful());
            });
        });
    }
}
