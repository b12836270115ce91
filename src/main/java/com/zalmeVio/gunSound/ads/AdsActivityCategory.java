/*
 * Stand-in: the ad service is not part of this build. This plain Activity takes the place of the
 * ad-showing base class that the screens extend.
 */
package com.zalmeVio.gunSound.ads;

import android.app.Activity;

/**
 * Declares no members, so screens extending it behave as a plain Activity.
 */
public class AdsActivityCategory extends Activity {
}
