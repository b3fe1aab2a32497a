/*
 * Plays the app like a user, from a script on standard input. main may first start a server class
 * found by reflection and hand its URL to the app through a system property, and then runs only
 * the run method under Robolectric. run sets up the device, opens the launcher activity and
 * performs one action per line. After each action, settle idles the main looper and background
 * threads, opens or closes the activities and services that were asked for, and prints each toast,
 * dialog, popup and notification the first time it appears. The stack of Entry objects, the
 * service map, the pending permission request and the seen counters and sets are the state these
 * steps share.
 */
package com.dalvomex.hap.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the app under Robolectric as a user uses it, from the command line (`bash run.sh < actions.txt`, see the
 * README); not part of the test run. It starts the stand-in server when it is built and points the app at it
 * (hap.passport.url), lets Robolectric create MyApp, starts the launcher activity and then does one action per
 * line of standard input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.JpegCamera.class)
public class Launcher {

    /** An activity of the back stack. */
    private static class Entry {
        /**
         * Drives this activity's lifecycle; close and follow call pause, stop, destroy and resume
         * through it.
         */
        ActivityController<? extends Activity> controller;
        /**
         * The activity that asked for a result. It is given the result on close only while it is
         * still on the stack, and it is set to null before clear-task closes and restarts so that
         * no result is delivered then.
         */
        Activity caller;
        /**
         * Passed back as the request intent when the result is delivered, so that the caller can
         * match it to its request.
         */
        Intent intent;
        /**
         * Tracks whether the activity is resumed, so that close pauses and stops only a resumed
         * one and follow knows to resume a top that is not.
         */
        boolean resumed;
    }

    /**
     * Lets lambdas that throw checked exceptions be passed to attempt.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * The back stack, with the current activity as its last element.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Keyed by service class name: one instance serves both startService and the lazy binding,
     * just as one process holds one instance of each service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * An identity set, so that each popup window object is printed once, whatever equals it may
     * have.
     */
    private final Set<View> popupsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * An identity set, so that each posted notification is printed once across settle calls.
     */
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    private Application app;
    private Intent launch;
    private Activity shown;
    /**
     * The permission request intent that is waiting for a "permission" action; start sets it, and
     * permission consumes it.
     */
    private Intent asked;
    /**
     * toastsSeen and dialogsSeen are indexes into the shadows' ever-growing lists of shown items.
     * shots numbers the PNG files, and serviceStarts supplies increasing start ids from 1.
     */
    private int toastsSeen, dialogsSeen, shots, serviceStarts;

