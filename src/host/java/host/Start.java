package host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drararix.x3dgame.lib.PlatformInterface;
import com.minozo.sgkoreasdk.utils.ConfigUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.GameServers;

/**
 * The start. Robolectric stands in for Android; this class plays the rest of the host: it launches
 * the manifest's launcher activity, starts the game servers' stand-in, then reads one action a line
 * from standard input, as the user, the other apps and the game's scripts would act (README.md
 * lists them). After each line it runs the main looper, starts the activities that the app started,
 * finishes those that finished, asks for permissions, and prints the log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Start {

    /** The billing stand-ins answer unpaid: only a test's own call may give them a purchase. */
    private static final String[] REFUSED = {"com.android.billingclient.", "com.onestore."};

    /**
     * A double-quoted run becomes one word without its quotes (group 1); anything else is a run of
     * non-space characters (group 2). For example, key "A B" C yields key, A B and C. An unclosed
     * quote fails the first alternative, so "abc stays one word with its quote.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /** One of the app's activities on the stack, with whom to answer when it finishes. */
    private static final class Entry {
        /**
         * Every lifecycle change of this entry goes through this controller.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * The entry that started this one, or null; a result is delivered to it only while it is
         * still on the stack.
         */
        final Entry caller;
        /**
         * Negative when no result is wanted (the launcher gets -1); housekeeping returns a result
         * only for codes of zero or more.
         */
        final int requestCode;
        /**
         * Starts true because launch brings each new entry up through setup(), which ends resumed.
         */
        boolean resumed = true;
        boolean stopped = false;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        /**
         * Asked of the controller each time, because a configuration change in turn can put a new
         * instance behind it.
         */
        Activity activity() {
            return controller.get();
        }

        /**
         * Window focus is dropped before onPause; a repeated call does nothing because the flag is
         * already cleared.
         */
        void pause() {
            if (resumed) {
                controller.windowFocusChanged(false).pause();
                resumed = false;
            }
        }

        /**
         * Pauses first, so the controller never sees stop on a resumed activity; repeated calls do
         * nothing.
         */
        void stop() {
            pause();
            if (!stopped) {
                controller.stop();
                stopped = true;
            }
        }

        /**
         * Only a stopped entry restarts, and it is left paused; resume is the step that brings it
         * to the front.
         */
        void restart() {
            if (stopped) {
                controller.restart();
                stopped = false;
            }
        }

        /**
         * On a stopped entry this runs restart, then resume, then regains focus; an entry that is
         * already resumed is left untouched.
         */
        void resume() {
            restart();
            if (!resumed) {
                controller.resume().windowFocusChanged(true);
                resumed = true;
            }
        }
    }

    /** Another app's screen that the app started for a result. */
    private static final class Request {
        /**
         * The entry to answer; it may have finished before answer runs, in which case the top is
         * resumed instead.
         */
        final Entry caller;
        /**
         * Kept so answer can read the EXTRA_OUTPUT URI when the user supplies output=.
         */
        final Intent intent;
        final int requestCode;

        Request(Entry caller, Intent intent, int requestCode) {
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Set first thing in run; topContext falls back to it when the stack is empty.
     */
    private Application app;
    /**
     * Bottom to top: top() is the last element.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Used as a stack: push and poll both work at the front, so answer takes the most recently
     * opened screen first.
     */
    private final Deque<Request> requests = new ArrayDeque<>();
    /**
     * Identity-based, so each permission request and each notification object is reported once;
     * both kinds share this set.
     */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Each service that stopped itself is destroyed and removed by housekeeping.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** The activities that showed when the user left for the home screen, bottom to top. */
    private final List<Entry> away = new ArrayList<>();
    /**
     * The entry whose request waits for grant, deny or never; a later unanswered request replaces
     * it, and answering it clears it.
     */
    private Entry permissionAsker;
    /**
     * The last object the script produced: a bound binder, a constructed instance, or a call's
     * non-primitive result. A spec beginning with it. runs on it.
     */
    private Object it;
    /**
     * Index of the first ShadowLog entry not yet printed.
     */
    private int logIndex = 0;
    /**
     * Pre-incremented, so files are named screen-1.png, screen-2.png and so on.
     */
    private int screens = 0;
    /**
     * How many toasts were already reported; when several show within one round, only the latest
     * text is printed.
     */
    private int toasts = 0;

    /**
     * Runs the class through JUnit, so the Robolectric runner builds the Android environment; the
     * exit code is 0 only when the run succeeded, and each failure's trace is printed first.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The whole session is one test, so it runs inside Robolectric's sandbox with the class's
     * Config and GraphicsMode.
     */
    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before the launch, so the first activity already sees the camera, the other
        // apps' handlers and the AMR codec.
        Device.install();
        HttpServer servers = GameServers.start(new URL(ConfigUtils.getMetaValue(app, "user_data_url")).getPort());
        try {
            // The launcher has no caller and request code -1, so it never returns a result.
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
            // Settles before reading input, so the launch's follow-up work is printed before the
            // first action.
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                // Blank lines and lines beginning with # are skipped without being echoed.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Echoed before the action runs, so every printed effect follows the line that
                // caused it.
                System.out.println("> " + line);
                // Copied into an effectively final variable so the lambda can capture it.
                String action = line;
                // Action and settle are separate attempts, so a failing action still lets the app
                // settle, and a failure in either does not end the session.
                attempt(() -> perform(action));
                attempt(this::settle);
            }
        } finally {
            servers.stop(0);
        }
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, which attempt catches.
     */
    private interface Action {
        void run() throws Exception;
    }

    /** Does the action; what goes wrong is printed, and the run goes on. */
    private static void attempt(Action action) {
        try {
            action.run();
        } catch (InvocationTargetException e) {
            System.out.println("! " + e.getCause());
        } catch (Exception e) {
            System.out.println("! " + e);
        }
    }

    private void perform(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // At least one word always exists, because run never passes a blank line.
        String command = words.get(0);
        String[] args = words.subList(1, words.size()).toArray(new String[0]);
        switch (command) {
            // The command word itself is the answer that Device.answerPermissions expects.
            case "grant":
            case "deny":
            case "never":
                if (permissionAsker == null) {
                    System.out.println("? no permission request is waiting");
                } else {
                    Device.answerPermissions(permissionAsker.activity(), command);
                    permissionAsker = null;
                }
                break;
            case "tap":
                // Uses the raw text after the three letters of tap rather than the words, so
                // spaces stay; tap Sign in looks for the text Sign in, and any quotes are matched
                // literally.
                tap(line.substring(3).trim());
                break;
            case "answer":
                answer(args);
                break;
            case "wait":
                // Seconds may be fractional: wait 1.5 passes 15 steps of 100 ms.
                pass(Double.parseDouble(args[0]));
                break;
            case "screen":
                screen();
                break;
            case "start":
                start(args);
                break;
            case "bind":
                bind(args[0]);
                break;
            case "new":
                // The first word names the class; the rest go to convert.
                construct(args[0], Arrays.copyOfRange(args, 1, args.length));
                break;
            case "touch":
                // Coordinates are pixels in the top window.
                touch(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                break;
            case "key":
                key(args[0]);
                break;
            case "turn":
                turn();
                break;
            case "home":
                home();
                break;
            case "back":
                back();
                break;
            case "memory":
                // Only the exact form memory low is accepted.
                if (!Arrays.asList(args).equals(Collections.singletonList("low"))) {
                    System.out.println("? unknown action: " + line + " (README.md lists them)");
                    break;
                }
                // Every activity on the stack, stopped ones included, gets the running-critical
                // trim level.
                for (Entry entry : stack) {
                    entry.activity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
                }
                break;
            case "notification":
                // Like tap, the raw remainder is the title, spaces included.
                notification(line.substring("notification".length()).trim());
                break;
            default:
                // Any other dotted word is a method call: it.m runs an instance method of it, and
                // Class.m runs a static method.
                if (command.contains(".")) {
                    call(command, args);
                } else {
                    System.out.println("? unknown action: " + line + " (README.md lists them)");
                }
        }
    }

    // ---- activities -------------------------------------------------------------------------

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Context topContext() {
        // An activity when one is on the stack, otherwise the application.
        return stack.isEmpty() ? app : top().activity();
    }

    private void launch(Intent intent, Entry caller, int requestCode) throws ClassNotFoundException {
        // The intent must name its component, because the class is loaded from it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Any launch forgets the home-screen snapshot, so a later back reports that the app was
        // not left.
        away.clear();
        Entry below = top();
        if (below != null) {
            // The one below always pauses, even when it is reused as single-top.
            below.pause();
        }
        // Single-top reuse: the same class on top plus the flag delivers onNewIntent and resumes
        // the same entry, and the new caller and request code are dropped.
        if (below != null && below.activity().getClass() == type && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            below.controller.newIntent(intent);
            below.resume();
            return;
        }
        // setup() takes the new activity through create, start and resume before it gets focus.
        Entry entry = new Entry(Robolectric.buildActivity(type, intent), caller, requestCode);
        stack.add(entry);
        entry.controller.setup().windowFocusChanged(true);
        // The one below stops only after the new activity is up, and only when the new one is
        // opaque; a translucent theme leaves it paused.
        if (below != null && !translucent(entry.activity())) {
            below.stop();
        }
    }

    private static boolean translucent(Activity activity) {
        // Reads windowIsTranslucent from the activity's theme, with false when unset; the array is
        // recycled even if reading throws.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * Hands a result to the activity that asked for it, whichever is on top: on top, it gets the
     * result as it comes back to the front, before onResume, as Android does. The top resumes.
     */
    private void returnTo(Entry entry, int requestCode, int resultCode, Intent data) {
        // Only the top entry restarts before the dispatch; a lower entry gets its result while
        // still stopped.
        if (entry == top()) {
            entry.restart();
        }
        shadowOf(entry.activity()).internalCallDispatchActivityResult(null, requestCode, resultCode, data);
        // Whatever is on top afterwards resumes, which may be a different entry from the one that
        // got the result.
        top().resume();
    }

    /** The activity that started others since the last look: the one whose start flag is set. */
    private Entry asker() {
        // Defaults to the top; when several flags are set, the highest flagged entry wins, and
        // every flag is cleared so the next look starts fresh.
        Entry asker = top();
        for (Entry entry : stack) {
            if (ReflectionHelpers.<Boolean>getField(entry.activity(), "mStartedActivity")) {
                ReflectionHelpers.setField(entry.activity(), "mStartedActivity", false);
                asker = entry;
            }
        }
        return asker;
    }

    /** What Android would do next; true when something happened. */
    private boolean housekeeping() throws ClassNotFoundException {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // Re-reads the top each time round, because a launch inside the loop can change it.
        while (top() != null && (started = shadowOf(top().activity()).getNextStartedActivityForResult()) != null) {
            changed = true;
            // Worked out before the permission check, so a permission intent also clears the start
            // flags.
            Entry asker = asker();
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            // Permission intents are not launched; the requests are picked up further down from
            // each activity's last requested permission.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue;
            }
            // The app's own activity is launched in-process, and its result later flows back
            // through the caller.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                launch(intent, asker, started.requestCode);
            } else if (started.requestCode >= 0) {
                top().stop();
                requests.push(new Request(asker, intent, started.requestCode));
                System.out.println("~ another app's screen waits for an answer: " + intent);
            } else {
                System.out.println("~ opened in another app: " + intent);
            }
        }
        // Clears what the application recorded as started, so the same starts are not found again.
        shadowOf(app).clearNextStartedActivities();

        // Walks top down, so removing by index never skips an entry.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing()) {
                changed = true;
                // Measured before removal, because top() changes afterwards.
                boolean wasTop = i == stack.size() - 1;
                // Stop pauses first, then destroy; the entry leaves the stack only afterwards.
                entry.stop();
                entry.controller.destroy();
                stack.remove(i);
                System.out.println("~ finished " + entry.activity().getClass().getName());
                // A result goes back only while its caller is on the stack; otherwise only a
                // finished top hands the front to the next one, and a lower entry that finishes
                // without a caller resumes nothing.
                if (entry.requestCode >= 0 && stack.contains(entry.caller)) {
                    ShadowActivity shadow = shadowOf(entry.activity());
                    returnTo(entry.caller, entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                } else if (wasTop && top() != null) {
                    top().resume();
                }
            }
        }

        for (Entry entry : stack) {
            ShadowActivity.PermissionsRequest request = shadowOf(entry.activity()).getLastRequestedPermission();
            // add is false for a request already handled, so each request is processed once.
            if (request != null && seen.add(request)) {
                changed = true;
                // Granted only when every listed permission is already held; an empty list counts
                // as granted.
                boolean granted = true;
                for (String permission : request.requestedPermissions) {
                    granted &= app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // Already-held permissions are answered at once, without asking the user.
                    Device.answerPermissions(entry.activity(), "grant");
                } else {
                    // A new unanswered request replaces any earlier waiting one.
                    permissionAsker = entry;
                    System.out.println("~ permission request " + Arrays.toString(request.requestedPermissions) + ": grant, deny or never");
                }
            }
        }

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Each new notification is printed once, with its title, text and the intent saved in
            // its content PendingIntent.
            if (seen.add(n)) {
                changed = true;
                System.out.println("~ notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> " + shadowOf(n.contentIntent).getSavedIntent());
            }
        }

        // The count is compared with the last one seen, so only new toasts count as a change.
        if (ShadowToast.shownToastCount() > toasts) {
            changed = true;
            toasts = ShadowToast.shownToastCount();
            System.out.println("~ toast: " + ShadowToast.getTextOfLatestToast());
        }

        // Walks backwards so remove(i) does not skip an entry; the controller is destroyed after
        // removal.
        for (int i = services.size() - 1; i >= 0; i--) {
            if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
                changed = true;
                System.out.println("~ stopped " + services.get(i).get().getClass().getName());
                services.remove(i).destroy();
            }
        }
        return changed;
    }

    /** Runs the main looper until nothing has happened for a while. */
    private void settle() throws Exception {
        // Ends after 8 quiet rounds in a row, or after 300 rounds in all. A change in round 3
        // resets quiet, so the earliest end is after round 11, which takes at least about 1.1 s of
        // sleep.
        for (int quiet = 0, rounds = 0; quiet < 8 && rounds < 300; rounds++) {
            shadowMainLooper().idle();
            // A frame is drawn each round, because a view animation moves on only when it is
            // drawn.
            Display.frame();
            boolean changed = housekeeping();
            // New log output counts as a change, so an app that keeps logging keeps settle running
            // up to the round cap.
            changed |= printLogs();
            quiet = changed ? 0 : quiet + 1;
            // Real time passes so the app's background threads can run between rounds.
            Thread.sleep(100);
        }
    }

    private boolean printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // True whenever there are new entries, even if all of them are filtered out below.
        boolean any = logIndex < logs.size();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            // Verbose entries are dropped; type minus DEBUG indexes DIWEA, so DEBUG prints D, INFO
            // I, WARN W, ERROR E and ASSERT A.
            if (item.type >= Log.DEBUG) {
                System.out.println("DIWEA".charAt(item.type - Log.DEBUG) + "/" + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : "\n  " + item.throwable));
            }
        }
        return any;
    }

    // ---- the user and the other apps --------------------------------------------------------

    private static View find(View view, String text) {
        // Depth first: the first shown TextView in child order whose whole text equals the given
        // text wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String text) {
        List<View> windows = Display.windows();
        // Only the top window is searched.
        View view = windows.isEmpty() ? null : find(windows.get(windows.size() - 1), text);
        if (view == null) {
            System.out.println("? nothing in the top window shows \"" + text + "\"");
            return;
        }
        // Climbs to the child of the nearest AdapterView ancestor, which is the row that holds the
        // text.
        View item = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            item = (View) parent;
            parent = parent.getParent();
        }
        // Inside a list, the row gets an item click at its position instead of a view click.
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
            return;
        }
        // Otherwise climbs to the first clickable ancestor; if none is clickable, the window's
        // root gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Answers the latest of the other apps' screens that wait for an answer. Keys: data
     * (the result's URI), output (an image file the camera writes to the asked EXTRA_OUTPUT),
     * bitmap (an image file returned as the Bitmap extra "data"); any other key is a string extra.
     */
    private void answer(String[] args) throws Exception {
        // Takes the most recently pushed request.
        Request request = requests.poll();
        if (request == null) {
            System.out.println("? no other app's screen waits for an answer");
            return;
        }
        Intent data = new Intent();
        // args[0] is the result; each later word is split at its first '=', so a value may itself
        // contain '=', while a word without '=' throws.
        for (int i = 1; i < args.length; i++) {
            String key = args[i].substring(0, args[i].indexOf('='));
            String value = args[i].substring(args[i].indexOf('=') + 1);
            if (key.equals("data")) {
                data.setData(Uri.parse(value));
            } else if (key.equals("output")) {
                // Copies the given file to the path of the URI the caller passed as EXTRA_OUTPUT.
                Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.copy(Paths.get(value), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
            } else if (key.equals("bitmap")) {
                data.putExtra("data", BitmapFactory.decodeFile(value));
            } else {
                data.putExtra(key, value);
            }
        }
        // answer ok gives RESULT_OK; any other first word, or none, gives RESULT_CANCELED.
        int resultCode = args.length > 0 && args[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // The request is already removed, so a caller that has finished simply lets the top
        // resume.
        if (stack.contains(request.caller)) {
            returnTo(request.caller, request.requestCode, resultCode, data);
        } else if (top() != null) {
            top().resume();
        }
    }

    private View topWindow() {
        List<View> windows = Display.windows();
        if (windows.isEmpty()) {
            // Touch and key need a window to dispatch through, so the action fails and attempt
            // prints why.
            throw new IllegalStateException("no window shows");
        }
        return windows.get(windows.size() - 1);
    }

    /** A finger touches the top window at x,y and lifts; the screen sends the events through the window. */
    private void touch(float x, float y) {
        View window = topWindow();
        // Both events share this down time, and each carries its own event time.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchPointerEvent(event);
            event.recycle();
        }
    }

    /** The key KEYCODE_name is pressed and released; the device sends it through the top window. */
    private void key(String name) {
        // The name is the suffix, as in BACK or ENTER.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("? no key KEYCODE_" + name);
            return;
        }
        View window = topWindow();
        long down = SystemClock.uptimeMillis();
        // Down and up share the down time; the up carries the current time.
        window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
        window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    /**
     * The device turns between landscape and portrait: an activity whose manifest entry declares
     * the change gets onConfigurationChanged, the others are recreated.
     */
    private void turn() {
        // Turns to the other orientation; the + form changes only the orientation qualifier.
        boolean landscape = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
        Configuration config = app.getResources().getConfiguration();
        System.out.println("~ turned to " + (landscape ? "portrait " : "landscape ") + config.screenWidthDp + "x" + config.screenHeightDp + "dp");
        for (Entry entry : stack) {
            Activity before = entry.activity();
            boolean wasResumed = entry.resumed;
            boolean wasStopped = entry.stopped;
            // Each entry gets its own copy of the new configuration.
            entry.controller.configurationChange(new Configuration(config));
            // A new instance means the activity was recreated.
            if (entry.activity() != before) {
                // Robolectric brings the new instance up to resumed; it shows, then goes back to where the old one was
                entry.resumed = true;
                entry.stopped = false;
                entry.controller.visible().windowFocusChanged(true);
                if (wasStopped) {
                    entry.stop();
                } else if (!wasResumed) {
                    entry.pause();
                }
            }
        }
    }

    /** The user leaves for the home screen: the app's activities pause and stop. */
    private void home() {
        // Top down with add(0), so away ends bottom to top; entries already stopped, such as those
        // under an opaque activity, are left out, so back restarts only what showed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.stopped) {
                away.add(0, entry);
                entry.stop();
            }
        }
    }

    /** The user comes back to the app: what showed restarts, and the top resumes. */
    private void back() {
        // Drops entries that finished while the app was away.
        away.retainAll(stack);
        if (away.isEmpty()) {
            System.out.println("? the app has not been left for the home screen");
            return;
        }
        // Restarts bottom to top, then resumes only the top.
        for (Entry entry : away) {
            entry.restart();
        }
        away.clear();
        top().resume();
    }

    /** The user taps the posted notification with that title; the shade sends its pending intent. */
    private void notification(String title) throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                // An auto-cancel notification is removed before its intent is sent.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications.cancel(posted.getTag(), posted.getId());
                }
                // Whatever the intent starts is picked up by housekeeping when the app settles.
                n.contentIntent.send();
                return;
            }
        }
        System.out.println("? no notification titled \"" + title + "\"");
    }

    /** Lets time pass: the app's threads run, and its delayed work comes due. */
    private void pass(double seconds) throws Exception {
        // round(seconds × 10) steps: 2.5 gives 25, and 0.04 gives none.
        for (long i = Math.round(seconds * 10); i > 0; i--) {
            Thread.sleep(100);
            // Advances the looper's clock by 100 ms, so delayed messages that fall due run.
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Display.frame();
            // Changes are not tracked here; the settle after the action still runs.
            housekeeping();
            printLogs();
        }
    }

    /** Writes what the display shows to a PNG under target/. */
    private void screen() throws Exception {
        // Written relative to the working directory's target folder.
        File file = new File("target", "screen-" + (++screens) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Display.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    // ---- the game's scripts -----------------------------------------------------------------

    /** Starts an activity of the app with string extras, as the game's scripts do. */
    private void start(String[] args) throws Exception {
        // type() lets a simple name resolve in the game library package; each later word is a
        // key=value string extra, split at its first '='.
        Intent intent = new Intent(app, type(args[0]));
        for (int i = 1; i < args.length; i++) {
            intent.putExtra(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        ((Activity) topContext()).startActivity(intent);
    }

    private void bind(String className) throws Exception {
        // The service is created and onBind is called directly; the binder becomes it.
        Class<? extends Service> type = Class.forName(className).asSubclass(Service.class);
        Intent intent = new Intent(app, type);
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        services.add(service);
        IBinder binder = service.get().onBind(intent);
        it = binder;
        // Prints the interfaces of the binder class's superclass.
        System.out.println("=> bound " + className + ", it = " + Arrays.toString(binder.getClass().getSuperclass().getInterfaces()));
    }

    private void construct(String className, String[] args) throws Exception {
        // The first public constructor whose parameters accept the words wins; when overloads both
        // fit, the order reflection lists them in decides.
        for (Constructor<?> constructor : type(className).getConstructors()) {
            Object[] values = convert(constructor.getParameterTypes(), args);
            if (values != null) {
                it = constructor.newInstance(values);
                System.out.println("=> it = " + it);
                return;
            }
        }
        System.out.println("? no public constructor of " + className + " takes those arguments");
    }

    private void call(String spec, String[] args) throws Exception {
        Object target = null;
        Class<?> type;
        // The method name follows the last dot; what precedes it is it or a class name.
        String name = spec.substring(spec.lastIndexOf('.') + 1);
        if (spec.startsWith("it.")) {
            if (it == null) {
                System.out.println("? nothing is it yet");
                return;
            }
            target = it;
            type = it.getClass();
        } else {
            type = type(spec.substring(0, spec.lastIndexOf('.')));
        }
        for (Method method : type.getMethods()) {
            // Static-ness must match: with a target only instance methods qualify, without one
            // only static methods.
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()) != (target == null)) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args);
            if (values != null) {
                // Lets a public method declared on a class that is not itself public still be
                // invoked.
                method.setAccessible(true);
                Object result = method.invoke(target, values);
                System.out.println(method.getReturnType() == void.class ? "=> done" : "=> " + result);
                // Only a non-null result that is not a string, number or boolean becomes it; other
                // results leave it unchanged.
                if (result != null && !(result instanceof String || result instanceof Number || result instanceof Boolean)) {
                    it = result;
                    System.out.println("   it = " + result);
                }
                return;
            }
        }
        System.out.println("? no public method " + name + " of " + type.getName() + " takes those arguments");
    }

    /** A class named in full, or by its simple name in com.drararix.x3dgame.lib. */
    private static Class<?> type(String className) throws ClassNotFoundException {
        // Checked on the name as given, before the simple-name expansion, so a simple name never
        // matches these prefixes.
        for (String prefix : REFUSED) {
            if (className.startsWith(prefix)) {
                throw new SecurityException("the billing stand-ins answer unpaid; only a test's own call may set a purchase");
            }
        }
        // A name without a dot is looked up in the game library package.
        return Class.forName(className.contains(".") ? className : "com.drararix.x3dgame.lib." + className);
    }

    /** The arguments as the parameters' types; a Context or Activity is the top activity. */
    private Object[] convert(Class<?>[] types, String[] args) {
        // Parameters of type Context, Activity, Runnable or PlatformInterface are filled without
        // using up a word; every other parameter takes the next word.
        Object[] values = new Object[types.length];
        int next = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                if (t == Context.class || t == Activity.class) {
                    values[i] = topContext();
                    continue;
                }
                if (t == Runnable.class) {
                    // Stands in for the game's callback and only reports that it ran.
                    values[i] = (Runnable) () -> System.out.println("~ the game's runnable ran");
                    continue;
                }
                if (t == PlatformInterface.class) {
                    // Echoes the packet back unchanged after reporting it.
                    values[i] = (PlatformInterface) (packet, length) -> {
                        System.out.println("~ the game's platform function got " + packet + " (" + length + ")");
                        return packet;
                    };
                    continue;
                }
                // Too few words: this member does not fit.
                if (next == args.length) {
                    return null;
                }
                String a = args[next++];
                if (t == String.class) {
                    values[i] = a;
                } else if (t == int.class || t == Integer.class) {
                    values[i] = Integer.parseInt(a);
                } else if (t == long.class || t == Long.class) {
                    values[i] = Long.parseLong(a);
                } else if (t == float.class || t == Float.class) {
                    values[i] = Float.parseFloat(a);
                } else if (t == double.class || t == Double.class) {
                    values[i] = Double.parseDouble(a);
                } else if (t == boolean.class || t == Boolean.class) {
                    // Strict, because parseBoolean turns any other word into false.
                    if (!a.equals("true") && !a.equals("false")) {
                        return null;
                    }
                    values[i] = Boolean.parseBoolean(a);
                } else {
                    // A parameter type with no conversion rules this member out.
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            // A word that does not parse as the needed number means no match rather than an error.
            return null;
        }
        // Leftover words also mean no match; for (Context, int), the words 5 give [top context,
        // 5], while the words 5 6 give null.
        return next == args.length ? values : null;
    }
}
