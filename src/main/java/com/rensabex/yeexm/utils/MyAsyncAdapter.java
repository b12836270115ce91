/*
 * Fills list or grid rows from a linked list of maps, copying the value under each from key into
 * the view whose ID sits at the same index in to. Text views get the value's string form; image
 * views are loaded through AsyncImageLoader, with a loading placeholder until a cached or fetched
 * drawable arrives. The value is stored as the image view's tag, and the load callback looks the
 * view up by that tag in the parent list or grid.
 */
package com.rensabex.yeexm.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensabex.yeexm.R;

import java.util.LinkedList;
import java.util.Map;

public class MyAsyncAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private int[] to;
	private String[] from;
	private LinkedList<Map<String, Object>> list;
	private int resourceId;
	private int width;

	/**
	 * Height of this image is capped from the width given to the constructor.
	 */
	private ImageView imgCategoryBell;

	private View listOrGridView;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Child views of the row being bound, copied from its ViewCache in getView.
	 */
	private View[] view;
	private ViewCache viewCache;

	public MyAsyncAdapter(Context context,
			LinkedList<Map<String, Object>> list, int resourceId,
			String[] from, int[] to, View listOrGridView, int width) {
		this.resourceId = resourceId;
		this.list = list;
		this.from = from;
		this.to = to;
		this.listOrGridView = listOrGridView;
		this.width = width;
		asyncImageLoader = new AsyncImageLoader(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the backing list reference and redraws.
	 */
	public void refresh(LinkedList<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list in place without calling notifyDataSetChanged.
	 */
	public void addItems(LinkedList<Map<String, Object>> items) {
		list.addAll(list.size(), items);
	}

	public LinkedList<Map<String, Object>> getAllData() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final class ViewCache {
		/**
		 * Sized by to; from is read by index against it, so from must not be longer than to.
		 */
		public View[] view = new View[to.length];

		public ViewCache(View baseView) {
			for (int i = 0; i < view.length; i++) {
				// Entries start null, so each child is looked up by ID once when the row is
				// inflated.
				view[i] = (view[i] == null ? baseView.findViewById(to[i]) : view[i]);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(resourceId, null);
			imgCategoryBell = (ImageView) convertView.findViewById(R.id.imgCategoryBell);
			// Maximum height is width * 1.5; a width of 80 gives 120.
			imgCategoryBell.setMaxHeight((int) ((width * 120.0) / 80.0));
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		final Map<String, Object> itemsData = list.get(position);
		view = viewCache.view;

		for (int i = 0; i < from.length; i++) {
			final Object object = itemsData.get(from[i]);

			if (view[i] instanceof TextView) {
				((TextView) view[i]).setText(object.toString());
			} else if (view[i] instanceof ImageView) {
				ImageView imageView = ((ImageView) view[i]);
				// The value is stored as the tag so the callback below can find this view by its
				// tag.
				imageView.setTag(object);

				Drawable cachedImage = asyncImageLoader.loadDrawable(object, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							Object object) {
						// Lookup by tag finds nothing when the row was rebound to another value,
						// so a late image is not put into a reused row.
						ImageView imageViewByTag = (ImageView) listOrGridView.findViewWithTag(object);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

				if (imageView != null) {
					// The loading placeholder is shown until the callback delivers a drawable.
					if (cachedImage == null) {
						imageView.setImageResource(R.drawable.loading);
					} else {
						imageView.setImageDrawable(cachedImage);
					}
				}
			}
		}
		return convertView;
	}

}
