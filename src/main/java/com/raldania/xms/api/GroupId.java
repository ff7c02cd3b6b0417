package com.raldania.xms.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * The identifier of a group. Its JSON form is the bare identifier string.
 */
@Value.Immutable
@ValueStylePackage
public abstract class GroupId {
  public static final class Builder extends GroupIdImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code GroupId.Builder} for this type.
   * @return A new {@code GroupId.Builder} instance
   */
  @Nonnull
  public static final GroupId.Builder builder() {
    return new GroupId.Builder();
  }

  /**
   * Creates a group identifier from its string form.
   * @param id The identifier string
   * @return A group identifier
   */
  @JsonCreator
  @Nonnull
  public static GroupId of(String id) {
    return GroupIdImpl.of(id);
  }

  /**
   * The identifier string.
   * @return The value of the {@code id} attribute
   */
  @JsonValue
  @Value.Parameter
  public abstract String id();
}
