package com.cyberia.saascustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the start of the program. */
public class StartTest extends AppTestCase {

	@Test
	public void noOneSignedInOpensLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(main, LoginActivity.class);
		waitFor(main::isFinishing);
	}

	@Test
	public void signedInShowsTheThreeTabs() throws Exception {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		waitFor(() -> server.accounts.users.size() > 0);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
