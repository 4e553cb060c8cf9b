/*
 * Round-trips a saved account list through DesCipher.encrypt3DES and decrypt3DES. It also checks
 * that text which is not a cipher text gives null rather than an exception.
 */
package com.bratelio.cashier.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved account list (LoginAct's "Acc"/"accs" preference) is stored 3DES-encrypted. */
@RunWith(RobolectricTestRunner.class)
public class DesCipherTest {

    @Test
    public void accountListSurvivesTheCipher() {
        String accounts = "[{\"account\":\"13800000000\",\"password\":\"\"}]";
        String stored = DesCipher.encrypt3DES(accounts);
        // Encrypting must change the JSON, and decrypting must restore it character for character,
        // including the empty password.
        assertNotEquals(accounts, stored);
        assertEquals(accounts, DesCipher.decrypt3DES(stored));
    }

    @Test
    public void damagedTextDecryptsToNull() {
        assertNull(DesCipher.decrypt3DES("not base64 of a cipher text"));
    }
}
