package com.bradetro.caibian;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the phone's part under Robolectric: keeps the stack of started screens, runs their
 * lifecycle, hands results back, and finds, taps and reads what the windows show. Its clock runs
 * from the real time and its player plays any source it is handed; its camera, recorder and
 * retriever are Devices. Used by the tests and by the Launcher.
 */
public class Phone {
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Started intents no screen of the app answers (choosers, other apps), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toastsSeen;
    private int outsideSeen;

    public Phone() {
        // the framework reads its own clock (pickers, timers), which Robolectric starts at 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // a minute of whatever source the app hands the player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Grants what the manifest asks for and starts its launcher activity.
     */
    public Phone launch() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        push(intent, -1);
        settle();
        return this;
    }

    /**
     * Starts a screen as another app would.
     */
    public Phone start(Class<? extends Activity> cls, Object... keyValues) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            intent.putExtra((String) keyValues[i], (Serializable) keyValues[i + 1]);
        }
        if (!stack.isEmpty()) {
            top().controller.pause();
        }
        push(intent, -1);
        settle();
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(new Screen(controller, requestCode));
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, starts what was started and closes what finished, until nothing
     * changes.
     */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Activity caller = current();
            // A start from an activity is recorded twice, with and without its request code.
            ShadowActivity.IntentForResult started = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                if (caller != null && !caller.isFinishing()) {
                    top().controller.pause();
                }
                push(intent, started != null ? started.requestCode : -1);
                changed = true;
            } else if (intent != null) {
                outside.add(intent);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                Activity activity = screen.controller.get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    stack.remove(i);
                    if (!activity.isDestroyed()) {
                        screen.controller.pause().stop().destroy();
                    }
                    changed = true;
                    if (i == stack.size() && !stack.isEmpty()) {
                        Activity back = current();
                        if (screen.requestCode >= 0) {
                            ShadowActivity shadow = shadowOf(activity);
                            shadowOf(back).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                        }
                        top().controller.resume();
                    }
                }
            }
        }
    }

    /**
     * Lets ms milliseconds of looper time pass (timers), giving background work (network) real time
     * to answer in between.
     */
    public Phone waitFor(long ms) {
        for (long passed = 0; passed < ms; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /**
     * Lets time pass until done holds (a server's answer, a timer), at most about half a minute
     * of real time on a busy machine; fails with what the screen shows when it never does.
     */
    public Phone until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return this;
            }
            waitFor(100);
        }
        throw new AssertionError("still waiting\n" + screen());
    }

    /**
     * Lets time pass until the screen shows this id or text.
     */
    public Phone until(String idOrText) {
        return until(() -> find(idOrText) != null);
    }

    /**
     * The root views of the shown windows, topmost last: the current screen, then dialogs and popups.
     */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            boolean screen = ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            if (root.isShown() && (!screen || current() != null && root == current().getWindow().getDecorView())) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * The view with this id name or this text, else the first whose text contains it; topmost
     * window first.
     */
    public View find(String idOrText) {
        for (boolean exact : new boolean[]{true, false}) {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), idOrText, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    View find(View view, String idOrText, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        if (exact ? idOrText.equals(idName(view)) || idOrText.contentEquals(text) : text.toString().contains(idOrText)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view with this id name or text: the view itself, the nearest clickable parent (a
     * list row, a tab), or the link span that holds the text.
     */
    public Phone tap(String idOrText) {
        View view = find(idOrText);
        // a marker's title also shows in its info window on the map: the finger goes for the marker
        if ((view == null || onMap(view)) && tapMarker(idOrText)) {
            return this;
        }
        if (view == null) {
            throw new AssertionError("nothing shows " + idOrText + "\n" + screen());
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            int at = text.toString().indexOf(idOrText);
            ClickableSpan[] spans = at < 0 ? new ClickableSpan[0] : text.getSpans(at, at + idOrText.length(), ClickableSpan.class);
            if (spans.length > 0) {
                spans[0].onClick(view);
                settle();
                return this;
            }
        }
        return click(view);
    }

    /**
     * Taps the index-th (from 0) shown view with this id name or text, e.g. a file in a grid.
     */
    public Phone tap(String idOrText, int index) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, idOrText, found);
        }
        if (index >= found.size()) {
            throw new AssertionError("no " + index + "th " + idOrText + "\n" + screen());
        }
        return click(found.get(index));
    }

    /**
     * Clicks the view or its nearest clickable parent (a tab); a row of a list or of a dropdown is
     * chosen as a finger chooses it, by its position.
     */
    private Phone click(View view) {
        View target = view;
        while (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
        return this;
    }

    /**
     * Taps the marker with this title on a shown map as a finger does: zooms out to find it, then
     * in on it, and touches it. False when no shown map has one.
     */
    private boolean tapMarker(String title) {
        List<MapView> maps = new ArrayList<>();
        for (View root : windows()) {
            maps(root, maps);
        }
        for (MapView view : maps) {
            AMap map = view.getMap();
            map.moveCamera(CameraUpdateFactory.zoomTo(map.getMinZoomLevel()));
            waitFor(300);
            for (Marker marker : map.getMapScreenMarkers()) {
                if (title.equals(marker.getTitle())) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.getMaxZoomLevel()));
                    waitFor(300);
                    Point p = map.getProjection().toScreenLocation(marker.getPosition());
                    touch(view, MotionEvent.ACTION_DOWN, p.x, p.y - 5);
                    touch(view, MotionEvent.ACTION_UP, p.x, p.y - 5);
                    waitFor(500);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean onMap(View view) {
        return view instanceof MapView || view.getParent() instanceof View && onMap((View) view.getParent());
    }

    private static void maps(View view, List<MapView> found) {
        if (view instanceof MapView && view.isShown()) {
            found.add((MapView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                maps(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Holds a finger on the view with this id for ms, while what it animates runs frame by frame
     * with the passing time (Robolectric otherwise runs an animation to its end at once); the app
     * may time the hold by the wall clock.
     */
    public Phone hold(String id, long ms) {
        View view = find(id);
        long up = System.currentTimeMillis() + ms;
        ShadowChoreographer.setPaused(true);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        waitFor(ms);
        try {
            Thread.sleep(Math.max(0, up - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        ShadowChoreographer.setPaused(false);
        settle();
        return this;
    }

    /**
     * Scrolls the list with this id to its last row as a finger does: flings it up until it can go
     * no further (once at least), letting it come to rest after each fling.
     */
    public Phone scroll(String id) {
        View list = find(id);
        int flings = 0;
        do {
            float x = list.getWidth() / 2f;
            float from = list.getHeight() * 0.8f;
            float to = list.getHeight() * 0.2f;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 5; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
            waitFor(500);
        } while (list.canScrollVertically(1) && ++flings < 10);
        return this;
    }

    /**
     * The push service delivers a notification the user opened (NOTIFICATION_OPENED with these
     * extras) to the receiver the manifest registers for it.
     */
    public Phone push(String... keyValues) throws ReflectiveOperationException {
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        for (ResolveInfo found : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(found.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        settle();
        return this;
    }

    private void collect(View view, String idOrText, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (idOrText.equals(idName(view)) || view instanceof TextView && idOrText.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), idOrText, found);
            }
        }
    }

    /**
     * Types text into the field with this id; a date picker takes YYYY-MM-DD and a time picker
     * HH:MM, as a user's taps set them.
     */
    public Phone type(String id, String text) {
        View view = find(id);
        if (view instanceof DatePicker) {
            String[] day = text.split("-");
            ((DatePicker) view).updateDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
        } else if (view instanceof TimePicker) {
            String[] time = text.split(":");
            ((TimePicker) view).setHour(Integer.parseInt(time[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
        } else if (view instanceof EditText) {
            view.requestFocus();
            ((EditText) view).setText(text);
        } else {
            throw new AssertionError("no field " + id + "\n" + screen());
        }
        settle();
        return this;
    }

    public Phone back() {
        current().onBackPressed();
        settle();
        return this;
    }

    /**
     * The current screen finishes with this result, as it would itself (e.g. a picker's choice).
     */
    public Phone answer(int resultCode, Intent data) {
        current().setResult(resultCode, data);
        current().finish();
        settle();
        return this;
    }

    /**
     * Taps what opens the file picker and closes the picker with its single-pick answer: result
     * 200, the picked path under "data".
     */
    public Phone pick(String idOrText, String path) {
        tap(idOrText);
        if (!(current() instanceof FileSelectActivity)) {
            throw new AssertionError("no file picker\n" + screen());
        }
        return answer(200, new Intent().putExtra("data", path));
    }

    /**
     * Pulls the shown list (the SwipeRefreshLayout with id swip) down to refresh: shows its spinner
     * and runs its listener as the gesture does once the spinner settles (the spinner ends with a
     * drawn animation, which Robolectric does not run).
     */
    public Phone pull() {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            SwipeRefreshLayout swip = (SwipeRefreshLayout) find("swip");
            swip.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swip)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return this;
    }

    public String text(String id) {
        View view = find(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * The toasts shown since the last call.
     */
    public List<String> toasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (int i = toastsSeen; i < shown.size(); i++) {
            texts.add(toastText(shown.get(i)));
        }
        toastsSeen = shown.size();
        return texts;
    }

    /**
     * The toasts since the last call, waiting (as until does) for one if none has shown yet.
     */
    public List<String> nextToasts() {
        List<String> shown = new ArrayList<>();
        until(() -> shown.addAll(toasts()));
        return shown;
    }

    private static String toastText(Toast toast) {
        try {
            Field field = ShadowToast.class.getDeclaredField("text");
            field.setAccessible(true);
            return String.valueOf(field.get(Shadow.extract(toast)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * What the screen shows: the current activity, then each window's shown views with id, class
     * and text or hint, then the toasts and the other apps opened since the last look.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("activity: ").append(activity == null ? "none" : activity.getClass().getName()).append('\n');
        for (View root : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            out.append("window: ").append(params.getTitle()).append('\n');
            describe(root, out, 1);
        }
        for (String toast : toasts()) {
            out.append("toast: ").append(toast).append('\n');
        }
        for (; outsideSeen < outside.size(); outsideSeen++) {
            Intent intent = outside.get(outsideSeen);
            Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            out.append("opens: ").append(chosen != null ? chosen : intent).append('\n');
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, int depth) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
        if (id != null || text != null && text.length() > 0) {
            out.append("  ".repeat(depth)).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            } else if (hint != null) {
                out.append(" hint \"").append(hint).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, depth + 1);
            }
        }
    }
}
