/*
 * Shows an animated character scene and runs a background-process cleanup in MainService, which is
 * started when the screen is created and stopped when the exit animation ends. The sequence is
 * chained through animation listeners: the layout slides in while the app icon animates, the
 * icon's end starts six sparkle animations and an optional voice, the sixth sparkle's end starts
 * the slide-out, and the slide-out's end stops the service and closes the screen. onStart sends an
 * analytics screen view each time the screen becomes visible.
 */
package jp.co.ralsanor.milk_cleaner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends Activity {
    final String TAG = MainActivity.class.getSimpleName();

    /**
     * Created once in onCreate, started at most once when the icon animation ends (only outside
     * silent or vibrate mode), and released in onDestroy.
     */
    private MediaPlayer yagiVoice;

    // フィールドの生成
    private Intent intentMainService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // スーパークラスのメソッド呼び出し
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hardware volume keys adjust the media volume rather than the ringer while this screen is
        // shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        yagiVoice = MediaPlayer.create(this, R.raw.yagi_child);

        // intentオブジェクト生成
        intentMainService = new Intent(this, MainService.class);

        // サービス開始
        startService(intentMainService);

        ImageView meg_walk = findViewById(R.id.meg_walk);
        ImageView meg_walk_r = findViewById(R.id.meg_walk_r);
        ImageView app = findViewById(R.id.app_icon);

        ImageView kira_01 = findViewById(R.id.kira_01);
        ImageView kira_02 = findViewById(R.id.kira_02);
        ImageView kira_03 = findViewById(R.id.kira_03);
        ImageView kira_04 = findViewById(R.id.kira_04);
        ImageView kira_05 = findViewById(R.id.kira_05);
        ImageView kira_06 = findViewById(R.id.kira_06);

        // These three are final because the listeners below refer to them.
        final Animation moveInAnimation = AnimationUtils.loadAnimation(this, R.anim.move_in);
        final Animation moveOutAnimation = AnimationUtils.loadAnimation(this, R.anim.move_out);
        final Animation emptyAnimation = AnimationUtils.loadAnimation(this, R.anim.empty);
        Animation appAnimation = AnimationUtils.loadAnimation(this, R.anim.app);
        Animation kira01Animation = AnimationUtils.loadAnimation(this, R.anim.kira_01);
        Animation kira02Animation = AnimationUtils.loadAnimation(this, R.anim.kira_02);
        Animation kira03Animation = AnimationUtils.loadAnimation(this, R.anim.kira_03);
        Animation kira04Animation = AnimationUtils.loadAnimation(this, R.anim.kira_04);
        Animation kira05Animation = AnimationUtils.loadAnimation(this, R.anim.kira_05);
        Animation kira06Animation = AnimationUtils.loadAnimation(this, R.anim.kira_06);

        final RelativeLayout megutan_layout = findViewById(R.id.megutan_layout);

        // The cast below only works if this drawable resource is a frame animation; the same holds
        // for the reverse walk.
        meg_walk.setBackgroundResource(R.drawable.frame_animation);
        final AnimationDrawable frameAnimation = (AnimationDrawable)meg_walk.getBackground();

        meg_walk_r.setBackgroundResource(R.drawable.reverse_animation);
        final AnimationDrawable reverseAnimation = (AnimationDrawable)meg_walk_r.getBackground();

        // The walking frames run only while the layout slides in; at the end a still frame
        // replaces the background, which detaches frameAnimation from the view.
        moveInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                frameAnimation.start();
                meg_walk.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameAnimation.stop();
                meg_walk.setBackgroundResource(R.drawable.meg_walk_01);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Swaps the forward walker for the mirrored one; the mirrored frames were already started
        // by the sixth sparkle's listener just before this animation began.
        moveOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                meg_walk.setVisibility(View.INVISIBLE);
                meg_walk_r.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Stopping the service here runs its onDestroy, which shows the cleanup result
                // toast just as this screen finishes.
                reverseAnimation.stop();
                // サービス終了
                stopService(intentMainService);
                // メイン画面終了
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // When the icon animation ends, the layout gets the empty animation in place of the
        // finished move-in, all six sparkles start together, and the character switches to a
        // smiling frame.
        appAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                megutan_layout.startAnimation(emptyAnimation);

                kira_01.startAnimation(kira01Animation);
                kira_02.startAnimation(kira02Animation);
                kira_03.startAnimation(kira03Animation);
                kira_04.startAnimation(kira04Animation);
                kira_05.startAnimation(kira05Animation);
                kira_06.startAnimation(kira06Animation);

                app.clearAnimation();

                meg_walk.setBackgroundResource(R.drawable.meg_walk_nico);

                // マナーモードでない場合はボイスを再生
                if (!isMannerMode()) {
                    // Played only when isMannerMode is false, that is, when the ringer is in
                    // normal mode.
                    yagiVoice.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Only the sixth sparkle's end is listened to, so the exit starts when kira_06 finishes
        // even if the other sparkles run longer.
        kira06Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Animations are cleared from both views before the slide-out is started on the
                // layout.
                meg_walk.clearAnimation();
                megutan_layout.clearAnimation();

                // Started before the move-out so that the mirrored walker is already stepping when
                // it becomes visible.
                reverseAnimation.start();

                megutan_layout.startAnimation(moveOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both start in the same frame; everything after them is driven by the listeners above.
        megutan_layout.startAnimation(moveInAnimation);
        app.startAnimation(appAnimation);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Obtain the shared Tracker instance.
        AppTracker application = (AppTracker) getApplication();
        // The tracker comes from the application object, so the cast fails unless the manifest's
        // application class is AppTracker.
        Tracker tracker = application.getTracker(AppTracker.TrackerName.APP_TRACKER);

        // Screen名の設定
        tracker.enableAdvertisingIdCollection(true);
        // Set on the tracker before the hit is built, so every later hit from this tracker also
        // carries this screen name.
        tracker.setScreenName("メイン");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ボイスの解放
        yagiVoice.release();
    }

    /**
     * Returns true for silent or vibrate ringer mode and false for every other mode.
     */
    private boolean isMannerMode() {
        boolean result;

        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        // The silent case has no break and falls through to vibrate, so both modes yield true.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                // サイレント
            case AudioManager.RINGER_MODE_VIBRATE:
                // バイブレーション
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

}
