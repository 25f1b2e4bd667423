package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.fast.speed.proxy.databinding.ActivityMainBindingImpl;
import com.free.vpn.fast.speed.proxy.loading.LoadingActivity;
import com.free.vpn.fast.speed.proxy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: the backend stand-in runs, Robolectric creates
 * FreeApp from the manifest and launches LoadingActivity as the launcher does, the main looper runs
 * through the loading screen to MainActivity, and a screenshot of it goes to target/main-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.startBackend("stubs/backend/data.json");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        System.out.println("screen: LoadingActivity");
        Robolectric.buildActivity(LoadingActivity.class, launch).setup();
        Intent next = Host.runUntilStarted(MainActivity.class, 20_000);
        System.out.println("screen: MainActivity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.run(2_000);
        TextView server = ((ActivityMainBindingImpl) main.binding).mboundView4;
        System.out.println("selected server: " + server.getText());
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
