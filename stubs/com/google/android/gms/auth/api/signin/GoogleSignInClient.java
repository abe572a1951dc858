// Stand-in for Google sign-in's client: its sign-in intent opens the sign-in screen of the Play
// services app, and signing out forgets the remembered account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
		intent.setPackage("com.google.android.gms");
		intent.putExtra("serverClientId", options.serverClientId);
		return intent;
	}

	public Task<Void> signOut() {
		GoogleSignIn.lastAccount = null;
		return new Task<Void>(null, null);
	}

	public Task<Void> revokeAccess() {
		return signOut();
	}
}
