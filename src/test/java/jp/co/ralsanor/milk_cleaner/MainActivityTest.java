/*
 * Drives the launcher activity through Robolectric and checks what the user gets: the walking
 * figure, the service being started and stopped, and the screen closing. It also checks that the
 * voice plays only in normal ringer mode and is released on destroy, and that each start sends one
 * screen-view hit. Each test goes through launch(), which sets up the phone before the activity
 * exists and collects every media player created afterwards, so voicePlayed() can look at the
 * first one.
 */
package jp.co.ralsanor.milk_cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared across launches within one test; voicePlayed reads index 0, so a test that launches
     * more than once must clear it between launches.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private ActivityController<MainActivity> launch(int ringerMode) {
        app.getSystemService(AudioManager.class).setRingerMode(ringerMode);
        // Registered before setup so that the player the activity creates finds media info for the
        // clip's resource.
        Phone.voiceClip(app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private boolean voicePlayed() {
        // Anything but PREPARED counts as played, because a player that was prepared and never
        // started stays PREPARED; this throws if the activity created no player.
        return players.get(0).getState() != ShadowMediaPlayer.State.PREPARED;
    }

    @Test
    public void introRunsToItsEndAndTheVoicePlays() {
        ActivityController<MainActivity> controller = launch(AudioManager.RINGER_MODE_NORMAL);
        MainActivity activity = controller.get();

        assertEquals(R.drawable.meg_walk_nico, shadowOf(activity.findViewById(R.id.meg_walk).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meg_walk_r).getVisibility());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(voicePlayed());
        // Running the rest of the lifecycle lets the next check see whether destroy released the
        // player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void noVoiceInSilentOrVibrateMode() {
        for (int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            players.clear();
            assertTrue(launch(mode).get().isFinishing());
            assertFalse(voicePlayed());
        }
    }

    @Test
    public void everyStartSendsAScreenViewThroughTheSameTracker() {
        ActivityController<MainActivity> controller = launch(AudioManager.RINGER_MODE_NORMAL);
        // Stopping and restarting starts the activity a second time, hence the two hits expected
        // below.
        controller.pause().stop().restart();

        assertEquals(2, ShadowLog.getLogsForTag("GAv4").stream().filter(log -> log.msg.contains("&cd=メイン") && log.msg.contains("&t=screenview")).count());
        AppTracker tracker = (AppTracker) app;
        // Getting the same instance twice shows that getTracker builds one tracker per name and
        // returns the cached one after that.
        assertSame(tracker.getTracker(AppTracker.TrackerName.APP_TRACKER), tracker.getTracker(AppTracker.TrackerName.APP_TRACKER));
    }
}
