/*
 * Provides a shared no-op callback and adapts argument-less Action0 callbacks to Action1. empty()
 * returns one stateless instance for any type arguments. adapt wraps an Action0 so that the
 * argument passed to accept is ignored and only the wrapped call runs.
 */
package app.functions;

import rx.functions.Action0;

public final class Actions
{
    /**
     * Raw shared instance reused by every empty() call, since it holds no state.
     */
    private final static EmptyAction EMPTY = new EmptyAction();

    @SuppressWarnings("unchecked")
    public static final <T0, T1, T2, T3, T4, T5, T6, T7, T8> EmptyAction<T0, T1, T2, T3, T4, T5, T6, T7, T8> empty()
    {
        return (EmptyAction<T0, T1, T2, T3, T4, T5, T6, T7, T8>) EMPTY;
    }

    public static final <T> Action1<T> adapt(Action0 action)
    {
        return new ActionAdapter(action);
    }

    public static final class EmptyAction<T0, T1, T2, T3, T4, T5, T6, T7, T8> implements Action0, Action1<T0>
    {
        @Override
        public void call() {}

        @Override
        public void accept(T0 input) {}

        EmptyAction() {}
    }

    static final class ActionAdapter<T> implements Action1<T>
    {
        final Action0 action;

        public ActionAdapter(Action0 action)
        {
            this.action = action;
        }

        @Override
        public void accept(T data)
        {
            action.call();
        }
    }
}
