/*
 * Checks where the launch path leads. With no stored account the splash opens the guide. Once an
 * account is saved and the application's onCreate has run again, that account is the session's
 * selected name and the splash opens the main screen.
 */
package com.lannoro.sigma.activity;

import static org.junit.Assert.assertEquals;

import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.store.MailAccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withoutAccountTheSplashLeadsToTheGuide() {
        assertEquals(GuideActivity.class, TestSupport.launch().getClass());
    }

    @Test
    public void aStoredAccountIsTheSessionAndTheSplashLeadsToTheMainScreen() {
        MailAccountStore.getInstance().save(new MailAccountInfo(null, 0, "ann@sigma.test", "x", "", "Ann"));
        // Rerun after the save so the application's session is built from the stored account,
        // which the next assertion reads.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("ann@sigma.test", CustomApplication.getSession().getSelectedName());
        assertEquals(MainActivity.class, TestSupport.launch().getClass());
    }
}
