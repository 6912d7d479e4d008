/*
 * Runs a launcher activity under Robolectric with GatewayStandIn for a fixed time, then draws its
 * window into a PNG file and prints the texts it shows. System properties set which devices are
 * stored first, which activity is launched, how long it runs and where the picture goes. standIn
 * is stopped in the finally block.
 */
package com.tutk.kalaySmartHome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.TestSupport;
import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs a launcher screen under Robolectric with the gateway stand-in, then prints the texts it
 * shows and writes a PNG of it. Not part of the test suite; run it as the README says:
 * mvn -B test -Dtest=StartScreen [-Dlauncher=ActivityDevicesMain] [-Dstore=UID:password,...] [-Dseconds=8] [-Dpng=target/start.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        GatewayStandIn standIn = TestSupport.startStandIn();
        try {
            DatabaseManager db = new DatabaseManager(org.robolectric.RuntimeEnvironment.getApplication());
            // "store" is a comma-separated list of UID:password pairs, for example
            // GATEWAY0000000000001:gate2024. Empty items are skipped, so the default "" stores
            // nothing.
            for (String item : System.getProperty("store", "").split(",")) {
                if (item.isEmpty()) continue;
                String[] p = item.split(":");
                Gateway g = standIn.gateway(p[0]);
                db.addSmartDevBase(p[0], ClassCode.map(g.classCode), g.product, g.product, p[1], 0, null);
            }
            String name = System.getProperty("launcher", "ActivityDevicesMain_Gi");
            // A name without a dot is taken as a class in com.tutk.kalaySmartHome. asSubclass
            // throws ClassCastException if the class is not an Activity.
            Class<? extends Activity> cls = Class.forName(name.contains(".") ? name : "com.tutk.kalaySmartHome." + name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, new Intent()).setup().get();
            // The deadline is the given number of seconds in real time; the default of 8 gives
            // 8000 ms.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 8);
            while (System.currentTimeMillis() < end) {
                // Each pass moves the main looper clock forward 100 ms and then sleeps 50 ms of
                // real time, so work done on other threads can post back to the UI.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            // The window is measured and laid out at exactly 480x800, so the picture's size does
            // not depend on the emulated screen.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String png = System.getProperty("png", "target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.print("=== " + cls.getSimpleName() + " shows:\n" + TestSupport.texts(root));
            System.out.println("=== picture: " + png);
        } finally {
            standIn.stop();
        }
    }
}