    /**
     * Works whether the server's start and url methods are static or instance methods. An instance
     * is built with the no-argument constructor only when start is non-static, and a static
     * start's return value is then used as the server for url. Port 0 is passed to start.
     */
    public static void main(String[] args) throws Exception {
        try {
            Class<?> c = Class.forName("com.dalvomex.hap.server.StandInServer");
            Method start = c.getMethod("start", int.class), url = c.getMethod("url");
            Object server = Modifier.isStatic(start.getModifiers()) ? null : c.getConstructor().newInstance();
            Object started = start.invoke(server, 0);
            server = server != null ? server : started;
            System.setProperty("hap.passport.url", String.valueOf(url.invoke(Modifier.isStatic(url.getModifiers()) ? null : server)));
            System.out.println("stand-in server: " + System.getProperty("hap.passport.url"));
        } catch (ClassNotFoundException e) {
            System.out.println("(no stand-in server: the app keeps its own server URL)");
        }
        // Running the single method through JUnitCore lets the Robolectric runner build the app's
        // environment. Failures are printed, and the exit status is 0 only on success.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
        result.getFailures().forEach(f -> System.out.println("launcher failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device id and the service bindings are set up before any activity exists, so that
        // the first screen already sees them.
        deviceId();
        bindServices();
        Device.stepCounter();
        Device.nfc(false);
        // The launcher activity is resolved from the manifest's MAIN/LAUNCHER entry, and the
        // intent is kept in launch for restart.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        launch = main.setClassName(app, launcher.activityInfo.name);
        attempt(() -> start(new Intent(launch), null));
        attempt(this::settle);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Blank lines and lines starting with # are skipped. Splitting into at most three words
        // keeps the spaces in the rest, so "type name hello world" gives the text "hello world".
        for (String line; (line = in.readLine()) != null; ) {
            String action = line.trim();
            if (!action.isEmpty() && !action.startsWith("#")) {
                System.out.println("> " + action);
                attempt(() -> act(action.split("\\s+", 3)));
                attempt(this::settle);
            }
        }
        System.out.println("(end of actions)");
    }

    /** Runs a step; what it throws is printed with the app's and the Weex stand-in's frames, and the run goes on. */
    private static void attempt(Step step) {
        // Catches Throwable, so even an Error from the app is printed and the following actions
        // still run. Only frames from the app's and Weex's packages are shown, for each cause in
        // the chain.
        try {
            step.run();
        } catch (Throwable t) {
            for (Throwable c = t; c != null; c = c.getCause()) {
                System.out.println((c == t ? "error: " : "caused by: ") + c);
                for (StackTraceElement f : c.getStackTrace()) {
                    if (f.getClassName().startsWith("com.dalvomex") || f.getClassName().startsWith("com.taobao")) {
                        System.out.println("  at " + f);
                    }
                }
            }
        }
    }

    private void act(String[] w) throws Exception {
        // Missing words become empty strings, so an action such as "back" needs no arguments.
        String arg = w.length > 1 ? w[1] : "", rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "click":
                clickable(find(arg)).performClick();
                break;
            case "type":
                TextView field = (TextView) find(arg);
                // The field is focused first, as a tap would do, and then its whole text is set at
                // once.
                field.requestFocus();
                field.setText(rest);
                break;
            case "item":
                item(find(arg), Integer.parseInt(rest));
                break;
            case "back":
                back();
                break;
            case "wait":
                // Advances the main looper's clock and also sleeps real time, in slices of at most
                // 50 ms, so that timers and background threads both make progress. For example,
                // wait 120 runs slices of 50, 50 and 20.
                for (long left = Long.parseLong(arg); left > 0; left -= 50) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
                    Thread.sleep(Math.min(50, left));
                }
                break;
            case "screen":
                screen();
                break;
            case "weex":
                // Splits into at most two parts, the method and the arguments, so that the JSON
                // may contain spaces.
                weex(arg, rest.split("\\s+", 2));
                break;
            case "restart":
                restart();
                break;
            case "push":
                push(arg, rest);
                break;
            case "drag":
                drag(touched(arg), rest.split("\\s+"));
                break;
            case "permission":
                permission(arg);
                break;
            case "device":
                device(arg, rest);
                break;
            default:
                System.out.println("actions: click ID, type ID TEXT, item ID N, back, wait MS, screen, weex NAME METHOD ARGS-JSON,"
                        + " permission allow|deny, device bluetooth|nfc|network on|off, device beacon NAME ADDRESS UUID MAJOR MINOR POWER RSSI,"
                        + " device tag UID, device media FILE, device steps N,"
                        + " restart, push TITLE MESSAGE EXTRAS-JSON, drag ID X1,Y1 X2,Y2");
        }
    }

    // ---- after each action: the main looper, background work, started activities and services, what appeared

