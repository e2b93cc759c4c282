/*
 * Drives email sign-up and email login through the app's screens, then checks both what the
 * screens show and what the backend server stored. Every test starts the app and reaches the intro
 * from the logged-out drawer's cover. It moves between activities with next, which is given the
 * activity that launched each screen. The error test types each round of values into the same
 * SignUpActivity. Login state is read from the User singleton and polled, because it is set after
 * the screens have moved on.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.sign.IntroActivity;
import com.ixrilin.wishbeen.common.sign.LoginActivity;
import com.ixrilin.wishbeen.common.sign.SignUpActivity;
import com.ixrilin.wishbeen.common.sign.SignUpSuccessActivity;

import org.junit.Test;

/** Jobs 26 and 27: signing up and logging in with an email. */
public class SignTest extends AppTest {
    /** From the logged-out drawer's cover, through the intro, to its sign-in or sign-up button. */
    private <T extends Activity> T fromIntro(MainActivity main, int button, Class<T> screen) {
        // The empty cover is the way in while logged out; fromIntro serves both intro buttons,
        // R.id.btn_signup and R.id.btn_signin.
        click(main.findViewById(R.id.img_empty_cover));
        IntroActivity intro = next(main, IntroActivity.class);
        click(intro.findViewById(button));
        return next(intro, screen);
    }

    /**
     * Only the sign-up screen has these ids; the login screen's fields have other ids, so its test
     * types into them directly.
     */
    private static void fill(Activity screen, String email, String password, String nickname) {
        type((EditText) screen.findViewById(R.id.edit_email), email);
        type((EditText) screen.findViewById(R.id.edit_password), password);
        type((EditText) screen.findViewById(R.id.edit_nick_name), nickname);
    }

    @Test
    public void aNewUserSignsUpAndIsLoggedIn() {
        MainActivity main = startApp();
        SignUpActivity signUp = fromIntro(main, R.id.btn_signup, SignUpActivity.class);
        fill(signUp, "ann@example.com", "secret12", "annlee");
        // All three agreement rows are clicked; the error test shows that a row left unclicked is
        // marked activated after a failed submit.
        for (int row : new int[]{R.id.layout_terms_of_service, R.id.layout_privacy_policy, R.id.layout_age_agree}) click(signUp.findViewById(row));
        click(signUp.findViewById(R.id.btn_sign_up));
        // Before the account is made, a confirmation dialog repeats the typed email, and its
        // positive button goes ahead.
        assertTrue(dialogText().contains("ann@example.com"));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        SignUpSuccessActivity success = next(signUp, SignUpSuccessActivity.class);
        assertShows(success, "annlee");

        // The stored nickname is checked, then that the app's logged-in id is the stored _id.
        JsonNode user = server.findUserByEmail("ann@example.com");
        assertEquals("annlee", user.path("nickname").asText());
        // Login finishes after the success screen, so it is polled before the ids are compared.
        waitFor(() -> User.getInstance().isLogined());
        assertEquals(user.get("_id").asText(), User.getInstance().getId());
        assertEquals(1, server.getSentMails().size());
    }

    @Test
    public void theSignUpFormShowsWhatIsWrongWithEachField() throws Exception {
        // The seeded user takes the nickname "taken", and its email is the one the second round
        // reuses.
        Seed.user("taken");
        MainActivity main = startApp();
        SignUpActivity signUp = fromIntro(main, R.id.btn_signup, SignUpActivity.class);
        TextView emailMessage = signUp.findViewById(R.id.txt_msg_email);
        TextView passwordMessage = signUp.findViewById(R.id.txt_msg_password);
        TextView nicknameMessage = signUp.findViewById(R.id.txt_msg_nick_name);

        // First round: every field is wrong and no agreement row is clicked, so all three field
        // messages and the terms mark appear together.
        fill(signUp, "ann@Example.COM", "secret", "taken");
        click(signUp.findViewById(R.id.btn_sign_up));
        // The message_007 dialog comes first; the field messages are read only after it is
        // dismissed.
        assertTrue(dialogText().contains(string(R.string.message_007)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.sign_up_email_error), emailMessage.getText().toString());
        assertEquals(string(R.string.sign_up_password_error1), passwordMessage.getText().toString());
        assertEquals(string(R.string.sign_up_username_error2), nicknameMessage.getText().toString());
        assertTrue(signUp.findViewById(R.id.txt_terms_of_service).isActivated());

        // Second round: the email belongs to the seeded user and is refused, a two-letter nickname
        // gets another message, and the accepted password hides its message.
        fill(signUp, "taken@example.com", "secret12", "ab");
        click(signUp.findViewById(R.id.btn_sign_up));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("This email is already registered.", emailMessage.getText().toString());
        assertEquals(string(R.string.sign_up_username_error3), nicknameMessage.getText().toString());
        assertEquals(android.view.View.GONE, passwordMessage.getVisibility());

        // Third round: a nickname with a space gets error1, and clicking only the terms row clears
        // its mark while the privacy row stays marked.
        fill(signUp, "ann@example.com", "secret12", "ann lee");
        click(signUp.findViewById(R.id.layout_terms_of_service));
        click(signUp.findViewById(R.id.btn_sign_up));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.sign_up_username_error1), nicknameMessage.getText().toString());
        assertFalse(signUp.findViewById(R.id.txt_terms_of_service).isActivated());
        assertTrue(signUp.findViewById(R.id.txt_privacy_policy).isActivated());
        // Only the seeded user exists, so none of the three rounds made an account.
        assertEquals(1, server.list("user").size());
    }

    @Test
    public void aUserLogsInWithEmailAndAWrongPasswordIsRefused() throws Exception {
        Seed.user("kim");
        MainActivity main = startApp();
        LoginActivity login = fromIntro(main, R.id.btn_signin, LoginActivity.class);
        type((EditText) login.findViewById(R.id.txt_email), "kim@example.com");
        type((EditText) login.findViewById(R.id.txt_password), "wrong1");
        click(login.findViewById(R.id.btn_login));
        assertTrue(dialogText().contains("The email or the password is wrong."));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(User.getInstance().isLogined());

        // The seeded user's password, typed into the same LoginActivity for the second try.
        type((EditText) login.findViewById(R.id.txt_password), "secret1");
        click(login.findViewById(R.id.btn_login));
        // Both are polled because the login screen finishes after the user is marked logged in.
        waitFor(() -> User.getInstance().isLogined() && login.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("kim", User.getInstance().getNickName());
        // The main screen's drawer now shows the logged-in nickname and email.
        assertEquals("kim", ((TextView) main.findViewById(R.id.txt_nickName)).getText().toString());
        assertEquals("kim@example.com", ((TextView) main.findViewById(R.id.txt_email)).getText().toString());
    }
}
