/*
 * Exercises UserController against a StubServer that StubBackend.start launches before each test;
 * that call also points the Setting at the server's URLs and sets the device's ANDROID_ID. Results
 * come back through listener callbacks. Each test therefore registers a listener, starts the call,
 * and waits with Await until the expected number of answers has arrived. It then checks what the
 * server recorded and what SettingController stored. Tests that need a customer already logged in
 * use StubBackend.login. The others add their own customer so they can choose its device limit.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Login and its error answers, profile settings, forgot password, logout, products. */
@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stopped in tearDown after every test, so each setUp starts a new server on a free port.
     */
    private StubServer server;
    private UserController users;
    /**
     * Statuses from the login listener and actions from the user-action listener, kept in arrival
     * order. Tests read them by index, so the first answer after listen() is at index 0.
     */
    private final List<NetworkStatus> logins = new ArrayList<>();
    private final List<UserAction> actions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // This must run before getInstance: start clears the controller singletons left by an
        // earlier test, so a UserController fetched afterwards is bound to this test's context.
        server = StubBackend.start(context);
        users = UserController.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Tests call this after StubBackend.login, which registers and then removes its own login
     * listener. That way the helper's login answer is not counted in logins.
     */
    private void listen() {
        users.registerUserLoginListener((status, user) -> logins.add(status));
        users.registerUserActionListener(actions::add);
    }

    @Test
    public void loginRegistersAndUpdatesTheDeviceAndKeepsTheServerVersion() {
        // The limit is one device. The returned customer number is later compared with the one the
        // logged-in user holds.
        String customerNumber = server.addCustomer("bob", "pw", 1);
        listen();
        users.login("bob", "pw", true, StubBackend.player());
        Await.until(() -> !logins.isEmpty());

        assertEquals(NetworkStatus.SUCCESS, logins.get(0));
        // The device the server registered during login carries the SERIAL that StubBackend.start
        // wrote into ANDROID_ID, both at top level and in its details.
        JsonObject device = server.getDevices("bob").get(0);
        assertEquals(StubBackend.SERIAL, device.get("serial").getAsString());
        assertEquals(StubBackend.SERIAL, device.getAsJsonObject("details").get("serialNo").getAsString());
        User user = users.getActiveUser();
        assertEquals(customerNumber, user.getCustomerNumber());
        assertEquals(device.get("id").getAsLong(), user.getDeviceId());
        assertEquals(device.get("accessKey").getAsString(), user.getAccessKey());
        assertEquals(device.get("mac").getAsString(), SettingController.getInstance(context).getSetting().getMacAddress());
        // The Setting keeps the version the server reported at login. The later drop to 31400
        // shows that the Setting follows the server's value.
        assertEquals(31502L, SettingController.getInstance(context).getSetting().getFokusOnVersion());

        // Below 31500 validateLogin skips the device update and ends with the profile.
        server.setVersion(31400);
        // After the server's version is lowered, the Setting takes 31400, but the device record on
        // the server still holds "31502" from the first login. This shows the device was not
        // updated.
        users.validateLogin(StubBackend.player());
        Await.until(() -> logins.size() == 2);
        assertEquals(NetworkStatus.SUCCESS, logins.get(1));
        assertEquals(31400L, SettingController.getInstance(context).getSetting().getFokusOnVersion());
        assertEquals("31502", server.getDevices("bob").get(0).getAsJsonObject("details").get("fokusOnVersion").getAsString());
    }

    @Test
    public void profileSettingIsStoredOnTheServerAndLoadedBack() {
        StubBackend.login(context, server);
        List<NetworkStatus> updates = new ArrayList<>();
        // The listener is registered before the update starts, so the SUCCESS answer cannot be
        // missed.
        users.registerOnUserAgeRatingListener(updates::add);
        users.updateAgeRatingAgeLevel(12);
        Await.until(() -> !updates.isEmpty());
        assertEquals(NetworkStatus.SUCCESS, updates.get(0));

        User user = users.getActiveUser();
        // The local copy is set to 0 before the reload, so a final value of 12 can only have come
        // from the server's stored profile.
        user.setAgeRating(0);
        users.updateUser(user);
        boolean[] loaded = new boolean[1];
        users.registerOnUserProfileListener(() -> loaded[0] = true);
        users.loadActiveProfile();
        Await.until(() -> loaded[0]);
        assertEquals(12, users.getActiveUser().getAgeRating());
    }

    @Test
    public void forgotPasswordReachesTheServerOnlyForKnownCustomers() {
        server.addCustomer("carl@example.com", "pw", 1);
        List<String> answers = new ArrayList<>();
        // Each answer is recorded as status plus email, so both the outcome and the address it
        // belongs to are checked with one string.
        users.registerOnForgotPasswordListener((status, email) -> answers.add(status + " " + email));
        users.forgotPassword("carl@example.com");
        Await.until(() -> answers.size() == 1);
        users.forgotPassword("nobody@example.com");
        Await.until(() -> answers.size() == 2);

        assertEquals("SUCCESS carl@example.com", answers.get(0));
        // UNKOWN_ERROR is spelled as the enum constant. The first request recorded on the server
        // is the known customer's, sent as email, a pipe, then the default locale's language.
        assertEquals("UNKOWN_ERROR nobody@example.com", answers.get(1));
        assertEquals("carl@example.com|" + Locale.getDefault().getLanguage(), server.getForgotPasswordRequests().get(0));
    }

    @Test
    public void productsAreUnpaidUntilTheServerHasASubscription() {
        StubBackend.login(context, server);
        // Right after login no subscription exists, so the product counts as unpaid.
        assertFalse(users.isProductAvailable(ProductType.XOD_SHOP));
        server.addProductSubscription(StubBackend.USER, "XOD_SHOP");
        List<List<Product>> updates = new ArrayList<>();
        users.registerUserProductsUpdatedListener(updates::add);
        // Subscriptions are fetched again here, because the one just added on the server reaches
        // the app only through this reload and its listener.
        users.loadProductSubscriptions();
        Await.until(() -> !updates.isEmpty());

        assertEquals("XOD_SHOP", updates.get(0).get(0).getProductProductType());
        assertTrue(users.isProductAvailable(ProductType.XOD_SHOP));
        // A type with no subscription stays unavailable after the reload.
        assertFalse(users.isProductAvailable(ProductType.NETWORK_RECORDING));
    }

    @Test
    public void logoutClearsCredentialsAndVersion() {
        StubBackend.login(context, server);
        List<NetworkStatus> updates = new ArrayList<>();
        users.registerOnUserAgeRatingListener(updates::add);
        // The age rating request is still running when logout is called right after it.
        users.updateAgeRatingAgeLevel(12);
        users.logout();
        // The age rating answer arrives after the logout.
        Await.until(() -> !updates.isEmpty());
        // Even though the late answer is SUCCESS, the stored credentials stay cleared. The
        // password is empty or there is no active user, and the version and active user id are
        // both 0.
        assertEquals(NetworkStatus.SUCCESS, updates.get(0));
        User user = users.getActiveUser();
        assertEquals("", user == null ? "" : user.getPassword());
        assertEquals(0L, SettingController.getInstance(context).getSetting().getFokusOnVersion());
        assertEquals(0L, SettingController.getInstance(context).getSetting().getActiveUserId());
    }

    @Test
    public void wrongPasswordOfAStoredUserLogsOut() {
        StubBackend.login(context, server);
        listen();
        // The stored customer logs in again with a wrong password. The result is
        // AUTH_FAILURE_ERROR, a LOGIN_REQUIRED action, and the active user id reset to 0.
        users.login(StubBackend.USER, "wrong", true, StubBackend.player());
        Await.until(() -> !logins.isEmpty());

        assertEquals(NetworkStatus.AUTH_FAILURE_ERROR, logins.get(0));
        assertEquals(UserAction.LOGIN_REQUIRED, actions.get(0));
        assertEquals(0L, SettingController.getInstance(context).getSetting().getActiveUserId());
    }

    @Test
    public void deviceBeyondTheLimitIsAConflict() {
        server.addCustomer("dora", "pw", 1);
        listen();
        users.login("dora", "pw", true, StubBackend.player());
        Await.until(() -> !logins.isEmpty());
        // A different ANDROID_ID makes the second login come from a second device, which is beyond
        // this customer's limit of one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0e0d0c0b0a0908");
        users.login("dora", "pw", true, StubBackend.player());
        Await.until(() -> logins.size() == 2);

        assertEquals(NetworkStatus.SUCCESS, logins.get(0));
        assertEquals(NetworkStatus.CONFLICT, logins.get(1));
        assertEquals(UserAction.TOO_MANY_REGISTRED_DEVICES, actions.get(0));
        // The server still lists only the first device, and the refused login also clears the
        // active user id.
        assertEquals(1, server.getDevices("dora").size());
        assertEquals(0L, SettingController.getInstance(context).getSetting().getActiveUserId());
    }
}
