package com.cyberia.saascustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyberia.model.GlobalData;
import com.cyberia.saascustomer.utils.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared test helpers: the server stand-in in this JVM, signing in, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static StubServer server;
	private static int phones = 0;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new StubServer(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** A phone number no test has used yet, so that the tests share the stand-in's state safely. */
	protected static String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
	}

	/** Calls the stand-in as the app does and returns its reply. */
	protected static JSONObject call(String name, String... pairs) throws Exception {
		JSONObject body = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			body.put(pairs[i], pairs[i + 1]);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://saas.example/" + name).openConnection();
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(body.toString().getBytes("UTF-8"));
		os.close();
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int len; (len = is.read(buffer)) != -1;) {
			bos.write(buffer, 0, len);
		}
		return new JSONObject(bos.toString("UTF-8"));
	}

	/** Registers a new user (with a nickname) and signs in as the app does; returns the login data. */
	protected JSONObject signIn() throws Exception {
		String phone = newPhone();
		call("api/regSmsAuthCode", "phone", phone);
		String pwd = new com.cyberia.common.DESUtils().encrypt("abc123");
		call("api/reg", "phone", phone, "pwd", pwd, "authCode", server.accounts.lastSmsCode(phone), "clientId", "",
				"referralCode", "");
		JSONObject data = call("api/login", "phone", phone, "pwd", pwd, "clientId", "").getJSONObject("data");
		call("api/editUserBaseInfo", "accessToken", data.getString("accessToken"), "nick", "测试");
		data.getJSONObject("userBaseInfo").put("nick", "测试");
		ActivityUtils.setUserInfoPre(data, RuntimeEnvironment.getApplication());
		GlobalData.getInstance().setUser(ActivityUtils.getUserSharePre(RuntimeEnvironment.getApplication()));
		return data;
	}

	/** Runs the main looper until the condition holds (a reply has arrived and been shown). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another screen, checks which, and starts it. */
	protected static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
