/*
 * Holds the outcome of one cloud operation: the provider that ran it, a Status and an optional
 * error message. It also turns that outcome into a user-facing string. Tasks create it with the
 * provider, then call setStatus and sometimes setErrorMessage. describeError reads both,
 * preferring the message, and formats Android string resources with the provider's display name.
 */
package com.aldabex.take.notes.cloud.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.cloud.CloudObjectFactory;

import gartario.TaskResult;

public class CloudTaskResult extends TaskResult {
    protected CloudObjectFactory.Provider provider;
    /**
     * Null until a task calls setStatus. describeError switches on it when no message is set, and
     * a switch on a null enum throws NullPointerException.
     */
    protected Status status;
    /**
     * Any non-empty value overrides the status-based text in describeError.
     */
    protected String errorMessage;

    public CloudTaskResult(CloudObjectFactory.Provider provider) {
        this.provider = provider;
    }

    public CloudObjectFactory.Provider getProvider() {
        return provider;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String describeError(Context context) {
        String cloudProviderName = provider.getDisplayName(context);
        Resources resources = context.getResources();
        // The message takes precedence. For example, an ERROR_NETWORK result that also carries a
        // message shows the custom text, not the network text.
        if (!TextUtils.isEmpty(errorMessage)) {
            return resources.getString(R.string.cloud_error_custom, cloudProviderName, errorMessage);
        }

        switch (status) {
            case SUCCESS:
                // Success has no description, so callers get null.
                return null;
            case ERROR_NOT_AUTHENTICATED:
                return resources.getString(R.string.cloud_error_not_authenticated, cloudProviderName);
            case ERROR_FILE_TOO_LARGE_TO_UPLOAD:
                return resources.getString(R.string.cloud_error_file_too_large_to_upload, cloudProviderName);
            case ERROR_CANCELED:
                return resources.getString(R.string.cloud_error_canceled, cloudProviderName);
            case ERROR_NOT_MODIFIED:
                return resources.getString(R.string.cloud_error_not_modified, cloudProviderName);
            case ERROR_UNAUTHORIZED:
                return resources.getString(R.string.cloud_error_unauthorized, cloudProviderName);
            case ERROR_FORBIDDEN:
                return resources.getString(R.string.cloud_error_forbidden, cloudProviderName);
            case ERROR_NOT_FOUND:
                return resources.getString(R.string.cloud_error_not_found, cloudProviderName);
            case ERROR_TOO_MANY_ENTRIES:
                return resources.getString(R.string.cloud_error_too_many_entries, cloudProviderName);
            case ERROR_UNSUPPORTED_MEDIA:
                return resources.getString(R.string.cloud_error_unsupported_media, cloudProviderName);
            case ERROR_QUOTA_EXCEEDED:
                return resources.getString(R.string.cloud_error_quota_exceeded, cloudProviderName);
            case ERROR_NETWORK:
                return resources.getString(R.string.cloud_error_network, cloudProviderName);
            case ERROR_SERVER:
                return resources.getString(R.string.cloud_error_server, cloudProviderName);
            case ERROR_MALFORMED_REQUEST:
                return resources.getString(R.string.cloud_error_malformed_request, cloudProviderName);
            case ERROR_LOCAL_FILE_ERROR:
                // The only string here formatted without the provider name.
                return resources.getString(R.string.cloud_error_local_file_error);
            default:
                // ERROR_UNKNOWN, and any status without its own case, falls through to the generic
                // text.
                return resources.getString(R.string.cloud_error_unknown, cloudProviderName);
        }
    }

    /**
     * Provider-neutral outcome codes. The Box and Dropbox tasks here map their SDK errors onto a
     * subset of them.
     */
    public enum Status {
        SUCCESS,
        ERROR_NOT_AUTHENTICATED,
        ERROR_FILE_TOO_LARGE_TO_UPLOAD,
        ERROR_CANCELED,
        ERROR_NOT_MODIFIED,
        ERROR_UNAUTHORIZED,
        ERROR_FORBIDDEN,
        ERROR_NOT_FOUND,
        ERROR_TOO_MANY_ENTRIES,
        ERROR_UNSUPPORTED_MEDIA,
        ERROR_QUOTA_EXCEEDED,
        ERROR_NETWORK,
        ERROR_SERVER,
        ERROR_MALFORMED_REQUEST,
        ERROR_UNKNOWN,
        ERROR_LOCAL_FILE_ERROR,
    }
}
