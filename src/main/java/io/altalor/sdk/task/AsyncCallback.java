/*
 * Contract for reporting an asynchronous result, a cancellation or a failure.
 */
package io.altalor.sdk.task;

public interface AsyncCallback<T> {

    public void onResult(T result);

    public void cancelled();

    public void exceptionOccurred(Exception exception);
}
