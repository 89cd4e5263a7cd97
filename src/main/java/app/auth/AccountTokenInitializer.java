/*
 * Adds OAuth bearer authorization to HTTP requests, using tokens from GoogleAuthUtil for a chosen
 * account and scope. initialize installs one AuthRetryHandler per request as both interceptor and
 * unsuccessful-response handler. intercept fetches a token and sets the header before each
 * execution, and handleResponse invalidates that token after a first 401 and asks for one retry.
 * setAccountName should be called before requests run, since fetchToken passes accountName
 * directly to GoogleAuthUtil. Google auth exceptions are rethrown as their IOException wrappers so
 * they pass through the HTTP layer.
 */
package app.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.BackOffUtils;
import com.google.api.client.util.Joiner;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Sleeper;

import java.io.IOException;
import java.util.Collection;

public class AccountTokenInitializer implements HttpRequestInitializer {

    private String accountName;

    final Context context;

    private BackOff backOff;

    final String scope;

    private Sleeper sleeper = Sleeper.DEFAULT;

    public AccountTokenInitializer(Context context, String str) {
        new GoogleAccountManager(context);
        this.context = context;
        this.scope = str;
    }

    /**
     * Requires at least one scope; for example, scopes "a" and "b" give the scope string "oauth2:
     * a b".
     */
    public static AccountTokenInitializer fromScopes(Context context, Collection<String> scopes) {
        Preconditions.checkArgument(scopes != null && scopes.iterator().hasNext());
        String scope = "oauth2: " + Joiner.on(' ').join(scopes);
        return new AccountTokenInitializer(context, scope);
    }

    @Override
    public void initialize(HttpRequest request) {
        // A fresh handler per request keeps its retried flag and token separate, so each request
        // gets at most one 401 retry.
        AuthRetryHandler authRetryHandler = new AuthRetryHandler();
        request.setInterceptor(authRetryHandler);
        request.setUnsuccessfulResponseHandler(authRetryHandler);
    }

    public String fetchToken() throws GoogleAuthException, IOException {
        // Resetting first gives each fetchToken call its full set of back-off attempts.
        if (this.backOff != null) {
            this.backOff.reset();
        }
        // Retries the token request as long as the back-off allows another attempt.
        while (true) {
            try {
                return GoogleAuthUtil.getToken(this.context, this.accountName, this.scope);
            } catch (IOException e) {
                try {
                    // With no back-off, or once BackOffUtils.next returns false, the original IOException is
                    // rethrown. Otherwise the loop asks for a token again.
                    if (this.backOff == null || !BackOffUtils.next(this.sleeper, this.backOff)) {
                        throw e;
                    }
                } catch (InterruptedException unused) {
                }
            }
        }
    }

    public final AccountTokenInitializer setAccountName(Account account) {
        this.accountName = account == null ? null : account.name;
        return this;
    }

    class AuthRetryHandler implements HttpUnsuccessfulResponseHandler, HttpExecuteInterceptor {
        /**
         * Set on the first 401, so a second 401 on the same request is returned to the caller
         * instead of being retried.
         */
        boolean retried;
        /**
         * The token last placed in the header; handleResponse invalidates exactly this value.
         */
        String token;

        @Override
        public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) {
            // Any status other than 401 is left to other handling by returning false.
            if (response.getStatusCode() != 401 || this.retried) {
                return false;
            }
            this.retried = true;
            // The rejected token is invalidated before the retry, so the next intercept call fetches
            // a token again.
            GoogleAuthUtil.invalidateToken(AccountTokenInitializer.this.context, this.token);
            return true;
        }

        @Override
        public void intercept(HttpRequest request) throws IOException {
            try {
                this.token = AccountTokenInitializer.this.fetchToken();
                request.getHeaders().setAuthorization("Bearer " + this.token);
            } catch (GooglePlayServicesAvailabilityException e2) {
                throw new GooglePlayServicesAvailabilityIOException(e2);
            } catch (UserRecoverableAuthException e3) {
                throw new UserRecoverableAuthIOException(e3);
            } catch (GoogleAuthException e4) {
                throw new GoogleAuthIOException(e4);
            }
        }
    }
}
// class AccountTokenInitializer
