package com.aldabex.take.notes.application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.aldabex.take.notes.cloud.work.CloudWorkerFactory;

/**
 * Adds nothing to AbstractApp but WorkManager's configuration: the cloud workers are made by
 * CloudWorkerFactory, which gives them their extra constructor arguments.
 */
public final class App extends AbstractApp implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(new CloudWorkerFactory()).build();
    }
}
