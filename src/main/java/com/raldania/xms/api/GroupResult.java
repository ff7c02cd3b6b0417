package com.raldania.xms.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;
import org.threeten.bp.OffsetDateTime;

/**
 * Representation of a group result.
 */
@JsonDeserialize(builder = GroupResult.Builder.class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Value.Immutable
@ValueStylePackage
public abstract class GroupResult {
  public static final class Builder extends GroupResultImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code GroupResult.Builder} for this type.
   * @return A new {@code GroupResult.Builder} instance
   */
  @Nonnull
  public static final GroupResult.Builder builder() {
    // Each call returns a fresh builder; builders are not thread-safe and are meant for one build.
    return new GroupResult.Builder();
  }

  /**
   * The ID of the group.
   * @return The value of the {@code id} attribute
   */
  public abstract GroupId id();

  /**
   * A descriptive name of the group.
   * @return The name
   */
  @Nullable
  public abstract String name();

  /**
   * The group size.
   * @return The value of the {@code size} attribute
   */
  public abstract int size();

  /**
   * IDs of the child groups of this group.
   * @return A set of GroupId
   */
  @JsonProperty("child_groups")
  public abstract Set<GroupId> childGroups();

  /**
   * @return The value of the {@code autoUpdate} attribute
   */
  @JsonProperty("auto_update")
  @Nullable
  public abstract AutoUpdate autoUpdate();

  /**
   * Date and time at which the group was created.
   * @return The value of the {@code createdAt} attribute
   */
  @JsonProperty("created_at")
  public abstract OffsetDateTime createdAt();

  /**
   * Date and time at which the group was last modified.
   * @return The value of the {@code modifiedAt} attribute
   */
  @JsonProperty("modified_at")
  public abstract OffsetDateTime modifiedAt();
}
