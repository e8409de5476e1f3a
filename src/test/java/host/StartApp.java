/*
 * Runs the app from its splash screen under a Host and prints each change on the home screen. A
 * Runnable compares the stream status and title text with the last printed line; it runs on every
 * pass of runUntil and after each "senddata" local broadcast. After the run, it draws the home
 * window into a PNG and then works through the tap list. Each tap is followed by a second of run
 * time and one printed line giving what opened, any new toast or dialog, the play/pause tag and
 * the stream state from BASS_ChannelIsActive on BassService.chan.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import app.radioservice.BassService;

import com.caldevex.radyocu.R;
import com.un4seen.bass.BASS;
import com.zalnorix.HomeActivityNew;
import com.zalnorix.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: launches the app from SplashActivity as its launcher would, follows it to
 * the home screen and prints what that screen shows as it changes, then saves target/home.png.
 * -Dconfig=down starts it with the config server down; -Dseconds=N sets how long it runs;
 * -Dtap=id,... then taps those views and prints what follows; waitN in that list lets N minutes
 * pass on the app's clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any config value other than "down", including none, starts with the config server up.
        Host host = new Host(!"down".equals(System.getProperty("config")));
        host.launch(SplashActivity.class);
        System.out.println("[start] splash shown");
        // A one-element array so the lambda can change the last printed line; printing only on
        // change gives one line per new state.
        String[] shown = {""};
        Runnable show = () -> {
            HomeActivityNew home = host.last(HomeActivityNew.class);
            // Until a home screen exists, status is null and nothing is printed.
            TextView status = home == null ? null : home.findViewById(R.id.txtStreamStatus);
            TextView title = home == null ? null : home.findViewById(R.id.tv_title);
            if (status != null) {
                // A hidden status shows as (hidden), so a change of visibility alone prints a new
                // line.
                String now = "status: " + (status.getVisibility() == View.VISIBLE ? status.getText() : "(hidden)") + " | title: " + title.getText();
                if (!now.equals(shown[0])) {
                    shown[0] = now;
                    System.out.println("[home] " + now);
                }
            }
        };
        // Looks again after each message of the service, once the screen has handled it.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Handler(Looper.getMainLooper()).post(show);
            }
        }, new IntentFilter("senddata"));
        // Long.getLong falls back to 15, so without -Dseconds the run lasts 15 seconds unless the
        // process is killed first; -Dseconds=30 gives 30000 ms.
        host.runUntil(Long.getLong("seconds", 15) * 1000, () -> {
            show.run();
            return ShadowProcess.wasKilled(android.os.Process.myPid());
        });
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
        }
        HomeActivityNew home = host.last(HomeActivityNew.class);
        // A killed process or a missing home screen ends the command before the screenshot, as
        // there is no window to draw.
        if (ShadowProcess.wasKilled(android.os.Process.myPid()) || home == null) {
            System.out.println("[start] the app closed itself");
            return;
        }
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote target/home.png");
        // -Dtap=id,id,...: taps those views, one a second: in a shown dialog, the top screen, the
        // home screen, else the drawer's items.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.startsWith("wait")) { // waitN: N minutes pass
                // wait5 jumps the app's clock 5 minutes at once; a name such as waitX with no
                // number throws NumberFormatException and ends the command.
                host.advance(Duration.ofMinutes(Long.parseLong(name.substring(4))));
                System.out.println("[" + name + "] service " + (host.services.isEmpty() ? "stopped" : "running") + ", stream " + stream()
                        + ", home screen " + (home.isDestroyed() ? "closed" : "open"));
                continue;
            }
            // An unknown name gives 0, which no view normally carries, so the tap falls through to
            // the drawer menu.
            int id = home.getResources().getIdentifier(name, "id", home.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            // The top screen is the last activity launched, which may already be finishing or
            // destroyed.
            view = view != null ? view : host.activities.get(host.activities.size() - 1).findViewById(id);
            view = view != null ? view : home.findViewById(id);
            // before and toast record the state ahead of the tap, so only intents added afterwards
            // and a toast whose text changed get printed; a repeat of the same toast text is not
            // reported.
            int before = host.startedActivities.size();
            String toast = ShadowToast.getTextOfLatestToast();
            if (view != null) {
                view.performClick();
            } else {
                ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
            }
            host.run(1000);
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                System.out.println("[tap] " + name + ": toast \"" + ShadowToast.getTextOfLatestToast() + "\", then the app closed itself");
                return;
            }
            StringBuilder seen = new StringBuilder("[tap] " + name + ":");
            for (Intent intent : host.startedActivities.subList(before, host.startedActivities.size())) {
                seen.append(" opened ").append(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction())
                        .append(intent.hasExtra("Url") ? " " + intent.getStringExtra("Url") : "");
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                seen.append(" toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
            }
            // Compares dialog objects by identity, so any newly created dialog counts, even one
            // like the last.
            if (ShadowDialog.getLatestDialog() != dialog) {
                seen.append(" dialog shown");
            }
            System.out.println(seen + " | play/pause tag " + home.findViewById(R.id.iv_playpause).getTag() + ", stream " + stream());
        }
    }

    private static String stream() {
        // With no open stream, the handle is unknown and the state reads as not playing.
        return BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING ? "playing" : "not playing";
    }
}
