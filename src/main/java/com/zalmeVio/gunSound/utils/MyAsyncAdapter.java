/*
 * Binds a list of maps to rows of a list or grid, copying the value under each from key into the
 * view whose id sits at the same index in to. Text views get the value as text; image views get it
 * as their tag and are filled by AsyncImageLoader, showing a cached drawable at once or a loading
 * image until the callback finds the view by that tag. Found views are cached per row in a
 * ViewCache held as the row's tag.
 */
package com.zalmeVio.gunSound.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeVio.gunSound.R;

import java.util.LinkedList;
import java.util.Map;

public class MyAsyncAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private int resourceId;
	private LinkedList<Map<String, Object>> list;
	private String[] from;
	private int[] to;
	private AsyncImageLoader asyncImageLoader;
	private ViewCache viewCache;
	private View listOrGridView;
	private int width;
	private View[] view;
	private ImageView imgCategoryBell;

	public MyAsyncAdapter(Context context,
			LinkedList<Map<String, Object>> list, int resource, String[] from,
			int[] to, View listOrGridView, int width) {
		this.resourceId = resource;
		this.list = list;
		this.from = from;
		this.to = to;		
		this.listOrGridView = listOrGridView;
		this.width = width;
		asyncImageLoader = new AsyncImageLoader(context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refresh(LinkedList<Map<String,Object>> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends in place without notifyDataSetChanged, so the view shows the new items only after a
	 * later notify.
	 */
	public void addItems(LinkedList<Map<String,Object>> data){
		list.addAll(list.size(), data);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(resourceId, null);
			imgCategoryBell = (ImageView) convertView.findViewById(R.id.imgCategoryBell);
			// Caps the image height at 120/80 of the given width, for example width 80 gives 120;
			// applied only when a row is first inflated.
			imgCategoryBell.setMaxHeight((int) (this.width*120.0/80.0));
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		Map<String, Object> data = list.get(position);

		view = viewCache.view;

		// Assumes from is no longer than to, since view holds to.length entries.
		for (int i = 0; i < from.length; i++) {
			Object currentValue = data.get(from[i]);

			if (view[i] instanceof TextView) {
				((TextView) view[i]).setText(currentValue.toString());
			} else if (view[i] instanceof ImageView) {

				ImageView imageView = (ImageView) view[i];
				// The tag lets the callback find the row that still shows this value; a recycled
				// row now tagged with another value is left alone.
				imageView.setTag(currentValue);

				Drawable cacheImage = asyncImageLoader.loadDrawable(
						currentValue, new AsyncImageLoader.ImageCallback() {

							public void imageLoaded(Drawable imageDrawable,
									Object imageUrl) {

								ImageView iv = (ImageView) listOrGridView
										.findViewWithTag(imageUrl);

								if (iv != null) {
									iv.setImageDrawable(imageDrawable);
								}
							}
						});

				if (imageView != null) {

					if (cacheImage == null) {
						imageView.setImageResource(R.drawable.loading);
					} else {
						imageView.setImageDrawable(cacheImage);
					}
				}
			}
		}

		return convertView;
	}

	private final class ViewCache {
		public View[] view = new View[to.length];
		public ViewCache(View baseView) {
			for (int i = 0; i < view.length; i++) {
				view[i] = (view[i] == null ? baseView.findViewById(to[i]) : view[i]);
			}
		}
	}
}
