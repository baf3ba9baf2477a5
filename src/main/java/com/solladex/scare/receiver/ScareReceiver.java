package com.solladex.scare.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solladex.scare.activity.ScareActivity;

/**
 * This class defines a {@link BroadcastReceiver} that receives the scare trigger
 * broadcast and schedules an {@link AlarmManager} alarm that launches the
 * {@link ScareActivity}.
 *
 */

public class ScareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (intent.getAction().equals("com.solladex.scare.trigger.broadcast")) {

            // Get alarm manager and the intent to launch
            AlarmManager am =
                    (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, ScareActivity.class);
            // Request code and flags are fixed, so every trigger reuses the same PendingIntent and
            // a new alarm replaces any pending one.
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

            // Get scare delay (seconds)
            SharedPreferences sp = context.getSharedPreferences("scareSettings", Context.MODE_PRIVATE);
            int delay = sp.getInt("delay", 0);
            // Seconds to milliseconds, e.g. 30 becomes 30000; with no stored delay the alarm fires
            // at once.
            delay *= 1000;

            // Set one-shot alarm
            am.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + delay, pi);
        }
    }
}
