package com.melravo.sdk.common;

/**
 * Marker interfaces that the ProGuard rules keep: a Keep class whole, a KeepMethods class's methods.
 */
public interface Proguard {
    interface Keep {
    }

    interface KeepMethods {
    }
}
