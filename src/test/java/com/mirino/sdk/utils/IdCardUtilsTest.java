/*
 * Checks that isValidIdCard accepts 18-character numbers whose last character, a digit or X,
 * matches, and rejects a changed final digit, 17 or 19 characters, a letter inside, or an empty
 * string.
 */
package com.mirino.sdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardUtilsTest {

    @Test
    public void acceptsIdWithRightCheckDigit() {
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardUtils.isValidIdCard("110101201001011237"));
    }

    @Test
    public void refusesWrongCheckDigitLengthOrLetter() {
        // Differs from the second accepted number only in its last digit, 8 instead of 7.
        assertFalse(IdCardUtils.isValidIdCard("110101201001011238"));
        assertFalse(IdCardUtils.isValidIdCard("11010120100101123"));
        assertFalse(IdCardUtils.isValidIdCard("1101012010010112377"));
        assertFalse(IdCardUtils.isValidIdCard("1101012010A1011237"));
        assertFalse(IdCardUtils.isValidIdCard(""));
    }
}
