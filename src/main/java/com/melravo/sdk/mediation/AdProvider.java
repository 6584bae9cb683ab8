package com.melravo.sdk.mediation;

import android.content.Context;

/**
 * One ad of one network. Pam creates it from an AdProviderConfig and hears its outcome through the
 * AdListener it sets.
 */
public interface AdProvider {
    String getSdkVersion();

    void load(Context context);

    void setListener(AdListener listener);

    boolean showAd(Context context);

    void destroy();
}
