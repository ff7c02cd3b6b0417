package com.raldania.xms.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * How a group changes itself from the texts that people send to it: a text with the
 * {@link #add()} keyword to the number {@link #to()} joins the group, one with the
 * {@link #remove()} keyword leaves it.
 */
@JsonDeserialize(builder = AutoUpdate.Builder.class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Value.Immutable
@ValueStylePackage
public abstract class AutoUpdate {
  public static final class Builder extends AutoUpdateImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code AutoUpdate.Builder} for this type.
   * @return A new {@code AutoUpdate.Builder} instance
   */
  @Nonnull
  public static final AutoUpdate.Builder builder() {
    return new AutoUpdate.Builder();
  }

  /**
   * The number that people text to update the group.
   * @return The value of the {@code to} attribute
   */
  @JsonProperty("to")
  public abstract String to();

  /**
   * The keyword that adds the sender to the group.
   * @return The keyword, or null when none
   */
  @JsonProperty("add")
  @Nullable
  public abstract String add();

  /**
   * The keyword that removes the sender from the group.
   * @return The keyword, or null when none
   */
  @JsonProperty("remove")
  @Nullable
  public abstract String remove();
}
