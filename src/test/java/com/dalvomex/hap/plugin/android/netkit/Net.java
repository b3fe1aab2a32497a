package com.dalvomex.hap.plugin.android.netkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

/** Runs calls through NetKit the way the app does and waits, turning the main looper, for the callback. */
public class Net {

    /** What NetKit handed to the callback: "success", "warning <status> <message>" or "error <throwable>". */
    public static class Result<T> {
        String kind;
        T data;
    }

    public static <T> Result<T> call(Call<ResultData<T>> call) {
        Result<T> r = send(call);
        until(() -> r.kind != null);
        return r;
    }

    /** Sends without waiting; kind stays null until a callback comes. */
    static <T> Result<T> send(Call<ResultData<T>> call) {
        Result<T> r = new Result<>();
        NetKit.getInstance().action(call, new NetKitCallBack<T>() {
            public void success(T data) {
                r.data = data;
                r.kind = "success";
            }

            public void warning(T data, Integer status, String message, String level) {
                r.kind = "warning " + status + " " + message;
            }

            public void error(Throwable t) {
                r.kind = "error " + t;
            }
        });
        return r;
    }

    public static <T> T ok(Call<ResultData<T>> call) {
        Result<T> r = call(call);
        assertEquals("success", r.kind);
        return r.data;
    }

    /** Turns the main looper, where the app's answers arrive, until done holds (15 s at most). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
    }
}
