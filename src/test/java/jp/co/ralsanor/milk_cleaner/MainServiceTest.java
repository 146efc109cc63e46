/*
 * Runs MainService once, from create to destroy, with memory and packages set by Phone. It checks
 * the freed and free memory in the toast and which packages were asked to be killed.
 */
package jp.co.ralsanor.milk_cleaner;

import static jp.co.ralsanor.milk_cleaner.Phone.MB;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.CleaningActivityManager.class)
public class MainServiceTest {
    private String cleanAndShowToast() {
        Robolectric.buildService(MainService.class).create().startCommand(0, 1).destroy();
        return Phone.toastText();
    }

    @Test
    public void killsEveryInstalledPackageOnceAndShowsTheFreedMemory() {
        Phone.memory(RuntimeEnvironment.getApplication(), 1500 * MB + MB * 9 / 10, 100 * MB + MB / 2, "com.example.mail", "com.example.game");

        // Three kills, of the two added packages and the app's own, each add 100.5 MB, so 1500.9
        // MB becomes 1802.4 MB, shown as 1802. The freed value of 302 is 1802 minus 1500.
        assertEquals("解放したメモリ = 302MB\n空きメモリ = 1802MB", cleanAndShowToast());
        // Sorted so that the check does not depend on the order of the kills.
        Phone.CleaningActivityManager.killed.sort(null);
        assertEquals(Arrays.asList("com.example.game", "com.example.mail", "jp.co.ralsanor.milk_cleaner"), Phone.CleaningActivityManager.killed);
    }

    @Test
    public void freedMemoryIsZeroWhenFreeMemoryDrops() {
        Phone.memory(RuntimeEnvironment.getApplication(), 1500 * MB + MB * 9 / 10, -10 * MB);

        assertEquals("解放したメモリ = 0MB\n空きメモリ = 1490MB", cleanAndShowToast());
    }
}
