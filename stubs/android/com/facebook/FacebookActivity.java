/* Stand-in for the login screen of the Facebook login SDK, a sign-in service that is not rebuilt.
 * It logs in with the device's first Facebook account and asks what the app asks for, as the real
 * screen does: Continue grants it all, Edit access grants all but the email, Cancel grants
 * nothing. The token it gives names the account, so that the backend replacement can accept it;
 * without such an account the login is cancelled. */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FacebookActivity extends Activity {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "userId";
    private static final String PREFS = "facebook_grants";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final String email = accounts[0].name;
        final ArrayList<String> requested = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        new AlertDialog.Builder(this)
                .setTitle("Log in as " + email)
                .setMessage("The app asks for: " + requested)
                .setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(email, requested, new HashSet<String>());
                    }
                })
                .setNeutralButton("Edit access", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Set<String> declined = new HashSet<>();
                        if (requested.contains("email")) declined.add("email");
                        answer(email, requested, declined);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    private void answer(String email, ArrayList<String> requested, Set<String> declined) {
        String userId = userIdOf(email);
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        Set<String> granted = new HashSet<>(prefs.getStringSet(userId, new HashSet<String>()));
        granted.addAll(requested);
        granted.removeAll(declined);
        prefs.edit().putStringSet(userId, granted).apply();

        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, "local-facebook:" + userId + ":" + email);
        data.putExtra(EXTRA_USER_ID, userId);
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(granted));
        setResult(RESULT_OK, data);
        finish();
    }

    static String userIdOf(String email) {
        return String.valueOf(1000000000L + Math.abs((long) email.toLowerCase().hashCode()));
    }

    static void revokeGrants(Context context, String userId) {
        context.getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove(userId).apply();
    }
}
