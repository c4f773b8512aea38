// Stand-in for the Google Mobile Ads SDK (not rebuilt here): the native ad options type that i
// names. Nothing calls it.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
}