    private void settle() throws Exception {
        // idle always returns true, so the loop runs until follow reports no activity change, with
        // 50 rounds at most to stop activities that keep starting each other.
        for (int round = 0; round < 50 && idle() && follow(); round++) {
            // the activities opened or closed may start more
        }
        if (top() != shown) {
            System.out.println("activity: " + (top() == null ? "none, the app has closed" : top().getClass().getName()));
        }
        shown = top();
        // ActivityManager is told the current top activity, which lets Device.tag and the app's
        // own foreground checks see it.
        Device.foreground(top());
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast's text is read from its shadow's "text" field. A toast built from a custom
            // view has none, so the texts of its view are printed instead.
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("toast: " + (text != null ? text : texts(toasts.get(toastsSeen).getView())));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("dialog: " + texts(dialogs.get(dialogsSeen).getWindow().getDecorView()));
        }
        for (View w : overlays()) {
            // A shown window that belongs to no shown dialog counts as a popup and is printed only
            // the first time it is seen.
            if (dialogOf(w) == null && popupsSeen.add(w)) {
                System.out.println("popup: " + texts(w));
            }
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notificationsSeen.add(n)) {
                System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
            }
        }
    }

    /** Runs the main looper until it and every background thread are idle (20 s at most). */
    private boolean idle() throws InterruptedException {
        // Returns only after three checks in a row, 15 ms apart, have found the main looper idle
        // and no thread busy; any busy check sets the count back to 0. After 20 s it prints the
        // busy threads and gives up.
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3; Thread.sleep(15)) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> busy = busyThreads();
            quiet = busy.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) {
                System.out.println("(still busy: " + busy + ")");
                break;
            }
        }
        return true;
    }

    /** Threads at work: running or blocked, except Bugly's own and those waiting in a server's, selector's or file watcher's accept/select/poll. */
    private static List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            Thread.State s = t.getState();
            // A thread counts as waiting when it has no stack, is the current thread, has no
            // thread group or belongs to the "system" group, is WAITING, TIMED_WAITING or
            // TERMINATED, or has a name starting with BUGLY.
            boolean waits = e.getValue().length == 0 || t == Thread.currentThread() || t.getThreadGroup() == null
                    || "system".equals(t.getThreadGroup().getName()) || s == Thread.State.WAITING
                    || s == Thread.State.TIMED_WAITING || s == Thread.State.TERMINATED || t.getName().toUpperCase().startsWith("BUGLY");
            // Threads blocked in native I/O report RUNNABLE, so frames in a selector,
            // ServerSocket.accept or the Linux file watch service also mark a thread as waiting.
            for (StackTraceElement f : e.getValue()) {
                waits |= f.getClassName().equals("sun.nio.ch.SelectorImpl") || f.getMethodName().equals("accept")
                        && f.getClassName().equals("java.net.ServerSocket") || f.getClassName().equals("sun.nio.fs.LinuxWatchService");
            }
            if (!waits) {
                busy.add(t.getName());
            }
        }
        return busy;
    }

    /** Starts the services and activities asked for and closes the finished ones; true if an activity changed. */
    private boolean follow() throws Exception {
        boolean changed = false;
        // The started services are drained first, so that services started by this round's work
        // exist before any activity is created.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            startService(i);
        }
        // The caller is taken once, before starting anything, so every activity started for a
        // result in this round is given to the activity that was on top when it asked.
        Activity caller = top();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; changed = true) {
            // A requestCode of -1 marks a plain startActivity, which gets no caller and so returns
            // no result.
            start(r.intent, r.requestCode >= 0 ? caller : null);
        }
        // Walks from the top down, so removing an entry does not shift the indexes that are still
        // to be checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // After closes, the activity that becomes top is not resumed, so it gets restart and
        // resume, as it would when it returns to the foreground.
        if (top != null && !top.resumed) {
            top.controller.restart().resume();
            top.resumed = true;
        }
        return changed;
    }

    /** Opens the activity the intent names, honouring the launch mode and the clear-task/clear-top/single-top flags. */
    private void start(Intent intent, Activity caller) {
        // A permission request is not opened as an activity. It is kept for a later "permission
        // allow" or "permission deny" action.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            asked = intent;
            System.out.println("permission asked: " + String.join(", ", intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            return;
        }
        String name = className(intent, false);
        Class<? extends Activity> c = load(name, Activity.class);
        if (c == null) {
            System.out.println("(not opened, outside the app or not built: " + intent + ")");
            return;
        }
        // mode stays 0, which is LAUNCH_MULTIPLE (standard), when the activity is not in the
        // manifest.
        int flags = intent.getFlags(), mode = 0;
        try {
            mode = app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0).launchMode;
        } catch (Exception notInManifest) {
            // standard
        }
        // Any non-standard launch mode, or the SINGLE_TOP flag, lets an existing instance receive
        // the intent instead of being recreated.
        boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // Callers are cleared first, so the activities being closed deliver no results to each
            // other.
            stack.forEach(x -> x.caller = null);
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        }
        // Finds the topmost stack entry of the same class, or -1 if there is none.
        int at = stack.size() - 1;
        while (at >= 0 && stack.get(at).controller.get().getClass() != c) {
            at--;
        }
        // The existing instance is reused when the intent has CLEAR_TOP, when the mode is
        // singleTask or singleInstance (the values from LAUNCH_SINGLE_TASK up), or when it is
        // already on top and singleTop applies.
        if (at >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK
                || at == stack.size() - 1 && singleTop)) {
            while (stack.size() > at + 1) {
                close(stack.size() - 1);
            }
            // With singleTop the kept instance receives onNewIntent. Otherwise it is closed too,
            // and a new one is created below, as standard clear-top does.
            if (singleTop) {
                stack.get(at).controller.newIntent(intent);
                return;
            }
            close(at);
        }
        Entry e = new Entry(), below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        e.caller = caller;
        e.intent = intent;
        // The order follows Android: the previous activity pauses, the new one is created and
        // resumed by setup, and only then is the previous one stopped.
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        e.controller = Robolectric.buildActivity(c, intent).setup();
        e.resumed = true;
        stack.add(e);
        if (below != null) {
            below.controller.stop();
        }
    }

    /** Ends the activity at index i and hands its result to the activity that asked for it. */
    private void close(int i) {
        // The entry is removed before the caller check, so an activity never counts as its own
        // caller.
        Entry e = stack.remove(i);
        if (e.resumed) {
            e.controller.pause();
        }
        // The result is delivered only if the caller is still on the stack; it is delivered after
        // pause and before stop.
        if (stack.stream().anyMatch(x -> x.controller.get() == e.caller)) {
            ShadowActivity s = shadowOf(e.controller.get());
            shadowOf(e.caller).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
        }
        if (e.resumed) {
            e.controller.stop();
        }
        e.controller.destroy();
    }

    /** Binds as Android does: a declared service is created at its first binding and hands on its own binder. */
    private void bindServices() throws Exception {
        // For each declared service a binder is registered in place of the service, so that
        // bindService succeeds before any service instance exists.
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setComponent(new ComponentName(app, s.name));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new Binder() {
                private IBinder bound;

                private IBinder service() {
                    // The service is created through created, so a bound service and a started one
                    // are the same instance. onBind is called once and its binder is cached.
                    bound = bound != null ? bound : created(load(s.name, Service.class), intent).get().onBind(intent);
                    return bound;
                }

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    IBinder b = service();
                    // When onBind returned null, there is no interface to return.
                    return b == null ? null : b.queryLocalInterface(descriptor);
                }

                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    // Every transaction is forwarded to the service's own binder, creating the
                    // service on first use.
                    return service().transact(code, data, reply, flags);
                }
            });
        }
    }

    private void startService(Intent intent) {
        String name = className(intent, true);
        Class<? extends Service> c = load(name, Service.class);
        if (c == null) {
            System.out.println("(service not started: " + intent + ")");
        } else {
            // Each start gets the next start id: 1, 2 and so on across all services.
            created(c, intent).withIntent(intent).startCommand(0, ++serviceStarts);
        }
    }

    /** The service of that class, created on first use and kept. */
    private ServiceController<? extends Service> created(Class<? extends Service> c, Intent intent) {
        // computeIfAbsent runs create only for the first request for each class name.
        return services.computeIfAbsent(c.getName(), n -> Robolectric.buildService(c, intent).create());
    }

    private String className(Intent intent, boolean service) {
        // An explicit component wins; otherwise the package manager resolves the intent. null is
        // returned when nothing matches.
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo ri = service ? app.getPackageManager().resolveService(intent, 0) : app.getPackageManager().resolveActivity(intent, 0);
        return ri == null ? null : service ? ri.serviceInfo.name : ri.activityInfo.name;
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            // A null name, a class that does not exist or a class of the wrong type all give null,
            // which the callers report as not opened or not started.
            return name == null ? null : Class.forName(name, true, Launcher.class.getClassLoader()).asSubclass(type);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    // ---- windows and views

    /** The shown dialogs' and popups' windows of the current activity, topmost first. */
    private List<View> overlays() {
        // Reads the root views of all windows currently added, by reflection on
        // WindowManagerGlobal's mViews list.
        List<View> all = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                load("android.view.WindowManagerGlobal", Object.class), "getInstance"), "mViews");
        List<View> out = new ArrayList<>();
        for (View v : all) {
            Context c = v.getContext();
            // Unwraps context wrappers, such as a dialog's themed context, to find the owning
            // activity, if there is one.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // Keeps shown windows that belong to no activity or to the top activity, and leaves
            // out every activity's own decor view.
            if (v.isShown() && (!(c instanceof Activity) || c == top()) && stack.stream().noneMatch(
                    e -> e.controller.get().getWindow().peekDecorView() == v)) {
                // mViews lists windows in the order they were added, so inserting at the front
                // puts the newest, topmost window first.
                out.add(0, v);
            }
        }
        return out;
    }

    /** The overlays, then the current activity's window. */
    private List<View> windows() {
        List<View> roots = overlays();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private static Dialog dialogOf(View window) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().peekDecorView() == window) {
                return d;
            }
        }
        return null;
    }

    private static List<View> children(View v) {
        List<View> out = new ArrayList<>();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.add(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /** The shown view with that id name (the app's or Android's), in the dialogs and popups first, then the activity; NAME:K is the K-th (from 0) of them. */
    private View find(String name) {
        // "list:2" means the third match, in window order from the topmost window and then
        // depth-first within each window. A bare name means the first match.
        String[] at = name.split(":");
        int own = app.getResources().getIdentifier(at[0], "id", app.getPackageName());
        int android = app.getResources().getIdentifier(at[0], "id", "android");
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            // Both the app's and the framework's id of that name are searched in each window,
            // before the next window is searched.
            find(root, own, found);
            find(root, android, found);
        }
        int k = at.length > 1 ? Integer.parseInt(at[1]) : 0;
        if (k < found.size()) {
            return found.get(k);
        }
        // The message tells an unknown id name apart from a known id that has no shown view.
        throw new IllegalArgumentException(own == 0 && android == 0 ? "no id " + at[0] : "no shown view " + name);
    }

    private static void find(View v, int id, List<View> found) {
        // Hidden subtrees are skipped, and id 0, meaning the name is not found, matches nothing.
        if (v.isShown() && id != 0) {
            if (v.getId() == id) {
                found.add(v);
            }
            for (View child : children(v)) {
                find(child, id, found);
            }
        }
    }

    /** The view when it listens for clicks, else its first descendant that does, else its nearest clickable ancestor. */
    private static View clickable(View v) {
        View inside = listening(v);
        // Used only when neither the view nor any descendant listens; the walk stops at the first
        // clickable ancestor or at the root.
        for (View p = v; inside == null && p.getParent() instanceof View; ) {
            p = (View) p.getParent();
            inside = p.isClickable() ? p : null;
        }
        return inside != null ? inside : v;
    }

    private static View listening(View v) {
        // A CompoundButton counts as listening, because it handles its own clicks even without a
        // listener.
        View found = v.hasOnClickListeners() || v instanceof CompoundButton ? v : null;
        for (View child : children(v)) {
            // The first match in depth-first order is kept, and later children are not searched
            // once one is found.
            found = found != null ? found : listening(child);
        }
        return found;
    }

    private void item(View v, int n) throws Exception {
        if (v instanceof AbsSpinner) {
            ((AbsSpinner) v).setSelection(n);
        } else if (v instanceof TabWidget) {
            ((TabWidget) v).getChildTabViewAt(n).performClick();
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            list.setSelection(n);
            // The idle lets the list lay out after setSelection, so that the row view exists.
            idle();
            // Child indexes count from the first visible position. If the row still has no view,
            // the adapter builds one.
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            row = row != null ? row : list.getAdapter().getView(n, null, list);
            // performItemClick runs the list's item listener. Without one, the row's own clickable
            // view gets the click.
            if (list.getOnItemClickListener() != null) {
                list.performItemClick(row, n, list.getAdapter().getItemId(n));
            } else {
                clickable(row).performClick();
            }
        } else {
            RecyclerView list = (RecyclerView) v;
            list.scrollToPosition(n);
            // Measuring and laying out at the list's current size binds the row scrolled to, so
            // findViewHolderForAdapterPosition can return it.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(n);
            if (row == null) {
                throw new IllegalArgumentException("no row " + n);
            }
            clickable(row.itemView).performClick();
        }
    }

    /** Back goes to the topmost window: a dialog or popup closes, the activity handles a back press. */
    private void back() {
        // The first of windows() is the topmost overlay, or the activity's decor view when there
        // is none.
        View w = top() == null ? null : windows().get(0);
        if (w == null) {
            return;
        } else if (dialogOf(w) != null) {
            dialogOf(w).onBackPressed();
        } else if (w == top().getWindow().getDecorView()) { // as the device's back key: onKeyDown, onKeyUp, then onBackPressed
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            // A popup gets the back key on its own root view, where its key listener can close it.
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Prints the current activity and the shown views of its windows, and saves a PNG of the screen. */
    private void screen() throws Exception {
        System.out.println("activity: " + (top() == null ? "none" : top().getClass().getName()));
        List<View> windows = top() == null ? Collections.emptyList() : windows();
        for (View w : windows) {
            System.out.println(w == top().getWindow().getDecorView() ? "[activity]" : dialogOf(w) != null ? "[dialog]" : "[popup]");
            dump(w);
        }
        int width = app.getResources().getDisplayMetrics().widthPixels, height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // Windows are drawn from the last in the list, the activity, up to the topmost overlay, so
        // later drawing covers earlier.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            // A window never laid out is measured: the activity fills the screen (EXACTLY) and an
            // overlay takes its wrapped size up to the screen (AT_MOST).
            if (w.getWidth() == 0) {
                int mode = i == windows.size() - 1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
                w.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
                w.layout(0, 0, w.getMeasuredWidth(), w.getMeasuredHeight());
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            Rect at = new Rect();
            // Places the window on the screen from its layout params' gravity and x and y offsets,
            // as the window manager would.
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, width, height), lp.x, lp.y, at);
            if (dialogOf(w) != null) {
                // A translucent black layer is drawn over everything below a dialog, to stand for
                // its dimmed background.
                canvas.drawColor(0x99000000);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        // Files are saved in the target directory and numbered from 1 in order.
        File png = new File("target", "screen-" + (++shots) + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getPath());
    }

    /** Prints the shown views that have text, or an id and are controls or lists: id name, type, text. */
    private static void dump(View v) {
        if (!v.isShown()) {
            return;
        }
        String id = null;
        try {
            // Framework ids are named only on TextViews. An id with no resource entry throws, and
            // the view is then left without a name.
            boolean framework = "android".equals(v.getResources().getResourcePackageName(v.getId()));
            id = v.getId() == View.NO_ID || framework && !(v instanceof TextView) ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException generatedId) {
            // no name
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
        // Leaves, clickable views and lists are controls; other groups with an id but no text are
        // layout and are not printed.
        boolean control = !(v instanceof ViewGroup) || v.isClickable() || v instanceof AdapterView || v instanceof RecyclerView;
        if (text.length() > 0 || id != null && control) {
            StringBuilder line = new StringBuilder("  ").append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text.length() > 0) {
                line.append(" \"").append(text).append('"');
            } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
                line.append(" hint \"").append(((TextView) v).getHint()).append('"');
            }
            // Each line is the id name, or "-" when there is none, then the class name and the
            // text or hint, with " checked" for a checked CompoundButton.
            System.out.println(line.append(v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " checked" : ""));
        }
        children(v).forEach(Launcher::dump);
    }

    private static String texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return String.join(" | ", out);
    }

    private static void collect(View v, List<String> out) {
        // Checks only the view's own visibility, so that texts can be collected from windows that
        // are not attached or shown, such as a custom toast's view.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            children(v).forEach(child -> collect(child, out));
        }
    }

    // ---- the phone around the app: restart, device id, push

    /** Closes the app as the user does (every activity of its task ends; the process, its services and what it saved stay) and opens the launcher activity again. */
    private void restart() {
        // Callers are cleared so that the activities being closed deliver no results. The service
        // map is kept, so services live on across the restart.
        stack.forEach(x -> x.caller = null);
        while (!stack.isEmpty()) {
            close(stack.size() - 1);
        }
        start(new Intent(launch), null);
    }

    /** A phone answers ANDROID_ID from its secure settings, also through Settings.System: this device gets a random one in both. */
    private void deviceId() {
        // The random long is printed as 16 hex digits, zero-padded, and the two's complement is
        // used when the long is negative.
        String id = String.format("%016x", new SecureRandom().nextLong());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Delivers one push as the JPush service does, unless push is stopped: the broadcast MESSAGE_RECEIVED with its title, message and extras (the JSON from the first '{'). */
    private void push(String title, String rest) {
        if (JPushInterface.isPushStopped(app)) {
            System.out.println("(not delivered: push is stopped on this device)");
            return;
        }
        // The text is split at the first '{'. For example, Hi there {"a":1} gives the message "Hi
        // there" and the extras {"a":1}; with no brace, the whole text is the message and the
        // extras are empty.
        int json = rest.indexOf('{') < 0 ? rest.length() : rest.indexOf('{');
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.TITLE", title)
                .putExtra("cn.jpush.android.MESSAGE", rest.substring(0, json).trim()).putExtra("cn.jpush.android.EXTRA", rest.substring(json)));
    }

    // ---- touch: a finger dragged over a view

    /** The shown view with that id name, else the host view of the current Weex page's component with that name. */
    private View touched(String name) {
        // A Weex component ref on the current page takes precedence over a view id of the same
        // name.
        WXSDKInstance page = top() == null ? null : WXSDKInstance.forContext(top());
        WXComponent c = page == null ? null : page.getComponent(name);
        return c != null ? c.getHostView() : find(name);
    }

    /**
     * A finger put down at the first point, moved to the second in 10 steps 20 ms apart, held there 100 ms and lifted;
     * X,Y are fractions of the view's width and height. The events go to its window's root, so parents may intercept.
     */
    private void drag(View v, String[] points) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float[] p = new float[4];
        for (int i = 0; i < 4; i++) {
            // p holds x1, y1, x2 and y2 in window coordinates: the view's position plus its size
            // times the fraction. For a view at (0,100), 400 wide and 200 high, "0.5,0.9 0.5,0.1"
            // gives (200,280) to (200,120).
            p[i] = at[i % 2] + (i % 2 == 0 ? v.getWidth() : v.getHeight()) * Float.parseFloat(points[i / 2].split(",")[i % 2]);
        }
        long down = SystemClock.uptimeMillis();
        // Event 0 is DOWN, events 1 to 10 move in equal steps to the end point, event 11 is a MOVE
        // at the end point that is then held, and event 12 is UP.
        for (int i = 0; i <= 12; i++) {
            float f = Math.min(i, 10) / 10f;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * f, p[1] + (p[3] - p[1]) * f, 0);
            // The coordinates are in window coordinates, so the events go to the root view and
            // pass down through the parents that may intercept them.
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
            // The looper advances 20 ms after each event up to the tenth move, and 100 ms after
            // the held move and after UP.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 11 ? 20 : 100));
        }
    }

    // ---- Weex: a module or component of the current page, called as the page's script would

    private void weex(String name, String[] w) {
        WXSDKInstance page = top() == null ? null : WXSDKInstance.forContext(top());
        if (page == null) {
            throw new IllegalStateException("no Weex page on this screen");
        }
        // Events the page fires are printed with their ref, type and data.
        page.setOnEventListener((ref, type, data) -> System.out.println("event " + ref + " " + type + ": " + JSON.toJSONString(data)));
        // Four labelled callbacks are passed, so the output shows which of them the method invokes
        // and whether it keeps them alive.
        JSCallback[] callbacks = new JSCallback[4];
        for (int i = 0; i < callbacks.length; i++) {
            String label = "callback " + (i + 1) + ": ";
            callbacks[i] = new JSCallback() {
                @Override
                public void invoke(Object data) {
                    System.out.println(label + JSON.toJSONString(data));
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    System.out.println(label + JSON.toJSONString(data) + " (kept)");
                }
            };
        }
        String method = w[0];
        Object parsed = JSON.parse(w.length > 1 ? w[1] : "[]"), result;
        // A JSON array is used as the argument list, and any other value is wrapped as a single
        // argument. For example, {"a":1} becomes [{"a":1}], and no JSON at all gives [].
        JSONArray args = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray(Collections.singletonList(parsed));
        // A module name is tried first; otherwise, a component of that name is created on first
        // use with the name as its ref.
        if (WXSDKEngine.getModuleClass(name) != null) {
            result = page.callModuleMethod(name, method, args, callbacks);
        } else if (WXSDKEngine.getComponentClass(name) == null) {
            throw new IllegalArgumentException("no Weex module or component " + name);
        } else {
            if (page.getComponent(name) == null) {
                page.createComponent(name, name, null);
            }
            if (method.equals("attr")) {
                // For "attr" the parsed JSON must be an object; it updates the component's
                // attributes, and no method is called.
                page.updateAttrs(name, (JSONObject) parsed);
                return;
            }
            result = page.callComponentMethod(name, method, args, callbacks);
        }
        if (result != null) {
            System.out.println("returned: " + JSON.toJSONString(result));
        }
    }

    // ---- the system's permission dialog and the device's input

    /** Answers the pending permission request as the system's dialog does: grants or denies, and hands the result to the activity that asked. */
    private void permission(String answer) {
        if (!answer.matches("allow|deny")) {
            throw new IllegalArgumentException("permission allow|deny");
        }
        boolean allow = answer.equals("allow");
        Activity caller = null;
        for (Entry e : stack) {
            // After the loop, caller is the topmost activity on the stack whose
            // mHasCurrentPermissionsRequest field is true.
            caller = ReflectionHelpers.<Boolean>getField(e.controller.get(), "mHasCurrentPermissionsRequest") ? e.controller.get() : caller;
        }
        if (asked == null || caller == null) {
            throw new IllegalStateException("no permission request is pending");
        }
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Grants or denies in the shadow application, so that later permission checks agree with
        // the answer.
        if (allow) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
        }
        // Every requested permission gets the same answer.
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Intent request = asked;
        // asked is cleared before the result is delivered, so the request counts as answered even
        // if the activity's handler throws.
        asked = null;
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, result);
    }

    private void device(String what, String rest) throws Exception {
        // Only beacon uses the split words; the other actions take the whole rest. Any word other
        // than "on" turns a radio or the network off.
        String[] a = rest.split("\\s+");
        switch (what) {
            case "bluetooth":
                Device.bluetooth(rest.equals("on"));
                break;
            case "beacon":
                Device.beacon(a[0], a[1], a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]), Integer.parseInt(a[6]));
                break;
            case "nfc":
                Device.nfc(rest.equals("on"));
                break;
            case "network":
                Device.network(rest.equals("on"));
                break;
            case "tag":
                Device.tag(rest);
                break;
            case "media":
                System.out.println("in the media store: " + Device.media(rest));
                break;
            case "steps":
                Device.walk(Integer.parseInt(rest));
                break;
            default:
                throw new IllegalArgumentException("device bluetooth|nfc|network on|off, beacon NAME ADDRESS UUID MAJOR MINOR POWER RSSI, tag UID, media FILE, steps N");
        }
    }
}
