package com.raldania.xms;

import javax.annotation.Nullable;

import org.apache.http.concurrent.FutureCallback;

/**
 * Wraps the callbacks that are handed to the HTTP client, which calls them on its I/O thread.
 */
public interface CallbackWrapper {
  /**
   * Passes every call on to the wrapped callback and drops any {@link RuntimeException} that it
   * throws, so that a faulty callback cannot stop the HTTP client's I/O thread.
   */
  CallbackWrapper EXCEPTION_DROPPER = new CallbackWrapper() {
    @Override
    @Nullable
    public <T> FutureCallback<T> wrap(@Nullable final FutureCallback<T> callback) {
      if (callback == null) {
        return null;
      }
      return new FutureCallback<T>() {
        @Override
        public void completed(T result) {
          try {
            callback.completed(result);
          } catch (RuntimeException e) {
            // Dropped: the exception must not reach the I/O thread.
          }
        }

        @Override
        public void failed(Exception ex) {
          try {
            callback.failed(ex);
          } catch (RuntimeException e) {
            // Dropped: the exception must not reach the I/O thread.
          }
        }

        @Override
        public void cancelled() {
          try {
            callback.cancelled();
          } catch (RuntimeException e) {
            // Dropped: the exception must not reach the I/O thread.
          }
        }
      };
    }
  };

  /**
   * Wraps the given callback.
   * @param <T> The type of the result
   * @param callback The callback to wrap, may be null
   * @return The wrapped callback, or null when the callback is null
   */
  @Nullable
  <T> FutureCallback<T> wrap(@Nullable FutureCallback<T> callback);
}
