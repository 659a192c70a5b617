package com.calsalia.app.maia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.network.util.GsonUtils;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The rules of the base helpers that the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseUtilsTest {

    /** The location managers queue reset, poll and deliver as three tasks: they must run in that order, off the main thread. */
    @Test
    public void submitSyncRunsTasksInOrderOnOneBackgroundThread() throws Exception {
        final List<String> order = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new CopyOnWriteArrayList<>();
        ExecutorUtils.submitSync(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            order.add("reset");
            threads.add(Thread.currentThread());
        });
        ExecutorUtils.submitSync(() -> {
            order.add("poll");
            threads.add(Thread.currentThread());
        });
        Future<?> last = ExecutorUtils.submitSync(() -> {
            order.add("deliver");
            threads.add(Thread.currentThread());
        });
        last.get(5, TimeUnit.SECONDS);

        assertEquals(java.util.Arrays.asList("reset", "poll", "deliver"), order);
        assertEquals(threads.get(0), threads.get(1));
        assertEquals(threads.get(0), threads.get(2));
        assertNotEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    static class Numbers {
        int i;
        long l;
        double d;
        float f;
    }

    static class Flags {
        boolean on;
        Boolean boxed;
    }

    /** A server's 1 for a boolean, as a number or as text, reads as true. */
    @Test
    public void booleanAdapterReadsOneAsTrue() {
        Flags flags = GsonUtils.fromJson("{\"on\":1,\"boxed\":\"1\"}", Flags.class);
        assertTrue(flags.on);
        assertTrue(flags.boxed);
    }

    /** Empty or "null" numbers from a server read as -1; text that is no number fails the parse. */
    @Test
    public void numberAdaptersOnBadInput() {
        Numbers n = GsonUtils.fromJson("{\"i\":\"\",\"l\":\"null\",\"d\":\"\",\"f\":\"null\"}", Numbers.class);
        assertEquals(-1, n.i);
        assertEquals(-1L, n.l);
        assertEquals(-1d, n.d, 0);
        assertEquals(-1f, n.f, 0);

        Numbers text = GsonUtils.fromJson("{\"i\":\"12\",\"l\":\"34\",\"d\":\"1.5\",\"f\":\"2.5\"}", Numbers.class);
        assertEquals(12, text.i);
        assertEquals(34L, text.l);
        assertEquals(1.5d, text.d, 0);
        assertEquals(2.5f, text.f, 0);

        // the network copy turns a failed parse into null, JsonUtils hands it to the caller
        assertNull(GsonUtils.fromJson("{\"i\":\"abc\"}", Numbers.class));
        try {
            JsonUtils.fromJson("{\"l\":\"abc\"}", Numbers.class);
            fail();
        } catch (JsonSyntaxException expected) {
            assertTrue(expected.getCause() instanceof NumberFormatException);
        }
    }
}
