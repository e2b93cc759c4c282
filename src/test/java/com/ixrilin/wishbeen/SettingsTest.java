package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.launcher.uri.UriLauncherActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.sign.EmailVerifyActivity;
import com.ixrilin.wishbeen.common.sign.ForgotPasswordActivity;
import com.ixrilin.wishbeen.common.sign.IntroActivity;
import com.ixrilin.wishbeen.common.sign.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Jobs 29 to 33: password and email, logging out, linked accounts, language, currency, push and the pages of the settings. */
public class SettingsTest extends AppTest {
    @Test
    public void aForgottenPasswordIsMailedAndAnEmptyAddressIsRefused() throws Exception {
        Seed.user("kim");
        MainActivity main = startApp();
        click(main.findViewById(R.id.img_empty_cover));
        IntroActivity intro = next(main, IntroActivity.class);
        click(intro.findViewById(R.id.btn_signin));
        LoginActivity login = next(intro, LoginActivity.class);
        click(login.findViewById(R.id.btn_forgot_pwd));
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        click(forgot.findViewById(R.id.btn_send_email));
        assertTrue(dialogText().contains(string(R.string.sign_up_email_error)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);

        type((EditText) forgot.findViewById(R.id.edt_forgot_email), "nobody@example.com");
        click(forgot.findViewById(R.id.btn_send_email));
        assertShows(forgot, "No account uses this email.");

        type((EditText) forgot.findViewById(R.id.edt_forgot_email), "kim@example.com");
        click(forgot.findViewById(R.id.btn_send_email));
        assertShows(forgot, string(R.string.forgot_pwd_success));
        assertTrue(server.getSentMails().contains("/resetPassword?email=kim@example.com"));
    }

    @Test
    public void theMailedLinkVerifiesTheEmail() throws Exception {
        Seed.user("kim");
        startApp();
        String link = server.getSentMails().get(0);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixrilin://localhost" + link));
        ActivityController<UriLauncherActivity> controller = Robolectric.buildActivity(UriLauncherActivity.class, intent);
        Shadows.shadowOf(controller.get()).setIsTaskRoot(false);
        Activity launcher = AppHost.show(controller.setup().get());
        EmailVerifyActivity verify = next(launcher, EmailVerifyActivity.class);
        assertTrue(dialogText().contains("Your email address is verified."));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(verify.isFinishing());
        assertEquals("connected", server.findUserByEmail("kim@example.com").path("stateConnectedEmail").asText());
    }

    @Test
    public void logOutEndsTheSessionAndThePushRegistration() throws Exception {
        MainActivity main = startLoggedIn("kim");
        waitFor(() -> server.getDevices().size() == 1 && server.getDevices().get(0).has("user"));
        drawer(main, R.id.layout_setting);
        click(main.findViewById(R.id.btn_sign_out));
        assertTrue(dialogText().contains(string(R.string.message_006)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !User.getInstance().isLogined());
        assertFalse(User.getInstance().isLogined());
        waitFor(() -> server.getDevices().isEmpty());
        assertTrue(server.getDevices().isEmpty());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.layout_logout_info).getVisibility());
    }
}
