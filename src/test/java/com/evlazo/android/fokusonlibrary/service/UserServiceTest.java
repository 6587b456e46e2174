/*
 * Checks that UserService keeps one active user under Robolectric's application context. Saving an
 * authenticated user either adds a user or, for a customer number it already has, updates that
 * user. The user saved last becomes the active one, with default settings and a password that can
 * be checked.
 */
package com.evlazo.android.fokusonlibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    /**
     * Builds an unsaved user whose username is derived from the customer number, so "2" gives
     * "name2", which the check on the active user relies on; the access key is always the same.
     */
    private static User user(String customerNumber, String password) {
        User user = new User();
        user.setCustomerNumber(customerNumber);
        user.setUsername("name" + customerNumber);
        user.setPassword(password);
        user.setAccessKey("123");
        return user;
    }

    /** The active user is the one the setting row points at; a known customer is updated, not added. */
    @Test
    public void activeUserFollowsTheLastAuthenticatedCustomer() {
        UserService service = new UserService(RuntimeEnvironment.getApplication());
        assertNull(service.getActiveUser());

        service.updateElseInsertAuthenticatedUser(user("1", "one"));
        User second = service.updateElseInsertAuthenticatedUser(user("2", "two"));
        User active = service.getActiveUser();
        assertEquals(second.getId(), active.getId());
        assertEquals("name2", active.getUsername());
        assertTrue(active.isActiveUser());
        assertTrue(active.isShowHelpOnStartUp());
        assertEquals(FoMediaPlayerStreamingProfile.AUTOMATIC, active.getStreamingProfile());

        // Saving customer "1" again with a new password makes it active once more, and the id
        // check below shows its stored user is reused rather than a new one added.
        User first = service.updateElseInsertAuthenticatedUser(user("1", "new"));
        assertEquals("1", service.getActiveUser().getCustomerNumber());
        // A password with spaces around it still matches the stored "new", while the replaced
        // "one" no longer does.
        assertTrue(service.validatePassword(" new "));
        assertFalse(service.validatePassword("one"));
        assertEquals(first.getId(), service.getActiveUser().getId());
    }
}
