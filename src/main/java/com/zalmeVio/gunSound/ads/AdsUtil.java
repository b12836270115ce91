/*
 * Holds the ad unit identifier strings used by the app, one static field per screen: category,
 * message, software and download.
 */
package com.zalmeVio.gunSound.ads;

public class AdsUtil {
    public static String str_Ads_ring_categoty="ca-app-pub-0000000000000000/0000000000";
    public static String str_Ads_ring_message="ca-app-pub-0000000000000000/1111111111";
    public static String str_Ads_ring_software="ca-app-pub-0000000000000000/1111111111";
    public static String str_Ads_ring_download="ca-app-pub-0000000000000000/0000000000";

}
