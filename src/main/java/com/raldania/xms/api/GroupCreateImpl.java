package com.raldania.xms.api;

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

/**
 * Immutable implementation of {@link GroupCreate}.
 * <p>
 * Use the builder to create immutable instances: {@code new GroupCreate.Builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
final class GroupCreateImpl extends GroupCreate {
  /**
   * Null means no name; equals, hashCode and toString all accept it.
   */
  @Nullable
  private final String name;
  /**
   * The three sets are always produced by createUnmodifiableSet, so they are read-only and never
   * null.
   */
  private final Set<String> members;
  private final Set<GroupId> childGroups;
  @Nullable
  private final AutoUpdate autoUpdate;
  private final Set<String> tags;

  private GroupCreateImpl(
      @Nullable String name,
      Set<String> members,
      Set<GroupId> childGroups,
      @Nullable AutoUpdate autoUpdate,
      Set<String> tags) {
    this.name = name;
    this.members = members;
    this.childGroups = childGroups;
    this.autoUpdate = autoUpdate;
    this.tags = tags;
  }

  /**
   * A descriptive name of the group.
   * @return The name
   */
  @JsonProperty("name")
  @Override
  public @Nullable String name() {
    return name;
  }

  /**
   * The members of this group.
   * @return A set of strings
   */
  @JsonProperty("members")
  @Override
  public Set<String> members() {
    return members;
  }

  /**
   * IDs of the child groups of this group.
   * @return A set of GroupId
   */
  @JsonProperty("child_groups")
  @Override
  public Set<GroupId> childGroups() {
    return childGroups;
  }

  /**
   * @return The value of the {@code autoUpdate} attribute
   */
  @JsonProperty("auto_update")
  @Override
  public @Nullable AutoUpdate autoUpdate() {
    return autoUpdate;
  }

  /**
   * Tags attached to the group.
   * @return A set of strings
   */
  @JsonProperty("tags")
  @Override
  public Set<String> tags() {
    return tags;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupCreate#name() name} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final GroupCreateImpl withName(@Nullable String value) {
    // Name uses value equality, so an equal string returns this. The autoUpdate setter below
    // compares by reference only.
    if (equals(this.name, value)) {
      return this;
    }
    return new GroupCreateImpl(
        value,
        this.members,
        this.childGroups,
        this.autoUpdate,
        this.tags);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupCreate#members() members}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withMembers(String... elements) {
    // The varargs form has no identity check and always allocates a new instance. A null element
    // throws NullPointerException.
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupCreateImpl(this.name, newValue, this.childGroups, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupCreate#members() members}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param elements An iterable of members elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withMembers(Iterable<String> elements) {
    // Reference check only. Passing back the set returned by members() returns this, while an
    // equal but distinct collection still builds a new instance.
    if (this.members == elements) {
      return this;
    }
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupCreateImpl(this.name, newValue, this.childGroups, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupCreate#childGroups() childGroups}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withChildGroups(GroupId... elements) {
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupCreateImpl(this.name, this.members, newValue, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupCreate#childGroups() childGroups}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param elements An iterable of childGroups elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withChildGroups(Iterable<? extends GroupId> elements) {
    if (this.childGroups == elements) {
      return this;
    }
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupCreateImpl(this.name, this.members, newValue, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupCreate#autoUpdate() autoUpdate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for autoUpdate
   * @return A modified copy of the {@code this} object
   */
  public final GroupCreateImpl withAutoUpdate(@Nullable AutoUpdate value) {
    // Reference comparison: an equal but distinct AutoUpdate still produces a new instance.
    if (this.autoUpdate == value) {
      return this;
    }
    return new GroupCreateImpl(
        this.name,
        this.members,
        this.childGroups,
        value,
        this.tags);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupCreate#tags() tags}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withTags(String... elements) {
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupCreateImpl(this.name, this.members, this.childGroups, this.autoUpdate, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupCreate#tags() tags}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param elements An iterable of tags elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withTags(Iterable<String> elements) {
    if (this.tags == elements) {
      return this;
    }
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupCreateImpl(this.name, this.members, this.childGroups, this.autoUpdate, newValue);
  }

  /**
   * This instance is equal to all instances of {@code GroupCreateImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only GroupCreateImpl instances can compare equal; another GroupCreate implementation with
    // the same values gives false. Set equality ignores element order.
    return another instanceof GroupCreateImpl
        && equalTo((GroupCreateImpl) another);
  }

  private boolean equalTo(GroupCreateImpl another) {
    return equals(name, another.name)
        && members.equals(another.members)
        && childGroups.equals(another.childGroups)
        && equals(autoUpdate, another.autoUpdate)
        && tags.equals(another.tags);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code members}, {@code childGroups}, {@code autoUpdate}, {@code tags}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Seeded with 31 and folded with factor 17, wrapping silently on int overflow. A null name or
    // autoUpdate contributes 0, so with a null name the first step gives 31*17 + 0 = 527. A set
    // hash is the sum of its element hashes, so order does not matter, matching equals.
    int h = 31;
    h = h * 17 + hashCode(name);
    h = h * 17 + members.hashCode();
    h = h * 17 + childGroups.hashCode();
    h = h * 17 + hashCode(autoUpdate);
    h = h * 17 + tags.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GroupCreate} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GroupCreate{"
        + "name=" + name
        + ", members=" + members
        + ", childGroups=" + childGroups
        + ", autoUpdate=" + autoUpdate
        + ", tags=" + tags
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GroupCreate} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GroupCreate instance
   */
  public static GroupCreate copyOf(GroupCreate instance) {
    // An instance of this class is returned as is, with no copy, since its fields cannot change.
    // Other implementations are rebuilt through the builder, which collapses duplicates and
    // rejects null elements.
    if (instance instanceof GroupCreateImpl) {
      return instance;
    }
    return new GroupCreate.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link GroupCreate GroupCreate}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {
    @Nullable
    private String name;
    /**
     * Lists, not sets: duplicates are kept until build() collapses them.
     */
    private List<String> members = new ArrayList<String>();
    private List<GroupId> childGroups = new ArrayList<GroupId>();
    @Nullable
    private AutoUpdate autoUpdate;
    private List<String> tags = new ArrayList<String>();

    /**
     * Creates a builder for {@link GroupCreate GroupCreate} instances.
     * <pre>
     * new GroupCreate.Builder()
     *    .name(String | null) // nullable name
     *    .addMember|addAllMembers(String) // members elements
     *    .addChildGroup|addAllChildGroups(GroupId) // childGroups elements
     *    .autoUpdate(AutoUpdate | null) // nullable autoUpdate
     *    .addTag|addAllTags(String) // tags elements
     *    .build();
     * </pre>
     */
    Builder() {
      // The constructor is package-private and throws for any subclass other than
      // GroupCreate.Builder, so builders come only from new GroupCreate.Builder().
      if (!(this instanceof GroupCreate.Builder)) {
        throw new UnsupportedOperationException("Use: new GroupCreate.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code GroupCreate} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder using(GroupCreate instance) {
      // A null name or autoUpdate on the source keeps the builder's current value instead of
      // clearing it. The three sets are appended to what the builder already holds, not replaced.
      requireNonNull(instance, "instance");
      String nameValue = instance.name();
      if (nameValue != null) {
        name(nameValue);
      }
      addAllMembers(instance.members());
      addAllChildGroups(instance.childGroups());
      AutoUpdate autoUpdateValue = instance.autoUpdate();
      if (autoUpdateValue != null) {
        autoUpdate(autoUpdateValue);
      }
      addAllTags(instance.tags());
      return (GroupCreate.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupCreate#name() name} attribute.
     * @param name The value for name, may be null
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    public final GroupCreate.Builder name(@Nullable String name) {
      this.name = name;
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupCreate#members() members} set.
     * Use instead {@link #members(Iterable)}, which clears attribute values.
     * @param element A members element
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addMember(String element) {
      members.add(requireNonNull(element, "members element"));
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupCreate#members() members} set.
     * @param elements An array of members elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addMember(String... elements) {
      for (String element : elements) {
        this.members.add(requireNonNull(element, "members element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupCreate#members() members} set.
     * @param elements An iterable of members elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("members")
    public final GroupCreate.Builder members(Iterable<String> elements) {
      // Clearing first makes this a replace; addAllMembers alone appends. If a null element turns
      // up, the earlier content is already gone and the preceding new elements stay added.
      this.members.clear();
      return addAllMembers(elements);
    }

    /**
     * Adds elements to {@link GroupCreate#members() members} set.
     * @param elements An iterable of members elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addAllMembers(Iterable<String> elements) {
      // Elements are added one at a time, so a null at position n leaves the first n elements in
      // the list before the NullPointerException.
      for (String element : elements) {
        this.members.add(requireNonNull(element, "members element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupCreate#childGroups() childGroups} set.
     * Use instead {@link #childGroups(Iterable)}, which clears attribute values.
     * @param element A childGroups element
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addChildGroup(GroupId element) {
      childGroups.add(requireNonNull(element, "childGroups element"));
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupCreate#childGroups() childGroups} set.
     * @param elements An array of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addChildGroup(GroupId... elements) {
      for (GroupId element : elements) {
        this.childGroups.add(requireNonNull(element, "childGroups element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupCreate#childGroups() childGroups} set.
     * @param elements An iterable of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("child_groups")
    public final GroupCreate.Builder childGroups(Iterable<? extends GroupId> elements) {
      this.childGroups.clear();
      return addAllChildGroups(elements);
    }

    /**
     * Adds elements to {@link GroupCreate#childGroups() childGroups} set.
     * @param elements An iterable of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addAllChildGroups(Iterable<? extends GroupId> elements) {
      for (GroupId element : elements) {
        this.childGroups.add(requireNonNull(element, "childGroups element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupCreate#autoUpdate() autoUpdate} attribute.
     * @param autoUpdate The value for autoUpdate, may be null
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("auto_update")
    public final GroupCreate.Builder autoUpdate(@Nullable AutoUpdate autoUpdate) {
      this.autoUpdate = autoUpdate;
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupCreate#tags() tags} set.
     * Use instead {@link #tags(Iterable)}, which clears attribute values.
     * @param element A tags element
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addTag(String element) {
      tags.add(requireNonNull(element, "tags element"));
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupCreate#tags() tags} set.
     * @param elements An array of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addTag(String... elements) {
      for (String element : elements) {
        this.tags.add(requireNonNull(element, "tags element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupCreate#tags() tags} set.
     * @param elements An iterable of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("tags")
    public final GroupCreate.Builder tags(Iterable<String> elements) {
      this.tags.clear();
      return addAllTags(elements);
    }

    /**
     * Adds elements to {@link GroupCreate#tags() tags} set.
     * @param elements An iterable of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupCreate.Builder addAllTags(Iterable<String> elements) {
      for (String element : elements) {
        this.tags.add(requireNonNull(element, "tags element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Builds a new {@link GroupCreate GroupCreate}.
     * @return An immutable instance of GroupCreate
     */
    public GroupCreate build() {
      // The builder keeps plain lists, so duplicates survive until this point, where each list
      // collapses into a set. Later changes to the builder do not reach the built instance.
      return new GroupCreateImpl(
          name,
          createUnmodifiableSet(members),
          createUnmodifiableSet(childGroups),
          autoUpdate,
          createUnmodifiableSet(tags));
    }
  }

  /**
   * Returns its argument so the check can sit inline in assignments and add calls.
   */
  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  /**
   * Null-tolerant equality: two nulls are equal, and null against a value is not.
   */
  private static boolean equals(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }

  /**
   * With checkNulls set, a null element throws NullPointerException with the message "element".
   * With skipNulls set, nulls are dropped instead. An empty collection returns the shared
   * immutable empty list, which createUnmodifiableSet only reads. Any other iterable is walked
   * element by element.
   */
  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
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

  /**
   * Turns a list into the stored set. An empty list gives the shared empty set, one element gives
   * a singleton, and more elements give a read-only LinkedHashSet. Duplicates collapse and
   * first-seen order is kept, so [a, b, a] becomes {a, b}. A two-element list of equal strings
   * takes the default branch and yields a one-element set.
   */
  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch(list.size()) {
    case 0:
      return Collections.emptySet();
    case 1:
      return Collections.singleton(list.get(0));
    default:
      Set<T> set = new LinkedHashSet<T>(list.size());
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
  }
}
