/*
 * Holds four public, mutable static strings, one per screen named by each field, all starting with
 * the same ad unit text.
 */
package com.rensabex.yeexm.ads;

public class AdsUtil {
	public static String str_Ads_ring_categoty = "YOUR_AD_UNIT_ID";
	public static String str_Ads_ring_message = "YOUR_AD_UNIT_ID";
	public static String str_Ads_ring_software = "YOUR_AD_UNIT_ID";
	public static String str_Ads_ring_download = "YOUR_AD_UNIT_ID";

}
