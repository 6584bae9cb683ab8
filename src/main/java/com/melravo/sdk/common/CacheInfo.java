/*
 * Keeps an ETag and an expiry time in milliseconds for one cache key. Both are persisted through
 * FileStore as a single "etag,expiry" text value, which readFromCache loads and writeToCache
 * saves.
 */
package com.melravo.sdk.common;

import java.io.IOException;
import java.util.Locale;

public class CacheInfo {
    private String etag;

    private long expirationTs;

    private String cacheKey;

    public CacheInfo(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void delete() {
        FileStore.delete(cacheKey);
    }

    public String getEtag() {
        return etag;
    }

    public long getExpirationTs() {
        return expirationTs;
    }

    public boolean hasEtag() {
        return etag != null;
    }

    public boolean isExpired() {
        return expirationTs < System.currentTimeMillis();
    }

    public void readFromCache() {
        String value;
        try {
            value = FileStore.read(cacheKey);
        } catch (IOException e) {
            etag = null;
            expirationTs = 0;
            return;
        }

        // Exactly two comma-separated fields are accepted. An ETag that contains a comma, or a
        // value like "abc," whose empty trailing field split drops, is treated as corrupt and
        // deleted.
        String[] split = value.split(",");
        if (split.length != 2) {
            delete();
            etag = null;
            expirationTs = 0;
            return;
        }

        etag = split[0];
        // writeToCache formats a null ETag as the text "null", so it is mapped back to null here.
        if (etag.equals("null")) {
            etag = null;
        }
        try {
            expirationTs = Long.valueOf(split[1]);
        } catch (NumberFormatException e) {
            Logger.error("Got invalid expiration time: " + split[1]);
            expirationTs = 0;
            delete();
        }
    }

    public void writeToCache() {
        // Locale.ENGLISH keeps the number format the same on every device, producing for example
        // "abc,1700000000000".
        String value = String.format(Locale.ENGLISH,"%s,%d", etag, expirationTs);
        FileStore.write(cacheKey, value);
    }

    @Override
    public String toString() {
        return "CacheInfo{" +
                "etag='" + etag + '\'' +
                ", expirationTs=" + expirationTs +
                '}';
    }

    public void setExpirationTs(long expirationTs) {
        this.expirationTs = expirationTs;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
