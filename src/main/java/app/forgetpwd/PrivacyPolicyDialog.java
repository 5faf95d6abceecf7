/*
 * Shows a dialog whose title and body text are loaded from the server. onCreate inflates the
 * layout, wires the close icon to cancel the dialog, and then sends a request with type 1 and the
 * current language on the background executor while a loading dialog is shown. The response is
 * parsed back on the UI thread. A status of 1 fills the title and message views as HTML, and any
 * other status shows the server's message as a toast. The context must be an Activity, because the
 * result is posted through runOnUiThread.
 */
package app.forgetpwd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivan.sdk.GWSDK;

import app.core.ApiUrls;
import app.core.SdkConstants;
import app.sdk.core.LoadingDialog;
import app.sdk.core.ResourceUtil;
import app.sdk.core.ScreenUtils;
import app.sdk.core.SdkUtil;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私政策对话框，内容从服务端加载
 * 
 */
public class PrivacyPolicyDialog extends Dialog  implements android.view.View.OnClickListener {

	public TextView messageView;
	public TextView titleView;
	/**
	 * This is the Context passed to the constructor. The response handler casts it to Activity, so
	 * callers must pass an Activity.
	 */
	public Context context;

	/**
	 * Resolves the theme style named activity_dialog by name at runtime through ResourceUtil.
	 */
	public PrivacyPolicyDialog(Context context) {
		this(context, ResourceUtil.getStyle(context, "activity_dialog"));
		this.context = context;
	}

	public PrivacyPolicyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 是否按返回键取消
		this.setCancelable(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setAttributes(params);
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(ResourceUtil.getLayout(context, "privacy_policy_dialog"), null);

		// The width is fixed at 290dp. The height is integer-divided before multiplying, so a
		// 1920px screen gives 1920/5*3 = 384*3 = 1152px.
		setContentView(view, new ViewGroup.LayoutParams(ScreenUtils.dpToPx(context,
				290), ScreenUtils.getScreenHeight(context) /5*3));

		titleView = view.findViewById(ResourceUtil.getId(context,
				"tv_title"));

		messageView = view.findViewById(ResourceUtil.getId(
				context, "tv_msg"));

		final ImageView close = view
				.findViewById(ResourceUtil.getId(context, "iv_close"));
		close.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// A sorted map of request fields: type is fixed to "1" and lang is taken from the language
		// entry in pendingParams.
		final TreeMap<String, String> requestParams = new TreeMap<String, String>();
		requestParams.put("type", "1");
		requestParams.put("lang", SdkConstants.pendingParams.get(SdkConstants.languageKey));
		LoadingDialog.showOnUiThread(context, "");
		GWSDK.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Sent from the executor rather than the UI thread, so the dialog stays responsive
				// while waiting. The trailing 1 is passed through as given.
				String result = SdkUtil.sendSignedRequest(ApiUrls.policyUrl(), requestParams, 1);
				// The loading dialog stays up while the request runs and closes once it returns.
				LoadingDialog.dismissDialog();
				SdkUtil.logDebug("URLPOLICY:", result);
				// A cheap substring check runs before parsing. A null or unrelated body is dropped
				// without notice, and the dialog keeps its layout's default text.
				if (result != null && result.contains("status") && result.contains("data")) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Views are changed only here because Android allows view updates only
							// on the UI thread.
							try {
								JSONObject json = new JSONObject(result);
								String message = json.optString("message");
								JSONObject data = json.optJSONObject("data");
								// Status 1 is success: title and content are HTML strings rendered
								// with Html.fromHtml. Any other status shows the server's message
								// as a short toast.
								if (json.optInt("status") == 1) {
									String title = data.optString("title");
									String content = data.optString("content");
									titleView.setText(Html.fromHtml(title));
									messageView.setText(Html.fromHtml(content));

								} else {
									Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Malformed JSON is only printed, and the dialog stays open with
								// its default text.
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Required by the implemented listener interface. The close icon has its own listener, so this
	 * body does nothing.
	 */
	@Override
	public void onClick(View v) {

	}
}
