/*
 * Robolectric tests of the account screens: login, registration, password recovery and the two
 * nickname screens, plus the status mapping of raw replies and the local phone and password
 * checks. Each test seeds users through server.accounts, builds an activity, types into its fields
 * and clicks its buttons through the inherited helpers, then waits for a toast or for the next
 * screen. Results are checked in three places: the app's shared preferences, GlobalData's current
 * user and the user record kept by the test server.
 */
package com.cyberia.saascustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyberia.common.DESUtils;
import com.cyberia.model.GlobalData;
import com.cyberia.saascustomer.setup.ModifyNickActivity;
import com.cyberia.saascustomer.utils.ActivityUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, recover the password, first-login nickname, modify the nickname. */
public class AccountTest extends AppTestCase {

	private static SharedPreferences prefs() {
		// The app writes phone, accessToken and nick to this same preference file, and the
		// assertions read those keys back from it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("zhihuiwuliu", Context.MODE_PRIVATE);
	}

	/** The class of the screen the activity starts, without starting it (MainActivity would rewrite the nick). */
	private static String started(Activity from) throws Exception {
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda store the intent, because a lambda can only
		// capture effectively final locals. waitFor keeps polling until an activity start is
		// recorded.
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		return i[0].getComponent().getClassName();
	}

	private static LoginActivity logIn(String phone, String pwd) {
		// setup runs create, start and resume, so the screen is ready for typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_et, phone);
		type(login, R.id.pwd_et, pwd);
		click(login, R.id.login_btn);
		return login;
	}

	@Test
	public void logInOpensMainOrFirstLoginInput() throws Exception {
		String named = newPhone(), fresh = newPhone();
		server.accounts.addUser(named, "abc123", "老李");
		server.accounts.addUser(fresh, "abc123", "");
		// first: MainActivity's version reply, which lands when it will, stores its user again
		next(logIn(fresh, "abc123"), FirstLoginInputActivity.class);
		assertEquals(fresh, prefs().getString("phone", ""));
		// An empty phone is rejected with a toast on a new login screen, and the same screen is
		// then reused for the retries below.
		LoginActivity login = logIn("", "abc123");
		waitForToast("请输入手机号码");
		type(login, R.id.user_et, named);
		type(login, R.id.pwd_et, "abc999");
		click(login, R.id.login_btn);
		// A wrong password for an existing user is refused by the server, and its message is shown
		// as the toast.
		waitForToast("密码错误");
		type(login, R.id.pwd_et, "abc123");
		click(login, R.id.login_btn);
		next(login, MainActivity.class);
		// The token saved on the device must equal the one the server issued for this user.
		assertEquals(server.accounts.users.get(named).getString("accessToken"), prefs().getString("accessToken", ""));
		assertEquals("老李", GlobalData.getInstance().getCurrentUser().getNick());
	}

