/*
 * Loads drawables off the calling thread, either from a URL or from a resource id, and keeps the
 * results in an in-memory cache of soft references. When loadDrawable finds an image in that
 * cache, it returns it at once. Otherwise it starts a worker thread and later delivers the result
 * through ImageCallback on the caller's handler. URL images also pass through a disk cache, so
 * loadImageFromUrl downloads a file only when no cached copy exists.
 */
package com.zalmeVio.gunSound.utils;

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
    /**
     * Soft references let the garbage collector drop images under memory pressure; a cleared entry
     * is treated like a miss and loaded again.
     */
    private Map<Object, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<Object, SoftReference<Drawable>>());
    private Context context;
   
    public AsyncImageLoader(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns the drawable when it is cached, otherwise null, with the result arriving later
	 * through imageCallback; the callback is not called on a cache hit.
	 */
	public Drawable loadDrawable(final Object content, final ImageCallback imageCallback) {     
         if (imageCache.containsKey(content)) {   
             SoftReference<Drawable> softReference = imageCache.get(content);   
             Drawable drawable = softReference.get();
             if (drawable != null) {
                 return drawable;   
             }   
         }   
         // Created on the calling thread, so handleMessage, and with it the callback, runs on that
         // thread's looper; the caller's thread must have one.
         final Handler handler = new Handler() {   
             public void handleMessage(Message message) {
                 imageCallback.imageLoaded((Drawable) message.obj, content);   
             }   
         };   
         new Thread() {   
             @Override   
             public void run() {   
                 Drawable drawable = null;
				if (content instanceof String) {
					 drawable = loadImageFromUrl((String)content);   
				}else {
					// Any content that is not a String is cast to Integer, and an id of 0 loads
					// nothing.
					if ((Integer)content!=0) {
						drawable = context.getResources().getDrawable((Integer)content);   
					}
				}
                 if(drawable!=null){
                 	// Written from a worker thread while the caller thread reads it, so the map
                 	// is a synchronized one.
                 	imageCache.put(content, new SoftReference<Drawable>(drawable));   
                 }
                 // Sent even when drawable is null, so callers receive null on failure and must
                 // handle it.
                 Message message = handler.obtainMessage(0, drawable);   
                 handler.sendMessage(message);
             }   
         }.start();   
         return null;   
     }   
  
    public static Drawable loadImageFromUrl(String url) {   
        Drawable drawable=null;
        String localUrl=ImageUrlMethod.getImageCachePath(url);
        File localFile=new File(localUrl);
        // A file already on disk is decoded directly, with no network access.
        if(localFile.exists()){
        	drawable=Drawable.createFromPath(localUrl);
        	return drawable;
        }
        URL imageUrl;
        InputStream inputStream = null;
        FileOutputStream outputStream=null;
        // set once the image has been written to the cache file
        boolean downloaded = false;
		try {
			imageUrl = new URL(url);
			inputStream=imageUrl.openStream();
			outputStream=new FileOutputStream(localUrl);
			byte[] buffer=new byte[1024];  
			int len = 0;    
			while((len=inputStream.read(buffer))!=-1){    
				outputStream.write(buffer,0,len);    
			}    
			outputStream.flush(); 
			downloaded = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a partial file is not left to be served as the cached image
			localFile.delete();
		} finally{
			try {
				if (outputStream!=null) {
					outputStream.close();
				}
				if (inputStream!=null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The recursive call now finds the file on disk and decodes it; after a failure, drawable
		// is still null and null is returned.
		if (downloaded) {
			// load from the freshly written cache file
			return loadImageFromUrl(url);
		}
        return drawable;   
    }   
  
    public interface ImageCallback {   
        public void imageLoaded(Drawable imageDrawable, Object imageId);   
    }   
}
