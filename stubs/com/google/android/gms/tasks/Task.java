// Stand-in for Play services' Task: a completed task holding its result or its exception.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        // Another exception type gives ClassCastException here, not the real
        // RuntimeExecutionException.
        if (exception != null) throw exceptionType.cast(exception);
        return result;
    }
}
