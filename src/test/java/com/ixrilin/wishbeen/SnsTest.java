/*
 * Covers signing in with Facebook and Google from the login screen, and linking a Facebook account
 * to an existing email account. Each flow adds a device account through Robolectric's
 * AccountManager shadow before the app starts, and opens the provider's token getter from
 * LoginActivity. The provider screen then answers, and AppHost.returnResult hands results back
 * from the innermost screen outwards: provider to getter, then getter to login. The login field
 * carries the LoginActivity opened by facebookFromLogin into the test bodies. Outcomes are checked
 * against the User singleton and the users and providers the server stores.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.sign.LoginActivity;
import com.ixrilin.wishbeen.common.sign.sns.AccountRegistActivity;
import com.ixrilin.wishbeen.common.sign.sns.facebook.FacebookAccessTokenGetterActivity;
import com.ixrilin.wishbeen.common.sign.sns.google.GoogleAccessTokenGetterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 28: signing in with Facebook or Google through their stand-ins, and registering a provider account. */
public class SnsTest extends AppTest {
    /**
     * Adds an account of the given type to Robolectric's AccountManager; the tests use
     * FacebookActivity.ACCOUNT_TYPE and com.google.
     */
    private static void deviceAccount(String email, String type) {
        Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, type));
    }

    private LoginActivity openLogin(MainActivity main) {
        click(main.findViewById(R.id.img_empty_cover));
        // The cover opens the logged-out path, and loginScreen follows it on to the LoginActivity.
        return loginScreen(main);
    }

    /** The Facebook screen answers with one of its buttons; its getter hands the answer on. */
    private static FacebookAccessTokenGetterActivity facebook(FacebookAccessTokenGetterActivity getter, int button) {
        // In these tests POSITIVE leads to a login or a link, and NEUTRAL to the message_010
        // prompt.
        FacebookActivity screen = next(getter, FacebookActivity.class);
        pressDialog(button);
        // The Facebook screen's result must reach the getter before the getter's own result is
        // passed on to login.
        AppHost.returnResult(getter, screen);
        return getter;
    }

    /**
     * Set by facebookFromLogin; read only by tests that called it first.
     */
    private LoginActivity login;

    /** The device's Facebook account chosen from the login screen, whose Facebook screen answers with one of its buttons. */
    private FacebookAccessTokenGetterActivity facebookFromLogin(int button) {
        // The account is added before startApp, so it is on the device before the app runs.
        deviceAccount("fbuser@example.com", FacebookActivity.ACCOUNT_TYPE);
        login = openLogin(startApp());
        click(login.findViewById(R.id.layout_facebook_login));
        return facebook(next(login, FacebookAccessTokenGetterActivity.class), button);
    }

    @Test
    public void facebookSignInMakesAnAccountAndLogsIn() {
        FacebookAccessTokenGetterActivity getter = facebookFromLogin(DialogInterface.BUTTON_POSITIVE);
        // The login runs only once the getter's result reaches the login screen.
        AppHost.returnResult(login, getter);
        waitFor(() -> User.getInstance().isLogined());
        // The nickname comes out as the part of the account's email before the @.
        assertEquals("fbuser", User.getInstance().getNickName());
        JsonNode user = server.findUserByEmail("fbuser@example.com");
        // The new user's first provider entry is fa for Facebook; the Google test expects go.
        assertEquals("fa", user.path("providers").path(0).path("provider").asText());
    }

    @Test
    public void aDeclinedEmailPermissionIsAskedAgain() {
        FacebookAccessTokenGetterActivity getter = facebookFromLogin(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(dialogText().contains(string(R.string.message_010)));
        // Refusing the renewed request ends the getter with no login and no stored user.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(getter.isFinishing());
        assertFalse(User.getInstance().isLogined());
        assertEquals(0, server.list("user").size());
    }

    @Test
    public void googleSignInLogsIn() {
        deviceAccount("gouser@example.com", "com.google");
        MainActivity main = startApp();
        LoginActivity login = openLogin(main);
        click(login.findViewById(R.id.layout_google_plus_login));
        GoogleAccessTokenGetterActivity getter = next(login, GoogleAccessTokenGetterActivity.class);
        SignInHubActivity hub = next(getter, SignInHubActivity.class);
        // Returned inner first: the hub's result to the getter, then the getter's to login.
        AppHost.returnResult(getter, hub);
        AppHost.returnResult(login, getter);
        waitFor(() -> User.getInstance().isLogined());
        assertEquals("gouser", User.getInstance().getNickName());
        assertEquals("go", server.findUserByEmail("gouser@example.com").path("providers").path(0).path("provider").asText());
    }

    @Test
    public void aFacebookAccountIsLinkedToTheAccountOfItsEmailByThatAccountsPassword() throws Exception {
        // A seeded user with the Facebook account's email turns the sign-in into
        // AccountRegistActivity, which asks for that user's password.
        Seed.user("fbuser");
        FacebookAccessTokenGetterActivity getter = facebookFromLogin(DialogInterface.BUTTON_POSITIVE);
        AppHost.returnResult(login, getter);
        AccountRegistActivity regist = next(login, AccountRegistActivity.class);
        assertShows(regist, "fbuser@example.com");
        // Three tries follow. "short" gets message_007, as on the sign-up form. A wrong password
        // is refused and links nothing. The seeded password links.
        type((EditText) regist.findViewById(R.id.edit_password), "short");
        click(regist.findViewById(R.id.btn_ok));
        assertTrue(dialogText().contains(string(R.string.message_007)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        type((EditText) regist.findViewById(R.id.edit_password), "secret12");
        click(regist.findViewById(R.id.btn_ok));
        assertTrue(dialogText().contains("The password is wrong."));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, server.findUserByEmail("fbuser@example.com").path("providers").size());

        type((EditText) regist.findViewById(R.id.edit_password), "secret1");
        click(regist.findViewById(R.id.btn_ok));
        // The registration's result goes back to login, which then logs in.
        AppHost.returnResult(login, regist);
        waitFor(() -> User.getInstance().isLogined());
        assertEquals("fbuser", User.getInstance().getNickName());
        assertEquals("fa", server.findUserByEmail("fbuser@example.com").path("providers").path(0).path("provider").asText());
        // Still one user: the Facebook provider was added to the existing account.
        assertEquals(1, server.list("user").size());
    }
}
