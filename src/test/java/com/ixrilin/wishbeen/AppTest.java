package com.ixrilin.wishbeen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** A run of the app against a fresh backend replacement: helpers that do what a user does and read what a user sees. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1800dp")
public abstract class AppTest {
    protected BackendServer server;
    /** The logged-in user, acting on the backend directly for what the test starts from. */
    protected Seed me;

    @Before
    public void startBackend() throws Exception {
        File root = new File(Constants.PATH_INTERNAL_FILE_USER).getParentFile();
        File[] files = root.listFiles();
        if (files != null) for (File file : files) org.apache.commons.io.FileUtils.deleteQuietly(file);
        // What the app keeps in static fields lives as long as the process: a new run starts without it.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixrilin.wishbeen.common.init.Initializer.class, "initializer", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixrilin.wishbeen.common.init.data.User.class, "mUser", null);
        server = AppHost.startServer();
    }

    @After
    public void stopBackend() {
        // The app's requests and timers end with the test, as with its process: left running, they answer into the next test's screens.
        AppHost.waitFor(AppHost::quiet, 10000);
        server.stop();
    }

    /** The app from its launcher to the home screen with the server's content on it. */
    protected MainActivity startApp() {
        Activity start = AppHost.show(Robolectric.buildActivity(StartUpActivity.class).setup().get());
        MainActivity main = AppHost.follow(start, MainActivity.class, 60000);
        AppHost.waitFor(() -> text(main).contains("Weekend trips"), 60000);
        return main;
    }

    /** A user of the service, logged in through the app's own login screen. */
    protected MainActivity startLoggedIn(String nickname) throws Exception {
        me = Seed.user(nickname);
        MainActivity main = startApp();
        click(main.findViewById(R.id.img_empty_cover));
        logIn(main, nickname);
        return main;
    }

    /** The login screen, through the intro that a login gate of a screen opens. */
    protected static com.ixrilin.wishbeen.common.sign.LoginActivity loginScreen(Activity from) {
        com.ixrilin.wishbeen.common.sign.IntroActivity intro = next(from, com.ixrilin.wishbeen.common.sign.IntroActivity.class);
        click(intro.findViewById(R.id.btn_signin));
        return next(intro, com.ixrilin.wishbeen.common.sign.LoginActivity.class);
    }

