package com.raldania.xms.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * The identifier of a batch. Its JSON form is the bare identifier string.
 */
@Value.Immutable
@ValueStylePackage
public abstract class BatchId {
  public static final class Builder extends BatchIdImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code BatchId.Builder} for this type.
   * @return A new {@code BatchId.Builder} instance
   */
  @Nonnull
  public static final BatchId.Builder builder() {
    return new BatchId.Builder();
  }

  /**
   * Creates a batch identifier from its string form.
   * @param id The identifier string
   * @return A batch identifier
   */
  @JsonCreator
  @Nonnull
  public static BatchId of(String id) {
    return BatchIdImpl.of(id);
  }

  /**
   * The identifier string.
   * @return The value of the {@code id} attribute
   */
  @JsonValue
  @Value.Parameter
  public abstract String id();
}
