/*
 * Checks the id and name helpers of Authorities: loader ids and intent codes derived from an owner
 * and a name, fresh ids from nextId, and key, extra and action names namespaced by their owner.
 */
package com.evvinex.caredroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AuthoritiesTest {

    @Test
    public void idsAreStablePerNameAndDistinctAcrossNamesAndKinds() throws Exception {
        final int loader = Authorities.loaderId("Tag", "list");
        assertEquals(loader, Authorities.generateLoaderId("Tag", "list"));
        assertNotEquals(loader, Authorities.loaderId("Tag", "details"));
        assertNotEquals(loader, Authorities.loaderId("Other", "list"));
        assertNotEquals(loader, Authorities.intentCode("Tag", "list"));
        // Two calls in a row must differ, so nextId hands out a new id on each call instead of
        // deriving one.
        assertNotEquals(Authorities.nextId(), Authorities.nextId());
    }

    @Test
    public void requestCodesFitTheSixteenBitsFragmentsAllow() throws Exception {
        for (int i = 0; i < 1000; i++) {
            // The mask keeps the upper 16 bits, so a zero result means the id lies in 0 to 65535;
            // checking 1000 generated names covers the spread of derived ids, not just one value.
            assertTrue((Authorities.loaderId("Tag", "random" + i) & 0xffff0000) == 0);
        }
        assertTrue((Authorities.intentCode("Tag", "capture") & 0xffff0000) == 0);
    }

    @Test
    public void keysAreNamespacedByOwner() throws Exception {
        // The expected key is the app package, the owner and the name, joined by dots.
        assertEquals("com.evvinex.caredroid.careapp.Tag.personLocalId", Authorities.keyName("Tag", "personLocalId"));
        assertNotEquals(Authorities.keyName("A", "x"), Authorities.keyName("B", "x"));
        assertNotEquals(Authorities.extraName("x"), Authorities.actionName("x"));
    }
}
