package com.raldania.xms.api;

import com.raldania.xms.UpdateValue;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@SuppressWarnings({
    "all"
})
@ParametersAreNonnullByDefault
@Immutable
final class GroupUpdateImpl extends GroupUpdate {

  private final @Nullable UpdateValue<String> name;
  private final Set<String> memberInsertions;
  private final Set<String> memberRemovals;
  private final Set<GroupId> childGroupInsertions;
  private final Set<GroupId> childGroupRemovals;
  private final @Nullable GroupId addFromGroup;
  private final @Nullable GroupId removeFromGroup;
  private final @Nullable UpdateValue<AutoUpdate> autoUpdate;

  private GroupUpdateImpl(
      @Nullable UpdateValue<String> name,
      Set<String> memberInsertions,
      Set<String> memberRemovals,
      Set<GroupId> childGroupInsertions,
      Set<GroupId> childGroupRemovals,
      @Nullable GroupId addFromGroup,
      @Nullable GroupId removeFromGroup,
      @Nullable UpdateValue<AutoUpdate> autoUpdate) {

    // Sets are stored as given without copying. Every caller passes the result of
    // createUnmodifiableSet, which keeps this instance immutable.
    this.name = name;
    this.memberInsertions = memberInsertions;
    this.memberRemovals = memberRemovals;
    this.childGroupInsertions = childGroupInsertions;
    this.childGroupRemovals = childGroupRemovals;
    this.addFromGroup = addFromGroup;
    this.removeFromGroup = removeFromGroup;
    this.autoUpdate = autoUpdate;
  }

  @JsonProperty("name")
  @Override
  public @Nullable UpdateValue<String> name() {
    return name;
  }

  // These property names must match the setters in Json and Builder. Renaming only one side breaks
  // reading back what was written.
  @JsonProperty("add")
  @Override
  public Set<String> memberInsertions() {
    return memberInsertions;
  }

  @JsonProperty("remove")
  @Override
  public Set<String> memberRemovals() {
    return memberRemovals;
  }

  @JsonProperty("child_groups_add")
  @Override
  public Set<GroupId> childGroupInsertions() {
    return childGroupInsertions;
  }

  @JsonProperty("child_groups_remove")
  @Override
  public Set<GroupId> childGroupRemovals() {
    return childGroupRemovals;
  }

  @JsonProperty("add_from_group")
  @Override
  public @Nullable GroupId addFromGroup() {
    return addFromGroup;
  }

  @JsonProperty("remove_from_group")
  @Override
  public @Nullable GroupId removeFromGroup() {
    return removeFromGroup;
  }

  @JsonProperty("auto_update")
  @Override
  public @Nullable UpdateValue<AutoUpdate> autoUpdate() {
    return autoUpdate;
  }

