/*
 * Runs the app for viewing rather than asserting. After starting the local backend it follows
 * StartActivity, through the tour when that is shown, to MainActivity2. It then prints the visible
 * texts and renders the decor view into a PNG. Native graphics mode makes draw paint real pixels
 * into the bitmap.
 */
package np.com.nepalipatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import np.com.nepalipatro.activity.AppTourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: Robolectric hosts the app. The backend stand-in runs,
 * the launcher starts and is followed to the main screen, whose texts are printed and whose PNG
 * is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        Backend.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        // When the launcher picked the tour, finishing the tour gives the intent for the main
        // screen; otherwise the first intent already names it.
        if (next.getComponent().getClassName().equals(AppTourActivity.class.getName())) {
            AppTourActivity tour = Robolectric.buildActivity(AppTourActivity.class, next).setup().get();
            tour.onDonePressed(null);
            next = shadowOf(tour).getNextStartedActivity();
        }
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().visible().get();
        // Thirty rounds of idling with 100 ms sleeps, about three seconds, let loading settle
        // before the screen is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("Main screen texts:");
        print(root);
        // Sizes are clamped to at least 1 because createBitmap rejects zero, which a view with no
        // size would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void print(View view) {
        // Views that are not shown are skipped together with their children, and empty texts are
        // not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