    /** The login that the app asks for from a screen, through its intro and login screens. */
    protected static void logIn(Activity from, String nickname) {
        com.ixrilin.wishbeen.common.sign.LoginActivity login = loginScreen(from);
        type((android.widget.EditText) login.findViewById(R.id.txt_email), nickname + "@example.com");
        type((android.widget.EditText) login.findViewById(R.id.txt_password), "secret1");
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> com.ixrilin.wishbeen.common.init.data.User.getInstance().isLogined() && login.isFinishing());
        if (!com.ixrilin.wishbeen.common.init.data.User.getInstance().isLogined()) throw new AssertionError("the login failed");
    }

    /** A row of the drawer tapped: the menu button opens the drawer, which a row answering with a message leaves open. */
    protected static void tapDrawer(MainActivity main, int row) {
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.layout_wishbeen_drawer);
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) main.getTopActionBar()).findViewById(R.id.img_actionBar_left));
        waitFor(() -> drawer.isDrawerOpen(android.view.Gravity.START));
        click(main.findViewById(row));
    }

    /** A row of the drawer: the menu button opens the drawer, the row closes it and shows its screen. */
    protected static void drawer(MainActivity main, int row) {
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.layout_wishbeen_drawer);
        tapDrawer(main, row);
        waitFor(() -> !drawer.isDrawerOpen(android.view.Gravity.START) && !drawer.isDrawerVisible(android.view.Gravity.START));
        idle(300);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return AppHost.show(Robolectric.buildActivity(type, intent).setup());
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return AppHost.follow(from, type, 10000);
    }

    protected static boolean waitFor(java.util.function.BooleanSupplier condition) {
        return AppHost.waitFor(condition, 10000);
    }

    protected static void idle(long millis) {
        AppHost.waitFor(() -> false, millis);
    }

    private static long lastClick;

    /** A tap, at a user's pace: the app ignores taps closer than half a second. */
    protected static void click(View view) {
        long wait = lastClick + 550 - System.currentTimeMillis();
        if (wait > 0) idle(wait);
        lastClick = System.currentTimeMillis();
        if (!view.performClick()) throw new AssertionError("nothing handles a click on " + view);
        idle(100);
    }

    /** The keyboard's enter key on a field. */
    protected static void enter(android.widget.EditText field) {
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        idle(100);
    }

    /** Text typed into a field that has the focus, as a keyboard would. */
    protected static void type(TextView field, String text) {
        field.requestFocus();
        if (field.getContext() instanceof Activity) org.robolectric.Shadows.shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        if (field.getText() instanceof android.text.Editable) ((android.text.Editable) field.getText()).replace(0, field.length(), text);
        else field.setText(text);
        idle(100);
    }

    /** Waits until the screen shows every text, or fails with what it shows. */
    protected static void assertShows(Activity activity, String... texts) {
        waitFor(() -> {
            String screen = text(activity);
            for (String part : texts) if (!screen.contains(part)) return false;
            return true;
        });
        String screen = text(activity);
        for (String part : texts) if (!screen.contains(part)) throw new AssertionError("\"" + part + "\" is not on the screen:\n" + screen);
    }

    /** The shown text view whose text is the given text, or else the first that contains it. */
    protected static TextView find(View root, String text) {
        waitFor(() -> text(root).contains(text));
        for (View view : findAll(root, TextView.class)) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        }
        for (View view : findAll(root, TextView.class)) {
            if (view.isShown() && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        }
        throw new AssertionError("\"" + text + "\" is not on the screen:\n" + text(root));
    }

    /** A tap on the text: the nearest view around it that takes clicks gets it. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners() && !(view.isClickable() && view instanceof ViewGroup)) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle(100);
                return;
            }
            if (!(view.getParent() instanceof View)) throw new AssertionError("nothing takes a click on \"" + text + "\"");
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The app switched to Korean through its own language setting, and started again as the host starts it after the switch. */
    protected static MainActivity inKorean(MainActivity main) {
        drawer(main, R.id.layout_setting);
        click(main.findViewById(R.id.btn_language));
        com.ixrilin.wishbeen.common.setting.LanguageSettingActivity language = next(main, com.ixrilin.wishbeen.common.setting.LanguageSettingActivity.class);
        tap(language, java.util.Locale.KOREA.getDisplayLanguage(java.util.Locale.KOREA));
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) language.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        waitFor(language::isFinishing);
        org.junit.Assert.assertTrue(AppHost.endsProcess(() -> AppHost.returnResult(main, language)));
        android.app.AlarmManager alarms = (android.app.AlarmManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        Intent restart = org.robolectric.Shadows.shadowOf(org.robolectric.Shadows.shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        return AppHost.follow(AppHost.show(Robolectric.buildActivity(StartUpActivity.class, restart).setup().get()), MainActivity.class, 60000);
    }

    /** A comment sent from a screen's comment input, after a blank one that the screen refuses. */
    protected static void comment(Activity screen, String text) {
        click(screen.findViewById(R.id.txt_send));
        org.junit.Assert.assertTrue(dialogText().contains(string(R.string.message_040)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        type((android.widget.TextView) screen.findViewById(R.id.edit_comment_input), text);
        click(screen.findViewById(R.id.txt_send));
        assertShows(screen, text);
    }

    /** A tap on a menu of the popup window on top. */
    protected static void tapMenu(String text) {
        Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> roots = new ArrayList<>(org.robolectric.util.ReflectionHelpers.<List<View>>getField(global, "mViews"));
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (text(roots.get(i)).contains(text)) {
                tap(roots.get(i), text);
                return;
            }
        }
        throw new AssertionError("no popup shows " + text);
    }

    /** The page of a pager that is on the screen. */
    protected static View shownPage(Activity activity) {
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) findAll(activity.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class).get(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page is on the screen");
    }

    /** The field that shows the hint. */
    protected static TextView field(Activity activity, int hint) {
        for (View view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            CharSequence asked = ((TextView) view).getHint();
            if (view.isShown() && asked != null && string(hint).contentEquals(asked)) return (TextView) view;
        }
        throw new AssertionError("no field asks for " + string(hint));
    }

    /** The row of a list that shows the text. */
    protected static View rowOf(Activity activity, String text) {
        return rowOf(activity.getWindow().getDecorView(), text);
    }

    protected static View rowOf(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** All text that a view and its children show. */
    protected static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    protected static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** The dialog on top, once one shows. */
    protected static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog shows");
        return dialog;
    }

    protected static String dialogText() {
        return text(dialog().getWindow().getDecorView());
    }

    /** Presses a button of the dialog on top (AlertDialog.BUTTON_POSITIVE, ...). */
    protected static void pressDialog(int which) {
        Dialog dialog = dialog();
        click(((AlertDialog) dialog).getButton(which));
    }

    protected static String string(int resId, Object... args) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(resId, args);
    }

    protected static List<View> findAll(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
