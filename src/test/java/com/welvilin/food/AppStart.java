/*
 * Runs the app's launcher activity under Robolectric on a 360x640dp xhdpi screen with native
 * graphics, after Host.server() has reset the local backend and made it the proxy. The activity
 * class is found by asking the package manager for MAIN/LAUNCHER activities in the app's own
 * package and is built through setup(). After one looper pass, start walks the decor view for its
 * texts and draws it into a bitmap.
 */
package com.welvilin.food;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app in its host: the manifest's launcher activity under Robolectric, with the
 * stand-in backend up. Prints the texts the screen shows and writes target/screen.png. Not part
 * of the test suite; the README's start command picks it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.server();
        System.out.println("stand-in backend on 127.0.0.1:" + server.port());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first match is used. If there is no launcher activity, get(0) throws and the run
        // fails.
        Class<?> activityClass = Class.forName(found.get(0).activityInfo.name);
        android.app.Activity activity = Robolectric.buildActivity(
                activityClass.asSubclass(android.app.Activity.class), launcher).setup().get();
        // The condition holds at once, so this only idles the main looper once, running what
        // setup() posted.
        Host.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activityClass.getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so it depends on the layout pass that
        // setup() ran for the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, so a text hidden through its parent
        // is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
