package com.raldania.xms.api;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

/**
 * The delivery status of a message. Its JSON and query form is the capitalised word, for example
 * {@code "Delivered"}.
 */
public enum DeliveryStatus {
  QUEUED, DISPATCHED, ABORTED, REJECTED, DELIVERED, FAILED, EXPIRED, UNKNOWN;

  /**
   * The status as the API names it.
   * @return The capitalised word, for example {@code "Delivered"}
   */
  @JsonValue
  @Override
  public String toString() {
    return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
  }
}
