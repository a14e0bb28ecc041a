/*
 * Exercises, under Robolectric, the app's version check, the city route file download and the
 * About Us screen against the test server that AppTestCase provides. Each test signs in, sets the
 * app and route versions the server offers through server.accounts.offerVersions, and may replace
 * the files it serves at ROUTES and APK. It then drives activities and waits on dialogs, toasts,
 * started intents or GlobalData. The @After method puts the offer back to (1, 0) and re-registers
 * both files, so a test that blanked a file does not leave the next one without it.
 */
package com.cyberia.saascustomer.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.cyberia.model.GlobalData;
import com.cyberia.model.User;
import com.cyberia.saascustomer.AppTestCase;
import com.cyberia.saascustomer.LoginActivity;
import com.cyberia.saascustomer.MainActivity;
import com.cyberia.saascustomer.R;
import com.cyberia.saascustomer.utils.AddressUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Accounts;

/** The version check, updating the routes, About us. */
public class VersionAndAboutTest extends AppTestCase {

	/**
	 * Keys for server.file; a test that passes null for one makes the next download of that path
	 * fail.
	 */
	private static final String ROUTES = "/u//version//city//json.txt", APK = "/apk/saascustomer.apk";

	@After
	public void offerNothingNewer() throws Exception {
		server.accounts.offerVersions(1, 0);
		server.file(ROUTES, Accounts.class.getResourceAsStream("address.json").readAllBytes());
		server.file(APK, "stand-in apk".getBytes("UTF-8"));
	}

	/** The route file the stand-in serves, as AddressUtils.getJson reads it (lines joined). */
	private static String routeFile() {
		// The "\\A" delimiter makes Scanner return the whole stream as one token; only "\n" is
		// removed, so any "\r" would stay in the expected text.
		return new Scanner(Accounts.class.getResourceAsStream("address.json"), "UTF-8").useDelimiter("\\A").next()
				.replace("\n", "");
	}

	/** The latest shown dialog other than a progress dialog and old. */
	private static AlertDialog dialogAfter(AlertDialog old) throws Exception {
		// A one-element array carries the dialog out of the lambda, which can only capture
		// effectively final locals. ProgressDialog extends AlertDialog, so the latest dialog may
		// be a progress dialog and has to be skipped.
		AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0] != old
				&& !(d[0] instanceof ProgressDialog) && d[0].isShowing());
		return d[0];
	}

	@Test
	public void newerAppVersionShowsTheUpdateDialogAtStartAndFromAboutUs() throws Exception {
		signIn();
		// App version 2 is offered while the About screen shows 1.0 for the installed app, so the
		// start finds a newer version and shows the update dialog.
		server.accounts.offerVersions(2, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog update = dialogAfter(null);
		assertEquals("新版本：修正了若干问题。", shadowOf(update).getMessage());
		// The install intent only appears once the download has finished, so it is polled for
		// rather than read at once.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals("saascustomer.apk", apk.getName());
		assertEquals("stand-in apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

		// dialogAfter(update) skips the first dialog, which may still be the latest one recorded
		// when About Us is opened.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		click(about, R.id.about_us_detection_update_ll);
		AlertDialog again = dialogAfter(update);
		assertEquals("新版本：修正了若干问题。", shadowOf(again).getMessage());
		// verType 1 is no forced update: the dialog can be declined
		assertEquals(View.VISIBLE, again.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// a failed download closes its progress dialog
		server.file(APK, null);
		// This download now fails because the APK path was cleared just above.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click show its progress dialog, so the next line can
		// capture it before the failure closes it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitForToast("下载新版本失败");
		assertFalse(progress.isShowing());
	}

	@Test
	public void newerCityConfigDownloadsAndReloadsTheRouteFile() throws Exception {
		signIn();
		// Route version 3 is above the stored addressCode (0 when absent), so the start tries to
		// download the route file.
		server.accounts.offerVersions(1, 3);
		// a failed download keeps the old version code, so the next start offers the file again
		server.file(ROUTES, null);
		Robolectric.buildActivity(MainActivity.class).create();
		waitForToast("更新线路失败！");
		// A default of 0 means this also passes when the key was never written, as long as no
		// other code is stored.
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("zhihuiwuliu", Context.MODE_PRIVATE)
				.getInt("addressCode", 0));
		// This restores the route file but also resets the offer to (1, 0), so route version 3 is
		// offered again on the next line.
		offerNothingNewer();
		server.accounts.offerVersions(1, 3);
		// create() only: the deliver tab's onResume would load the file itself
		Robolectric.buildActivity(MainActivity.class).create();
		waitForToast("已是最新线路！");
		assertEquals(routeFile(), GlobalData.getInstance().getAddressJson());
		// After a good download the stored code follows the offered one, from 0 to 3.
		assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("zhihuiwuliu", Context.MODE_PRIVATE)
				.getInt("addressCode", 0));
	}

	@Test
	public void updateRoutesFromThePersonalCentre() throws Exception {
		signIn();
		User before = GlobalData.getInstance().getCurrentUser();
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = started.get();
		// the start's version reply has been handled when it has stored the user again
		waitFor(() -> GlobalData.getInstance().getCurrentUser() != before);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		View updata = main.getSupportFragmentManager().findFragmentByTag("个人中心").getView()
				.findViewById(R.id.setup_address_updata);
		// a download cut off partway fails and leaves the route file as it was
		String routes = AddressUtils.getJson(main);
		// Port 0 takes any free port. The thread reads the request headers up to the blank line,
		// then sends one 5-byte chunk without the terminating zero-size chunk. Try-with-resources
		// then closes the socket, so the body ends partway.
		ServerSocket cut = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = cut.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				while (!request.readLine().isEmpty()) {
				}
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n[{\"nm\r\n".getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// The next request is expected to reach this socket through the proxy port. startServer is
		// called before the click that should succeed.
		System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
		updata.performClick();
		waitForToast("更新线路失败！");
		cut.close();
		assertEquals(routes, AddressUtils.getJson(main));
		startServer();
		updata.performClick();
		waitForToast("已是最新线路！");
		assertEquals(routeFile(), GlobalData.getInstance().getAddressJson());
		// the routes are reloaded even when the screen has gone before the download ends
		GlobalData.getInstance().setAddressJson(null);
		updata.performClick();
		started.pause().stop().destroy();
		waitFor(() -> routeFile().equals(GlobalData.getInstance().getAddressJson()));
	}

	@Test
	public void aboutUsShowsTheVersionChecksAgreementCallsAndSignsOut() throws Exception {
		signIn();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.about_us_version_num_tv)).getText().toString());
		click(about, R.id.about_us_detection_update_ll);
		// The @After offer of (1, 0) is in force here, so the check finds nothing newer than 1.0.
		waitForToast("已是最新版本");
		click(about, R.id.setup_aboutus_agreement_contents_btn);
		AgreementContentsActivity agreement = next(about, AgreementContentsActivity.class);
		assertTrue(((TextView) agreement.findViewById(R.id.agreement_content_tv)).getText().length() > 20);
		click(about, R.id.setup_aboutus_customer_phone_btn);
		AlertDialog ask = dialogAfter(null);
		assertEquals("是否拨打客服电话？", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's handler start the call intent before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		click(about, R.id.sign_out_btn);
		next(about, LoginActivity.class);
		assertTrue(about.isFinishing());
		// The "x" default tells an empty stored token from a removed key: a removed key would
		// return "x" and fail this test.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("zhihuiwuliu", Context.MODE_PRIVATE)
				.getString("accessToken", "x"));
	}
}