	@Test
	public void registerWithSmsCodeOpensFirstLoginInput() throws Exception {
		String phone = newPhone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.register_user_et, phone);
		click(reg, R.id.register_auth_code_btn);
		waitForToast("验证码已发送");
		// Once the code is sent, the code button is disabled so it cannot be pressed again.
		assertFalse(reg.findViewById(R.id.register_auth_code_btn).isEnabled());
		type(reg, R.id.register_pwd_et, "abc123");
		type(reg, R.id.register_auth_code_et, "12345");
		click(reg, R.id.register_submit_btn);
		// A made-up code reaches the server and is refused there, not by a local check.
		waitForToast("验证码错误");
		// lastSmsCode returns the code the server issued for this phone, so the second submit
		// succeeds.
		type(reg, R.id.register_auth_code_et, server.accounts.lastSmsCode(phone));
		click(reg, R.id.register_submit_btn);
		next(reg, FirstLoginInputActivity.class);
		// The server stores the password exactly as typed.
		assertEquals("abc123", server.accounts.users.get(phone).getString("pwd"));
		assertEquals(server.accounts.users.get(phone).getString("accessToken"), prefs().getString("accessToken", ""));
	}

	@Test
	public void recoverPasswordThenLogInWithTheNewOne() throws Exception {
		String phone = newPhone();
		server.accounts.addUser(phone, "abc123", "老张");
		RecoverPwdActivity rec = Robolectric.buildActivity(RecoverPwdActivity.class).setup().get();
		// A number that was never added to server.accounts is refused when the code is requested.
		type(rec, R.id.recover_pwd_user_et, newPhone());
		click(rec, R.id.recover_pwd_auth_code_btn);
		waitForToast("该手机号未注册");
		// refused: the code button can be used again
		assertTrue(rec.findViewById(R.id.recover_pwd_auth_code_btn).isEnabled());
		type(rec, R.id.recover_pwd_user_et, phone);
		click(rec, R.id.recover_pwd_auth_code_btn);
		waitForToast("验证码已发送");
		type(rec, R.id.recover_pwd_pwd_et, "new456");
		click(rec, R.id.recover_pwd_submit_btn);
		// Submitting without a code is caught on the screen before any request.
		waitForToast("请输入验证码");
		type(rec, R.id.recover_pwd_auth_code_et, server.accounts.lastSmsCode(phone));
		click(rec, R.id.recover_pwd_submit_btn);
		next(rec, LoginActivity.class);
		// Recovery ends on the login screen with this toast, and the new password then logs in.
		assertEquals("密码修改成功，请重新登录。", ShadowToast.getTextOfLatestToast());
		assertEquals("new456", server.accounts.users.get(phone).getString("pwd"));
		next(logIn(phone, "new456"), MainActivity.class);
	}

	@Test
	public void firstLoginNicknameOpensMain() throws Exception {
		String phone = newPhone();
		// setUserInfoPre stores the returned user, whose nick is empty, as the current user, so
		// the screen submits with that user's token.
		ActivityUtils.setUserInfoPre(server.accounts.addUser(phone, "abc123", ""), RuntimeEnvironment.getApplication());
		FirstLoginInputActivity first = Robolectric.buildActivity(FirstLoginInputActivity.class).setup().get();
		// A nick of spaces only is rejected on this screen, whereas ModifyNickActivity below lets
		// spaces through to the server.
		type(first, R.id.name_et, "  ");
		click(first, R.id.ok_btn);
		waitForToast("请输入昵称");
		type(first, R.id.name_et, "小王");
		click(first, R.id.ok_btn);
		assertEquals(MainActivity.class.getName(), started(first));
		assertEquals("小王", prefs().getString("nick", ""));
		assertEquals("小王", GlobalData.getInstance().getCurrentUser().getNick());
		assertEquals("小王", server.accounts.users.get(phone).getString("nick"));
		// Completing the first-login input must also clear the server's isNeedModifyUserBaseInfo
		// flag to "0".
		assertEquals("0", server.accounts.users.get(phone).getString("isNeedModifyUserBaseInfo"));
	}

	@Test
	public void modifyNicknameSavesItAndOpensMain() throws Exception {
		String phone = signIn().getJSONObject("userBaseInfo").getString("phone");
		ModifyNickActivity nick = Robolectric.buildActivity(ModifyNickActivity.class).setup().get();
		type(nick, R.id.modify_name_et, "");
		click(nick, R.id.title_right_btn);
		// An empty nick is caught locally; the spaces on the next try are refused by the server
		// with a different message.
		waitForToast("请输入昵称");
		type(nick, R.id.modify_name_et, "  ");
		click(nick, R.id.title_right_btn);
		waitForToast("昵称不能为空");
		// refused by the server: the loading dialog is gone, the screen stays
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(nick.isFinishing());
		type(nick, R.id.modify_name_et, "新昵称");
		click(nick, R.id.title_right_btn);
		assertEquals(MainActivity.class.getName(), started(nick));
		assertEquals("新昵称", prefs().getString("nick", ""));
		assertEquals("新昵称", GlobalData.getInstance().getCurrentUser().getNick());
		assertEquals("新昵称", server.accounts.users.get(phone).getString("nick"));
	}

	// 规则：状态映射、令牌失效、手机号与密码校验

	@Test
	public void statusJsonMapsTheRepliesAndShowsTheirMessage() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		JSONObject data = signIn();
		String phone = data.getJSONObject("userBaseInfo").getString("phone"), old = data.getString("accessToken");
		String pwd = new DESUtils().encrypt("abc123");
		ShadowToast.reset();
		// A good reply maps to 0 and shows no toast.
		assertEquals(0, ActivityUtils.getStatusJson(c, call("api/getVersion", "accessToken", old)));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Logging in again through a raw call issues a new token, so old is stale from here on.
		call("api/login", "phone", phone, "pwd", pwd, "clientId", "");
		// Each row holds the expected status, the expected toast, the endpoint name and then
		// key/value pairs: "1" for a stale or empty token, "2" for a wrong password or an unknown
		// endpoint.
		String[][] cases = { { "1", "账号已在其他设备登录", "getVersion", "accessToken", old },
				{ "1", "请先登录", "getVersion", "accessToken", "" },
				{ "2", "密码错误", "login", "phone", phone, "pwd", new DESUtils().encrypt("abc999"), "clientId", "" },
				{ "2", "未知接口 noSuch", "noSuch" } };
		for (String[] k : cases) {
			// The first three entries of each row are the expectations, so the pairs start at
			// index 3.
			String[] pairs = java.util.Arrays.copyOfRange(k, 3, k.length);
			// The expected toast doubles as the assertion message, so a failure names its row.
			assertEquals(k[1], k[0], String.valueOf(ActivityUtils.getStatusJson(c, call("api/" + k[2], pairs))));
			assertEquals(k[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void staleTokenSendsTheNickChangeToLogin() throws Exception {
		JSONObject data = signIn();
		ModifyNickActivity nick = Robolectric.buildActivity(ModifyNickActivity.class).setup().get();
		// The token is rotated after the screen was built, so the nick change goes out with a
		// stale token.
		call("api/login", "phone", data.getJSONObject("userBaseInfo").getString("phone"), "pwd",
				new DESUtils().encrypt("abc123"), "clientId", "");
		type(nick, R.id.modify_name_et, "新昵称");
		click(nick, R.id.title_right_btn);
		next(nick, LoginActivity.class);
		assertEquals("账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		// The rejected change leaves the server's nick at the value signIn set up.
		assertEquals("测试", server.accounts.users.get(data.getJSONObject("userBaseInfo").getString("phone")).getString("nick"));
	}

	@Test
	public void registerChecksPhoneAndPasswordBeforeSending() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Rows test the boundaries: phones of 10 and 12 digits, a 12 prefix and a letter;
		// passwords of 5 and 17 characters and one with an underscore. The last two rows pass both
		// checks and stop at the empty code field.
		String bad = "请输入正确的手机号码", badPwd = "密码须为6至16位字母或数字", passed = "请输入验证码";
		String[][] cases = { { "", "abc123", "请输入手机号码" }, { "1381234567", "abc123", bad },
				{ "138123456789", "abc123", bad }, { "12812345678", "abc123", bad }, { "1381234567a", "abc123", bad },
				{ "13812345678", "", "请输入密码" }, { "13812345678", "abc12", badPwd },
				{ "13812345678", "abcdefgh123456789", badPwd }, { "13812345678", "abc_123", badPwd },
				{ "19912345678", "abcdef", passed }, { "13012345678", "ABCdefgh12345678", passed } };
		for (String[] k : cases) {
			// The toast record is cleared for each row, so each assertion sees only the toast from
			// its own click.
			ShadowToast.reset();
			type(reg, R.id.register_user_et, k[0]);
			type(reg, R.id.register_pwd_et, k[1]);
			click(reg, R.id.register_submit_btn);
			assertEquals(k[0] + " " + k[1], k[2], ShadowToast.getTextOfLatestToast());
		}
	}
}
