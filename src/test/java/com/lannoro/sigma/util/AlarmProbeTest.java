package com.lannoro.sigma.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.lannoro.sigma.mail.model.MailRecord;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmProbeTest {
    @Test
    public void probe() {
        Context c = RuntimeEnvironment.getApplication();
        System.out.println("PROBE test now=" + System.currentTimeMillis() + " cal=" + Calendar.getInstance().getTimeInMillis() + " sc=" + SystemClock.currentThreadTimeMillis()+" real="+new Date());
        AlarmHelper.scheduleReminder(c, new MailRecord("a@b", "t", "1", new Date(System.currentTimeMillis() + 3600_000L), 0, ""));
        ShadowAlarmManager sam = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
        System.out.println("PROBE alarm at " + sam.peekNextScheduledAlarm().triggerAtTime);
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.HOURS);
        System.out.println("PROBE after idle now=" + System.currentTimeMillis() + " cal=" + Calendar.getInstance().getTimeInMillis()+ " alarms=" + sam.getScheduledAlarms().size());
        System.out.println("PROBE broadcasts=" + shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents() + " svc=" + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }
}
