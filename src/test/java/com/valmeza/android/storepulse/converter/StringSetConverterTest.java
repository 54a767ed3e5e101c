/*
 * Checks that a string set comes back unchanged from toJson followed by fromJson, and that text
 * which is not valid JSON gives an empty set rather than null or an exception.
 */
package com.valmeza.android.storepulse.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class StringSetConverterTest {
    @Test
    public void roundTripsAndToleratesMalformedJson() {
        Set<String> tags = new HashSet<>(Arrays.asList("store", "walk"));
        assertEquals(tags, StringSetConverter.fromJson(StringSetConverter.toJson(tags)));
        assertTrue(StringSetConverter.fromJson("{not json").isEmpty());
    }
}
