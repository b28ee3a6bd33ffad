/*
 * A started Android service that counts down six timers kept in the "TimeToNotify" shared
 * preferences and posts a status-bar notification as each one runs out. onCreate schedules
 * mUpdateTime on a Handler, and each run calls updateTime, which loads the six values into fields
 * on its first pass, then decrements them, commits each back and reposts itself a second later.
 * The energy timer is held in milliseconds and drops by 1000 per tick, while the other five drop
 * by one. The static flags isServiceActive and StopService are shared with code outside the
 * service and steer whether a tick loads, counts or shuts down.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
	
	/**
	 * False means the timer fields have not been read from preferences yet; updateTime reads them
	 * once and sets it true, and it is cleared again on create and on stop so the next start
	 * reloads.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;
    /**
     * Package whose application icon and launch activity every notification uses.
     */
    public final String PackageName = "com.gng.world.war.naval.battle";
    private final Handler mHandler = new Handler();
    /**
     * Any exception thrown by updateTime stops the service, and because only updateTime reposts
     * this runnable, the tick chain ends with it.
     */
    Runnable mUpdateTime = new Runnable() {
			public void run() {
				 try {
			      updateTime();
				 }catch(Exception e)
				 {
					 e.printStackTrace();
					 stopSelf();
				 }
			   }
			   };
    int dailyTimeLeft,weaklyTimeLeft,monthlyTimeLeft,healthTimeLeft,reminderTimeLeft,energyPushTimeLeft;
    
    
    
    public static String EnergyText;
    public static String ReminderText;


    @Override
    public void onCreate() {
        super.onCreate();
        // A new instance starts from clean flags, so it reloads the stored timers and ignores a
        // stop request left from before.
        isServiceActive = false;
        StopService = false;
        // Drops any pending tick before the first one is scheduled a second later, so only one
        // chain runs.
        stopTimer();
        Log.e("", " Service Start");
        
        mHandler.postDelayed(mUpdateTime, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed; onCreate then resumes from the
        // last committed values.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    // Called once a second: counts every stored timer down, notifies when one runs out
    void updateTime() {
    	
   	
    	Log.e("", " timer started ");
    	// Set from outside the service; every stored timer is set to -1, already run out, before
    	// stopping so a later start neither resumes nor notifies them.
    	if(StopService)
        {
    		mHandler.removeCallbacks(mUpdateTime);
    		Log.e("", " pause service called");
    		SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
    		SharedPreferences.Editor prefEditor = settings.edit();
    		prefEditor.putInt("TimeInMilis", -1);  
    		prefEditor.commit();
    		prefEditor.putInt("ReminderCallDuration", -1);  
    		prefEditor.commit();
    		prefEditor.putInt("healthTimer", -1);  
    		prefEditor.commit();
    		prefEditor.putInt("dailyLeaderBoardTimer", -1);  
    		prefEditor.commit();
    		prefEditor.putInt("weaklyLeaderBoardTimer", -1);  
    		prefEditor.commit();
    		prefEditor.putInt("MonthlyLeaderBoardTimer", -1);  
    		prefEditor.commit();
    		isServiceActive = false;
    		stopSelf();
        }
    	else
    	{
    	
    	if(!isServiceActive)
    	{
    		isServiceActive = true;
    		
    		// A missing key reads as 0, which the first tick turns into -1, or -1000 for energy,
    		// the very value that fires that timer's notification.
    		SharedPreferences settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
    		energyPushTimeLeft = settings.getInt("TimeInMilis", 0);
    		Log.e("", " energyPushTime = "+energyPushTimeLeft);
    		reminderTimeLeft = settings.getInt("ReminderCallDuration", 0);
    		Log.e("", " timeReminder = "+reminderTimeLeft);
            healthTimeLeft = settings.getInt("healthTimer", 0);
            dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
            weaklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
            monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
    	}
    	
    	// Each new value is committed on every tick so a restarted service resumes where this one
    	// stopped.
    	energyPushTimeLeft = energyPushTimeLeft - 1000;
    	Log.e("", ""+energyPushTimeLeft);
    	SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		SharedPreferences.Editor  prefEditor = settings.edit();
		prefEditor.putInt("TimeInMilis", energyPushTimeLeft);  
		prefEditor.commit();
    	
		reminderTimeLeft = reminderTimeLeft - 1;
    	Log.e("", ""+reminderTimeLeft);
    	prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);  
		prefEditor.commit();
		
		healthTimeLeft = healthTimeLeft - 1;
    	Log.e("", ""+healthTimeLeft);
    	prefEditor.putInt("healthTimer", healthTimeLeft);
		prefEditor.commit();
		
		dailyTimeLeft = dailyTimeLeft - 1;
    	Log.e("", ""+dailyTimeLeft);
    	prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
		prefEditor.commit();
		
		weaklyTimeLeft = weaklyTimeLeft - 1;
    	Log.e("", ""+weaklyTimeLeft);
    	prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
		prefEditor.commit();
		
		monthlyTimeLeft = monthlyTimeLeft - 1;
    	Log.e("", ""+monthlyTimeLeft);
    	prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
		prefEditor.commit();
		
		
		// Each timer fires on a single tick only. For example, energy at 500 becomes -500 and
		// fires, then -1500 on the next tick and stays quiet. The others fire exactly when they
		// reach -1, so a value stored as -1 by a stop becomes -2 and never fires.
		if(energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000)
		{
			showPush("Energy is Full", "Your Energy is now Full!!\nCome back and take on the enemy ships.", 1);
		}
		if(reminderTimeLeft < 0 && reminderTimeLeft >= -1)
		{
			showPush("Come Back!", "Come Back! Enemy ships are taking over.", 2);
		}
		if(healthTimeLeft < 0 && healthTimeLeft >= -1)
		{
			showPush("Your health is full", "Come Back! Enemies are taking over.", 3);
		}
		if(dailyTimeLeft < 0 && dailyTimeLeft >= -1)
		{
			showPush("Daily competition has ended", "Click to Claim Your Reward.", 4);
		}
		if(weaklyTimeLeft < 0 && weaklyTimeLeft >= -1)
		{
			showPush("Weekly competition has ended", "Click to Claim Your Rewards", 5);
		}
		if(monthlyTimeLeft < 0 && monthlyTimeLeft >= -1)
		{
			showPush("Monthly competition has ended", "Click to Claim Your Rewards", 6);
		}
		
		// all timers have run out: nothing left to count
		if(monthlyTimeLeft < -1 && weaklyTimeLeft < -1 && dailyTimeLeft < -1 && 
				healthTimeLeft < -1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000)
		{
		 // Once every timer is past its firing window nothing more can fire; otherwise the tick
		 // schedules the next one.
		 Log.e("", " Stopping Service ");
		  stopSelf();
		}
		else
		{
			mHandler.postDelayed(mUpdateTime, 1000);
		}
		
		
    	}
    }

  
    /**
     * Builds and posts one notification that opens the package's launch activity. The id serves as
     * both the PendingIntent request code and the notification id, so the six timers keep separate
     * notices, and a repeat of the same id replaces the earlier one. If the package is not found,
     * the icon falls back to a drawable named app_icon, looked up under that package name.
     */
    void showPush(CharSequence title,CharSequence disc,int id)
    {
    	Log.e("showPush", title.toString());
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = getResources();
        int icon;
        try {
			icon = getPackageManager().getApplicationInfo(PackageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e1) {
			icon = res.getIdentifier("app_icon", "drawable", PackageName);
			e1.printStackTrace();
		}
        Notification notification = new Notification(icon, title, System.currentTimeMillis());
        Intent intent = getPackageManager().getLaunchIntentForPackage(PackageName);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(this, title, disc, pendingIntent);
        // The notice clears itself once tapped and plays the default sound and vibration.
        notification.flags = notification.flags | android.app.Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND; 
		notification.defaults |= Notification.DEFAULT_VIBRATE; 
        if(mNotificationManager != null)
        {
        	mNotificationManager.notify(id, notification);
        }
    }
    
    /**
     * Cancels any pending tick. Exceptions are swallowed, so calling it when nothing is scheduled
     * has no effect.
     */
    public void stopTimer()
    {
    	
    	 try
    	 {
    		  mHandler.removeCallbacks(mUpdateTime);
    	 }catch(Exception e){}
    }

   
}
