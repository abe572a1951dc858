/*
 * Tests Google sign-in through staticCall as Lua calls it, answering the sign-in activity's
 * start-for-result by hand and checking what reaches Lua. loginAnswered installs a Play services
 * package so that login starts the sign-in screen with request code 9001 and the configured web
 * client ID, then feeds back the given result. Each test signs out afterwards so an account does
 * not carry into the next test.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.common.activity.MyActivity;
import com.common.google.SDK_GoogleLogin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class GoogleLoginTest extends LuaSide {
	private static final String LOGIN = "{\"className\":\"com.common.google.SDK_GoogleLogin\",\"fnName\":\"login\",\"params\":[]}";

	/** Logs in with Play services installed, as Lua does; the sign-in screen answers with these extras. */
	private List<String> loginAnswered(int resultCode, Intent answer) throws Exception {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Without this installed package, login shows a Play services error dialog instead and
		// starts nothing, as the first test checks.
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		call("staticCall", LOGIN);
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9001, signIn.requestCode);
		assertEquals("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com", signIn.intent.getStringExtra("serverClientId"));
		// The answer goes straight back as the activity's result, and the Lua calls it caused are
		// returned.
		shadowOf(activity).receiveResult(signIn.intent, resultCode, answer);
		return lua();
	}

	private static Intent account() {
		return new Intent().putExtra("id", "1001").putExtra("email", "p@example.com").putExtra("idToken", "tok");
	}

	@After
	public void signOut() {
		SDK_GoogleLogin.logout();
	}

	@Test
	public void withoutPlayServicesLoginShowsTheirErrorDialogAndNoSignIn() throws Exception {
		call("staticCall", LOGIN);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, started().size());
	}

	@Test
	public void anAnswerWithAnAccountSendsTheLoginResult() throws Exception {
		assertEquals(Arrays.asList("OnSdkCallback onLoginResult {\"msg\":\"success\",\"authCode\":null,\"errorCode\":0,"
				+ "\"id\":\"1001\",\"email\":\"p@example.com\",\"isSuccess\":1,\"token\":\"tok\"}"), loginAnswered(Activity.RESULT_OK, account()));
	}

	@Test
	public void aFailureSendsItsCodeAndACancelSendsNothing() throws Exception {
		// Status 7 is sent as a failure with that code and an empty email. Status 12501 sends
		// nothing, and a null answer still sends one callback.
		String failure = loginAnswered(Activity.RESULT_CANCELED, new Intent().putExtra("status", 7)).get(0);
		assertTrue(failure, failure.contains("\"isSuccess\":0") && failure.contains("\"errorCode\":7") && failure.contains("\"email\":\"\""));
		assertEquals(0, loginAnswered(Activity.RESULT_CANCELED, new Intent().putExtra("status", 12501)).size());
		assertEquals(1, loginAnswered(Activity.RESULT_CANCELED, null).size());
	}

	@Test
	public void onStartRestoresTheAccountForAPendingLogin() throws Exception {
		loginAnswered(Activity.RESULT_OK, account());
		// After a successful login, a second login is left pending. Building a new MyActivity must
		// answer it with the stored account, and only once.
		call("staticCall", LOGIN);
		Robolectric.buildActivity(MyActivity.class).setup();
		List<String> calls = lua();
		assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).contains("\"email\":\"p@example.com\""));
	}

	@Test
	public void logoutAndRevokeAccessForgetTheAccount() throws Exception {
		loginAnswered(Activity.RESULT_OK, account());
		call("staticCall", "{\"className\":\"com.common.google.SDK_GoogleLogin\",\"fnName\":\"logout\",\"params\":[]}");
		// Both logout and revokeAccess must leave no last signed-in account; the test signs in
		// again between them so that each is checked on its own.
		assertNull(GoogleSignIn.getLastSignedInAccount(activity));
		loginAnswered(Activity.RESULT_OK, account());
		call("staticCall", "{\"className\":\"com.common.google.SDK_GoogleLogin\",\"fnName\":\"revokeAccess\",\"params\":[]}");
		assertNull(GoogleSignIn.getLastSignedInAccount(activity));
	}
}
