/*
 * Provides a Firebase component that reports which heartbeats are due. component() declares a
 * required Context and a set of HeartBeatConsumer, and its factory builds the instance through
 * create. checkHeartbeat reads the current time and asks HeartbeatStorage, fetched lazily from the
 * Context, whether an SDK heartbeat and a global heartbeat should be sent. It then folds the two
 * answers into one HeartbeatType.
 */
package heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartbeatInfoImpl implements HeartbeatInfo {
    /*
     * The executor is created with a single thread whose keep alive time is 30 seconds, using a
     * LinkedBlockingQueue to keep all tasks. This will let the task queue be executed serially.
     */
    private static final ThreadFactory threadFactory =
            (Runnable r) -> new Thread(r, "heartbeat-information-executor");

    private Provider<HeartbeatStorage> storage;

    private HeartbeatInfoImpl(Context context, Set<HeartBeatConsumer> set) {
        this(
                new Lazy<>(() -> {
                    return getStorage(context);
                }),
                set,
                new ThreadPoolExecutor(
                        0,
                        1,
                        30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        threadFactory));
    }

    public static Component<HeartbeatInfo> component() {
        return Component.builder(HeartbeatInfo.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(HeartBeatConsumer.class))
                .factory(c -> create(c))
                .build();
    }

    private static HeartbeatInfo create(ComponentContainer container) {
        return new HeartbeatInfoImpl(
                container.get(Context.class),
                container.setOf(HeartBeatConsumer.class)
        );
    }

    private static HeartbeatStorage getStorage(Context context) {
        return HeartbeatStorage.getInstance(context);
    }

    @Override
    public HeartbeatInfo.HeartbeatType checkHeartbeat(String sdkName) {
        // One timestamp is taken and used for both storage checks, so both judge the same instant.
        long currentTimeMillis = System.currentTimeMillis();

        boolean shouldSendSdkHeartbeat = this.storage.get().shouldSendSdkHeartbeat(sdkName, currentTimeMillis);
        boolean shouldSendGlobalHeartbeat = this.storage.get().shouldSendGlobalHeartbeat(currentTimeMillis);

        // The two flags map to four results: both true gives COMBINED, only global gives GLOBAL,
        // only SDK gives SDK, and neither gives NONE. For example, sdk true and global false fails
        // the first two checks and returns SDK.
        if (shouldSendSdkHeartbeat && shouldSendGlobalHeartbeat) {
            return HeartbeatType.COMBINED;
        }

        if (shouldSendGlobalHeartbeat) {
            return HeartbeatType.GLOBAL;
        }

        if (shouldSendSdkHeartbeat) {
            return HeartbeatType.SDK;
        }

        return HeartbeatType.NONE;
    }

    HeartbeatInfoImpl(
            Provider<HeartbeatStorage> storage,
            Set<HeartBeatConsumer> set,
            Executor executor) {
        this.storage = storage;
    }
}
