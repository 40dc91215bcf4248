/*
 * Runs the app in Robolectric as a phone would, for scripted steps. A step launches the app, then
 * taps, types, sends back keys, photos or pushes. Each pump advances the main looper by the real
 * time that has passed, replays the activity and service starts the app recorded, closes finished
 * activities, and prints what changed to out. The stack of Act records tracks each activity's
 * resumed and stopped state beside its controller, and results go back through receiveResult.
 * Intents leaving the package go to outside, which answers camera, gallery and crop requests.
 * settle repeats pump until the screen's signature stays unchanged and no app work is left.
 */
package com.renratix.yiliao.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android's part of the phone, for the start and the tests. It keeps the activity stack, launches the
 * activities that the app starts and hands their results back, runs the services it starts, answers
 * requests to other apps (camera, gallery, crop), reports toasts, dialogs and popups, and moves the clock
 * with real time while the background threads work. It does nothing of the app's own.
 */
public class Phone {
    /**
     * Milliseconds without any shown change that settle needs before it returns, together with an
     * idle main looper, no busy app thread and no app message due.
     */
    public static final long QUIET_MS = 300;
    /**
     * Class name that push looks for among the manifest's receivers and then loads and
     * instantiates, so it must match the declared name exactly.
     */
    public static final String PUSH_RECEIVER = "com.renratix.yiliao.igx.IgxBroadCastReceiver";
    /**
     * Class-name prefixes that busy and timer treat as platform or library code: frames, callbacks
     * and handlers of these classes are not app work. The last entry is this class's own package,
     * so its frames count as system too.
     */
    static final String[] SYSTEM = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.robolectric.", "org.junit.",
            "junit.", "org.apache.maven.", "com.google.common.", "android.", "com.android.internal.", "dalvik.",
            "libcore.", "kotlin.", Phone.class.getPackage().getName() + "."};

    /** A step that cannot be done (no such view, bad input): it is reported and the steps go on. */
    public static class StepError extends RuntimeException {
        public StepError(String message) {
            super(message);
        }
    }

    /** An exception that the app did not catch: on a phone the app would stop here. */
    public static class Crash extends RuntimeException {
        /**
         * The cause keeps the original exception and its trace, and pump rethrows a Crash
         * unchanged instead of wrapping it a second time.
         */
        public Crash(String where, Throwable cause) {
            super("the app crashed in " + where, cause);
        }
    }

    /** One activity on the stack, with the caller that waits for its result. */
    static final class Act {
        final ActivityController<? extends Activity> ctl;
        final Activity a;
        /**
         * The activity waiting for this one's result; set only when the start carried a request
         * code of 0 or more and a caller.
         */
        Act caller;
        /**
         * The starting intent, handed back with the result to the caller's receiveResult.
         */
        Intent request;
        /**
         * -1 means no result is expected.
         */
        int requestCode = -1;
        /**
         * Kept by hand beside ctl: each pause, stop, restart and resume in start, renew and close
         * sets them, and those methods read them to choose the next lifecycle call.
         */
        boolean resumed, stopped;

        /**
         * The instance exists as soon as the controller is built, before setup runs its lifecycle.
         */
        Act(ActivityController<? extends Activity> ctl) {
            this.ctl = ctl;
            this.a = ctl.get();
        }

        String name() {
            return a.getClass().getSimpleName();
        }
    }

    /** A running service and the id of its last start. */
    static final class Svc {
        final ServiceController<? extends Service> ctl;
        /**
         * 0 until the first start; afterwards the id passed to the latest onStartCommand, taken
         * from the phone-wide counter startIds.
         */
        int lastStart;

        Svc(ServiceController<? extends Service> ctl) {
            this.ctl = ctl;
        }
    }

    /**
     * The phone's media store, as far as the app and the framework use it: the pictures on the phone (those
     * that photo steps named, and the camera's), and the scan that turns a file given to the camera into a Uri.
     */
    public static class Media extends ContentProvider {
        /**
         * Kept in the order they were added; query lists them newest first and numbers _id from 1
         * by position in this list.
         */
        final List<File> pictures = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any method the same way, ignoring method and extras: arg, when given, comes
            // back as a file Uri under EXTRA_STREAM.
            Bundle b = new Bundle();
            if (arg != null) b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Without a projection, three columns are returned: _id, _data and _display_name.
            String[] cols = projection != null ? projection : new String[]{"_id", "_data", "_display_name"};
            MatrixCursor c = new MatrixCursor(cols);
            // Uris outside the images table get an empty cursor that still has the requested
            // columns.
            if (uri.getPath() == null || !uri.getPath().contains("/images/media")) return c;
            // Walks backwards so the newest picture comes first; with three pictures the rows
            // carry _id 3, 2, 1.
            for (int i = pictures.size() - 1; i >= 0; i--) {
                File f = pictures.get(i);
                Object[] row = new Object[cols.length];
                for (int k = 0; k < cols.length; k++) {
                    String col = cols[k];
                    // Known columns come from the file: size in bytes, mime type from a .png
                    // ending (anything else is jpeg), and any date_ column as seconds from
                    // lastModified. Every other column is null.
                    row[k] = col.equals("_id") ? (Object) (i + 1) : col.equals("_data") ? f.getPath()
                            : col.equals("_display_name") ? f.getName() : col.equals("_size") ? (Object) f.length()
                            : col.equals("mime_type") ? "image/" + (f.getName().endsWith(".png") ? "png" : "jpeg")
                            : col.startsWith("date_") ? (Object) (f.lastModified() / 1000) : null;
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * The provider only answers queries and call: getType and insert give null, delete and
         * update give 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Keeps uncaught exceptions of the app's threads for the next round of the phone. */
    static final class Catcher implements Thread.UncaughtExceptionHandler {
        /**
         * Static and volatile so any thread's handler can set them and the main thread's pump can
         * read them; only the latest crash is kept.
         */
        static volatile Throwable crash;
        static volatile String thread;
        final Thread.UncaughtExceptionHandler next;

        Catcher(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        /**
         * Records the thread name and the exception, then passes both to the handler that was the
         * default before, so its behaviour still runs.
         */
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            thread = t.getName();
            crash = e;
            if (next != null) next.uncaughtException(t, e);
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    final String pkg = app.getPackageName();
    final PackageManager pm = app.getPackageManager();
    /**
     * Working directory of the process; file resolves relative paths given to photo and shot
     * against it.
     */
    final File root = new File(System.getProperty("user.dir"));
    /**
     * Bottom to top. Finishing activities stay listed until reap closes them, which is why front
     * skips them.
     */
    final List<Act> stack = new ArrayList<Act>();
    /**
     * Keyed by class name, in start order, so a class has one running instance that later starts
     * reuse.
     */
    final Map<String, Svc> services = new LinkedHashMap<String, Svc>();
    /**
     * Compared by identity; holds the dialogs report has announced as showing, so each prints once
     * when it opens and once when it closes.
     */
    final Set<Dialog> dialogs = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());
    /**
     * Registered under the media store's authority, so content queries to that authority reach
     * this provider.
     */
    final Media media = Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
    /** Each WebView's page as it loaded: the load's key, then the lines (see page). */
    final Map<WebView, List<String>> pages = new WeakHashMap<WebView, List<String>>();
    /** The intents the app handed to other apps, oldest first. */
    public final List<Intent> sentOut = new ArrayList<Intent>();
    /**
     * Every line the phone prints goes here; code in this package can point it at another stream.
     */
    PrintStream out = System.out;
    /**
     * The popup that report last announced, or null.
     */
    PopupWindow popup;
    /**
     * toasts counts the toasts already printed, startIds is the last service start id handed out,
     * and screen is the last signature.
     */
    int toasts, startIds, screen;
    /**
     * Nanosecond mark up to which the looper clock has been moved; pump advances it only in whole
     * milliseconds.
     */
    long clock = System.nanoTime();
    /**
     * The picture that answers the next camera or gallery request; set by photo and cleared once a
     * request uses it.
     */
    File photo;

    public Phone() {
        // Installs Catcher once per process, so a second Phone finds it in place and does not
        // chain another.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof Catcher)) {
            Thread.setDefaultUncaughtExceptionHandler(new Catcher(Thread.getDefaultUncaughtExceptionHandler()));
        }
        // Drops a crash held from an earlier phone so it does not fail this one.
        Catcher.crash = null;
    }

    // ---- the stack --------------------------------------------------------------------------------------

    /** Launches the manifest's launcher activity, as the home screen does. */
    public void launch() {
        launch("");
    }

    /** Launches it with extras "k=v k:int=v ...", as a tapped notification does. */
    public void launch(String extras) {
        // the phone's clock stands at today, as java.util.Date reads it (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // native graphics looks up its java.nio classes on first use; let that be the main thread, not an app's decoder thread
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.IntBuffer.allocate(1));
        // The first activity of this package that answers MAIN with LAUNCHER is started.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new StepError("error: the manifest has no launcher activity");
        ActivityInfo ai = found.get(0).activityInfo;
        // Extras split on whitespace. A piece without '=' is skipped, a key ending in :int takes
        // an int, and any other key takes a String. For "id:int=7 from=push", id becomes 7 and
        // from becomes "push". A non-number after :int throws NumberFormatException.
        for (String kv : extras.trim().split("\\s+")) {
            String[] p = kv.split("=", 2);
            if (p.length < 2) continue;
            if (p[0].endsWith(":int")) main.putExtra(p[0].substring(0, p[0].length() - 4), Integer.parseInt(p[1]));
            else main.putExtra(p[0], p[1]);
        }
        // Started as a task root with no caller, so no result is expected from it.
        start(main.setComponent(new ComponentName(ai.packageName, ai.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
    }

    /** The front activity: the last on the stack that is not finishing. */
    Act front() {
        // Skips finishing activities still waiting for reap; null when the stack is empty or every
        // activity is finishing.
        for (int i = stack.size() - 1; i >= 0; i--) if (!stack.get(i).a.isFinishing()) return stack.get(i);
        return null;
    }

    /** The front activity; while none shows (one is finishing, the next not yet up), the phone runs a while. */
    public Activity activity() {
        // Waits up to PATIENCE_MS of real time, pumping every 20 ms through idle, for a front
        // activity to appear.
        long end = System.nanoTime() + PATIENCE_MS * 1000000L;
        Act f;
        while ((f = front()) == null && System.nanoTime() < end) idle();
        if (f == null) throw new StepError("error: no activity is showing");
        return f.a;
    }

    /** How long a tap waits for its view, or for an activity, as a person waits for a slow screen. */
    static final long PATIENCE_MS = 10000;

    /**
     * One pump and then a 20 ms sleep, so waits let background threads and real time move on; an
     * interrupt becomes a StepError.
     */
    void idle() {
        pump();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new StepError("interrupted");
        }
    }

    /**
     * Plays an activity start as the platform would for this one package. Intents for other
     * packages go to outside. For the app's own activities, launch mode and flags decide whether
     * an instance on the stack is reused or a new one is made, and then the covered activities get
     * their lifecycle calls.
     */
    void start(Intent in, int requestCode, Act caller) {
        ComponentName cn = in.getComponent();
        // An implicit intent counts as the app's own only when it resolves to an activity of this
        // package.
        if (cn == null) {
            ResolveInfo ri = pm.resolveActivity(in, 0);
            if (ri != null && pkg.equals(ri.activityInfo.packageName)) cn = new ComponentName(pkg, ri.activityInfo.name);
        }
        if (cn == null || !pkg.equals(cn.getPackageName())) {
            outside(in, requestCode, caller);
            return;
        }
        ActivityInfo info;
        try {
            info = pm.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw notFound("Unable to find explicit activity class " + cn.getClassName()
                    + "; have you declared this activity in your AndroidManifest.xml?");
        }
        // singleTop comes from the manifest mode or the intent flag; singleTask and singleInstance
        // are both handled as singleTask.
        int flags = in.getFlags(), mode = info.launchMode;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        // CLEAR_TASK acts only together with NEW_TASK. Every activity is marked finishing, so same
        // stays null below and a fresh instance is created.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Act x : stack) x.a.finish();
        }
        Act same = null;
        // Later matches overwrite earlier ones, so same ends as the topmost live instance of the
        // class.
        for (Act x : stack) if (!x.a.isFinishing() && x.a.getClass().getName().equals(cn.getClassName())) same = x;
        // With CLEAR_TOP or singleTask, everything above that instance finishes. A singleTop or
        // singleTask target is then kept and gets onNewIntent; otherwise it finishes too and a new
        // one is made. For the stack A B C, starting a standard A with CLEAR_TOP finishes B, C and
        // A and puts a new A on top.
        if (same != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask)) {
            for (int i = stack.indexOf(same) + 1; i < stack.size(); i++) stack.get(i).a.finish();
            if (singleTop || singleTask) {
                // reap closes the finished ones first, so the kept instance is back in front,
                // restarted and resumed, before the new intent reaches it.
                reap();
                renew(same, in);
                return;
            }
            same.a.finish();
        } else if (same != null && same == front() && singleTop) {
            renew(same, in);
            return;
        }
        Class<? extends Activity> cls;
        try {
            // Loaded through the app's class loader without initialising it; the manifest lookup
            // above has already succeeded.
            cls = Class.forName(cn.getClassName(), false, app.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw notFound("the activity class is not in the build: " + cn.getClassName());
        }
        // The activity below is paused before the new one is set up, matching the platform's order
        // of pausing before the next resumes.
        Act below = front();
        if (below != null && below.resumed) {
            below.ctl.pause();
            below.resumed = false;
        }
        Act n = new Act(Robolectric.buildActivity(cls, new Intent(in).setComponent(cn)));
        // A result is tied to the caller only when a request code of 0 or more comes with a
        // caller; the shadow's calling activity is set so getCallingActivity answers in the new
        // activity.
        if (requestCode >= 0 && caller != null) {
            n.caller = caller;
            n.request = in;
            n.requestCode = requestCode;
            shadowOf(n.a).setCallingActivity(caller.a.getComponentName());
        }
        stack.add(n);
        out.println("started " + n.name());
        // setup runs the whole start lifecycle up to resumed and visible, so n counts as resumed
        // afterwards.
        n.ctl.setup();
        n.resumed = true;
        // A floating window, such as a dialog-themed activity, leaves the activities below
        // visible. Only a full-screen one stops every other activity that is not already stopped.
        if (!n.a.getWindow().isFloating()) {
            for (Act x : stack) {
                if (x != n && !x.stopped) {
                    if (x.resumed) x.ctl.pause();
                    x.ctl.stop();
                    x.resumed = false;
                    x.stopped = true;
                }
            }
        }
    }

    /** On a phone, the app's startActivity call throws this; here it shows without the start's own frames. */
    static Crash notFound(String message) {
        // The empty trace makes the report show the message instead of this class's frames;
        // callers throw the returned Crash.
        ActivityNotFoundException e = new ActivityNotFoundException(message);
        e.setStackTrace(new StackTraceElement[0]);
        return new Crash("startActivity", e);
    }

    /**
     * Brings an existing instance back with a new intent, in this order: restart if stopped,
     * deliver onNewIntent, then resume if it is not resumed.
     */
    void renew(Act x, Intent in) {
        out.println("new intent to " + x.name());
        if (x.stopped) {
            x.ctl.restart();
            x.stopped = false;
        }
        x.ctl.newIntent(in);
        if (!x.resumed) {
            x.ctl.resume();
            x.resumed = true;
        }
    }

    /** Closes the finished activities: the one below the front comes back, and the caller gets its result. */
    boolean reap() {
        // Goes from the top down so the positions still to visit are not shifted by each removal;
        // the size check keeps the index valid should the list shrink further during a close.
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).a.isFinishing()) {
                close(stack.get(i));
                any = true;
            }
        }
        return any;
    }

    /**
     * Order matters. The finished activity is paused, the one now in front is restarted, the
     * caller gets its result, and only then is the front resumed and the finished one stopped and
     * destroyed. Only closing the top activity brings another to the front; closing one lower down
     * leaves the front alone.
     */
    void close(Act x) {
        out.println("finished " + x.name());
        boolean top = stack.get(stack.size() - 1) == x;
        stack.remove(x);
        if (x.resumed) {
            x.ctl.pause();
            x.resumed = false;
        }
        Act f = top ? front() : null;
        if (f != null && f.stopped) {
            f.ctl.restart();
            f.stopped = false;
        }
        // Delivered only when the caller is still on the stack and not finishing; code and data
        // are read from the finished activity's shadow, as setResult left them.
        if (x.caller != null && stack.contains(x.caller) && !x.caller.a.isFinishing()) {
            ShadowActivity s = shadowOf(x.a);
            out.println("result " + code(s.getResultCode()) + describeData(s.getResultIntent()) + " to " + x.caller.name());
            shadowOf(x.caller.a).receiveResult(x.request, s.getResultCode(), s.getResultIntent());
        }
        if (f != null && !f.resumed) {
            f.ctl.resume();
            f.resumed = true;
        }
        if (!x.stopped) x.ctl.stop();
        x.ctl.destroy();
        // Printed once the stack has no activities left at all.
        if (front() == null && stack.isEmpty()) out.println("no activity left: the app is closed");
    }

    /** Starts of the app's activities, oldest first (Robolectric hands out the newest first). */
    boolean drainActivities() {
        // Both of the shadow's start queues are popped together, so later reads of either do not
        // see these starts again. Inserting at index 0 turns the newest-first order into oldest
        // first.
        ShadowApplication sa = shadowOf(app);
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) {
            sa.getNextStartedActivity();
            started.add(0, r);
        }
        // The caller is whatever is in front at replay time. When A starts B and then C for a
        // result in one round, C's result goes to B.
        for (ShadowActivity.IntentForResult r : started) start(r.intent, r.requestCode, front());
        return !started.isEmpty();
    }

    // ---- other apps on the phone --------------------------------------------------------------------------

    /** An intent that no activity of the app takes: the camera, the gallery, the crop screen, a browser... */
    void outside(Intent in, int requestCode, Act caller) {
        // Every outside intent is printed and kept in sentOut. Only one started for a result and
        // with a caller gets an answer, and that answer is RESULT_CANCELED unless a case below
        // fills it.
        out.println("outside the app: " + describe(in));
        sentOut.add(in);
        if (requestCode < 0 || caller == null) return;
        String action = String.valueOf(in.getAction());
        int code = Activity.RESULT_CANCELED;
        Intent data = null;
        try {
            // Camera: with EXTRA_OUTPUT, the photo's bytes are copied to that Uri, and a file Uri
            // is added to the media pictures. Without EXTRA_OUTPUT, the result carries a thumbnail
            // 160 pixels wide in "data"; a 4000x3000 photo gives 160x120.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && photo != null) {
                Uri o = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (o != null) {
                    try (InputStream s = new FileInputStream(photo); OutputStream d = openOut(o)) {
                        copy(s, d);
                    }
                    if ("file".equals(o.getScheme())) media.pictures.add(new File(o.getPath()));
                } else {
                    Bitmap b = BitmapFactory.decodeFile(photo.getPath());
                    data = new Intent().putExtra("data", Bitmap.createScaledBitmap(b, 160, 160 * b.getHeight() / b.getWidth(), true));
                }
                code = Activity.RESULT_OK;
                // A photo answers one request only; the next request needs another photo step.
                photo = null;
            } else if ((Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) && photo != null) {
                data = new Intent().setData(Uri.fromFile(photo));
                code = Activity.RESULT_OK;
                photo = null;
            } else if ("com.android.camera.action.CROP".equals(action)) {
                data = crop(in);
                if (data != null) code = Activity.RESULT_OK;
            }
        } catch (IOException e) {
            out.println("error: the other app failed: " + e);
        }
        // the other app covers the caller, which comes back with the answer
        boolean cover = caller == front() && caller.resumed;
        if (cover) caller.ctl.pause().stop().restart();
        out.println("result " + code(code) + describeData(data) + " to " + caller.name());
        shadowOf(caller.a).receiveResult(in, code, data);
        if (cover) caller.ctl.resume();
    }

    /** The gallery's crop screen: the centre of the picture at the asked aspect and size. */
    Intent crop(Intent in) throws IOException {
        // Decodes the picture from getData; a source that does not decode gives null, and the
        // request is canceled.
        Bitmap b;
        try (InputStream s = openIn(in.getData())) {
            b = BitmapFactory.decodeStream(s);
        }
        if (b == null) return null;
        int ax = in.getIntExtra("aspectX", 0), ay = in.getIntExtra("aspectY", 0);
        int ox = in.getIntExtra("outputX", 0), oy = in.getIntExtra("outputY", 0);
        int w = b.getWidth(), h = b.getHeight();
        // With a positive aspect pair, the wider or taller side is cut to the ratio, centred. For
        // a 400x300 picture at 1:1, 400 > 300, so w becomes 300 and the cut starts at x 50.
        // Without the pair, the whole picture is kept.
        if (ax > 0 && ay > 0) {
            if (w * ay > h * ax) w = h * ax / ay;
            else h = w * ay / ax;
        }
        b = Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h);
        // A positive outputX and outputY scale the cut to exactly that size.
        if (ox > 0 && oy > 0) b = Bitmap.createScaledBitmap(b, ox, oy, true);
        Intent data = new Intent();
        Uri o = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With EXTRA_OUTPUT, the cut is saved there as JPEG at quality 90 and the Uri becomes the
        // result data.
        if (o != null) {
            try (OutputStream s = openOut(o)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, s);
            }
            data.setData(o);
        }
        // The bitmap itself goes in "data" when return-data is set or no output Uri was given, so
        // the caller always gets one of the two.
        if (in.getBooleanExtra("return-data", false) || o == null) data.putExtra("data", b);
        return data;
    }

    InputStream openIn(Uri u) throws IOException {
        // File Uris are read directly; any other Uri goes through the app's content resolver and
        // its provider.
        if ("file".equals(u.getScheme())) return new FileInputStream(u.getPath());
        return app.getContentResolver().openInputStream(u);
    }

    OutputStream openOut(Uri u) throws IOException {
        // For file Uris, the parent folders are created before the file is opened.
        if ("file".equals(u.getScheme())) {
            File f = new File(u.getPath());
            f.getParentFile().mkdirs();
            return new FileOutputStream(f);
        }
        return app.getContentResolver().openOutputStream(u);
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Copies until read returns 0 or -1; neither stream is closed here.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    // ---- services -----------------------------------------------------------------------------------------

    boolean drainServices() {
        // Replays the starts and stops the app made since the last round, then drops the services
        // that stopped themselves; returns whether any start or stop happened.
        ShadowApplication sa = shadowOf(app);
        boolean any = false;
        // any turns true after each started intent, including one that is only printed or skipped,
        // because the loop's update step runs after a continue as well.
        for (Intent in; (in = sa.getNextStartedService()) != null; any = true) {
            ComponentName cn = in.getComponent();
            if (cn == null) {
                // An implicit intent may resolve to any package; one that lands outside this
                // package is only printed.
                ResolveInfo ri = pm.resolveService(in, 0);
                if (ri != null) cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
            if (cn == null || !pkg.equals(cn.getPackageName())) {
                out.println("outside the app: service " + describe(in));
                continue;
            }
            try {
                // Only services declared in the manifest run; the rest are printed and skipped.
                pm.getServiceInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                out.println("service not in the manifest, not started: " + cn.getClassName());
                continue;
            }
            // One instance per class: a repeat start reuses it and only calls onStartCommand
            // again.
            Svc s = services.get(cn.getClassName());
            if (s == null) {
                Class<? extends Service> cls;
                try {
                    cls = Class.forName(cn.getClassName(), false, app.getClassLoader()).asSubclass(Service.class);
                } catch (ClassNotFoundException e) {
                    out.println("service class not in the build: " + cn.getClassName());
                    continue;
                }
                out.println("service " + cls.getSimpleName());
                // onCreate runs once, when the instance is built.
                s = new Svc(Robolectric.buildService(cls, in).create());
                services.put(cn.getClassName(), s);
            }
            // Ids come from one counter shared by all services and start at 1, so 0 means never
            // started.
            boolean fresh = s.lastStart == 0;
            s.lastStart = ++startIds;
            if (!fresh) { // a new start cancels an earlier stopSelf; a stopSelf in onCreate stands
                Object shadow = Shadow.extract(s.ctl.get());
                ReflectionHelpers.setField(shadow, "selfStopped", false);
                ReflectionHelpers.setField(shadow, "stopSelfId", 0);
            }
            // The id given here is the one a later stopSelf(startId) is compared against below;
            // flags are always 0.
            s.ctl.get().onStartCommand(in, 0, s.lastStart);
        }
        // Stops are matched by component class name. A stop for a service not running here is
        // ignored and does not count as a change.
        for (Intent in; (in = sa.getNextStoppedService()) != null; ) {
            Svc s = in.getComponent() == null ? null : services.remove(in.getComponent().getClassName());
            if (s != null) {
                stopService(s);
                any = true;
            }
        }
        for (Iterator<Svc> it = services.values().iterator(); it.hasNext(); ) {
            Svc s = it.next();
            org.robolectric.shadows.ShadowService shadow = shadowOf(s.ctl.get());
            // A service that called stopSelf goes when its recorded id is 0 or less, or no lower
            // than its latest start. For example, stopSelf(3) after starts 3 and 5 leaves it
            // running.
            if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() <= 0 || shadow.getStopSelfId() >= s.lastStart)) {
                it.remove();
                stopService(s);
                any = true;
            }
        }
        return any;
    }

    void stopService(Svc s) {
        // The caller has already taken it out of services; destroy runs onDestroy through the
        // controller.
        out.println("service stopped " + s.ctl.get().getClass().getSimpleName());
        s.ctl.destroy();
    }

    // ---- the clock and the background work ---------------------------------------------------------------

    /**
     * One round of the phone: the clock moves on with real time and the main looper runs what is due, then
     * the started activities and services come up and finished activities go. Returns whether anything
     * showed a change (the stack, a toast, a dialog, a popup, the views of the front window).
     */
    public boolean pump() {
        // Moves by whole milliseconds of real time, and clock keeps the remainder. Rounds 2.7 ms
        // and then 2.6 ms apart advance the looper 2 ms, then 3 ms.
        long now = System.nanoTime(), ms = (now - clock) / 1000000L;
        clock += ms * 1000000L;
        ShadowLooper main = ShadowLooper.shadowMainLooper();
        try {
            boolean shown = report(); // what the step itself showed, before the looper can take it away
            // idleFor runs the messages due within that span as the looper clock moves; with no
            // time passed, only what is already due runs.
            if (ms > 0) main.idleFor(Duration.ofMillis(ms));
            else main.idle();
            boolean any = report();
            // Repeats until a pass starts, stops and closes nothing, idling the looper after each
            // pass that did, so work posted by a new activity's lifecycle runs before the next
            // pass.
            for (boolean more = true; more; any |= more) {
                // The non-short-circuit | makes all three drains run on every pass, even when an
                // earlier one found work.
                more = drainActivities() | drainServices() | reap();
                if (more) main.idle();
            }
            any |= report() | shown;
            // A crash from another thread is thrown after the round's reports, so what showed
            // first is printed first; clearing it first makes it throw once.
            Throwable c = Catcher.crash;
            if (c != null) {
                Catcher.crash = null;
                throw new Crash("the thread " + Catcher.thread, c);
            }
            return any;
        } catch (Crash | StepError e) {
            throw e;
        } catch (Throwable t) {
            throw new Crash("the main thread", t);
        }
    }

    /** Runs the phone until nothing changed for QUIET_MS and no work is pending, or maxMs passed. */
    public void settle(long maxMs) {
        // last marks the latest round that showed a change; rounds are 15 ms apart.
        long start = System.nanoTime(), last = start, end = start + maxMs * 1000000L;
        while (true) {
            if (pump()) last = System.nanoTime();
            long now = System.nanoTime();
            if (now >= end) return;
            // Returns early only when all four hold: QUIET_MS without a change, an idle main
            // looper, no thread in app code, and no app message due before the deadline on the
            // looper clock. A post due in 2 s keeps settle going under a 5 s limit but not under a
            // 1 s limit.
            if (now - last >= QUIET_MS * 1000000L && ShadowLooper.shadowMainLooper().isIdle() && !busy()
                    && !timer(SystemClock.uptimeMillis() + (end - now) / 1000000L)) return;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether a thread is running (or sleeping in) code of the app, its libraries or the API stand-in. */
    static boolean busy() {
        // Checks every other live thread. A thread counts when it is running, or sleeping in
        // Thread.sleep, with any frame outside the SYSTEM prefixes. Threads blocked or waiting on
        // a lock or a queue never count.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            StackTraceElement[] st = e.getValue();
            // An empty trace leaves nothing to judge, so that thread is skipped.
            if (t == Thread.currentThread() || st.length == 0) continue;
            boolean sleeping = t.getState() == Thread.State.TIMED_WAITING
                    && st[0].getClassName().equals("java.lang.Thread") && st[0].getMethodName().startsWith("sleep");
            if (t.getState() != Thread.State.RUNNABLE && !sleeping) continue;
            for (StackTraceElement f : st) if (!system(f.getClassName())) return true;
        }
        return false;
    }

    static boolean system(String cls) {
        // A plain startsWith against each SYSTEM prefix; a nested class's name carries its outer
        // class's prefix, so it is judged the same way.
        for (String p : SYSTEM) if (cls.startsWith(p)) return true;
        return false;
    }

    /** Whether the app (not the framework's frames and cursors) has a message on the main looper due by then. */
    static boolean timer(long until) {
        // Walks the main queue's private message list while holding the queue's lock. A message
        // belongs to its callback Runnable, or else to its target Handler. Those of SYSTEM classes
        // are ignored, and so are messages with neither.
        MessageQueue q = Looper.getMainLooper().getQueue();
        synchronized (q) {
            for (Message m = ReflectionHelpers.getField(q, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                Object who = m.getCallback() != null ? m.getCallback() : m.getTarget();
                if (who != null && m.getWhen() <= until && !system(who.getClass().getName())) return true;
            }
        }
        return false;
    }

    // ---- what the screen shows ---------------------------------------------------------------------------

    /** Prints the new toasts, dialogs and popups; returns whether they or the front window's views changed. */
    boolean report() {
        boolean any = false;
        // toasts is an index into the shadow's shown-toast list, so each toast prints once, in the
        // order shown.
        List<Toast> shown = shadowOf(app).getShownToasts();
        while (toasts < shown.size()) {
            out.println("toast: " + toastText(shown.get(toasts++)));
            any = true;
        }
        // add and remove report whether the set changed, so a dialog prints once when it shows,
        // once when it closes, and again if it is shown later.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && dialogs.add(d)) {
                out.println("dialog: " + texts(d.getWindow().getDecorView()));
                any = true;
            } else if (!d.isShowing() && dialogs.remove(d)) {
                out.println("dialog closed");
                any = true;
            }
        }
        // Only the latest popup the app showed is examined; a showing popup that differs from the
        // remembered one is announced and remembered.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p != null && p.isShowing() && p != popup) {
            popup = p;
            out.println("popup: " + texts(p.getContentView()));
            any = true;
        }
        // The remembered popup is announced closed once, when it stops showing.
        if (popup != null && !popup.isShowing()) {
            popup = null;
            out.println("popup closed");
            any = true;
        }
        // Even without a new toast, dialog or popup, any change in the hashed views of the front
        // screen counts as a change.
        int s = signature();
        if (s != screen) {
            screen = s;
            any = true;
        }
        return any;
    }

    public static String toastText(Toast t) {
        // Uses the text stored in the shadow's private field when present; otherwise the texts of
        // the toast's own view, or an empty string when it has no view.
        Object text = ReflectionHelpers.getField(Shadow.extract(t), "text");
        if (text != null) return text.toString();
        return t.getView() == null ? "" : texts(t.getView());
    }

    /** The texts of the views under v, joined. */
    static String texts(View v) {
        List<String> l = new ArrayList<String>();
        texts(v, l);
        return String.join(" | ", l);
    }

    /**
     * Depth first, in child order. An invisible or gone view hides its whole subtree, and empty
     * TextViews add nothing.
     */
    static void texts(View v, List<String> l) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) l.add(cut(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), l);
        }
    }

    static String cut(CharSequence s) {
        // Newlines become a literal \n so each entry stays on one line; past 120 characters, the
        // first 117 are kept and ... is added, 120 in all.
        String t = s.toString().replace("\n", "\\n");
        return t.length() > 120 ? t.substring(0, 117) + "..." : t;
    }

    /** The dialogs that show over the front activity (those of activities below it are covered). */
    List<Dialog> dialogs() {
        // Keeps a showing dialog whose context leads to the front activity or to no activity at
        // all, so dialogs of covered activities are left out; frontDialog takes the last in this
        // list.
        List<Dialog> l = new ArrayList<Dialog>();
        Act f = front();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Activity owner = owner(d.getContext());
            if (d.isShowing() && (owner == null || f != null && owner == f.a)) l.add(d);
        }
        return l;
    }

    Dialog frontDialog() {
        List<Dialog> l = dialogs();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    PopupWindow frontPopup() {
        // Only the latest popup counts, and only while it shows and its content view's context
        // leads to the front activity.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        Act f = front();
        return p != null && p.isShowing() && f != null && owner(p.getContentView().getContext()) == f.a ? p : null;
    }

    static Activity owner(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    int signature() {
        Act f = front();
        // Mixes the front activity's identity with hashes of its window, each dialog over it and
        // its popup. A new activity, a view change, or a dialog coming or going changes the
        // number; equal numbers are read as no change.
        int h = f == null ? 0 : System.identityHashCode(f.a) * 31 + hash(f.a.getWindow().getDecorView());
        for (Dialog d : dialogs()) h = h * 31 + hash(d.getWindow().getDecorView());
        PopupWindow p = frontPopup();
        return p == null ? h : h * 31 + hash(p.getContentView());
    }

    int hash(View v) {
        // Covers class, visibility, a TextView's text, a WebView's page lines, and for groups each
        // child in order plus the child count. Positions, colours and focus are left out and never
        // count as a change. page fetches on the first sight of a load, so hashing can wait on the
        // network.
        int h = v.getClass().hashCode() * 31 + v.getVisibility();
        if (v instanceof TextView) h = h * 31 + ((TextView) v).getText().toString().hashCode();
        if (v instanceof WebView) h = h * 31 + page((WebView) v).hashCode();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) h = h * 31 + hash(g.getChildAt(i));
            h = h * 31 + g.getChildCount();
        }
        return h;
    }

    /** Prints the front activity, then each shown view with its id name, class and text; dialogs and popups too. */
    public void show() {
        Act f = front();
        if (f == null) {
            // "no activity" is printed when no live activity is on the stack.
            out.println("no activity");
            return;
        }
        out.println(f.name() + (f.resumed ? "" : " (paused)"));
        ActionBar bar = f.a.getActionBar();
        if (bar != null && bar.isShowing() && bar.getTitle() != null) out.println("  actionbar \"" + cut(bar.getTitle()) + "\"");
        window(f.a.getWindow().getDecorView());
        // Only the visible items of the options menu the shadow recorded are listed, each with its
        // id name.
        Menu menu = shadowOf(f.a).getOptionsMenu();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem m = menu.getItem(i);
                if (m.isVisible()) out.println("  menu " + name(m.getItemId()) + " \"" + cut(String.valueOf(m.getTitle())) + "\"");
            }
        }
        for (Dialog d : dialogs()) {
            out.println("dialog " + cls(d));
            window(d.getWindow().getDecorView());
        }
        PopupWindow p = frontPopup();
        if (p != null) {
            out.println("popup");
            // A popup has no content frame, so its content view prints from the top at depth 1.
            tree(p.getContentView(), 1, -1);
        }
    }

    void window(View decor) {
        // Prints the children of the content frame and skips the decor's own frames; a window
        // whose content is not a ViewGroup prints from the decor.
        View content = decor.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            tree(decor, 1, -1);
            return;
        }
        ViewGroup g = (ViewGroup) content;
        for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), 1, -1);
    }

    void tree(View v, int depth, int row) {
        // Skips views not shown on screen. A view prints when it has an app id, a text or a list
        // row; a view with only an android: id, or with neither id nor text, stays silent, and its
        // children print at the same depth.
        if (!v.isShown()) return;
        String id = entry(v), text = text(v);
        // the framework's own layouts (dialog panels and the like) only when they show a text
        boolean print = (id != null && (text != null || !id.startsWith("android:"))) || text != null || row >= 0;
        if (print) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < depth; i++) b.append("  ");
            // A list row prints as [N], where N is the adapter position.
            if (row >= 0) b.append('[').append(row).append("] ");
            b.append(id == null ? "-" : id).append(' ').append(cls(v));
            if (text != null) b.append(' ').append(text);
            if (v instanceof Checkable && ((Checkable) v).isChecked()) b.append(" checked");
            if (v.isSelected()) b.append(" selected");
            if (!v.isEnabled()) b.append(" disabled");
            out.println(b);
            // A WebView's page lines follow it, indented one step deeper.
            if (v instanceof WebView) for (String line : page((WebView) v)) out.println(b.substring(0, depth * 2) + "  " + line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children of an AdapterView are numbered from its first visible position, so the
            // third child of a list scrolled to row 10 is [12]. Only direct children carry a row;
            // deeper views print without one.
            int first = v instanceof AdapterView ? ((AdapterView<?>) v).getFirstVisiblePosition() : 0;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                // Children lying outside the group's shown width, such as other pages of a pager,
                // are left out.
                if (offscreen(g, c)) continue;
                tree(c, print ? depth + 1 : depth, v instanceof AdapterView ? first + i : -1);
            }
        }
    }

    /** Pages of a pager and the like that lie left or right of their parent's shown area. */
    static boolean offscreen(ViewGroup g, View c) {
        // Before layout, widths are 0 and nothing counts as offscreen. A child at left 1080 in a
        // 1080-wide group scrolled 0 is off to the right; with the group scrolled by 1080, it
        // shows.
        if (g.getWidth() == 0 || c.getWidth() == 0) return false;
        int left = c.getLeft() - g.getScrollX();
        return left >= g.getWidth() || left + c.getWidth() <= 0;
    }

    static String text(View v) {
        // A WebView shows its last loaded address, a TextView its quoted text, and an empty
        // EditText its hint or "" so empty fields still appear; other views give null, which tree
        // treats as no text.
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            return url == null ? null : "url " + url;
        }
        if (!(v instanceof TextView)) return null;
        TextView t = (TextView) v;
        if (t.getText().length() > 0) return "\"" + cut(t.getText()) + "\"";
        if (v instanceof EditText && t.getHint() != null && t.getHint().length() > 0) return "hint \"" + cut(t.getHint()) + "\"";
        return v instanceof EditText ? "\"\"" : null;
    }

    /**
     * The page that the WebView loaded, as a browser without JavaScript reads it: "title ..." and then its text,
     * a line per block. It is fetched once per load (address and reloads), through the proxy that the app's
     * requests take; an address with no path asks for "/", as a browser does.
     */
    public List<String> page(WebView w) {
        // The key joins the address and the reload count. Loading the same address again keeps the
        // cached lines, while each reload() fetches again.
        String url = shadowOf(w).getLastLoadedUrl(), key = url + " " + shadowOf(w).getReloadInvocations();
        List<String> p = pages.get(w);
        // Index 0 holds the key, so callers get the sublist from index 1. An address that is not
        // http or https gets an empty page without any fetch.
        if (p == null || !p.get(0).equals(key)) {
            p = new ArrayList<String>();
            p.add(key);
            if (url != null && url.matches("(?i)https?://.*")) p.addAll(fetch(url));
            // Held in a WeakHashMap, so a WebView that is collected takes its cached page with it.
            pages.put(w, p);
        }
        return p.subList(1, p.size());
    }

    static List<String> fetch(String address) {
        List<String> l = new ArrayList<String>();
        try {
            URL u = new URL(address.replaceFirst("#.*", ""));
            if (u.getPath().isEmpty()) u = new URL(u, "/" + (u.getQuery() == null ? "" : "?" + u.getQuery()));
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            // Five-second connect and read limits keep a dead server from holding the step for
            // long.
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            int code = c.getResponseCode();
            String type = String.valueOf(c.getContentType());
            // Statuses of 400 and up read the error body, which may be null; any status other than
            // 200 is noted ahead of the page.
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            c.disconnect();
            if (code != 200) l.add("page: HTTP " + code);
            // A type without html, including a missing type, which reads as "null", is summed up
            // by its type and length only.
            if (!type.toLowerCase().contains("html")) {
                l.add("page: " + type + ", " + bytes.length + " bytes");
                return l;
            }
            // The charset in Content-Type decodes the body, UTF-8 by default; an unknown charset
            // name throws and ends in the not-loaded line.
            Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(type);
            String html = new String(bytes, m.find() ? m.group(1) : "UTF-8");
            m = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
            l.add("title \"" + cut(m.find() ? entities(m.group(1)).replaceAll("\\s+", " ").trim() : "") + "\"");
            // Turns HTML into lines. Head, script and style blocks go, an img with alt shows as
            // [alt], a closing td or th becomes a tab, block tags become line breaks, and every
            // other tag is dropped. <tr><td>A</td><td>B</td></tr> gives the line "A | B".
            String text = html.replaceAll("(?is)<(head|script|style)\\b[^>]*>.*?</\\1>", "")
                    .replaceAll("(?is)<img\\b[^>]*?\\balt=\"([^\"]*)\"[^>]*>", "[$1]")
                    .replaceAll("(?i)</t[dh]>", "\t")
                    .replaceAll("(?i)</?(br|p|div|h[1-6]|li|tr|table|ul|ol|dl|dt|dd|section|article|header|footer|nav)\\b[^>]*>", "\n")
                    .replaceAll("(?s)<[^>]*>", "");
            // Entities are decoded after the tags are gone, so an escaped &lt;b&gt; stays as the
            // text <b>. Blank cells and blank lines are dropped, and runs of whitespace collapse
            // to one space.
            for (String line : entities(text).split("\n")) {
                List<String> cells = new ArrayList<String>();
                for (String cell : line.split("\t")) if (!cell.trim().isEmpty()) cells.add(cell.trim().replaceAll("\\s+", " "));
                if (!cells.isEmpty()) l.add("\"" + cut(String.join(" | ", cells)) + "\"");
            }
        } catch (IOException | RuntimeException e) {
            l.add("page: not loaded (" + e + ")");
        }
        return l;
    }

    static String entities(String s) {
        // Decodes decimal and hex character references and six named ones, with nbsp as a plain
        // space; other named entities stay as written. &#65; and &#x41; both give A.
        Matcher m = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String c = e.startsWith("#x") || e.startsWith("#X") ? new String(Character.toChars(Integer.parseInt(e.substring(2), 16)))
                    : e.startsWith("#") ? new String(Character.toChars(Integer.parseInt(e.substring(1))))
                    : e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : " ";
            // The replacement is quoted so a decoded $ or backslash is not read as a group
            // reference.
            m.appendReplacement(b, Matcher.quoteReplacement(c));
        }
        return m.appendTail(b).toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        // Reads to the end and closes the stream, even when the copy fails.
        try (InputStream i = in) {
            copy(i, o);
        }
        return o.toByteArray();
    }

    static String cls(Object o) {
        String n = o.getClass().getName();
        // Takes the part after the last dot, so a nested class keeps its Outer$Inner form.
        return n.substring(n.lastIndexOf('.') + 1);
    }

    /** The id's entry name; framework ids as android:name. */
    static String entry(View v) {
        return v.getId() == View.NO_ID ? null : name(v.getResources(), v.getId());
    }

    String name(int id) {
        return name(app.getResources(), id);
    }

    static String name(Resources r, int id) {
        try {
            String n = r.getResourceEntryName(id);
            // Names in the android package get an android: prefix; an id with no resource entry
            // prints as # followed by its hex value.
            return "android".equals(r.getResourcePackageName(id)) ? "android:" + n : n;
        } catch (Resources.NotFoundException e) {
            return "#" + Integer.toHexString(id);
        }
    }

    int idOf(String name) {
        // Looks among the app's ids first, then the framework's. "android:home" goes straight to
        // the framework, and "home" falls back to it when the app has no such id.
        int id = name.startsWith("android:") ? 0 : app.getResources().getIdentifier(name, "id", pkg);
        if (id == 0) id = app.getResources().getIdentifier(name.replace("android:", ""), "id", "android");
        if (id == 0) throw new StepError("no id: " + name);
        return id;
    }

    // ---- the person's taps -------------------------------------------------------------------------------

    /** The shown view with that id name: in the front dialog, then a showing popup, then the activity. In row N when row >= 0. */
    public View find(String name, int row) {
        // Retries findNow through idle until PATIENCE_MS of real time have passed, so a view that
        // appears after a slow load is still found; when time runs out, the last StepError is
        // thrown.
        long end = System.nanoTime() + PATIENCE_MS * 1000000L;
        while (true) {
            try {
                return findNow(name, row);
            } catch (StepError e) {
                if (System.nanoTime() >= end) throw e;
                idle();
            }
        }
    }

    View findNow(String name, int row) {
        // Roots in order of precedence: the front dialog, the front popup's root, then the
        // activity, which itself may wait. The first root holding a match wins, so a dialog's view
        // hides one with the same id below it.
        List<View> roots = new ArrayList<View>();
        Dialog d = frontDialog();
        if (d != null) roots.add(d.getWindow().getDecorView());
        PopupWindow p = frontPopup();
        if (p != null) roots.add(p.getContentView().getRootView());
        roots.add(activity().getWindow().getDecorView());
        for (View r : roots) {
            View v = find(r, name, row, -1);
            if (v != null) return v;
        }
        throw new StepError("no view: " + name + (row >= 0 ? " in row " + row : ""));
    }

    /**
     * Depth first, children in order, and the first match wins. name matches the entry or its
     * android: form, so "text1" finds android:text1. inRow is the adapter position of the row the
     * view lies in and passes down unchanged, so a row filter also matches views deep inside a
     * list row.
     */
    static View find(View v, String name, int row, int inRow) {
        if (!v.isShown()) return null;
        String id = entry(v);
        if (id != null && (id.equals(name) || id.equals("android:" + name)) && (row < 0 || row == inRow)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            int first = v instanceof AdapterView ? ((AdapterView<?>) v).getFirstVisiblePosition() : 0;
            for (int i = 0; i < g.getChildCount(); i++) {
                View x = find(g.getChildAt(i), name, row, v instanceof AdapterView ? first + i : inRow);
                if (x != null) return x;
            }
        }
        return null;
    }

    /** Taps the view; a view that takes no taps passes them to its clickable parent or its list row. */
    public void click(String name, int row) {
        View v = find(name, row);
        // Walks up from the found view. The first clickable view on the way gets performClick, and
        // a disabled one is an error. A list row reached first gets an item click at its position.
        // Running out of View parents means nothing takes the tap.
        for (View t = v; ; ) {
            ViewParent p = t.getParent();
            if (t.isClickable()) {
                if (!t.isEnabled()) throw new StepError("error: " + name + " is disabled");
                t.performClick();
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(t);
                list.performItemClick(t, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (!(p instanceof View)) throw new StepError("error: " + name + " takes no taps");
            t = (View) p;
        }
    }

    public void type(String name, String text) {
        View v = find(name, -1);
        if (!(v instanceof EditText)) throw new StepError("error: " + name + " is a " + cls(v) + ", not a text field");
        EditText e = (EditText) v;
        // Focus is requested before the text is set. The text replaces the content at once,
        // without key events, and the cursor then goes after the last character.
        e.requestFocus();
        e.setText(text);
        e.setSelection(e.getText().length());
    }

    /** Taps (or long-presses) row n of that list or grid. */
    public void item(String name, int n, boolean hold) {
        View v = find(name, -1);
        if (!(v instanceof AdapterView)) throw new StepError("error: " + name + " is a " + cls(v) + ", not a list");
        AdapterView<?> list = (AdapterView<?>) v;
        // n is the adapter position, from 0 to below getCount, not the index among visible
        // children.
        if (n < 0 || n >= list.getCount()) throw new StepError("error: " + name + " has no row " + n + " (" + list.getCount() + " rows)");
        // row may scroll the list to bring n on screen.
        View row = row(list, n);
        long id = list.getItemIdAtPosition(n);
        if (!hold) {
            list.performItemClick(row, n, id);
            return;
        }
        // as a long press does: the item long-click listener, else the context menu registered for the list
        boolean done = row.getParent() == list ? list.showContextMenuForChild(row)
                : list.getOnItemLongClickListener() != null && list.getOnItemLongClickListener().onItemLongClick(list, row, n, id);
        // done is false when no context menu was shown or no listener took the press. A row the
        // adapter built off screen, whose parent is not the list, only reaches the item long-click
        // listener.
        if (!done) throw new StepError("error: a long press on row " + n + " of " + name + " does nothing");
        contextMenu();
    }

    /** Long-presses a view that is not a list. */
    public void hold(String name) {
        View v = find(name, -1);
        // performLongClick reports whether anything took the press; false is an error.
        if (!v.performLongClick()) throw new StepError("error: a long press on " + name + " does nothing");
        contextMenu();
    }

    void contextMenu() {
        // Reads the window's private mContextMenu field; only when it holds a Menu are its visible
        // items listed, with id names and titles.
        Object m = ReflectionHelpers.getField(activity().getWindow(), "mContextMenu");
        if (!(m instanceof Menu)) return;
        Menu menu = (Menu) m;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem it = menu.getItem(i);
            if (it.isVisible()) out.println("context menu " + name(it.getItemId()) + " \"" + cut(String.valueOf(it.getTitle())) + "\"");
        }
    }

    View row(AdapterView<?> list, int n) {
        // i is n's index among the visible children. When n is off screen and the list has a size,
        // setSelection plus an exact measure and layout at the current bounds scroll n into view.
        // A list with no size, or a row still off screen after that, gets a detached view built by
        // the adapter. With first position 20 and n 23, child 3 is used.
        int i = n - list.getFirstVisiblePosition();
        if ((i < 0 || i >= list.getChildCount()) && list.getWidth() > 0) {
            list.setSelection(n);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            i = n - list.getFirstVisiblePosition();
        }
        if (i >= 0 && i < list.getChildCount()) return list.getChildAt(i);
        return list.getAdapter().getView(n, null, list);
    }

    /** Chooses the item of the open context menu, else of the options menu. */
    public void menu(String name) {
        int id = idOf(name);
        Window w = activity().getWindow();
        // The open context menu is tried first, so an id present in both menus acts there; false
        // from both is an error.
        if (w.performContextMenuIdentifierAction(id, 0)) return;
        if (w.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0)) return;
        throw new StepError("error: no menu item " + name);
    }

    /** The back key, to the front window: a dialog, a focusable popup, else the activity. */
    public void back() {
        // The key goes to the front window only: a dialog over the front, else a focusable popup's
        // root view, else the activity. A popup that is not focusable lets the key through to the
        // activity.
        Dialog d = frontDialog();
        PopupWindow p = frontPopup();
        if (d != null) key(d::dispatchKeyEvent);
        else if (p != null && p.isFocusable()) key(p.getContentView().getRootView()::dispatchKeyEvent);
        else key(activity()::dispatchKeyEvent);
    }

    static void key(Predicate<KeyEvent> target) {
        // Sends ACTION_DOWN and then ACTION_UP for KEYCODE_BACK, both stamped with the looper
        // clock's current time; the dispatch results are ignored.
        long t = SystemClock.uptimeMillis();
        target.test(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        target.test(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** The picture that answers the next camera or gallery request; a copy of it goes to the phone's DCIM. */
    public void photo(String path) throws IOException {
        // A relative path resolves against the working directory. The copy lands in DCIM/Camera
        // under the same name, replacing an older one, and joins the media pictures so gallery
        // queries list it.
        File f = file(path);
        if (!f.isFile()) throw new StepError("error: no picture file " + path);
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dcim.mkdirs();
        photo = new File(dcim, f.getName());
        Files.copy(f.toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        media.pictures.add(photo);
    }

    /** A push payload (or "clientid ID"), delivered as the push service does: a broadcast to the manifest's push receiver. */
    public void push(String json) {
        // The receiver must be declared in the manifest and present in the build. It is created
        // with its no-argument constructor, and onReceive is called directly on the calling
        // thread, so the next pump runs whatever it posted or started.
        boolean declared = false;
        try {
            ActivityInfo[] rs = pm.getPackageInfo(pkg, PackageManager.GET_RECEIVERS).receivers;
            if (rs != null) for (ActivityInfo r : rs) declared |= PUSH_RECEIVER.equals(r.name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!declared) throw new StepError("error: the manifest declares no receiver " + PUSH_RECEIVER);
        BroadcastReceiver r;
        try {
            r = (BroadcastReceiver) Class.forName(PUSH_RECEIVER, true, app.getClassLoader()).newInstance();
        } catch (ClassNotFoundException e) {
            throw new StepError("error: the push receiver is not in the build: " + PUSH_RECEIVER);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Bundle b = new Bundle();
        // A leading "clientid " chooses the client-id bundle; any other text is a payload.
        if (json.startsWith("clientid ")) {
            // the push service's client id (action 10002), e.g. "push clientid abc123"
            b.putInt("action", 10002);
            b.putString("clientid", json.substring("clientid ".length()).trim());
        } else {
            // A payload is sent as action 10001 with the text's UTF-8 bytes under "payload".
            b.putInt("action", 10001);
            b.putByteArray("payload", json.getBytes(StandardCharsets.UTF_8));
        }
        // The intent names the receiver's component and carries only the extras, with no action.
        r.onReceive(app, new Intent().setComponent(new ComponentName(app, PUSH_RECEIVER)).putExtras(b));
    }

    /** Draws the front screen (activity, then a dialog over it dimmed, then a popup) into a PNG. */
    public File shot(String path) throws IOException {
        View base = activity().getWindow().getDecorView();
        // Before a layout the decor has no size, so the display's pixel size is used instead; the
        // canvas is painted white under the decor.
        int w = base.getWidth() > 0 ? base.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
        int h = base.getHeight() > 0 ? base.getHeight() : app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawColor(Color.WHITE);
        base.draw(c);
        for (Dialog d : dialogs()) {
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            // When FLAG_DIM_BEHIND is set, the dim amount shades the whole canvas (0.6 gives alpha
            // 153) before the dialog's decor is drawn centred on top.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            View v = d.getWindow().getDecorView();
            drawAt(c, v, (w - v.getWidth()) / 2, (h - v.getHeight()) / 2);
        }
        PopupWindow p = frontPopup();
        if (p != null) {
            View v = p.getContentView().getRootView();
            int[] at = new int[2];
            // The popup is otherwise placed at the screen location it reports for itself.
            v.getLocationOnScreen(at);
            // a popup shown at the centre (showAtLocation with Gravity.CENTER) is put there by the window manager
            int g = v.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) v.getLayoutParams()).gravity : 0;
            if (g == Gravity.CENTER) at = new int[]{(w - v.getWidth()) / 2, (h - v.getHeight()) / 2};
            drawAt(c, v, at[0], at[1]);
        }
        // Parent folders are created, and an existing file is overwritten with the PNG.
        File f = file(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    static void drawAt(Canvas c, View v, int x, int y) {
        // save and restoreToCount keep the translation from affecting later draws on the same
        // canvas.
        int n = c.save();
        c.translate(x, y);
        v.draw(c);
        c.restoreToCount(n);
    }

    File file(String path) {
        File f = new File(path);
        // An absolute path stays as given; a relative one resolves against root.
        return f.isAbsolute() ? f : new File(root, path);
    }

    static String code(int code) {
        // Codes other than OK and CANCELED print as their number.
        return code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : String.valueOf(code);
    }

    static String describeData(Intent data) {
        return data == null ? "" : " " + describe(data);
    }

    /** action, data, type, component and extras of an intent, in short. */
    static String describe(Intent in) {
        // Parts the intent lacks are left out. Bitmap extras show by their size, and other extras
        // are cut to 120 characters.
        StringBuilder b = new StringBuilder(in.getAction() == null ? "" : in.getAction());
        if (in.getData() != null) b.append(' ').append(in.getData());
        if (in.getType() != null) b.append(" type=").append(in.getType());
        if (in.getComponent() != null) b.append(' ').append(in.getComponent().getClassName());
        Bundle x = in.getExtras();
        if (x != null) {
            for (String k : x.keySet()) {
                Object v = x.get(k);
                b.append(' ').append(k).append('=').append(v instanceof Bitmap
                        ? "Bitmap " + ((Bitmap) v).getWidth() + "x" + ((Bitmap) v).getHeight() : cut(String.valueOf(v)));
            }
        }
        return b.toString().trim();
    }
}
