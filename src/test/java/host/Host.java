/*
 * Drives a Robolectric run as a small device. launch builds an activity, sets it up and answers
 * its permission request. step, reached through runUntil, run and advance, drains the main looper
 * and destroys finishing activities. It also turns the intents the app queued on the shadow
 * application into created services, start commands, destroyed services and further launches. The
 * services map doubles as the running-services list given to ActivityManager, and the clock field
 * ties the looper's time to real time. The constructor resets library singletons and calls
 * StandIns.startAll before anything is launched.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

/**
 * The part of Android that Robolectric only records: it creates the activities and services that
 * the app starts, destroys finished activities, hands on services' start commands and stops,
 * answers permission requests and reports running services, while the main looper runs in step
 * with the wall clock.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity ever launched, in launch order, kept after it is destroyed; last() searches
     * it from the end.
     */
    public final List<Activity> activities = new ArrayList<>();
    /**
     * Controllers of activities that step() has not yet destroyed; step removes each one as it
     * destroys it.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * One controller per service class, so a second start of the same class reaches the same
     * instance with another start command; its keys are what reportServices lists.
     */
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Every activity intent the app started, including implicit and other packages' intents that
     * are not launched, so a caller can read the tail added after a size it noted.
     */
    public final List<Intent> startedActivities = new ArrayList<>();
    public boolean grantPermissions = true;
    /** The wall-clock time up to which the app's clock has run. */
    private long clock = System.currentTimeMillis();

    public Host(boolean configServerUp) throws Exception {
        // A new process: the libraries' singletons (LocalBroadcastManager's receivers, Glide's
        // caches and threads) start afresh.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a new manager, so
        // receivers registered in an earlier test miss this test's broadcasts.
        instance.set(null, null);
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        StandIns.startAll(configServerUp);
        if (!configServerUp) {
            StandIns.stopConfig();
        }
    }

    public <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(app, activity));
    }

    private <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so a permission request made
        // in those callbacks is recorded by the time it returns.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        T started = controller.get();
        // Recorded before setup so that last() finds the activity even if setup finishes it.
        activities.add(started);
        controllers.add(controller);
        controller.setup();
        // Only the last request, and only right after setup, is answered; a request the activity
        // makes later gets no answer from Host.
        ShadowActivity.PermissionsRequest request = shadowOf(started).getLastRequestedPermission();
        if (request != null) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so the granted case
            // needs no fill.
            int[] results = new int[request.requestedPermissions.length];
            if (grantPermissions) {
                // Granting on the shadow application also makes later permission checks pass; a
                // denial leaves earlier grants in place.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            started.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return started;
    }

    /** Runs the app for about millis of wall-clock time, or until the condition holds. */
    public boolean runUntil(long millis, java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            long now = System.currentTimeMillis();
            // Runs every message due within the real time since the last pass, so delayed posts
            // fire on their wall-clock schedule: after 50 ms of real time, a post delayed by 40 ms
            // has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is tested before the deadline, so the pass that crosses the deadline
            // still counts; a run can overshoot millis by one pass plus the 20 ms sleep.
            if (now > end) {
                return false;
            }
            // The sleep lets other threads work in real time between passes.
            Thread.sleep(20);
        }
    }

    public void run(long millis) throws Exception {
        runUntil(millis, () -> false);
    }

    /** Advances the app's clock at once, as when the device has been left alone that long. */
    public void advance(Duration duration) {
        // Moves only the looper, not clock, so the next runUntil adds just the real time since its
        // own last pass on top of this jump.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        step();
    }

    /** Creates what the app asked the system for since the last step. */
    @SuppressWarnings("unchecked")
    public void step() {
        ShadowApplication system = shadowOf(app);
        // Idles first so that what was posted before this step has run before the queues are read.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            // After a kill nothing more is created or destroyed, so a test sees the state at the
            // moment of the kill.
            return;
        }
        // Iterates over a copy because matching controllers are removed inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controllers.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        for (Intent intent; (intent = system.getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) load(intent.getComponent());
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                // A class seen for the first time is created and then reported as running; intents
                // that differ only in extras reach the same instance.
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
                reportServices();
            }
            // Every start passes flags 0 and start id 1, so the start id never grows.
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = system.getNextStoppedService()) != null; ) {
            // Stopping a service that is not running is ignored.
            ServiceController<? extends Service> service = services.remove(load(intent.getComponent()));
            if (service != null) {
                service.destroy();
                reportServices();
            }
        }
        for (Intent intent; (intent = system.getNextStartedActivity()) != null; ) {
            startedActivities.add(intent);
            // Only this app's own activities are built; an implicit intent or another package's
            // activity is just recorded.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch((Class<? extends Activity>) load(intent.getComponent()), intent);
            }
        }
        // A second idle runs what the new activities and services posted while being created.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void reportServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, type);
            running.add(info);
        }
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole list each time, so it matches the services map after every change.
        shadowOf(manager).setServices(running);
    }

    private static Class<?> load(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the step at once.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T last(Class<T> type) {
        // Searches newest first, so a class launched more than once gives its latest instance,
        // even if destroyed, and null if it never launched.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i))) {
                return (T) activities.get(i);
            }
        }
        return null;
    }
}
