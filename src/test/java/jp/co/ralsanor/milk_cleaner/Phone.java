/*
 * Sets up the simulated phone for the tests: a free-memory figure that moves with each background
 * kill, extra installed packages, media info for the voice clip, and a reader for the latest
 * toast's text. memory() and voiceClip() must run before the code under test asks for these. The
 * kill shadow takes effect only in classes that list it in @Config, and its static fields keep
 * their values between calls until memory() resets them.
 */
package jp.co.ralsanor.milk_cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part that Robolectric leaves to its host: free memory, installed packages, the voice clip;
 * and the text of the last toast shown.
 */
public class Phone {
    static final long MB = 1024 * 1024;

    /** Each killed package changes the free memory by freedPerKill bytes. */
    @Implements(ActivityManager.class)
    public static class CleaningActivityManager extends ShadowActivityManager {
        /**
         * Static because Robolectric creates the shadow instances itself; memory() sets this from
         * the test side.
         */
        static long freedPerKill;
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // Reads the current figure back so that kills add up: two kills of 100 MB raise it by
            // 200 MB.
            getMemoryInfo(memoryInfo);
            memoryInfo.availMem += freedPerKill;
            setMemoryInfo(memoryInfo);
        }
    }

    static void memory(Application app, long availMem, long freedPerKill, String... packageNames) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = availMem;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        CleaningActivityManager.freedPerKill = freedPerKill;
        CleaningActivityManager.killed.clear();
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    static void voiceClip(Application app) {
        // A duration of 500 ms with no preparation delay, keyed by the clip's resource URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.yagi_child),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    static String toastText() {
        ViewGroup resultLayout = (ViewGroup) ShadowToast.getLatestToast().getView();
        // Assumes the toast's view has a group as its first child, and that the group's second
        // child is the text view.
        return ((TextView) ((ViewGroup) resultLayout.getChildAt(0)).getChildAt(1)).getText().toString();
    }
}
