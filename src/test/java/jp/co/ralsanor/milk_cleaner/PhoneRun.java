/*
 * Simulates one launch of the app and prints a timeline of what changes on screen and behind it.
 * run() sets the ringer, memory, packages and voice clip, then opens the launcher activity. It
 * then loops one frame at a time: it starts and stops the services the activity asks for, samples
 * each animated view, the voice, the analytics log and the screen, and advances the main looper by
 * one frame. show() keeps the last value for each label, so only changes are printed, stamped with
 * simulated milliseconds since the run began.
 */
package jp.co.ralsanor.milk_cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (the README's run command), with Robolectric as the phone: opens the app from its launcher
 * intent, runs the service that it starts until it stops it, and prints frame by frame what a user would
 * see until the screen closes. -Dringer=normal|silent|vibrate sets the phone's ringer mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.CleaningActivityManager.class)
public class PhoneRun {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> seen = new HashMap<>();
    /**
     * Robolectric's clock moves only when the looper is idled, so all printed times are simulated.
     */
    private final long start = SystemClock.uptimeMillis();

    private void show(String what, String now) {
        // Map.put returns the previous value, or null the first time, so each label prints once at
        // first and afterwards only when its value differs.
        if (!now.equals(seen.put(what, now))) {
            System.out.printf("%6d ms  %s: %s%n", SystemClock.uptimeMillis() - start, what, now);
        }
    }

    private String name(int id) {
        return app.getResources().getResourceEntryName(id);
    }

    @Test
    public void run() throws Exception {
        // RINGER_MODE_SILENT, _VIBRATE and _NORMAL are 0, 1 and 2; the phone ignores any other word.
        List<String> ringerModes = Arrays.asList("silent", "vibrate", "normal");
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        audioManager.setRingerMode(ringerModes.indexOf(System.getProperty("ringer", "normal")));
        Phone.memory(app, 1234 * Phone.MB + 567890, 87 * Phone.MB + 654321, "com.example.mail", "com.example.game", "com.example.browser");
        Phone.voiceClip(app);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Read back from the audio manager, so this line shows the mode actually in force rather
        // than the word that was asked for.
        show("ringer", ringerModes.get(audioManager.getRingerMode()));

        // With the choreographer paused, frame callbacks wait for the clock to move, so each
        // idleFor below advances the animations by one frame.
        ShadowChoreographer.setPaused(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity activity = screen.get();
        ServiceController<? extends Service> service = null;
        while (true) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                show(started.getComponent().getShortClassName(), "started");
                // The controller is kept for the stop branch; a stop that arrives with no earlier
                // start would leave it null.
                service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                show(stopped.getComponent().getShortClassName(), "stopped");
                service.destroy();
                // Read after destroy, the same order MainServiceTest uses to get the result toast.
                show("toast", Phone.toastText());
            }
            for (int id : new int[] {R.id.megutan_layout, R.id.app_icon, R.id.kira_01, R.id.kira_02, R.id.kira_03, R.id.kira_04, R.id.kira_05, R.id.kira_06}) {
                Animation animation = activity.findViewById(id).getAnimation();
                // Counts as animating only between its first frame and its end.
                show(name(id), animation != null && animation.hasStarted() && !animation.hasEnded() ? "animates" : "still");
            }
            for (int id : new int[] {R.id.meg_walk, R.id.meg_walk_r}) {
                View view = activity.findViewById(id);
                Drawable background = view.getBackground();
                // A visible view must have a background; its label is the drawable's resource
                // name, plus "walking" while its frame animation runs.
                show(name(id), view.getVisibility() != View.VISIBLE ? "hidden" : name(shadowOf(background).getCreatedFromResId())
                        + (background instanceof AnimationDrawable && ((AnimationDrawable) background).isRunning() ? " (walking)" : ""));
            }
            // Assumes setup has already created a player for the clip.
            show("voice yagi_child", players.get(0).isPlaying() ? "plays" : "quiet");
            List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
            for (int i = 0; i < hits.size(); i++) {
                // Labelled by position in the log, so each hit is printed once, when it first
                // appears.
                show("analytics " + (i + 1), hits.get(i).msg);
            }
            show("screen", activity.isFinishing() ? "closed" : "shown");
            // Sixty simulated seconds end the run if the screen never closes.
            if (activity.isFinishing() || SystemClock.uptimeMillis() - start > 60_000) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        screen.pause().stop().destroy();
        show("voice yagi_child", shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END ? "released" : "held");
    }
}
