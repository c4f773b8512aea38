/*
 * Declares what a mediation adapter can ask of a native ad request: whether the app install or
 * content native formats are requested, and which native ad options apply.
 */
package com.google.android.gms.ads.mediation;

import java.util.Map;

/**
 * Extends MediationAdRequest with queries for which native ad formats a request asks for.
 */
public interface NativeMediationAdRequest extends MediationAdRequest {
   boolean isAppInstallAdRequested();

   boolean isContentAdRequested();

   boolean zzmi();

   Map<String, Boolean> zzmj();

   com.google.android.gms.ads.formats.NativeAdOptions getNativeAdOptions();
}
