/*
 * The device's part of the app's start, not a test: starts the servers' stand-in (CheckApiStub) with
 * -Dstub.config, installs the -Dinstalled packages, launches MainActivity, runs the main looper until the tip
 * shows and the stats arrive or about 10 s pass, and prints the screen, the cached domain and the stats.
 * Run it as `mvn -q test -Dtest=LaunchApp`.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lordarix.rjk1.MainActivity;
import com.lordarix.rjk1.R;
import com.prilatia.dialog.cache.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        CheckApiStub stub = new CheckApiStub(System.getProperty("stub.config", "stubs/check-api.json")).start();
        try {
            install(System.getProperty("installed", "").split(","));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null && !stub.stats.isEmpty());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null) {
                System.out.println("screen: no dialog shows");
            } else {
                System.out.println("screen: dialog [" + text(dialog, R.id.tv_title) + "] " + text(dialog, R.id.tv_content)
                        + " [" + text(dialog, R.id.btn_cancel) + "] [" + text(dialog, R.id.btn_confirm) + "]");
            }
            System.out.println("cached domain: " + AppCache.getDialogDomain(activity));
            System.out.println("stats received by the server: " + stub.stats);
        } finally {
            stub.stop();
        }
    }

    /** Installs packages in Robolectric's package manager, as on the device. */
    public static void install(String... packageNames) {
        for (String packageName : packageNames) {
            if (packageName.isEmpty()) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Runs the main looper until the condition holds or about 10 s pass. */
    public static void runMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
