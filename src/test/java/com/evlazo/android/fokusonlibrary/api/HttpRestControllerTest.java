/*
 * Runs HttpRestController against a stub server started for each test. The listener registered in
 * setUp records every answer as "status tag response", and the tests compare those strings. One
 * test shows a plain GET returning the portal page and, after login, an authenticated GET
 * returning the customer number; the other shows that a request given its own listener bypasses
 * the shared one and that an authenticated call without an active user throws.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserMissingException;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Plain and authenticated requests to a caller-given URL. */
@RunWith(RobolectricTestRunner.class)
public class HttpRestControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HttpRestController rest;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start(context);
        rest = HttpRestController.getInstance(context);
        // The shared listener flattens status, tag and body into one string, so a single assertion
        // covers all three.
        rest.registerOnHttpRestListener((response, status, tag) -> answers.add(status + " " + tag + " " + response));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void plainAndAuthenticatedRequests() throws UserMissingException {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", "rest test");
        rest.httpRequest(server.getBaseUrl() + "/portal/index.html", Request.Method.GET, params, "page");
        // Waiting for the exact count also fixes the order: the first answer belongs to the page
        // request and the second to the authenticated one.
        Await.until(() -> answers.size() == 1);
        assertTrue(answers.get(0), answers.get(0).startsWith("SUCCESS page <!DOCTYPE html>"));

        User user = StubBackend.login(context, server);
        rest.httpRequestAuthenticated(server.getBaseUrl() + "/auth/rs/customer/auth", Request.Method.GET, null, "auth");
        Await.until(() -> answers.size() == 2);
        // The authenticated answer echoes the logged-in user's customer number, which proves the
        // credentials reached the server.
        assertEquals("SUCCESS auth {\"customerNumber\":\"" + user.getCustomerNumber() + "\"}", answers.get(1));
    }

    @Test
    public void requestsWithoutCredentialsFail() {
        List<String> own = new ArrayList<>();
        // This overload takes its own listener and an int tag, so the answer lands in own and
        // never in answers.
        rest.httpRequest(server.getBaseUrl() + "/auth/rs/customer/auth", Request.Method.GET, null, 7,
                (response, status, tag) -> own.add(status + " " + tag + " [" + response + "]"));
        Await.until(() -> !own.isEmpty());
        // The brackets make the empty response body visible in the expected string.
        assertEquals("AUTH_FAILURE_ERROR 7 []", own.get(0));
        assertTrue(answers.isEmpty());

        try {
            rest.httpRequestAuthenticated(server.getBaseUrl() + "/auth/rs/customer/auth", Request.Method.GET, null, 8);
            // Reaching this line means no exception was thrown, so the test fails explicitly.
            throw new AssertionError("no active user, yet no exception");
        } catch (UserMissingException expected) {
            // The shared listener stays empty, so the failed call sent nothing that produced an
            // answer.
            assertTrue(answers.isEmpty());
        }
    }
}
