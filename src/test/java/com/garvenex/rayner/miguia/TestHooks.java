package com.garvenex.rayner.miguia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;
import com.garvenex.rayner.miguia.data.MyGuiaDbSyncOperation;
import com.garvenex.rayner.miguia.model.User;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared steps of the tests: a fresh database per test, waiting for AsyncTasks, signing in.
 */
public final class TestHooks {

    private TestHooks() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The data classes keep their helper in a static field; each test gets its own database.
     */
    public static void resetDatabase() throws Exception {
        setStatic(MyGuiaDbOperation.class, "dbHelper", null);
        setStatic(MyGuiaDbSyncOperation.class, "dbHelper", null);
        setStatic(MyGuiaDbSyncOperation.class, "instance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static MyGuiaDbOperation db() {
        return MyGuiaDbOperation.getInstance(app());
    }

    /**
     * Runs the main looper until the condition holds (AsyncTasks work on real threads).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A local user, signed in as LoginActivity leaves it.
     */
    public static User signedInUser() {
        User user = new User("us01-test", "Ana", "Pérez", "ana@example.com", "anap", "secreto", 1, 1);
        db().InsertUser(user);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("UserId", user.getId()).commit();
        return user;
    }
}
