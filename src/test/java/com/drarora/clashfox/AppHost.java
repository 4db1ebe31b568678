package com.drarora.clashfox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.utils.HttpUtils;
import com.google.firebase.StandIns;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host's part of Android for running the app under Robolectric: it starts the services that the app starts or
 * binds, builds the activities that the app starts (the launcher first), hands results back, and lets the main looper
 * and background work run. Used by the start class {@link Host} and by the tests.
 */
public final class AppHost {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<Intent> outside = new ArrayList<>();
    private ClashService clashService;

    /** Clears the stand-in stores and loads the seed file (prefs and server state), when one is given. */
    public AppHost(String seedFile) throws Exception {
        createProviders();
        StandIns.reset();
        resetStatics();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (seedFile == null || seedFile.isEmpty()) return;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        JSONObject prefs = seed.optJSONObject("prefs");
        if (prefs != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context()).edit();
            for (Iterator<String> keys = prefs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = prefs.get(key);
                if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer && longKeys().contains(key)) editor.putLong(key, (Integer) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else if (value instanceof Long) editor.putLong(key, (Long) value);
                else editor.putString(key, String.valueOf(value));
            }
            editor.commit();
        }
        StandIns.seed(seed);
    }

    /** As Android does when the app's process starts, creates the content providers that the manifest declares. */
    @SuppressWarnings("unchecked")
    private static void createProviders() throws Exception {
        ProviderInfo[] providers = context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** The app keeps singletons and listener flags in statics, which outlive one test's application. */
    private static void resetStatics() throws Exception {
        for (Class<?> service : new Class<?>[]{ClashService.class, com.drarora.clashfox.service.ClashJobService.class}) {
            for (java.lang.reflect.Field field : service.getDeclaredFields()) {
                if (field.getType() == boolean.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.setBoolean(null, false);
                }
            }
        }
        String[][] singletons = {{"com.drarora.clashfox.persistence.DatabaseBackend", "instance"},
                {"com.pelredex.emoticonskeyboard.db.EmoticonDBHelper", "dbHelper"},
                {"com.pelredex.emoticonskeyboard.utils.imageloader.ImageLoader", "instance"},
                {"com.pelredex.emoticonskeyboard.utils.EmoticonsRexgexUtils", "emoticonPattern"},
                {"com.drarora.clashfox.ui.activity.ChatRoomActivity", "mImage"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        REQUESTS.clear();
        java.lang.reflect.Field manager = AsyncTaskManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, new AsyncTaskManager() {
            @Override
            public void performHttpRequest(Context context, OnHttpTaskCompleteListener listener, HttpUtils.HttpQueryMethod method,
                                           String url, JSONObject json, Map<String, String> headers, HttpUtils.HttpQueryType queryType,
                                           boolean parseResponse) {
                REQUESTS.add(new Request(queryType, json, headers));
                super.performHttpRequest(context, listener, method, url, json, headers, queryType, parseResponse);
            }
        });
    }

    /** A backend request as the app hands it to AsyncTaskManager, which sends it through OkHttp. */
    public static final class Request {
        public final HttpUtils.HttpQueryType type;
        public final JSONObject json;
        public final Map<String, String> headers;

        Request(HttpUtils.HttpQueryType type, JSONObject json, Map<String, String> headers) {
            this.type = type;
            this.json = json;
            this.headers = headers;
        }
    }

    private static final List<Request> REQUESTS = new ArrayList<>();

    /** The backend requests that the app has sent since this host was made, oldest first. */
    public List<Request> requests() {
        return REQUESTS;
    }

    /** The preference keys that PreferenceBackend reads as longs (its L_KEY_ constants). */
    private static List<String> longKeys() throws IllegalAccessException {
        List<String> keys = new ArrayList<>();
        for (java.lang.reflect.Field field : com.drarora.clashfox.persistence.PreferenceBackend.class.getFields()) {
            if (field.getName().startsWith("L_KEY_")) keys.add((String) field.get(null));
        }
        return keys;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates ClashService as Android would for the first start or bind, and starts the launcher activity. */
    public Activity launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(launcher);
    }

    /** Starts an activity with the intent that the app itself would send, and lets the app run. */
    public Activity start(Intent intent) {
        service();
        open(intent, -1);
        return settle();
    }

    /** Hands an intent to the screen in front, as Android does for a singleTop activity: pause, onNewIntent, resume. */
    public Activity deliver(Intent intent) {
        stack.peek().controller.pause().newIntent(intent).resume();
        return settle();
    }

    public ClashService service() {
        if (clashService == null) {
            clashService = Robolectric.buildService(ClashService.class).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(context(), ClashService.class), clashService.onBind(new Intent(context(), ClashService.class)));
        }
        return clashService;
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Intents the app sent that no activity of its own answers (browser, store, share, pickers). */
    public List<Intent> outside() {
        return outside;
    }

    /** Lets the app run until nothing more happens: main looper, started services, started and finished activities. */
    public Activity settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            draw();
            boolean changed = false;
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                runService(started);
                changed = true;
            }
            ShadowInstrumentationStarts starts = new ShadowInstrumentationStarts();
            while ((started = starts.next()) != null) {
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(context().getPackageName())) {
                    open(started, starts.requestCode);
                } else {
                    outside.add(started);
                }
                changed = true;
            }
            while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
                close();
                changed = true;
            }
            if (!changed && round > 0) break;
        }
        return front();
    }

    /**
     * Draws the front window when it is invalid, frame by frame while it asks for more: Robolectric draws no frame, and
     * views such as DrawerLayout run their slides on draw (computeScroll).
     */
    private void draw() {
        Activity activity = front();
        View decor = activity == null ? null : activity.getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0 || !decor.isDirty()) return;
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40 && decor.isDirty(); frame++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void runService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (cls == ClashService.class) {
                service().onStartCommand(intent, 0, 1);
            } else {
                @SuppressWarnings("unchecked")
                Class<Service> serviceClass = (Class<Service>) cls;
                Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // As on Android: the caller pauses, the new screen is created, started and resumed, then the caller stops.
            Screen caller = stack.peek();
            if (caller != null) caller.controller.pause();
            stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
            if (caller != null) caller.controller.stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close() {
        Screen done = stack.pop();
        Activity child = done.controller.get();
        done.controller.pause().stop().destroy();
        if (stack.isEmpty()) return;
        Screen parent = stack.peek();
        // As on Android, a stopped caller restarts (onStart) before its result comes, then resumes.
        if (!parent.controller.get().isFinishing()) parent.controller.restart();
        if (done.requestCode >= 0) {
            shadowOf(parent.controller.get()).receiveResult(done.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        if (!parent.controller.get().isFinishing()) parent.controller.resume();
    }

    /**
     * Reads the activities that the app started, each once, with the request code of startActivityForResult. Robolectric
     * records every start twice, in the application's list and in the list with request codes; both are taken together.
     */
    private final class ShadowInstrumentationStarts {
        int requestCode;

        Intent next() {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                    started == null || stack.isEmpty() ? null : shadowOf(front()).getNextStartedActivityForResult();
            requestCode = forResult == null ? -1 : forResult.requestCode;
            return started;
        }
    }

    /** The screen in front and the texts its views show, with the dialog in front if one shows. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = front();
        out.append("screen: ").append(activity == null ? "none" : activity.getClass().getSimpleName()).append('\n');
        if (activity != null) texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.append("  ").append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
