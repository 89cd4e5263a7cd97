/*
 * Wraps an Observable body in a dialog token. call creates a token from getParams and runs
 * doSubscribe with that token as progress observer. It then completes the token in finally, once
 * doSubscribe returns or throws.
 */
package dialogs;

import rx.Observable;
import rx.Subscriber;

public abstract class TokenSubscriber<T, P> implements Observable.OnSubscribe<T> {

    private TokenFactory<P> factory;

    private TokenFactory.Token<P> token;

    public abstract P getParams();

    public abstract void doSubscribe(Subscriber<? super T> emitter, TokenFactory.Observer<P> observer);

    public TokenSubscriber(TokenFactory<P> factory) {
        this.factory = factory;
    }

    @Override
    public final void call(Subscriber<? super T> emitter) {
        try {
            token = factory.createToken(getParams());
            doSubscribe(emitter, token);
        } finally {
            token.onComplete();
        }
    }

}
