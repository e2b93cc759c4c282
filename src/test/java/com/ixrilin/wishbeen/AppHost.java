package com.ixrilin.wishbeen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** What the host does for a run: the backend replacement, the DEV environment, the looper, the next screen. */
public class AppHost {
    public static BackendServer startServer() throws Exception {
        BackendServer server = new BackendServer();
        server.start(BackendServer.DEFAULT_PORT);
        // the screens of an earlier test are gone with its process
        SHOWN.clear();
        routeThumbnailHost();
        WishBeenUtils.setServerEnv(Constants.ServerEnv.DEV);
        // the device's id, which every device has and Robolectric leaves empty
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Frames are drawn as the host's clock moves, so an endless loading animation does not hold the looper.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        hostServices();
        return server;
    }

    /** The host creates the bound download service and hands its binder to whoever binds. */
    public static void hostServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PlanDownloadService service = Robolectric.setupService(PlanDownloadService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlanDownloadService.class),
                service.onBind(new Intent(app, PlanDownloadService.class)));
    }

    /** The thumbnail host that the app names for every environment, answered on this machine by the backend replacement. */
    private static void routeThumbnailHost() throws ReflectiveOperationException {
        final java.net.URLStreamHandler https = (java.net.URLStreamHandler) Class.forName("sun.net.www.protocol.https.Handler").getDeclaredConstructor().newInstance();
        try {
            java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(java.net.URL url) throws java.io.IOException {
                    if (!"thumb.tripplanner.example".equals(url.getHost())) return new java.net.URL(null, url.toString(), https).openConnection();
                    return new java.net.URL("http://localhost:" + BackendServer.DEFAULT_PORT + "/thumb" + url.getFile()).openConnection();
                }
            });
        } catch (Error routedBefore) {
            // a JVM takes one factory: an earlier test of this run set it
        }
    }

    private static final java.util.List<java.lang.ref.WeakReference<Activity>> SHOWN = new java.util.ArrayList<>();
    private static final Canvas FRAME = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    /** A frame of every shown screen, as the device draws them: scrolling and sliding views move on as they are drawn. */
    private static void drawFrames() {
        for (java.lang.ref.WeakReference<Activity> ref : new java.util.ArrayList<>(SHOWN)) {
            Activity activity = ref.get();
            View decor = activity == null || activity.isDestroyed() ? null : activity.getWindow().peekDecorView();
            if (decor == null) SHOWN.remove(ref);
            else if (decor.isAttachedToWindow()) decor.draw(FRAME);
        }
    }

    /** True when no request of the app runs or waits and no timer of it is due to fire. */
    public static boolean quiet() {
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) return false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // a timer's thread waits without a time limit only when none of its tasks is due
            if (thread.getName().startsWith("Timer-") && thread.getState() != Thread.State.WAITING) return false;
        }
        return true;
    }

    /** Runs the main looper until the condition holds, giving background requests time to answer. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            drawFrames();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    /** The screen an activity started, created and shown as the host would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected, long millis) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        if (next[0] == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but " + next[0].getComponent().getClassName() + " was started");
        }
        return show(Robolectric.buildActivity(expected, next[0]).setup());
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** A screen the host created and shows. */
    public static <T extends Activity> T show(org.robolectric.android.controller.ActivityController<T> controller) {
        CONTROLLERS.put(controller.get(), controller);
        return show(controller.get());
    }

    /** The back key on a screen: a screen that finishes on it is paused, stopped and destroyed, as the host does. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        waitFor(() -> false, 100);
        org.robolectric.android.controller.ActivityController<?> controller = CONTROLLERS.get(activity);
        if (activity.isFinishing() && controller != null) controller.pause().stop().destroy();
        waitFor(() -> false, 100);
    }

    /** The result a finished screen gave, handed back to the screen that asked for it. */
    public static void returnResult(Activity caller, Activity finished) {
        waitFor(finished::isFinishing, 10000);
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(finished);
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        waitFor(() -> false, 100);
    }

    /** Thrown where the app ends its process. */
    public static class ProcessExit extends SecurityException {
    }

    /** Runs an action that may end the app's process; true when it did. The host then starts without the process's memory. */
    @SuppressWarnings("removal")
    public static boolean endsProcess(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessExit();
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            action.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof ProcessExit) {
                    org.robolectric.util.ReflectionHelpers.setStaticField(com.ixrilin.wishbeen.common.init.Initializer.class, "initializer", null);
                    org.robolectric.util.ReflectionHelpers.setStaticField(com.ixrilin.wishbeen.common.init.data.User.class, "mUser", null);
                    return true;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The host runs the services the app started, as the device would. */
    public static void runStartedServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends android.app.IntentService>) type, intent).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService((Class<? extends android.app.Service>) type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A shown activity, whose window reports the focused view as the device's does. */
    public static <T extends Activity> T show(T activity) {
        SHOWN.add(new java.lang.ref.WeakReference<Activity>(activity));
        View decor = activity.getWindow().getDecorView();
        Shadows.shadowOf(activity).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((before, now) -> Shadows.shadowOf(activity).setCurrentFocus(now));
        return activity;
    }

    public static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
