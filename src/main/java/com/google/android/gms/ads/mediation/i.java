package com.google.android.gms.ads.mediation;

import java.util.Map;

/**
 * Extends a with queries for which native ad formats a request asks for.
 */
public interface i extends a {
   boolean isAppInstallAdRequested();

   boolean isContentAdRequested();

   boolean zzmi();

   Map<String, Boolean> zzmj();

   com.google.android.gms.ads.formats.NativeAdOptions getNativeAdOptions();
}
