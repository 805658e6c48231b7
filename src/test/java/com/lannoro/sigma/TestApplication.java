package com.lannoro.sigma;

import com.lannoro.sigma.application.CustomApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.schedulers.Schedulers;

/**
 * The app's CustomApplication, as robolectric.properties names it for every test. Robolectric gives
 * each test a new application and new data folders but keeps the classes loaded, so the app's
 * static singletons would still hold the previous test's database, session and subscribers: they
 * are cleared first (the lazy ones) and made anew after onCreate (the ones made at class load),
 * as in a new process.
 */
public class TestApplication extends CustomApplication {
    private static final String[] LAZY = {"dao.GreenDaoManager", "mail.store.MailAccountStore",
            "mail.store.MailContactStore", "mail.store.MailDelayStore", "mail.store.MailFileStore",
            "mail.store.MailFolderStore", "mail.store.MessageMetaQuery", "mail.store.MailMessageInfoQuery",
            "util.ClipboardHelper", "mail.intentservice.EmailService"};
    private static final String[] EAGER = {"mail.remind.MailManager", "mail.remind.ContactIndexer",
            "mail.remind.TokenRefresher", "mail.remind.AlarmScheduler", "upgrade.UpgradeChecker",
            "mail.remind.MailRemindSettings", "mail.remind.MailRemindManager", "mail.remind.MailAccountLogin"};

    @Override
    public void onCreate() {
        try {
            // The previous test's background work ends first, so it cannot reach this test's data.
            Field service = singleton("mail.intentservice.EmailService");
            if (service.get(null) != null) {
                ExecutorService executor = (ExecutorService) instanceField(service.get(null), "executor");
                executor.shutdownNow();
                executor.awaitTermination(10, TimeUnit.SECONDS);
            }
            Schedulers.shutdown();
            Schedulers.start();
            for (String name : LAZY) {
                Field field = singleton(name);
                if (field != null) {
                    field.set(null, null);
                }
            }
            staticField(CustomApplication.class, "currentSession").set(null, null);
            staticField(CustomApplication.class, "initialized").set(null, false);
            staticField(com.lannoro.sigma.receiver.BootReceiver.class, "checking").set(null, false);
            staticField(EventBus.class, "defaultInstance").set(null, null);
            ((List<?>) staticField(com.lannoro.frame.activity.ActivityStack.class, "activities").get(null)).clear();
            // FileProvider keeps the storage roots it read; each test has other storage folders.
            ((Map<?, ?>) staticField(android.support.v4.content.FileProvider.class, "sCache").get(null)).clear();
            super.onCreate();
            for (String name : EAGER) {
                Field field = singleton(name);
                if (field == null) {
                    continue;
                }
                Constructor<?> constructor = field.getType().getDeclaredConstructor();
                constructor.setAccessible(true);
                field.set(null, constructor.newInstance());
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object instanceField(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The static field of the class (under com.lannoro.sigma) that holds its own instance; null
     *  while that class is not built. */
    private static Field singleton(String name) throws ReflectiveOperationException {
        Class<?> type;
        try {
            type = Class.forName("com.lannoro.sigma." + name);
        } catch (ClassNotFoundException e) {
            return null;
        }
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new NoSuchFieldException(name + " has no singleton field");
    }

    private static Field staticField(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
