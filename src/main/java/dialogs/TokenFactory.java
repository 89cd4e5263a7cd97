/*
 * Lets code open a dialog and feed it values through a token. createToken builds an ActiveToken,
 * which wraps the content in a BehaviorSubject and posts a DialogRequest. The request carries the
 * subject as source, a random UUID as tag and the factory as presenter. onNext pushes later values
 * and onComplete ends the stream.
 */
package dialogs;

import java.util.UUID;

import rx.subjects.BehaviorSubject;

public abstract class TokenFactory<T> {

    public Token<T> createToken(T content) {
        return new ActiveToken<>(this, content);
    }

    public interface Observer<T> {
        void onNext(T content);
    }

    public interface Completable {
        void onComplete();
    }

    public interface Token<T> extends Observer<T>, Completable {

    }

    private static class ActiveToken<T> implements Token<T> {

        private final BehaviorSubject<T> emitter;

        private final String uuid = UUID.randomUUID().toString();

        private boolean closed;

        @Override
        public void onNext(T content) {
            if (!closed)
                emitter.onNext(content);
        }

        @Override
        public void onComplete() {
            if (!closed) {
                emitter.onCompleted();
                // After the first onComplete, further onNext and onComplete calls do nothing.
                closed = true;
            }
        }

        private ActiveToken(TokenFactory<T> factory, T content) {
            this.emitter = BehaviorSubject.create(content);
            BusDialogHost.getEventBus()
                    .post(new BusDialogHost.DialogRequest<>(factory, uuid, this.emitter.asObservable(), content));
        }
    }

}
