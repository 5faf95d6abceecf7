/*
 * Binds saved accounts into list rows. Each row shows the KeyValue key as the account name, and
 * tapping the row's delete icon hands that KeyValue to the listener. Rows are created and reused
 * through the ViewHolder base classes.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;

import app.callback2.FloatingStateListener;
import app.config.KeyValue;
import app.sdk.core.ResourceUtil;

import java.util.List;

/**
 * 登录方式账号列表项的展示
 *
 */
public class AccountListAdapter extends ViewHolderListAdapter<KeyValue> {

	public Context context2;
	public FloatingStateListener callback;

	public AccountListAdapter(Context context2, int layoutId, List<KeyValue> data, FloatingStateListener callback) {
		super(context2, layoutId, data);
		this.context2 = context2;
		this.callback = callback;
	}

	@Override
	public void bindView(ViewHolder holder, final KeyValue item) {
		holder.setText(ResourceUtil.getId(context2, "tv_userAccount"), item.key);
		holder.setClickListener(ResourceUtil.getId(context2, "iv_delUserAccount"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onState(item);
			}
		});
	}

}
