/*
 * Keeps the signed-in username and user ID both in private shared preferences and in static
 * fields, and copies them into LoginActivity's static fields, which the screens read. It also
 * checks form input and counts hub opens. loggedIn and loggedOut write both stores. getLogin
 * reloads the fields from preferences at start and then calls setUsername.
 */
package com.obveren;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.obveren.activity.LoginActivity;

/**
 * The stored login, the form checks and the count of the hub's opens.
 */
public class Utils {

	/** The VIP promotion shows on every this many opens of the hub. */
	public static final int OPENS_PER_PROMOTION = 5;

	private static final String PREFERENCES = "com.obveren";

	/** The login last kept, which setUsername hands on to LoginActivity. */
	private static String username = null;
	private static String userID = null;

	public static boolean isAlphaNumeric(String text) {
		// matches needs the whole string to match, and + needs at least one character, so both ""
		// and "player_42" fail.
		return text.matches("[A-Za-z0-9]+");
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Keeps the login from the API's answer, in memory and in the preferences, so that it outlives
	 * the process.
	 */
	public static void loggedIn(Context context, String name, String id) {
		preferences(context).edit().putString("username", name).putString("userID", id).apply();
		username = name;
		userID = id;
	}

	/**
	 * Puts the kept login into the fields that the screens read, and tells whether a username is
	 * now set.
	 */
	public static boolean setUsername() {
		LoginActivity.username = username;
		LoginActivity.userID = userID;
		return LoginActivity.username != null;
	}

	/**
	 * Tells whether a login is stored, and if so hands it on to LoginActivity's fields.
	 */
	public static boolean getLogin(Context context) {
		SharedPreferences preferences = preferences(context);
		// Only the username key is checked. With none stored, LoginActivity's fields are left
		// untouched.
		if (!preferences.contains("username")) return false;
		username = preferences.getString("username", null);
		userID = preferences.getString("userID", null);
		return setUsername();
	}

	public static void loggedOut(Context context) {
		preferences(context).edit().remove("username").remove("userID").apply();
		username = null;
		userID = null;
		// Passes the nulls on, so LoginActivity's fields are cleared too.
		setUsername();
	}

	/**
	 * Counts one more open of the hub, and tells whether this open shows the VIP promotion.
	 */
	public static boolean incrementOpens(Context context) {
		SharedPreferences preferences = preferences(context);
		int opens = preferences.getInt("opens", 0) + 1;
		preferences.edit().putInt("opens", opens).apply();
		// The count starts at 0 when unset, so opens 5, 10, 15 and so on return true. The 4th open
		// gives 4 % 5 = 4, which is false.
		return opens % OPENS_PER_PROMOTION == 0;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
