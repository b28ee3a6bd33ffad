// Stand-in for the game that holds MyService, which can't be had here; Robolectric plays Android. It installs the
// game, saves the timers given as -Dtimers, starts MyService, sets MyService.StopService after -DstopAfter seconds
// and prints the saved timers and new notifications each second. Compiled with the tests, not run by them.
package com.gng.world.war.naval.battle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.melviren.fuelPushManager.MyService;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class Game {

    public static final String PACKAGE = "com.gng.world.war.naval.battle";
    public static final ComponentName LAUNCHER = new ComponentName(PACKAGE, PACKAGE + ".Launcher");
    public static final int ICON = android.R.drawable.sym_def_app_icon;
    public static final String[] TIMERS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
            "dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};

    // Installs the game as the phone has it: its icon and a launcher activity.
    public static void install() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.icon = ICON;
        packages.installPackage(info);
        packages.addActivityIfNotPresent(LAUNCHER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(LAUNCHER, filter);
    }

    public static SharedPreferences timers() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
    }

    public static void saveTimers(int... values) {
        SharedPreferences.Editor editor = timers().edit();
        for (int i = 0; i < TIMERS.length; i++) {
            editor.putInt(TIMERS[i], values[i]);
        }
        editor.commit();
    }

    @Test
    public void play() throws Exception {
        String[] given = System.getProperty("timers", "0,0,0,0,0,0").split(",");
        int seconds = Integer.getInteger("seconds", Integer.MAX_VALUE);
        int stopAfter = Integer.getInteger("stopAfter", -1);
        install();
        saveTimers(Arrays.stream(given).mapToInt(Integer::parseInt).toArray());
        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Notification[] shown = new Notification[7];
        for (int second = 1; second <= seconds && !shadowOf(service).isStoppedBySelf(); second++) {
            if (second == stopAfter + 1) {
                MyService.StopService = true;
                System.out.println("game: StopService set");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StringBuilder line = new StringBuilder("second " + second + ":");
            for (String timer : TIMERS) {
                line.append(' ').append(timer).append('=').append(timers().getAll().get(timer));
            }
            System.out.println(line);
            for (int id = 1; id < shown.length; id++) {
                Notification notification = shadowOf(manager).getNotification(id);
                if (notification != null && notification != shown[id]) {
                    shown[id] = notification;
                    System.out.println("  notification " + id + ": \""
                            + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                            + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" opens "
                            + shadowOf(notification.contentIntent).getSavedIntent().getComponent().flattenToString());
                }
            }
        }
        System.out.println(shadowOf(service).isStoppedBySelf() ? "service stopped itself" : "service still running");
    }
}
