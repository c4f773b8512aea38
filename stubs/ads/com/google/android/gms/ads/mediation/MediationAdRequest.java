// Stand-in for the Google Mobile Ads SDK (not rebuilt here): the mediation interface that
// NativeMediationAdRequest extends. Nothing calls it.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
