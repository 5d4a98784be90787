/*
 * Robolectric test that finds the launcher activity through the package manager with a
 * MAIN/LAUNCHER intent limited to this package. It builds that activity with the same intent
 * through the full setup lifecycle and walks its decor view tree to standard output. It asserts
 * nothing and fails only if resolving or starting the activity throws.
 */
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher would and prints the texts that its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void start() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
    // launcher is null when no activity answers the intent, which ends the test with
    // NullPointerException; asSubclass rejects a class that is not an Activity.
    Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(cls, main).setup().get();
    System.out.println("== " + cls.getSimpleName() + " ==");
    print(activity.getWindow().getDecorView());
  }

  static void print(View view) {
    // Only visible TextViews print, and buttons and edit fields are TextViews too. A hidden
    // ViewGroup is still descended into, so its visible children print.
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      System.out.println(((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
