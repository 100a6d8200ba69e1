// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging): the push
// service needs a Firebase project and Google's servers, which can't be had here. It hands out this
// installation's push token; no message ever arrives from outside (tests deliver them to the service).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null)
			instance = new FirebaseMessaging();
		return instance;
	}

	/** The token under which the push service would reach this installation */
	public Task<String> getToken() {
		// A fresh random token each process, unlike the real one, which persists across launches.
		return Tasks.forResult(token);
	}
}
