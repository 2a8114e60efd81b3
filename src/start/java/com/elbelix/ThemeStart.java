package com.elbelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydemex.flashlockscreen.theme.xhr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import themeserver.ThemeServer;

/**
 * The start: runs the app in Robolectric, its host (mvn test -Dtest=ThemeStart). Robolectric creates the manifest's
 * application; the activity that the launch intent names is started and brought to resumed with the window's focus;
 * once its background work is done, the window is saved as target/start.png and what the screen shows is printed.
 * The stand-in theme server runs beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStart {

	@Test
	public void start() throws Exception {
		ThemeServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// Needs a launcher activity in the manifest; without one launch is null here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Activity activity = controller.get();
		TextView title = (TextView) activity.findViewById(R.id.theme_title_text);
		// The title is filled after background work; this waits up to 500 rounds of 10 ms (about 5
		// s) and then goes on even if it is still empty.
		for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			TimeUnit.MILLISECONDS.sleep(10);
		}
		// Runs main-thread tasks posted with delays of up to 3 s, such as late UI updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		controller.windowFocusChanged(true);

		View decor = activity.getWindow().getDecorView();
		// The decor must have been laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// With NATIVE graphics mode the drawing produces real pixels, so the PNG shows the screen.
		decor.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		System.out.println("Title:       " + title.getText());
		System.out.println("Description: " + ((TextView) activity.findViewById(R.id.theme_brief_detail)).getText());
		System.out.println("Brief:       " + ((TextView) activity.findViewById(R.id.theme_brief)).getText());
		System.out.println("Button:      " + ((TextView) activity.findViewById(R.id.theme_pb_text)).getText());
		System.out.println("Previews:    " + ((ViewGroup) activity.findViewById(R.id.theme_imgs_container)).getChildCount());
		System.out.println("Screenshot:  target/start.png");
	}
}
