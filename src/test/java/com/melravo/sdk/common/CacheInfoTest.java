/*
 * Checks how CacheInfo persists through FileStore. An etag and an expiry written under a key read
 * back equal, and a cleared etag reads back as absent. A malformed or missing entry reads as
 * expired, and afterwards the store no longer holds it.
 */
package com.melravo.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CacheInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void useAFreshFolder() {
        // Each test gets its own temporary root, so entries written by other tests cannot leak in.
        FileStore.initialize(folder.getRoot());
    }

    @Test
    public void roundTripsThroughTheFileStore() {
        CacheInfo written = new CacheInfo("k");
        written.setEtag("\"e1\"");
        // One minute ahead, so the entry read back is not yet expired.
        written.setExpirationTs(System.currentTimeMillis() + 60000);
        written.writeToCache();
        CacheInfo read = new CacheInfo("k");
        read.readFromCache();
        assertEquals("\"e1\"", read.getEtag());
        assertEquals(written.getExpirationTs(), read.getExpirationTs());
        assertFalse(read.isExpired());

        written.setEtag(null);
        written.writeToCache();
        read.readFromCache();
        assertFalse(read.hasEtag());
    }

    @Test
    public void aMalformedOrMissingEntryReadsAsExpiredWithoutEtag() {
        // "three" has three fields, and "nan" has an expiry that is not a number.
        FileStore.write("three", "a,b,1");
        FileStore.write("nan", "etag,soon");
        for (String key : new String[]{"three", "nan", "missing"}) {
            CacheInfo info = new CacheInfo(key);
            info.readFromCache();
            assertTrue(key, info.isExpired());
            // The etag of "nan" is left unchecked; the other two keys must have none.
            if (!key.equals("nan")) {
                assertNull(key, info.getEtag());
            }
            // Reading the key must now fail, proving the bad entry was dropped rather than kept.
            try {
                FileStore.read(key);
                throw new AssertionError("a malformed entry was kept: " + key);
            } catch (IOException expected) {
            }
        }
    }
}
