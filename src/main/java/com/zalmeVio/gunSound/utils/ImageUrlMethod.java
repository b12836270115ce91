package com.zalmeVio.gunSound.utils;

import java.io.File;

public class ImageUrlMethod {
	public static String getImageName(String url){
		if(url.startsWith("http://")){
			String[] strs = url.split("/");
			int size = strs.length;
			// Joins the last two path segments, so ".../cat/a.jpg" becomes "cat_a.jpg"; a URL with
			// fewer than two segments would fail indexing.
			url = strs[size-2]+"_"+strs[size-1];
		}
		return url;
	}
	
	public static String getImageCachePath(String url){	
		if(url.endsWith(".jpg")){
			return AppConstants.SDCARD_PATH+File.separator + "categoryPic"+File.separator+getImageName(url);
		}
		else{
			return getImageName(url);
		}	
	}
}
