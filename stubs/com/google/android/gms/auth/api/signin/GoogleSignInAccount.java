// Stand-in for a Google account that signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String id;
	private final String email;
	private final String idToken;
	private final String serverAuthCode;

	/**
	 * The real Play services class has no public constructor like this one.
	 */
	public GoogleSignInAccount(String id, String email, String idToken, String serverAuthCode) {
		this.id = id;
		this.email = email;
		this.idToken = idToken;
		this.serverAuthCode = serverAuthCode;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getIdToken() {
		return idToken;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}
}
