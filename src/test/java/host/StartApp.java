package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.caldevex.radyocu.R;
import com.zalnorix.HomeActivityNew;
import com.zalnorix.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start command: launches the app from SplashActivity as its launcher would, follows it to
 * the home screen and prints what that screen shows as it changes, then saves target/home.png.
 * -Dconfig=down starts it with the config server down; -Dseconds=N sets how long it runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host(!"down".equals(System.getProperty("config")));
        host.launch(SplashActivity.class);
        System.out.println("[start] splash shown");
        String[] shown = {""};
        host.runUntil(Long.getLong("seconds", 15) * 1000, () -> {
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                return true;
            }
            HomeActivityNew home = host.last(HomeActivityNew.class);
            if (home == null) {
                return false;
            }
            TextView status = home.findViewById(R.id.txtStreamStatus);
            TextView title = home.findViewById(R.id.tv_title);
            String now = "status: " + (status.getVisibility() == View.VISIBLE ? status.getText() : "(hidden)") + " | title: " + title.getText();
            if (!now.equals(shown[0])) {
                shown[0] = now;
                System.out.println("[home] " + now);
            }
            return false;
        });
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
        }
        HomeActivityNew home = host.last(HomeActivityNew.class);
        if (ShadowProcess.wasKilled(android.os.Process.myPid()) || home == null) {
            System.out.println("[start] the app closed itself");
            return;
        }
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote target/home.png");
    }
}
