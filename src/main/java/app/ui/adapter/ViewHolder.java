/*
 * Inflates a list row once, stores itself in the row's tag, and caches child views by id so
 * repeated binds skip findViewById. obtain either builds a new holder or recovers the one tagged
 * on a recycled row.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * <p>
 * 列表项的ViewHolder，缓存已查找过的子View
 * </p>
 * 
 */
public class ViewHolder {
	public final SparseArray<View> views;
	public View itemView;
	public int position;
	public Object item;

	public ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
		this.views = new SparseArray<View>();
		// Inflated against parent for layout params but not attached to it.
		itemView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// obtain relies on this tag to get the holder back from a recycled convertView.
		itemView.setTag(this);
	}

	public static ViewHolder obtain(Context context, View convertView,
                                    ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		} else {
			// Expects convertView to carry a ViewHolder tag and updates its position for the new
			// row.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.position = position;
			return holder;
		}
	}

	/**
	 * <p>
	 * 按id查找子View，查找结果会被缓存
	 * </p>
	 * 
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			// Each looked-up view is cached per id for the life of the row.
			views.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		// The cast inside findView fails with ClassCastException if the id does not name a
		// TextView.
		TextView textView = findView(viewId);
		textView.setText(text);
		return this;
	}
	public ViewHolder setClickListener(int id, View.OnClickListener listener) {
		View v = findView(id);
		v.setOnClickListener(listener);
		return this;
	}

	public void setItem(Object item) {
		this.item = item;
	}

	public View getItemView() {
		return itemView;
	}
}
