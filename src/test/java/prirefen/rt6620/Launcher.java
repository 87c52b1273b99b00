package prirefen.rt6620;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the host's part only. It starts MainActivity under Robolectric with
 * Bluetooth on and the chair stand-in advertising, lets the activity's own timer run for a few
 * seconds, prints what the screen shows and writes a screenshot to target/screenshot.png. It is
 * kept out of the plain test run (pom.xml) and run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new ChairStandIn("RT6620", "00:11:22:AA:BB:CC").appear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A few seconds of the activity's own timer; then on until the hint is showing, 8 s at most.
        TextView hint = activity.findViewById(R.id.hint_text);
        for (int i = 0; i < 80 && (i < 30 || hint.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        int[] screens = {R.id.menu_layout, R.id.auto_layout, R.id.manual_layout, R.id.setting_layout, R.id.about_layout};
        for (int id : screens) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("screen: " + activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println("hint_text: " + hint.getText() + (hint.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        View connectView = activity.findViewById(R.id.connect_view);
        TextView connect = activity.findViewById(R.id.connect_text);
        System.out.println("connect_text: " + connect.getText() + (connectView.getVisibility() == View.VISIBLE ? "" : " (hidden)"));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
