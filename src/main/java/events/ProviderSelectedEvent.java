/*
 * Immutable message carrying the cloud Provider the user picked as the restore source.
 */
package events;

import com.aldabex.take.notes.cloud.CloudObjectFactory.Provider;

/**
 * The user picked the cloud provider to restore from.
 */
public final class ProviderSelectedEvent {

    public final Provider provider;

    public ProviderSelectedEvent(Provider provider) {
        this.provider = provider;
    }

}
