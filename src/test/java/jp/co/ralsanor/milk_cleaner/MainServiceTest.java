package jp.co.ralsanor.milk_cleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCleaningActivityManager.class)
public class MainServiceTest {
    private static final long MB = 1024 * 1024;

    @Before
    public void phoneWithFreeMemory() {
        Application app = RuntimeEnvironment.getApplication();
        for (String packageName : new String[] {"com.example.mail", "com.example.game"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 1500 * MB + MB * 9 / 10;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        ShadowCleaningActivityManager.killed.clear();
    }

    private String cleanAndShowToast() {
        Robolectric.buildService(MainService.class).create().startCommand(0, 1).destroy();
        RelativeLayout resultLayout = (RelativeLayout) ShadowToast.getLatestToast().getView();
        return ((TextView) ((LinearLayout) resultLayout.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void killsEveryInstalledPackageOnceAndShowsTheFreedMemory() {
        ShadowCleaningActivityManager.freedPerKill = 100 * MB + MB / 2;

        assertEquals("解放したメモリ = 302MB\n空きメモリ = 1802MB", cleanAndShowToast());
        ShadowCleaningActivityManager.killed.sort(null);
        assertEquals(Arrays.asList("com.example.game", "com.example.mail", "jp.co.ralsanor.milk_cleaner"), ShadowCleaningActivityManager.killed);
    }

    @Test
    public void freedMemoryIsZeroWhenFreeMemoryDrops() {
        ShadowCleaningActivityManager.freedPerKill = -10 * MB;

        assertEquals("解放したメモリ = 0MB\n空きメモリ = 1470MB", cleanAndShowToast());
    }
}
