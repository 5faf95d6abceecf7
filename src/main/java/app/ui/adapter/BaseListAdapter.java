/*
 * A base list adapter that copies the supplied items and can append one footer row holding a
 * spinner. Positions below items.size() are data rows, built by newViewHolder and bindView. When
 * showFooter is true, the one extra position is the footer. It has its own view type, so ListView
 * never hands a data row to the footer or the reverse.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页面适配器基类，统一处理底部加载状态图标
 * 
 */
public abstract class BaseListAdapter<T, H extends ViewHolder> extends
		BaseAdapter {
	/**
	 * This is a private copy, so later changes to the caller's list are not seen, and null becomes
	 * an empty list.
	 */
	public final List<T> items;
	public final Context context;
	public final int layoutResId;

	/**
	 * Turning this on adds the loading row, and notifyDataSetChanged is needed for the list to
	 * notice.
	 */
	public boolean showFooter = false;

	public BaseListAdapter(Context context, int layoutResId, List<T> items) {
		this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(
				items);
		this.context = context;
		this.layoutResId = layoutResId;
	}

	public abstract H newViewHolder(int position, View convertView,
			ViewGroup parent);

	public abstract void bindView(H holder, T data);

	@Override
	public int getCount() {
		// For example, 5 items with the footer on give 6 positions, and position 5 is the footer.
		return items.size() + (showFooter ? 1 : 0);
	}

	@Override
	public T getItem(int position) {
		// Returns null for the footer position.
		return (position >= items.size()) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (position >= items.size()) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Type 0 is a data row. bindView runs before setItem, so during binding the holder still
		// holds its previous item.
		if (getItemViewType(position) == 0) {
			H holder = newViewHolder(position, convertView, parent);
			T data = getItem(position);
			bindView(holder, data);
			holder.setItem(data);
			return holder.getItemView();
		} else {
			return createLoadingView(convertView, parent);
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Only enable click on un-footer item
		return position < items.size();
	}

	public final View createLoadingView(View convertView, ViewGroup parent) {
		// A reused footer view is returned unchanged, since type 1 views are only ever footers.
		if (convertView == null) {
			FrameLayout v = new FrameLayout(context);
			convertView = v;
			v.setForegroundGravity(Gravity.CENTER);
			v.addView(new ProgressBar(context));
		}
		return convertView;
	}

}
