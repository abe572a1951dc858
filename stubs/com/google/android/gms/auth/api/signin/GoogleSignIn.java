// Stand-in for Google sign-in (there is no Google server here). The sign-in screen answers with an
// Intent whose extras are the account's fields (id, email, idToken, serverAuthCode), or a "status"
// code when sign-in failed; the account is remembered until signOut or revokeAccess.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	static GoogleSignInAccount lastAccount;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastAccount;
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null) {
			return new Task<GoogleSignInAccount>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED));
		}
		if (data.hasExtra("status")) {
			return new Task<GoogleSignInAccount>(null, new ApiException(data.getIntExtra("status", 0)));
		}
		lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
				data.getStringExtra("idToken"), data.getStringExtra("serverAuthCode"));
		return new Task<GoogleSignInAccount>(lastAccount, null);
	}
}
