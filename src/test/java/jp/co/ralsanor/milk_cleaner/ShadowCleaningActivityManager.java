package jp.co.ralsanor.milk_cleaner;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's memory: each killed package changes the free memory by freedPerKill bytes.
 */
@Implements(ActivityManager.class)
public class ShadowCleaningActivityManager extends ShadowActivityManager {
    static long freedPerKill;
    static final List<String> killed = new ArrayList<>();

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        killed.add(packageName);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        getMemoryInfo(memoryInfo);
        memoryInfo.availMem += freedPerKill;
        setMemoryInfo(memoryInfo);
    }
}
