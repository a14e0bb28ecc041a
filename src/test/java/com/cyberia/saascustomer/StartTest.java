package com.cyberia.saascustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;

import com.cyberia.model.GlobalData;
import com.cyberia.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start of the program, as the host launches it. */
public class StartTest extends AppTestCase {

	@Test
	public void noOneSignedInOpensLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(main, LoginActivity.class);
		waitFor(main::isFinishing);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInShowsTheThreeTabs() throws Exception {
		JSONObject login = signIn();
		User before = GlobalData.getInstance().getCurrentUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("我要发货"));
		// The version reply stores the user again; the app stays on its tabs.
		waitFor(() -> GlobalData.getInstance().getCurrentUser() != before);
		assertEquals(login.getJSONObject("userBaseInfo").getString("userId"),
				GlobalData.getInstance().getCurrentUser().getUserId());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		// keys other than Back keep their default handling (volume keys stay with the system)
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
