/*
 * Drives MyService under Robolectric: each test saves the six timers to the shared preferences
 * first, then creates the service and advances the main looper one second per tick. After the
 * ticks it checks the service's fields, the values saved back, the notifications posted and
 * whether the service stopped itself. The helpers share the main looper and the preferences from
 * Game, so the order of save, start and tick is what each test relies on.
 */
package com.melviren.fuelPushManager;

import static com.gng.world.war.naval.battle.Game.TIMERS;
import static com.gng.world.war.naval.battle.Game.saveTimers;
import static com.gng.world.war.naval.battle.Game.timers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Looper;
import com.gng.world.war.naval.battle.Game;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    /**
     * The test reads the notifications the service posts through this manager's shadow.
     */
    private final NotificationManager manager =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private static MyService start() {
        return Robolectric.buildService(MyService.class).create().get();
    }

    private static void tick() {
        // Runs every main-looper task due within the next second, which is one service tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int[] saved() {
        int[] values = new int[TIMERS.length];
        for (int i = 0; i < values.length; i++) {
            // A key that was never written reads as 99, so it cannot be taken for a real timer
            // value.
            values[i] = timers().getInt(TIMERS[i], 99);
        }
        return values;
    }

    private static boolean tickQueued() {
        // Robolectric reports Duration.ZERO when nothing is scheduled, so any other value means
        // another tick is pending.
        return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO);
    }

    @Test
    public void firstTickOneSecondAfterCreateLoadsTheSavedTimers() {
        saveTimers(5000, 4, 3, 2, 1, 7);
        MyService service = start();
        // 999 ms runs nothing yet. The extra 1 ms reaches the first tick at exactly one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(MyService.isServiceActive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(MyService.isServiceActive);
        // Energy counts milliseconds and drops by 1000 per tick (5000 to 4000). The other timers
        // count seconds and drop by 1 (7 to 6).
        assertArrayEquals(new int[] {4000, 3, 2, 1, 0, 6}, new int[] {service.energyPushTimeLeft,
                service.reminderTimeLeft, service.healthTimeLeft, service.dailyTimeLeft,
                service.weaklyTimeLeft, service.monthlyTimeLeft});
    }

    @Test
    public void eachTickSavesWhatIsLeftAndARestartResumesFromIt() {
        saveTimers(5000, 4, 3, 2, 1, 7);
        MyService first = start();
        // A null intent is passed, and the sticky result is still expected.
        assertEquals(Service.START_STICKY, first.onStartCommand(null, 0, 1));
        tick();
        tick();
        // After two ticks, 5000 becomes 3000 and 1 becomes -1, so saved values may go below zero.
        assertArrayEquals(new int[] {3000, 2, 1, 0, -1, 5}, saved());
        first.stopTimer();
        // The new instance resumes from what the first one saved: one tick takes 3000 to 2000.
        start();
        tick();
        assertArrayEquals(new int[] {2000, 1, 0, -1, -2, 4}, saved());
    }

    @Test
    public void eachTimerNotifiesOnceOnTheTickThatTakesItIntoItsWindow() {
        String[] titles = {"Energy is Full", "Come Back!", "Your health is full", "Daily competition has ended",
                "Weekly competition has ended", "Monthly competition has ended"};
        String[] texts = {"Your Energy is now Full!!\nCome back and take on the enemy ships.",
                "Come Back! Enemy ships are taking over.", "Come Back! Enemies are taking over.",
                "Click to Claim Your Reward.", "Click to Claim Your Rewards", "Click to Claim Your Rewards"};
        // ids posted on ticks 1 to 6: energy counts milliseconds, so 2500 reaches -500 on the third tick
        int[][] posted = {{2}, {3}, {1, 4}, {5}, {6}, {}};
        // Installing the game gives the notifications a launcher to open and an icon.
        Game.install();
        saveTimers(2500, 0, 1, 2, 3, 4);
        start();
        for (int[] ids : posted) {
            tick();
            // Only this tick's notifications are counted, because the previous tick's were cleared
            // by cancelAll below.
            assertEquals(ids.length, shadowOf(manager).size());
            for (int id : ids) {
                Notification notification = shadowOf(manager).getNotification(id);
                // Notification ids run from 1 to 6 in the same order as the timers, so id - 1
                // indexes the expected texts.
                assertEquals(titles[id - 1], notification.extras.getCharSequence(Notification.EXTRA_TITLE));
                assertEquals(texts[id - 1], notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            manager.cancelAll();
        }
    }

    @Test
    public void aTapOpensTheGameAndTheNotificationCancelsItselfWithSoundAndVibration() {
        Game.install();
        // With all timers at zero, the first tick takes energy to -1000, which posts notification
        // id 1.
        saveTimers(0, 0, 0, 0, 0, 0);
        start();
        tick();
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(Game.LAUNCHER, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        assertEquals(Game.ICON, notification.icon);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
    }

    @Test
    public void stopsItselfOnceEveryTimerIsPastItsWindow() {
        // energy is last: at -1000 ms it is still in its window, at -2000 past it
        saveTimers(2000, 0, 0, 0, 0, 0);
        MyService service = start();
        // Energy goes 2000, 1000, 0, -1000 over three ticks, and the service keeps a next tick
        // queued. The fourth tick reaches -2000.
        for (int i = 0; i < 3; i++) {
            tick();
            assertFalse(shadowOf(service).isStoppedBySelf());
            assertTrue(tickQueued());
        }
        tick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(tickQueued());
    }

    @Test
    public void stopServiceMarksTheSavedTimersRunOutAndStopsSoALaterStartPostsNothing() {
        saveTimers(5000, 4, 3, 2, 1, 7);
        MyService service = start();
        tick();
        // The static flag takes effect on the next tick rather than immediately.
        MyService.StopService = true;
        tick();
        // Every saved timer is overwritten with -1, whatever it held before.
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1}, saved());
        assertFalse(MyService.isServiceActive);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(tickQueued());
        // The restart reads those -1 values and posts nothing on its tick.
        start();
        tick();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aFailedTickStopsTheServiceWithoutQueuingTheNext() {
        saveTimers(0, 0, 0, 0, 0, 0);
        // Storing a string under an int key makes reading it as an int fail. The zero count below
        // shows the failure comes before even the energy notification is posted.
        timers().edit().putString("healthTimer", "full").commit();
        MyService service = start();
        tick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf(manager).size());
        assertFalse(tickQueued());
    }
}
