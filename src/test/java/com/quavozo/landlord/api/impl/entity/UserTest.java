/*
 * Checks how User's isVip code maps to the landlord and tenant VIP checks, using users built by
 * withVip with only that field set.
 */
package com.quavozo.landlord.api.impl.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserTest {

    private static User withVip(String isVip) {
        User user = new User();
        user.isVip = isVip;
        return user;
    }

    /** Code "3" is both a landlord and a tenant VIP; "1" only landlord, "2" only tenant. */
    @Test
    public void vipCodesGrantTheirRoles() {
        assertTrue(withVip("1").isLandlordVip());
        assertFalse(withVip("1").isTenantVip());
        assertTrue(withVip("2").isTenantVip());
        assertFalse(withVip("2").isLandlordVip());
        assertTrue(withVip("3").isLandlordVip());
        assertTrue(withVip("3").isTenantVip());
        // "0" grants neither role; only its landlord check is asserted here.
        assertFalse(withVip("0").isLandlordVip());
    }
}
