package com.raldania.xms.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * A group to create.
 */
@JsonDeserialize(builder = GroupCreate.Builder.class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Value.Immutable
@ValueStylePackage
public abstract class GroupCreate {
  public static final class Builder extends GroupCreateImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code GroupCreate.Builder} for this type.
   * @return A new {@code GroupCreate.Builder} instance
   */
  @Nonnull
  public static final GroupCreate.Builder builder() {
    return new GroupCreate.Builder();
  }

  /**
   * A descriptive name of the group.
   * @return The name
   */
  @Nullable
  public abstract String name();

  /**
   * The members of this group.
   * @return A set of strings
   */
  public abstract Set<String> members();

  /**
   * IDs of the child groups of this group.
   * @return A set of GroupId
   */
  @JsonProperty("child_groups")
  public abstract Set<GroupId> childGroups();

  /**
   * How the group changes itself from texts that people send to it.
   * @return The auto update, or null when none
   */
  @JsonProperty("auto_update")
  @Nullable
  public abstract AutoUpdate autoUpdate();

  /**
   * Tags attached to the group.
   * @return A set of strings
   */
  public abstract Set<String> tags();
}
