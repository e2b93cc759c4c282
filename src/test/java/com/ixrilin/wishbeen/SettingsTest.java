/*
 * Drives the sign-in screens and the settings drawer on Robolectric, then checks both the screens
 * and the server's records. It covers password reset, email verification, logout, password change,
 * Facebook linking, language, currency, push and the settings' web pages. Each test starts the
 * app, acts through views, dialogs and helper methods from AppTest, and then reads the server
 * field's sent mails, devices or users. Users come from Seed.user, which signs up with the
 * password secret1 that the password tests rely on. Most server-side effects happen after the
 * click returns, so waitFor runs before the matching assertion.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.setting.SettingEmailActivity;
import com.ixrilin.wishbeen.common.sign.EmailVerifyActivity;
import com.ixrilin.wishbeen.common.sign.ForgotPasswordActivity;
import com.ixrilin.wishbeen.common.sign.LoginActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/** Jobs 29 to 33: password and email, logging out, linked accounts, language, currency, push and the pages of the settings. */
public class SettingsTest extends AppTest {
    @Test
    public void aForgottenPasswordIsMailedAndAnEmptyAddressIsRefused() throws Exception {
        // Signs up kim, who exists on the server but is not logged in on the app.
        Seed.user("kim");
        MainActivity main = startApp();
        // While logged out, the empty cover leads to the login screen.
        click(main.findViewById(R.id.img_empty_cover));
        LoginActivity login = loginScreen(main);
        click(login.findViewById(R.id.btn_forgot_pwd));
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        // With no address typed, a dialog shows sign_up_email_error and must be closed before the
        // next try.
        click(forgot.findViewById(R.id.btn_send_email));
        assertTrue(dialogText().contains(string(R.string.sign_up_email_error)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);

        type((EditText) forgot.findViewById(R.id.edt_forgot_email), "nobody@example.com");
        click(forgot.findViewById(R.id.btn_send_email));
        // An unknown address gets the server's message shown on the screen.
        assertShows(forgot, "No account uses this email.");

        type((EditText) forgot.findViewById(R.id.edt_forgot_email), "kim@example.com");
        click(forgot.findViewById(R.id.btn_send_email));
        assertShows(forgot, string(R.string.forgot_pwd_success));
        // The reset mail carries the address in its link's query.
        assertTrue(server.getSentMails().contains("/resetPassword?email=kim@example.com"));
    }

    @Test
    public void theMailedLinkVerifiesTheEmail() throws Exception {
        Seed.user("kim");
        startApp();
        // The first mail recorded for this fresh signup is taken as the verification link, and its
        // path is opened under the app's scheme.
        String link = server.getSentMails().get(0);
        EmailVerifyActivity verify = next(PushAndLinkTest.link("ixrilin://localhost" + link, true), EmailVerifyActivity.class);
        assertTrue(dialogText().contains("Your email address is verified."));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Closing the dialog finishes the screen, and the server then marks the email connected.
        assertTrue(verify.isFinishing());
        assertEquals("connected", server.findUserByEmail("kim@example.com").path("stateConnectedEmail").asText());
    }

    @Test
    public void logOutEndsTheSessionAndThePushRegistration() throws Exception {
        MainActivity main = startLoggedIn("kim");
        // Waits for exactly one registered device tied to a user; without this, the emptiness
        // check below could pass before registration ever happened.
        waitFor(() -> server.getDevices().size() == 1 && server.getDevices().get(0).has("user"));
        drawer(main, R.id.layout_setting);
        click(main.findViewById(R.id.btn_sign_out));
        assertTrue(dialogText().contains(string(R.string.message_006)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Logout is asynchronous: first the login flag clears, then the device is removed, then
        // the logged-out panel shows.
        waitFor(() -> !User.getInstance().isLogined());
        assertFalse(User.getInstance().isLogined());
        waitFor(() -> server.getDevices().isEmpty());
        assertTrue(server.getDevices().isEmpty());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.layout_logout_info).getVisibility());
    }

    /**
     * Fills the current, new and confirm fields, located by their label strings, with confirm
     * equal to new, then taps the change button. The outcome comes back as a dialog.
     */
    private void changePassword(Activity screen, String current, String password) {
        type(field(screen, R.string.setting_email_current_password), current);
        type(field(screen, R.string.setting_email_new_password), password);
        type(field(screen, R.string.setting_email_confirm_password), password);
        tap(screen, string(R.string.setting_email_change_password));
    }

    @Test
    public void theEmailLoginChangesItsPasswordAndResendsTheMail() throws Exception {
        MainActivity main = startLoggedIn("kim");
        drawer(main, R.id.layout_setting);
        click(main.findViewById(R.id.btn_email));
        SettingEmailActivity email = next(main, SettingEmailActivity.class);
        // A fresh email login is still unverified, so the verification reminder shows.
        assertShows(email, "kim@example.com", string(R.string.message_you_must_accept_email_verification));

        tap(email, string(R.string.setting_email_resend));
        assertTrue(dialogText().contains(string(R.string.setting_email_sent, "kim@example.com")));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Two mails: the signup's and this resend.
        assertEquals(2, server.getSentMails().size());

        // Tries a wrong current password, then a too-short new one, each refused by a dialog, and
        // only then a valid change.
        changePassword(email, "wrong1", "secret2");
        assertTrue(dialogText().contains("The current password is wrong."));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        changePassword(email, "secret1", "short");
        assertTrue(dialogText().contains(string(R.string.sign_up_password_error1)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        changePassword(email, "secret1", "secret2");
        assertTrue(dialogText().contains(string(R.string.setting_email_password_changed)));
        // Logs a new Seed in with secret2. call throws unless resultCode is 0, so this fails if
        // the change never reached the server.
        new Seed().call("POST", "/users/login", "{\"email\":\"kim@example.com\",\"password\":\"secret2\"}");
    }

    /** The Facebook stand-in's screen, answered with Continue, for the screen that asked through the getter. */
    private static void facebook(Activity caller) {
        // Three screens chain here: caller, getter, Facebook. After Continue, results go back in
        // reverse: Facebook's to the getter, then the getter's to the caller.
        com.ixrilin.wishbeen.common.sign.sns.facebook.FacebookAccessTokenGetterActivity getter = next(caller, com.ixrilin.wishbeen.common.sign.sns.facebook.FacebookAccessTokenGetterActivity.class);
        com.facebook.FacebookActivity facebook = next(getter, com.facebook.FacebookActivity.class);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        AppHost.returnResult(getter, facebook);
        AppHost.returnResult(caller, getter);
    }

    @Test
    public void aFacebookUserConnectsAnEmailLoginThenUnlinksAndLinksFacebook() throws Exception {
        // Puts an account of the type FacebookActivity declares into Robolectric's AccountManager
        // before the app starts.
        Shadows.shadowOf(android.accounts.AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
                .addAccount(new android.accounts.Account("fbonly@example.com", com.facebook.FacebookActivity.ACCOUNT_TYPE));
        MainActivity main = startApp();
        click(main.findViewById(R.id.img_empty_cover));
        LoginActivity login = loginScreen(main);
        click(login.findViewById(R.id.layout_facebook_login));
        facebook(login);
        waitFor(() -> User.getInstance().isLogined());

        drawer(main, R.id.layout_setting);
        // Facebook is this user's only login, so its switch is on and unlinking it is refused.
        assertTrue(((com.ixrilin.wishbeen.common.setting.view.SettingMenuButton) main.findViewById(R.id.btn_signin_fb)).isOn());
        click(main.findViewById(R.id.btn_signin_fb));
        assertTrue(dialogText().contains("Connect an email login before you unlink your last account."));
        pressDialog(DialogInterface.BUTTON_POSITIVE);

        click(main.findViewById(R.id.btn_email));
        SettingEmailActivity email = next(main, SettingEmailActivity.class);
        // Connects an email login: the address plus a new password typed twice.
        type(field(email, R.string.title_email_login), "fbmail@example.com");
        type(field(email, R.string.setting_email_new_password), "secret12");
        type(field(email, R.string.setting_email_confirm_password), "secret12");
        tap(email, string(R.string.setting_email_connect));
        assertShows(email, "fbmail@example.com", string(R.string.setting_email_resend));
        com.fasterxml.jackson.databind.JsonNode user = server.findUserByEmail("fbmail@example.com");
        // A newly connected email starts as notVerified.
        assertEquals("notVerified", user.path("stateConnectedEmail").asText());

        // With an email login in place, the same click now unlinks Facebook, leaving no providers.
        click(main.findViewById(R.id.btn_signin_fb));
        waitFor(() -> server.findUserByEmail("fbmail@example.com").path("providers").size() == 0);
        assertEquals(0, server.findUserByEmail("fbmail@example.com").path("providers").size());
        // Clicking again links Facebook back through the same screens, now with main as the
        // caller; the stored provider is "fa".
        click(main.findViewById(R.id.btn_signin_fb));
        facebook(main);
        waitFor(() -> server.findUserByEmail("fbmail@example.com").path("providers").size() == 1);
        assertEquals("fa", server.findUserByEmail("fbmail@example.com").path("providers").path(0).path("provider").asText());
    }

    @Test
    public void anotherLanguageRestartsTheAppInItAndTheServerKeepsIt() throws Exception {
        MainActivity main = startLoggedIn("kim");
        // The point panel is hidden before the switch and only appears after the Korean restart,
        // so the test waits for it.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.layout_wishbeen_point).getVisibility());
        // inKorean returns the restarted main screen, and the server keeps ko-KR for the user.
        MainActivity again = inKorean(main);
        assertEquals("ko-KR", server.findUserByEmail("kim@example.com").path("language").asText());
        assertShows(again, "주변 ", "더보기", "일정이 없습니다");
        assertEquals("ko-KR", com.ixrilin.wishbeen.common.init.Initializer.getInstance().locale.getCurrentParamLanguage());
        waitFor(() -> again.findViewById(R.id.layout_wishbeen_point).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.layout_wishbeen_point).getVisibility());
    }

    @Test
    public void theCurrencyIsChosenAndPushIsSwitchedOff() throws Exception {
        MainActivity main = startLoggedIn("kim");
        drawer(main, R.id.layout_setting);
        click(main.findViewById(R.id.btn_currency));
        com.ixrilin.wishbeen.common.setting.CurrencySettingActivity currency = next(main, com.ixrilin.wishbeen.common.setting.CurrencySettingActivity.class);
        tap(currency, "Japanese yen");
        // The right action-bar icon confirms the choice and finishes the currency screen.
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) currency.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        assertTrue(currency.isFinishing());
        // Leaving for home and coming back to settings rebuilds the drawer, so the new currency
        // code shows.
        drawer(main, R.id.layout_home);
        drawer(main, R.id.layout_setting);
        assertShows(main, "JPY");

        com.ixrilin.wishbeen.common.setting.view.SettingMenuButton push = main.findViewById(R.id.btn_notification);
        // The push switch turns on only once the device's state has loaded.
        waitFor(push::isOn);
        assertTrue(push.isOn());
        click(push);
        // Switching push off sets isReceived to false on the first device.
        waitFor(() -> !server.getDevices().get(0).path("isReceived").asBoolean());
        assertFalse(server.getDevices().get(0).path("isReceived").asBoolean());
        assertFalse(push.isOn());
    }

    /** The page a screen's web view loaded, as the backend replacement serves it. */
    private static String loadedPage(Activity screen) throws Exception {
        // Takes the last URL the web view loaded from its shadow and checks it is on the local
        // server. It then fetches that URL again over HTTP and returns the body decoded as UTF-8,
        // so the test checks what the server serves for that URL.
        android.webkit.WebView web = screen.findViewById(R.id.webView1);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost:18080/"));
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(org.apache.commons.io.IOUtils.toByteArray(in), "UTF-8");
        }
    }

    @Test
    public void theAboutTermsAndPrivacyPagesLoadAndFeedbackOpensAMail() throws Exception {
        MainActivity main = startApp();
        drawer(main, R.id.layout_setting);
        assertShows(main, string(R.string.setting_version), "2.5.25");
        click(main.findViewById(R.id.btn_introduce));
        // About opens its own web screen, while terms and privacy share SimpleWebviewActivity.
        assertTrue(loadedPage(next(main, com.ixrilin.wishbeen.common.setting.AboutWebviewActivity.class)).contains("<h1>About</h1>"));
        click(main.findViewById(R.id.btn_terms));
        assertTrue(loadedPage(next(main, com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity.class)).contains("Terms of service"));
        click(main.findViewById(R.id.btn_rule));
        assertTrue(loadedPage(next(main, com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity.class)).contains("Privacy policy"));

        click(main.findViewById(R.id.btn_feedback));
        // Feedback starts no screen of the app; it fires a SENDTO mail intent, read from the
        // shadow's queue of started intents.
        Intent mail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + string(R.string.feedback_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(string(R.string.app_name)));
    }
}
