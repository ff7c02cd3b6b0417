package com.raldania.xms.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.raldania.xms.UpdateValue;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * Changes to make to a group. What is left unset stays as it is; an {@link UpdateValue#reset()}
 * clears the attribute.
 */
@JsonDeserialize(builder = GroupUpdate.Builder.class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Value.Immutable
@ValueStylePackage
public abstract class GroupUpdate {
  public static final class Builder extends GroupUpdateImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code GroupUpdate.Builder} for this type.
   * @return A new {@code GroupUpdate.Builder} instance
   */
  @Nonnull
  public static final GroupUpdate.Builder builder() {
    return new GroupUpdate.Builder();
  }

  /**
   * The new name of the group, or a reset to remove it.
   * @return The name update, or null to leave the name as it is
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @Nullable
  public abstract UpdateValue<String> name();

  /**
   * The members to add to the group.
   * @return A set of members
   */
  @JsonProperty("add")
  public abstract Set<String> memberInsertions();

  /**
   * The members to remove from the group.
   * @return A set of members
   */
  @JsonProperty("remove")
  public abstract Set<String> memberRemovals();

  /**
   * The child groups to add to the group.
   * @return A set of group IDs
   */
  @JsonProperty("child_groups_add")
  public abstract Set<GroupId> childGroupInsertions();

  /**
   * The child groups to remove from the group.
   * @return A set of group IDs
   */
  @JsonProperty("child_groups_remove")
  public abstract Set<GroupId> childGroupRemovals();

  /**
   * A group whose members are all added to this group.
   * @return The group ID, or null when none
   */
  @JsonProperty("add_from_group")
  @Nullable
  public abstract GroupId addFromGroup();

  /**
   * A group whose members are all removed from this group.
   * @return The group ID, or null when none
   */
  @JsonProperty("remove_from_group")
  @Nullable
  public abstract GroupId removeFromGroup();

  /**
   * The new auto update of the group, or a reset to remove it.
   * @return The auto update change, or null to leave it as it is
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("auto_update")
  @Nullable
  public abstract UpdateValue<AutoUpdate> autoUpdate();
}