  public final GroupUpdateImpl withName(@Nullable UpdateValue<String> value) {
    // Reference comparison only: an equal but distinct UpdateValue still produces a new instance.
    // Passing null clears the name.
    if (this.name == value) return this;
    return new GroupUpdateImpl(
        value,
        this.memberInsertions,
        this.memberRemovals,
        this.childGroupInsertions,
        this.childGroupRemovals,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  // The varargs form has no shortcut and always builds a new instance. A null array element throws
  // NullPointerException.
  public final GroupUpdateImpl withMemberInsertions(String... elements) {
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupUpdateImpl(
        this.name,
        newValue,
        this.memberRemovals,
        this.childGroupInsertions,
        this.childGroupRemovals,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withMemberInsertions(Iterable<String> elements) {
    // Compares by reference only. Passing back this instance's own set returns this unchanged,
    // while an equal but distinct collection still builds a new instance.
    if (this.memberInsertions == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupUpdateImpl(
        this.name,
        newValue,
        this.memberRemovals,
        this.childGroupInsertions,
        this.childGroupRemovals,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withMemberRemovals(String... elements) {
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        newValue,
        this.childGroupInsertions,
        this.childGroupRemovals,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withMemberRemovals(Iterable<String> elements) {
    if (this.memberRemovals == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        newValue,
        this.childGroupInsertions,
        this.childGroupRemovals,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withChildGroupInsertions(GroupId... elements) {
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        this.memberRemovals,
        newValue,
        this.childGroupRemovals,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withChildGroupInsertions(Iterable<? extends GroupId> elements) {
    if (this.childGroupInsertions == elements) return this;
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        this.memberRemovals,
        newValue,
        this.childGroupRemovals,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withChildGroupRemovals(GroupId... elements) {
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        this.memberRemovals,
        this.childGroupInsertions,
        newValue,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withChildGroupRemovals(Iterable<? extends GroupId> elements) {
    if (this.childGroupRemovals == elements) return this;
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        this.memberRemovals,
        this.childGroupInsertions,
        newValue,
        this.addFromGroup,
        this.removeFromGroup,
        this.autoUpdate);
  }

  // Reference comparison only; null clears the value.
  public final GroupUpdateImpl withAddFromGroup(@Nullable GroupId value) {
    if (this.addFromGroup == value) return this;
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        this.memberRemovals,
        this.childGroupInsertions,
        this.childGroupRemovals,
        value,
        this.removeFromGroup,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withRemoveFromGroup(@Nullable GroupId value) {
    if (this.removeFromGroup == value) return this;
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        this.memberRemovals,
        this.childGroupInsertions,
        this.childGroupRemovals,
        this.addFromGroup,
        value,
        this.autoUpdate);
  }

  public final GroupUpdateImpl withAutoUpdate(@Nullable UpdateValue<AutoUpdate> value) {
    if (this.autoUpdate == value) return this;
    return new GroupUpdateImpl(
        this.name,
        this.memberInsertions,
        this.memberRemovals,
        this.childGroupInsertions,
        this.childGroupRemovals,
        this.addFromGroup,
        this.removeFromGroup,
        value);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof GroupUpdateImpl
        && equalTo((GroupUpdateImpl) another);
  }

  private boolean equalTo(GroupUpdateImpl another) {
    // Sets compare with Set.equals, so element order does not matter. Nullable fields use the
    // null-tolerant helper, where two nulls are equal.
    return equals(name, another.name)
        && memberInsertions.equals(another.memberInsertions)
        && memberRemovals.equals(another.memberRemovals)
        && childGroupInsertions.equals(another.childGroupInsertions)
        && childGroupRemovals.equals(another.childGroupRemovals)
        && equals(addFromGroup, another.addFromGroup)
        && equals(removeFromGroup, another.removeFromGroup)
        && equals(autoUpdate, another.autoUpdate);
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 17 and adds the field hash, with null and empty sets contributing 0.
    // For example, 31 becomes 31 * 17 + 0 = 527 after name, then 8959 after memberInsertions. int
    // overflow wraps silently, which is harmless for a hash. Any field added to equalTo must be
    // added here too.
    int h = 31;
    h = h * 17 + hashCode(name);
    h = h * 17 + memberInsertions.hashCode();
    h = h * 17 + memberRemovals.hashCode();
    h = h * 17 + childGroupInsertions.hashCode();
    h = h * 17 + childGroupRemovals.hashCode();
    h = h * 17 + hashCode(addFromGroup);
    h = h * 17 + hashCode(removeFromGroup);
    h = h * 17 + hashCode(autoUpdate);
    return h;
  }

  @Override
  public String toString() {
    // Prints the abstract type name, not GroupUpdateImpl.
    return "GroupUpdate{" +
        "name=" + name +
        ", memberInsertions=" + memberInsertions +
        ", memberRemovals=" + memberRemovals +
        ", childGroupInsertions=" + childGroupInsertions +
        ", childGroupRemovals=" + childGroupRemovals +
        ", addFromGroup=" + addFromGroup +
        ", removeFromGroup=" + removeFromGroup +
        ", autoUpdate=" + autoUpdate +
        "}";
  }

  /**
   * Utility type used to correctly read immutable objects from JSON representations.
   */
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends GroupUpdate {

    /**
     * Absent JSON keys leave these defaults in place, so a missing "add" yields an empty set
     * rather than null. An explicit JSON null can still reach the setters and store null, which
     * fromJson guards against.
     */
    @Nullable UpdateValue<String> name;
    Set<String> memberInsertions = Collections.emptySet();
    Set<String> memberRemovals = Collections.emptySet();
    Set<GroupId> childGroupInsertions = Collections.emptySet();
    Set<GroupId> childGroupRemovals = Collections.emptySet();
    @Nullable GroupId addFromGroup;
    @Nullable GroupId removeFromGroup;
    @Nullable UpdateValue<AutoUpdate> autoUpdate;

    @JsonProperty("name")
    public void setName(@Nullable UpdateValue<String> name) {
      this.name = name;
    }

    @JsonProperty("add")
    public void setMemberInsertions(Set<String> memberInsertions) {
      this.memberInsertions = memberInsertions;
    }

    @JsonProperty("remove")
    public void setMemberRemovals(Set<String> memberRemovals) {
      this.memberRemovals = memberRemovals;
    }

    @JsonProperty("child_groups_add")
    public void setChildGroupInsertions(Set<GroupId> childGroupInsertions) {
      this.childGroupInsertions = childGroupInsertions;
    }

    @JsonProperty("child_groups_remove")
    public void setChildGroupRemovals(Set<GroupId> childGroupRemovals) {
      this.childGroupRemovals = childGroupRemovals;
    }

    @JsonProperty("add_from_group")
    public void setAddFromGroup(@Nullable GroupId addFromGroup) {
      this.addFromGroup = addFromGroup;
    }

    @JsonProperty("remove_from_group")
    public void setRemoveFromGroup(@Nullable GroupId removeFromGroup) {
      this.removeFromGroup = removeFromGroup;
    }

    @JsonProperty("auto_update")
    public void setAutoUpdate(@Nullable UpdateValue<AutoUpdate> autoUpdate) {
      this.autoUpdate = autoUpdate;
    }

    /**
     * Json is only a holder for bound values. fromJson reads its fields directly, and these
     * accessors exist only to satisfy the abstract type.
     */
    @Override
    public UpdateValue<String> name() { throw new UnsupportedOperationException(); }

    @Override
    public Set<String> memberInsertions() { throw new UnsupportedOperationException(); }

    @Override
    public Set<String> memberRemovals() { throw new UnsupportedOperationException(); }

    @Override
    public Set<GroupId> childGroupInsertions() { throw new UnsupportedOperationException(); }

    @Override
    public Set<GroupId> childGroupRemovals() { throw new UnsupportedOperationException(); }

    @Override
    public GroupId addFromGroup() { throw new UnsupportedOperationException(); }

    @Override
    public GroupId removeFromGroup() { throw new UnsupportedOperationException(); }

    @Override
    public UpdateValue<AutoUpdate> autoUpdate() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static GroupUpdateImpl fromJson(Json json) {
    // Explicit JSON nulls are skipped rather than passed on. A null collection would fail in the
    // addAll loop, and skipping null single values leaves the Builder's own null in place.
    GroupUpdate.Builder builder = new GroupUpdate.Builder();
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.memberInsertions != null) {
      builder.addAllMemberInsertions(json.memberInsertions);
    }
    if (json.memberRemovals != null) {
      builder.addAllMemberRemovals(json.memberRemovals);
    }
    if (json.childGroupInsertions != null) {
      builder.addAllChildGroupInsertions(json.childGroupInsertions);
    }
    if (json.childGroupRemovals != null) {
      builder.addAllChildGroupRemovals(json.childGroupRemovals);
    }
    if (json.addFromGroup != null) {
      builder.addFromGroup(json.addFromGroup);
    }
    if (json.removeFromGroup != null) {
      builder.removeFromGroup(json.removeFromGroup);
    }
    if (json.autoUpdate != null) {
      builder.autoUpdate(json.autoUpdate);
    }
    // The cast holds because build() constructs a GroupUpdateImpl.
    return (GroupUpdateImpl) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link GroupUpdate} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GroupUpdate instance
   */
  public static GroupUpdate copyOf(GroupUpdate instance) {
    // Instances of this class are immutable, so the same reference is returned without copying.
    // Any other GroupUpdate is rebuilt through its accessors.
    if (instance instanceof GroupUpdateImpl) {
      return instance;
    }
    return new GroupUpdate.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link GroupUpdate GroupUpdate}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {

    private @Nullable UpdateValue<String> name;
    /**
     * Lists keep duplicates and insertion order while building. Conversion to sets happens only in
     * build().
     */
    private List<String> memberInsertions = new ArrayList<String>();
    private List<String> memberRemovals = new ArrayList<String>();
    private List<GroupId> childGroupInsertions = new ArrayList<GroupId>();
    private List<GroupId> childGroupRemovals = new ArrayList<GroupId>();
    private @Nullable GroupId addFromGroup;
    private @Nullable GroupId removeFromGroup;
    private @Nullable UpdateValue<AutoUpdate> autoUpdate;

    Builder() {
      // Every cast of this to GroupUpdate.Builder in the methods below depends on this check, so
      // only that subclass may be instantiated; any other subclass fails here with
      // UnsupportedOperationException.
      if (!(this instanceof GroupUpdate.Builder)) throw new UnsupportedOperationException("Use: new GroupUpdate.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code GroupUpdate} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder using(GroupUpdate instance) {
      // Single values overwrite only when the source has them, and a null never clears a value
      // already set. Collection elements are appended to what the builder holds, so calling using
      // twice duplicates entries until build collapses them into a set.
      requireNonNull(instance, "instance");
      @Nullable UpdateValue<String> nameValue = instance.name();
      if (nameValue != null) {
        name(nameValue);
      }
      addAllMemberInsertions(instance.memberInsertions());
      addAllMemberRemovals(instance.memberRemovals());
      addAllChildGroupInsertions(instance.childGroupInsertions());
      addAllChildGroupRemovals(instance.childGroupRemovals());
      @Nullable GroupId addFromGroupValue = instance.addFromGroup();
      if (addFromGroupValue != null) {
        addFromGroup(addFromGroupValue);
      }
      @Nullable GroupId removeFromGroupValue = instance.removeFromGroup();
      if (removeFromGroupValue != null) {
        removeFromGroup(removeFromGroupValue);
      }
      @Nullable UpdateValue<AutoUpdate> autoUpdateValue = instance.autoUpdate();
      if (autoUpdateValue != null) {
        autoUpdate(autoUpdateValue);
      }
      return (GroupUpdate.Builder) this;
    }

    @JsonProperty("name")
    public final GroupUpdate.Builder name(@Nullable UpdateValue<String> name) {
      this.name = name;
      return (GroupUpdate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupUpdate#memberInsertions() memberInsertions} set.
     * @param element A memberInsertions element
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addMemberInsertion(String element) {
      this.memberInsertions.add(requireNonNull(element, "memberInsertions element"));
      return (GroupUpdate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupUpdate#memberInsertions() memberInsertions} set.
     * @param elements An array of memberInsertions elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addMemberInsertion(String... elements) {
      for (String element : elements) {
        this.memberInsertions.add(requireNonNull(element, "memberInsertions element"));
      }
      return (GroupUpdate.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link GroupUpdate#memberInsertions() memberInsertions} set.
     * @param elements An iterable of memberInsertions elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("add")
    public final GroupUpdate.Builder memberInsertions(Iterable<String> elements) {
      // Replaces the contents. If an element is null, NullPointerException is thrown after the
      // list has been cleared and partly refilled, so the builder keeps only the elements before
      // the null.
      this.memberInsertions.clear();
      return addAllMemberInsertions(elements);
    }

    /**
     * Adds elements to {@link GroupUpdate#memberInsertions() memberInsertions} set.
     * @param elements An iterable of memberInsertions elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addAllMemberInsertions(Iterable<String> elements) {
      for (String element : elements) {
        this.memberInsertions.add(requireNonNull(element, "memberInsertions element"));
      }
      return (GroupUpdate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupUpdate#memberRemovals() memberRemovals} set.
     * @param element A memberRemovals element
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addMemberRemoval(String element) {
      this.memberRemovals.add(requireNonNull(element, "memberRemovals element"));
      return (GroupUpdate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupUpdate#memberRemovals() memberRemovals} set.
     * @param elements An array of memberRemovals elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addMemberRemoval(String... elements) {
      for (String element : elements) {
        this.memberRemovals.add(requireNonNull(element, "memberRemovals element"));
      }
      return (GroupUpdate.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link GroupUpdate#memberRemovals() memberRemovals} set.
     * @param elements An iterable of memberRemovals elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("remove")
    public final GroupUpdate.Builder memberRemovals(Iterable<String> elements) {
      this.memberRemovals.clear();
      return addAllMemberRemovals(elements);
    }

    /**
     * Adds elements to {@link GroupUpdate#memberRemovals() memberRemovals} set.
     * @param elements An iterable of memberRemovals elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addAllMemberRemovals(Iterable<String> elements) {
      for (String element : elements) {
        this.memberRemovals.add(requireNonNull(element, "memberRemovals element"));
      }
      return (GroupUpdate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupUpdate#childGroupInsertions() childGroupInsertions} set.
     * @param element A childGroupInsertions element
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addChildGroupInsertion(GroupId element) {
      this.childGroupInsertions.add(requireNonNull(element, "childGroupInsertions element"));
      return (GroupUpdate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupUpdate#childGroupInsertions() childGroupInsertions} set.
     * @param elements An array of childGroupInsertions elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addChildGroupInsertion(GroupId... elements) {
      for (GroupId element : elements) {
        this.childGroupInsertions.add(requireNonNull(element, "childGroupInsertions element"));
      }
      return (GroupUpdate.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link GroupUpdate#childGroupInsertions() childGroupInsertions} set.
     * @param elements An iterable of childGroupInsertions elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("child_groups_add")
    public final GroupUpdate.Builder childGroupInsertions(Iterable<? extends GroupId> elements) {
      this.childGroupInsertions.clear();
      return addAllChildGroupInsertions(elements);
    }

    /**
     * Adds elements to {@link GroupUpdate#childGroupInsertions() childGroupInsertions} set.
     * @param elements An iterable of childGroupInsertions elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addAllChildGroupInsertions(Iterable<? extends GroupId> elements) {
      for (GroupId element : elements) {
        this.childGroupInsertions.add(requireNonNull(element, "childGroupInsertions element"));
      }
      return (GroupUpdate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupUpdate#childGroupRemovals() childGroupRemovals} set.
     * @param element A childGroupRemovals element
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addChildGroupRemoval(GroupId element) {
      this.childGroupRemovals.add(requireNonNull(element, "childGroupRemovals element"));
      return (GroupUpdate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupUpdate#childGroupRemovals() childGroupRemovals} set.
     * @param elements An array of childGroupRemovals elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addChildGroupRemoval(GroupId... elements) {
      for (GroupId element : elements) {
        this.childGroupRemovals.add(requireNonNull(element, "childGroupRemovals element"));
      }
      return (GroupUpdate.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link GroupUpdate#childGroupRemovals() childGroupRemovals} set.
     * @param elements An iterable of childGroupRemovals elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("child_groups_remove")
    public final GroupUpdate.Builder childGroupRemovals(Iterable<? extends GroupId> elements) {
      this.childGroupRemovals.clear();
      return addAllChildGroupRemovals(elements);
    }

    /**
     * Adds elements to {@link GroupUpdate#childGroupRemovals() childGroupRemovals} set.
     * @param elements An iterable of childGroupRemovals elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupUpdate.Builder addAllChildGroupRemovals(Iterable<? extends GroupId> elements) {
      for (GroupId element : elements) {
        this.childGroupRemovals.add(requireNonNull(element, "childGroupRemovals element"));
      }
      return (GroupUpdate.Builder) this;
    }

    @JsonProperty("add_from_group")
    public final GroupUpdate.Builder addFromGroup(@Nullable GroupId addFromGroup) {
      this.addFromGroup = addFromGroup;
      return (GroupUpdate.Builder) this;
    }

    @JsonProperty("remove_from_group")
    public final GroupUpdate.Builder removeFromGroup(@Nullable GroupId removeFromGroup) {
      this.removeFromGroup = removeFromGroup;
      return (GroupUpdate.Builder) this;
    }

    @JsonProperty("auto_update")
    public final GroupUpdate.Builder autoUpdate(@Nullable UpdateValue<AutoUpdate> autoUpdate) {
      this.autoUpdate = autoUpdate;
      return (GroupUpdate.Builder) this;
    }

    /**
     * Builds a new {@link GroupUpdateImpl}.
     * @return An immutable instance of GroupUpdate
     */
    public GroupUpdate build() {
      // Each set is a fresh copy, so the builder can be changed or reused after build without
      // affecting the returned instance.
      return new GroupUpdateImpl(
          name,
          createUnmodifiableSet(memberInsertions),
          createUnmodifiableSet(memberRemovals),
          createUnmodifiableSet(childGroupInsertions),
          createUnmodifiableSet(childGroupRemovals),
          addFromGroup,
          removeFromGroup,
          autoUpdate);
    }
  }

  // The message names the field, so the NullPointerException shows which collection held the null.
  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  // A null contributes 0 so nullable fields can be hashed without a check.
  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  // True when both are the same reference or both are null; otherwise defers to left.equals.
  private static boolean equals(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }

  // Turns any Iterable into a List for createUnmodifiableSet. Every caller passes checkNulls true
  // and skipNulls false, so a null element throws NullPointerException with message "element" and
  // nothing is skipped.
  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      // An empty Collection short-circuits to the shared empty list. This is fine because the
      // result is only read, never added to.
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<T>();
    } else {
      list = new ArrayList<T>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  // Always copies the elements, so later changes to the source list, such as a reused Builder,
  // never reach the built value. Duplicates collapse and first-seen order is kept: ["a", "b", "a"]
  // becomes [a, b].
  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch (list.size()) {
    case 0:
      return Collections.emptySet();
    case 1:
      // A single element needs no LinkedHashSet; the singleton is already unmodifiable.
      return Collections.singleton(list.get(0));
    default:
      Set<T> set = new LinkedHashSet<T>(list.size());
      // LinkedHashSet keeps first-occurrence order, so serialized output follows the order
      // elements were added.
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
  }
}
