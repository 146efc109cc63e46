/*
 * Frees memory by asking the system to kill the background processes of every installed package,
 * then reports the result in a custom toast. onStartCommand records free memory in megabytes
 * before and after the kill loop and keeps the gain in fields; onDestroy reads those fields to
 * build the toast. The toast is therefore meant to be shown after a start command, when the
 * activity stops the service.
 */
package jp.co.ralsanor.milk_cleaner;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MainService extends Service {
    /**
     * Whole megabytes, written in onStartCommand and read in onDestroy.
     */
    private long beforeFreeMemory;
    private long afterFreeMemory;
    private long cleanedMemory;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 掃除前の空きメモリを取得
        ActivityManager beforeActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo beforeMemoryInfo = new ActivityManager.MemoryInfo();
        beforeActivityManager.getMemoryInfo(beforeMemoryInfo);
        // Integer division truncates: 1,610,612,736 bytes gives 1536 MB.
        beforeFreeMemory = beforeMemoryInfo.availMem / 1024 / 1024;

        // 掃除処理
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Flag 0 lists installed packages without extra metadata; each package name is passed to
        // the kill call.
        List<ApplicationInfo> appList = getPackageManager().getInstalledApplications(0);
        for (int i = 0; i < appList.size(); i++) {
            activityManager.killBackgroundProcesses(appList.get(i).packageName);
        }

        // 再度メモリを取得し差分を計算
        ActivityManager afterActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo afterMemoryInfo = new ActivityManager.MemoryInfo();
        afterActivityManager.getMemoryInfo(afterMemoryInfo);
        afterFreeMemory = afterMemoryInfo.availMem / 1024 / 1024;

        // A drop or no change counts as zero gain: before 1536 and after 1600 gives 64, but after
        // 1530 gives 0.
        if ((afterFreeMemory - beforeFreeMemory) > 0) {
            cleanedMemory = afterFreeMemory - beforeFreeMemory;
        } else {
            cleanedMemory = 0;
        }

        // The superclass's default return value decides whether the system restarts this service
        // after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Widthを取得
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The toast is sized from the screen width so it keeps the same proportion on every
        // display.
        int width = metrics.widthPixels;

        // Toast作成
        LinearLayout toastLayout = new LinearLayout(this);
        toastLayout.setOrientation(LinearLayout.VERTICAL);
        toastLayout.setBackgroundResource(R.drawable.gmc_bg);
        // Multiplication happens before division, so a width of 1080 gives a 648-pixel square and
        // 2/5 gives a 432-pixel image.
        toastLayout.setLayoutParams(new LinearLayout.LayoutParams((width * 3/5), (width * 3/5)));
        toastLayout.setGravity(Gravity.CENTER);

        RelativeLayout resultLayout = new RelativeLayout(this);
        resultLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        resultLayout.setGravity(Gravity.CENTER);

        // The outer full-size layout centers the fixed-size square inside the toast.
        resultLayout.addView(toastLayout);

        // iv_gmc_memory作成
        ImageView iv_gmc_memory = new ImageView(this);
        iv_gmc_memory.setImageResource(R.drawable.meg_result);
        toastLayout.addView(iv_gmc_memory, new LinearLayout.LayoutParams((width * 2/5), (width * 2/5), 1f));

        TextView toastText = new TextView(this);
        // The numbers come from the last onStartCommand run; if none has run, both fields still
        // hold 0.
        toastText.setText("解放したメモリ = " + cleanedMemory + "MB\n空きメモリ = " + afterFreeMemory + "MB");
        toastText.setLinkTextColor(Color.WHITE);
        toastText.setTextColor(Color.WHITE);
        toastText.setGravity(Gravity.CENTER);
        toastLayout.addView(toastText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        // トーストスタート
        Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        // 作成したレイアウトをトーストにセットする
        toast.setView(resultLayout);
        // Offsets of 0 place the toast at the center of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        super.onDestroy();
    }
}
