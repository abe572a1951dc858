// Stand-in for Play services' Task: every task here is already complete, with a result or a failure.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
	private final T result;
	private final Exception failure;

	public Task(T result, Exception failure) {
		this.result = result;
		this.failure = failure;
	}

	public <X extends Throwable> T getResult(Class<X> failureType) throws X {
		if (failure != null) {
			throw failureType.cast(failure);
		}
		return result;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}
}
