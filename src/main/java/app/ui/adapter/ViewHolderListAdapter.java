/*
 * Supplies the holder step of BaseListAdapter with the generic ViewHolder, so subclasses only
 * implement bindView. New rows are inflated from layoutResId, and recycled rows reuse the holder
 * in their tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * <p>
 * 使用ViewHolder的列表适配器
 * </p>
 * 
 */
public abstract class ViewHolderListAdapter<T> extends
		BaseListAdapter<T, ViewHolder> {

	public ViewHolderListAdapter(Context context, int layoutResId,
			List<T> items) {
		super(context, layoutResId, items);
	}

	@Override
	public ViewHolder newViewHolder(int position, View convertView,
			ViewGroup parent) {
		return ViewHolder.obtain(context, convertView, parent, layoutResId,
				position);
	}
}
