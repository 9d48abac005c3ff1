/*
 * Keeps Robolectric ActivityControllers as a back stack and moves the app along by stepping the
 * main looper, advancing scrolls and following what the app asked the system to do. settle repeats
 * step until eight steps in a row see no change and no AsyncTask pool work, or until 20 s pass.
 * Every user action ends in settle, so a test reads the screen after replies have landed. follow
 * turns started intents, services and pushes into real objects and closes finished screens,
 * handing their results down.
 */
package com.brireza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.brireza.helper.MyApplication;
import com.brireza.helper.SinchService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import webapi.ApiServer;

/**
 * Runs the app under Robolectric the way Android would for a user: starts activities as the app asks (a stack,
 * results handed back, task-clearing flags honoured), lets replies of the web API arrive, and reads the screen.
 */
public class AppDriver {
    /**
     * Back stack, bottom first; current() is its last entry.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Holds the request code each stack entry was started with at the same index, -1 when no
     * result is wanted; both lists are always added to and removed from together.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Any activity the driver started: its shadow reads the screens the app starts (a list kept for all). */
    private Activity any;
    /**
     * Request code of the last ACTION_PICK the app started, -1 until one is seen; pickImage
     * answers with it.
     */
    private int pickRequest = -1;

    /** Starts the launcher activity, as the home screen does. */
    public AppDriver launch() {
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    public AppDriver launch(Intent intent) {
        // The host's media player plays the sounds the app hands it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Bound before the first screen opens, so MyApplication already holds the binder when that
        // screen is set up.
        bindSinchService();
        // -1 because the launched screen returns its result to no one.
        open(intent, -1);
        settle();
        return this;
    }

    /**
     * The host's part of MyApplication's bindService: Robolectric creates no service on a bind, so the driver
     * creates SinchService and hands its binder over, as Android would.
     */
    private static void bindSinchService() {
        // Runs the main looper's pending work first, so whatever the application queued at start
        // runs before the connection is handed over.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinchService.class);
        ((MyApplication) RuntimeEnvironment.getApplication()).onServiceConnected(intent.getComponent(),
                Robolectric.buildService(SinchService.class, intent).create().get().onBind(intent));
    }

    /** Closes every screen, as when the app's process ends (receivers the app registers are static). */
    public void quit() {
        while (!stack.isEmpty()) close(stack.size() - 1);
    }

    public Activity current() {
        // Null on an empty stack; screenText allows for that, while the lookups that call
        // current() directly expect a screen.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent, int requestCode) {
        try {
            // The class comes from the explicit component, and follow calls open only for intents
            // that have one.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A task-clearing start destroys every screen from the top down, and none of them
            // hands back a result.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) close(stack.size() - 1);
            } else if (!stack.isEmpty()) {
                // Otherwise the covered screen goes to stopped; follow restarts it when it comes
                // back on top.
                stack.get(stack.size() - 1).pause().stop();
            }
            // As on a phone, the web API's replies arrive after the new screen's first frame (with its options menu).
            CountDownLatch firstFrame = new CountDownLatch(1);
            // Parks one task on AsyncTask's serial executor until the latch opens, so AsyncTasks
            // the new screen starts queue behind it and cannot reply before setup and the first 50
            // ms of looper time are done.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    firstFrame.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            try {
                // setup drives the new activity through create, start, post-create, resume and
                // visible.
                stack.add(Robolectric.buildActivity(type, intent).setup());
                any = current();
                requestCodes.add(requestCode);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } finally {
                // Counted down in finally, so the parked task ends even if setup throws, and the
                // serial executor stays usable.
                firstFrame.countDown();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(int index) {
        // Both lists are trimmed at the same index so they stay aligned.
        ActivityController<? extends Activity> controller = stack.remove(index);
        requestCodes.remove(index);
        // A screen the app already destroyed is not driven through its lifecycle again.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /** Starts what the app started and closes what it finished, until nothing changes. */
    private boolean follow() {
        // Services and pushes first: creating a service runs the main looper, where the app may start screens.
        boolean changed = runStartedService() | deliverPushes();
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        // Each entry is put at the front, which reverses the order the shadow hands them out in
        // before they are opened.
        for (ShadowActivity.IntentForResult s; any != null && (s = shadowOf(any).getNextStartedActivityForResult()) != null; )
            starts.add(0, s);
        for (ShadowActivity.IntentForResult started : starts) {
            changed = true;
            // An explicit intent opens one of the app's screens; an implicit one stands for a
            // system screen, and implicit starts without a request code are dropped.
            if (started.intent.getComponent() != null) {
                open(started.intent, started.requestCode);
            } else if (started.requestCode >= 0) {
                // The system's screens (sign-in, hint picker) answer with the intent that carries their outcome; an
                // image pick waits for pickImage.
                if (Intent.ACTION_PICK.equals(started.intent.getAction())) pickRequest = started.requestCode;
                else deliverResult(current(), started.requestCode, Activity.RESULT_OK, started.intent);
            }
        }
        // Walks top down so removing index i leaves the lower indices valid. A finished screen's
        // result goes to the screen below only if it was on top, and that screen is then restarted
        // and resumed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            int requestCode = requestCodes.get(i);
            boolean wasTop = i == stack.size() - 1;
            close(i);
            changed = true;
            if (wasTop && !stack.isEmpty()) {
                Activity caller = current();
                // The result code and data are read from the finished activity's shadow, where its
                // setResult left them.
                if (requestCode >= 0) deliverResult(caller, requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                // Restarted after the result is delivered, so onActivityResult runs before the
                // caller resumes, as on Android.
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        return changed;
    }

    /** The host's part of startService: creates the service the app started and hands it the intent. */
    private static boolean runStartedService() {
        // Takes one started service per call; a true return keeps settle stepping, so further
        // services are created on later steps.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) return false;
        try {
            // startCommand passes no flags and start id 1 to the service's onStartCommand.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The host's part of Firebase: hands the pushes the web API stand-in sent to this install's token to the app. */
    private static boolean deliverPushes() {
        try {
            // Pushes are looked up in the running ApiServer's store by this install's Firebase
            // token.
            List<Map<String, String>> pushes = ApiServer.start().store.takePushes(FirebaseInstanceId.getInstance().getToken());
            for (Map<String, String> push : pushes) FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), push);
            // A delivered push counts as a change, which keeps settle stepping.
            return !pushes.isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deliverResult(Activity caller, int requestCode, int resultCode, Intent data) {
        try {
            // onActivityResult is protected, so it is reached by reflection; invoke still runs the
            // caller's own override.
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(caller, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and follows activities until the app is quiet (no task, reply or change pending). */
    public AppDriver settle() {
        // Work still running or queued in the AsyncTask pool counts as busy even when a step
        // changes nothing.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20_000;
        // Eight quiet steps in a row mean at least 8 × 40 ms = 320 ms of real time and 400 ms of
        // looper time with nothing happening; any busy step resets the count to 0. After 20 s the
        // method returns without failing.
        for (int quiet = 0; quiet < 8 && System.currentTimeMillis() < end; ) {
            // The non-short-circuit | makes step run every time, whatever the pool state is.
            boolean busy = step() | tasks.getActiveCount() > 0 | !tasks.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
        }
        return this;
    }

    /** One step of time: the main looper runs, a frame's scrolling, the screens the app opened or closed followed. */
    private boolean step() {
        // Looper time advances 50 ms per step, so delayed posts and animations come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        frame();
        boolean changed = follow();
        // The real sleep gives background threads time to finish their work.
        sleep(40);
        return changed;
    }

    /** The scroll step of drawing a frame, which Robolectric never draws: drawer slides and scrollers advance in it. */
    private void frame() {
        if (current() != null) computeScroll(current().getWindow().getDecorView());
    }

    private static void computeScroll(View view) {
        // Depth first over the whole tree, hidden views included.
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) computeScroll(((ViewGroup) view).getChildAt(i));
    }

    /** Settles until the condition holds (or fails after 20 s). */
    public AppDriver waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // The failure carries the current screen text, so the report shows what was on screen
            // instead.
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what + "; screen:\n" + screenText());
            step();
        }
        // Settles once the condition holds, so the screen is quiet before the test goes on.
        return settle();
    }

    public AppDriver waitForText(String text) {
        // Substring match on screenText, so text in dialogs, notifications and toasts counts too.
        return waitFor(() -> screenText().contains(text), "\"" + text + "\"");
    }

    public <T extends Activity> T waitForActivity(Class<T> type) {
        // isInstance also accepts subclasses of the type.
        waitFor(() -> type.isInstance(current()), type.getSimpleName());
        return type.cast(current());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends an action to the web API as another member would (pairs of key and value after the action). */
    public static JSONObject call(String email, String password, String action, String... pairs) throws Exception {
        // The credentials come right after the action, URL-encoded, as txtusername and
        // txtpassword.
        StringBuilder body = new StringBuilder("action=" + action + "&txtusername=" + URLEncoder.encode(email, "UTF-8")
                + "&txtpassword=" + URLEncoder.encode(password, "UTF-8"));
        // Pairs are taken two at a time, and an odd last key with no value is dropped: pairs (a,
        // 1, b) add only &a=1.
        for (int i = 0; i + 1 < pairs.length; i += 2)
            body.append('&').append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        // Posts to the running ApiServer's base URL, and the whole reply body is parsed as one
        // JSON object.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(ApiServer.start().baseUrl + "/service_andr_debug/ba_android.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a refused call fails the test.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    // What the user does

    /** The dialog on top of the current screen, if one shows. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched newest first, so the topmost showing dialog wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // The dialog's context is unwrapped through its ContextWrapper layers to an Activity,
            // so only dialogs of the current screen count.
            Context context = dialogs.get(i).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            if (dialogs.get(i).isShowing() && context == current()) return dialogs.get(i);
        }
        return null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private int id(String name) {
        // The app's ids come first and the framework's second, such as a stock dialog's button1; 0
        // means neither has the name.
        int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
        if (id == 0) id = current().getResources().getIdentifier(name, "id", "android");
        return id;
    }

    /** A view by its id name, in the dialog on top or else the screen. */
    public View view(String idName) {
        View view = root().findViewById(id(idName));
        // The screen is searched too when the dialog lacks the id, so a view behind a dialog can
        // still be reached.
        if (view == null) view = current().getWindow().getDecorView().findViewById(id(idName));
        if (view == null) throw new AssertionError("No view " + idName + " on screen:\n" + screenText());
        return view;
    }

    /** Types into a field named by its id or by its hint (a number picker takes the number). */
    public AppDriver type(String idOrHint, String text) {
        // A hint match is tried first, over shown EditTexts in the top view only; otherwise the
        // name is taken as an id. For example, type("New email", …) finds that field by its hint.
        View field = byHint(root(), idOrHint);
        if (field == null) field = view(idOrHint);
        // A NumberPicker takes Integer.parseInt(text); any other view must be an EditText.
        if (field instanceof NumberPicker) ((NumberPicker) field).setValue(Integer.parseInt(text)); else ((EditText) field).setText(text);
        return this;
    }

    private static View byHint(View view, String hint) {
        // String.valueOf turns a missing hint into the text "null", so a field without a hint
        // matches only that literal.
        if (view instanceof EditText && view.isShown() && hint.equals(String.valueOf(((EditText) view).getHint()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byHint(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps a view named by its id, or the first visible view showing the text (a list row taps as an item). */
    public AppDriver click(String idOrText) {
        // An id wins when it resolves and exists in the top view; otherwise the text is searched,
        // scrolling as needed. So "cancel_btn" is tapped by id and "Change birthday" by its label.
        View view = id(idOrText) != 0 && root().findViewById(id(idOrText)) != null ? root().findViewById(id(idOrText)) : find(idOrText);
        if (view == null) throw new AssertionError("Nothing to tap for " + idOrText + " on screen:\n" + screenText());
        tap(view, false);
        return settle();
    }

    public AppDriver longClick(String text) {
        View view = find(text);
        if (view == null) throw new AssertionError("Nothing to press for " + text + " on screen:\n" + screenText());
        tap(view, true);
        return settle();
    }

    private static void tap(View view, boolean longPress) {
        // Climbs from the view through its ancestors; the first one that is an AdapterView row or
        // a tappable view takes the tap.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The row's position gives both the listener's argument and the item id.
                int position = list.getPositionForView(v);
                // A long press the listener leaves unconsumed ends as a tap, as on a device.
                if (!longPress || !list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position))) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            // A CompoundButton counts as tappable without a listener, since performClick toggles
            // it.
            if (longPress ? v.isLongClickable() : v.hasOnClickListeners() || v instanceof CompoundButton) {
                if (longPress) v.performLongClick(); else v.performClick();
                return;
            }
        }
        // A label beside its row's own button (such as "Edit"): the button.
        ViewGroup row = (ViewGroup) view.getParent();
        for (int i = 0; !longPress && i < row.getChildCount(); i++) {
            if (row.getChildAt(i).hasOnClickListeners()) {
                row.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("Not tappable: " + view);
    }

    /** Swipes the list row (RecyclerView) that shows the text to the left: finger down at its right edge, across, up. */
    public AppDriver swipeRow(String text) {
        View row = find(text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = row.getParent() instanceof View ? (View) row.getParent() : null;
        if (row == null) throw new AssertionError("No list row shows " + text + " on screen:\n" + screenText());
        // The touches go through the row's vertical middle, in the RecyclerView's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Eleven events 10 ms apart, with x moving from width − 1 to 0 in tenths; at a width of
        // 1080, i = 5 puts the finger at 539.5.
        for (int i = 0; i <= 10; i++)
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, (row.getWidth() - 1) * (1 - i / 10f), y, 0));
        return settle();
    }

    /** The first visible view showing the text; lists and scroll views scroll down, as a user would, until it shows. */
    private View find(String text) {
        // Up to 30 scrolls of half a view each, settling after every one so lists can load more
        // rows.
        View view = byText(root(), text);
        for (int i = 0; view == null && i < 30 && scrollDown(root()); i++) {
            settle();
            view = byText(root(), text);
        }
        return view;
    }

    /**
     * Scrolls the first visible view, depth first, that can still move down; it returns false when
     * nothing can, which ends find's loop.
     */
    private static boolean scrollDown(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view.canScrollVertically(1)) {
            // An AbsListView moves by scrollListBy and any other view by scrollBy, each time by
            // half of that view's height.
            if (view instanceof AbsListView) ((AbsListView) view).scrollListBy(view.getHeight() / 2); else view.scrollBy(0, view.getHeight() / 2);
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (scrollDown(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    private static View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // An exact match after trimming, so a label that only contains the text does not match.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the entry showing the text from a spinner named by its id. */
    public AppDriver select(String idName, String text) {
        AdapterView<?> spinner = (AdapterView<?>) view(idName);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compares String.valueOf of each adapter item, so an item's toString must equal the
            // text.
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                spinner.setSelection(i);
                return settle();
            }
        }
        throw new AssertionError("No " + text + " in " + idName + " on screen:\n" + screenText());
    }

    /** Picks an options-menu item by its id name. */
    public AppDriver menu(String idName) {
        shadowOf(current()).clickMenuItem(id(idName));
        return settle();
    }

    /** The gallery's answer to the app's pending image pick: the image in this file. */
    public AppDriver pickImage(File file) {
        // Delivered to the screen on top with the code follow saved, which is -1 if no pick was
        // seen.
        deliverResult(current(), pickRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return settle();
    }

    /** Answers the app's last permission request in the system prompt: all granted or all denied. */
    public AppDriver answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        // One result per requested permission, all with the same value.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granted permissions are also recorded on the application, so later permission checks by
        // the app pass.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    public AppDriver back() {
        Dialog dialog = dialog();
        // A showing dialog takes the back press first, as on a device.
        if (dialog != null) dialog.onBackPressed(); else current().onBackPressed();
        return settle();
    }

    /** Swipes open the menu of the list row showing the text (SwipeMenuListView) and taps the menu's item at index. */
    public AppDriver swipeMenu(String text, int index) {
        View row = byText(root(), text);
        if (row == null) throw new AssertionError("No row " + text + " on screen:\n" + screenText());
        while (!(row.getParent() instanceof SwipeMenuListView)) row = (View) row.getParent();
        SwipeMenuListView list = (SwipeMenuListView) row.getParent();
        list.smoothOpenMenu(list.getPositionForView(row));
        ((ViewGroup) row).getChildAt(1 + index).performClick();
        return settle();
    }

    // What the screen shows

    /** The texts the screen shows, top to bottom, with the dialog on top and the latest toast. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        Activity activity = current();
        if (activity != null) {
            // The screen's text starts with the activity's simple class name in brackets, then the
            // action bar title and any subtitle.
            text.append("[").append(activity.getClass().getSimpleName()).append("] ");
            if (activity.getActionBar() != null && activity.getActionBar().isShowing())
                text.append(activity.getActionBar().getTitle()).append(activity.getActionBar().getSubtitle() == null ? "" : " / " + activity.getActionBar().getSubtitle());
            text.append("\n");
            collect(activity.getWindow().getDecorView(), text);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), text);
        }
        // Every notification the app has posted is listed, not only new ones.
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            text.append("[notification] ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\n");
        // Only the latest toast is listed.
        if (ShadowToast.getTextOfLatestToast() != null) text.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String value = tv.getText().toString().trim();
            // An empty EditText shows its hint in parentheses, so an empty field still appears in
            // the text.
            if (value.isEmpty() && tv.getHint() != null && view instanceof EditText) value = "(" + tv.getHint() + ")";
            // Checkable views get [x] or [ ] before their text, so a checked box labelled Off
            // reads "[x] Off".
            if (view instanceof CompoundButton) value = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + value;
            if (!value.isEmpty()) text.append(value).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Writes a picture of the screen (and the dialog on top) as PNG. */
    public void png(File file) throws Exception {
        View screen = current().getWindow().getDecorView();
        // At least 1 × 1, because Bitmap.createBitmap rejects a zero size, which a screen has
        // before layout.
        int width = Math.max(screen.getWidth(), 1), height = Math.max(screen.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // A translucent black wash dims the screen under the dialog.
            canvas.drawColor(0x88000000);
            canvas.save();
            // Centres the dialog: with a width of 1080 and a dialog 900 wide, it is shifted 90 to
            // the right.
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
