/*
 * Checks that AesUtils hex encryption round-trips text, matches a fixed vector for a 16-character
 * key, accepts upper-case hex and gives null when decryption fails.
 */
package com.miui.zeus.utils.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilsTest {
    /**
     * Sixteen ASCII characters give the 16-byte key that AES-128 needs.
     */
    private static final String KEY = "1234567890abcdef";

    @Test
    public void textIsEncryptedAndDecryptedBack() {
        String text = "广告 landing page ✓";
        // The text mixes non-ASCII and ASCII characters, so the round trip also covers character
        // encoding.
        assertEquals(text, AesUtils.decryptFromHex(AesUtils.encryptToHex(text, KEY), KEY));
    }

    @Test
    public void knownKeyAndText() {
        // openssl enc -aes-128-ecb -K 31323334353637383930616263646566 of "hello zeus"
        assertEquals("3a90448ccc1fe61c9dfe47f490410164", AesUtils.encryptToHex("hello zeus", KEY));
        assertEquals("hello zeus", AesUtils.decryptFromHex("3A90448CCC1FE61C9DFE47F490410164", KEY));
    }

    @Test
    public void failedDecryptionGivesNull() {
        // A five-character key is not a valid AES key length; decryptFromHex reports the failure
        // as null rather than throwing.
        assertNull(AesUtils.decryptFromHex("3a90448ccc1fe61c9dfe47f490410164", "short"));
    }
}
