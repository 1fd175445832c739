/*
 * Checks that a logged-in user is still there after init runs again, and that logout followed by
 * init leaves no user ID and no message list. With nobody logged in, refreshUserInfo must report
 * failure.
 */
package com.ralsatia.ralsatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsatia.ralsatia.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The login state the account jobs rest on: kept across a restart, forgotten on logout. */
public class CacheManagerRulesTest extends JobTest {

    @Test
    public void loginSurvivesARestartAndLogoutForgetsTheUserAndHisMessages() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        logIn("10001");
        cache.saveMsgList("{\"errorCode\":0,\"messages\":[{\"content\":\"Welcome\",\"read\":1001}]}");
        // Calling init again stands for a restart, so the checks that follow see the state as init
        // rebuilds it.
        cache.init(RuntimeEnvironment.getApplication());
        assertTrue(cache.isLoggedIn());
        assertEquals("10001", cache.getUserID());
        assertEquals(cache.getUserID(), cache.getUserOrDefault().getUserID());
        assertEquals("Alex", cache.getUserOrDefault().getNickname());

        cache.logout();
        cache.init(RuntimeEnvironment.getApplication());
        assertFalse(cache.isLoggedIn());
        assertEquals("", cache.getUserID());
        // After logout getUserOrDefault still returns an object whose user ID is null, so callers
        // can read it without a null check.
        assertNotNull(cache.getUserOrDefault());
        assertNull(cache.getUserOrDefault().getUserID());
        assertNull(cache.getMsgList());
        // A one-element array lets the anonymous callback record the failure, because it can only
        // capture effectively final locals.
        final boolean[] failed = {false};
        cache.refreshUserInfo(RuntimeEnvironment.getApplication(), new CacheManager.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        // This check runs right after the call, so it relies on refreshUserInfo calling onFailure
        // before it returns.
        assertTrue(failed[0]);
    }
}
