package app.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.io.IOException;
import java.util.Collection;

import p7.h_2;
import p7.l_2;
import p7.n_2;
import p7.o_2;
import p7.s_2;

import v7.b_2;
import v7.c_2;
import v7.j_2;
import v7.r_2;
import v7.t_2;

/**
 * Supplies an OAuth token for one account and scope, and on each request installs a handler that
 * adds a Bearer header and retries once after a 401.
 */
public class AccountTokenInitializer implements n_2 {

    private String accountName;

    final Context context;

    private b_2 backOff;

    final String scope;

    private t_2 sleeper = t_2.a;

    public AccountTokenInitializer(Context context, String str) {
        new k7.a_2(context);
        this.context = context;
        this.scope = str;
    }

    public static AccountTokenInitializer fromScopes(Context context, Collection<String> scopes) {
        // A null or empty scope collection fails here instead of producing a scope holding only
        // the prefix.
        r_2.a(scopes != null && scopes.iterator().hasNext());
        // Scopes are joined with single spaces after the prefix, e.g. {"a", "b"} gives "oauth2: a
        // b".
        String scope = "oauth2: " + j_2.b(' ').a(scopes);
        return new AccountTokenInitializer(context, scope);
    }

    @Override // p7.n_2
    public void a(l_2 request) {
        // A new handler per request keeps the retried flag and cached token from being shared
        // between requests.
        AuthRetryHandler authRetryHandler = new AuthRetryHandler();
        request.q(authRetryHandler);
        request.u(authRetryHandler);
    }

    public String fetchToken() throws GoogleAuthException, IOException {
        if (this.backOff != null) {
            this.backOff.a();
        }
        // Retries the token request as long as the back-off allows another attempt.
        while (true) {
            try {
                return com.google.android.gms.auth.a_2.d(this.context, this.accountName, this.scope);
            } catch (IOException e) {
                try {
                    // With no back-off, or once c_2.a returns false, the original IOException is
                    // rethrown. Otherwise the loop asks for a token again.
                    if (this.backOff == null || !c_2.a(this.sleeper, this.backOff)) {
                        throw e;
                    }
                } catch (InterruptedException unused) {
                }
            }
        }
    }

    public final AccountTokenInitializer setAccountName(Account account) {
        // A null account clears the name rather than keeping the previous one.
        this.accountName = account == null ? null : account.name;
        return this;
    }

    class AuthRetryHandler implements h_2, s_2 {
        boolean retried;
        String token;

        @Override // p7.h_2
        public boolean a(l_2 request, o_2 response, boolean supportsRetry) {
            // Only the first 401 on a request leads to a retry. Any other status, or a second 401,
            // is returned to the caller as is.
            if (response.g() != 401 || this.retried) {
                return false;
            }
            this.retried = true;
            // The rejected token is passed to a_2.e before the retry, so the next b() call fetches
            // a token again.
            com.google.android.gms.auth.a_2.e(AccountTokenInitializer.this.context, this.token);
            return true;
        }

        @Override // p7.s_2
        public void b(l_2 request) throws IOException {
            try {
                this.token = AccountTokenInitializer.this.fetchToken();
                request.e().w("Bearer " + this.token);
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
