package com.rensabex.yeexm.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private Map<Object, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<Object, SoftReference<Drawable>>());
	private Context context;
	
	public AsyncImageLoader(Context context){
		this.context = context;
	}
	
	//回调接口
	public interface ImageCallback{
	/**
	 * 
	 * 说明  图片加载完成后回调
	 * 方法名 imageLoaded
	 * 传入参数 @param imageDrawable
	 * 传入参数 @param imageUrl
	 * 返回类型 void
	 */
		void imageLoaded(Drawable imageDrawable, Object imageUrl);
	}
	
	/**
	 * 
	 * 说明  异步加载图片，缓存中有则直接返回，否则在后台加载后通过回调返回
	 * 方法名 loadDrawable
	 * 传入参数 @param imageUrl
	 * 传入参数 @param imageCallback
	 * 返回类型 Drawable
	 */
	public Drawable loadDrawable(final Object imageUrl, final ImageCallback imageCallback){
		// A cache entry may exist with its drawable already reclaimed, in which case the image is
		// loaded again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		
		// Created on the calling thread, so the callback runs there; this call must come from a
		// thread with a Looper, usually the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable)message.obj, imageUrl);
			}};
			
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				// A key that is neither a String nor an Integer throws ClassCastException on the
				// worker thread.
				if(imageUrl instanceof String) {
					drawable = loadImageFromUrl((String) imageUrl);
				}
				else if(((Integer)imageUrl).intValue() != 0){
					drawable = context.getResources().getDrawable(((Integer)imageUrl).intValue());
				}
				
				
				if(drawable != null){
					// The map is written from worker threads, so it is a synchronized one.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				// The callback is sent even when loading failed, with a null drawable.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
			
		}.start();
		
		// Null means the result will arrive via the callback, not that loading failed.
		return null;
	}
	
	/**
	 * 
	 * 说明  从本地缓存读取图片，缓存不存在时先从网络下载到缓存
	 * 方法名 loadImageFromUrl
	 * 传入参数 @param path
	 * 返回类型 Drawable
	 */
	public static Drawable loadImageFromUrl(String path) {
		Drawable drawable = null;
		
		// The disk cache file path is derived from the URL, so the same URL reuses the same file.
		String imagePath = ImageUrlMethod.getImageCachePath(path);
		File file = new File(imagePath);
		
		
		//判断缓存是否存在
		if(file.exists()) {
			drawable = Drawable.createFromPath(imagePath);
		} else {
			
			//缓存不存在，则获取网络图片
			
			
			InputStream inputStream = null;
			FileOutputStream fout = null;
			try {
				URL url = new URL(path);

				inputStream = url.openStream();
				// A failed download deletes its partial file, so later calls load the image again.
				fout = new FileOutputStream(imagePath);
				
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len = inputStream.read(buffer)) != -1) {
					fout.write(buffer, 0, len);
				}
				fout.flush();
				
				//递归读取这张缓存地址
				return loadImageFromUrl(path);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			} finally{
				
				try {
					if(fout != null) {
						fout.close();
					}
					if(inputStream !=null){
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return drawable;
		
	}
	
}
