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

import org.threeten.bp.OffsetDateTime;

/**
 * Immutable implementation of {@link GroupResult}.
 * <p>
 * Use the builder to create immutable instances: {@code new GroupResult.Builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
final class GroupResultImpl extends GroupResult {
  /**
   * In a built instance, id, createdAt and modifiedAt are never null, because build() and the
   * with-methods reject null for them. childGroups is always a read-only set.
   */
  private final GroupId id;
  @Nullable
  private final String name;
  private final int size;
  private final Set<GroupId> childGroups;
  @Nullable
  private final AutoUpdate autoUpdate;
  private final OffsetDateTime createdAt;
  private final OffsetDateTime modifiedAt;

  private GroupResultImpl(
      GroupId id,
      @Nullable String name,
      int size,
      Set<GroupId> childGroups,
      @Nullable AutoUpdate autoUpdate,
      OffsetDateTime createdAt,
      OffsetDateTime modifiedAt) {
    this.id = id;
    this.name = name;
    this.size = size;
    this.childGroups = childGroups;
    this.autoUpdate = autoUpdate;
    this.createdAt = createdAt;
    this.modifiedAt = modifiedAt;
  }

  /**
   * The ID of the group.
   * @return The value of the {@code id} attribute
   */
  @JsonProperty("id")
  @Override
  public GroupId id() {
    return id;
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
   * The group size.
   * @return The value of the {@code size} attribute
   */
  @JsonProperty("size")
  @Override
  public int size() {
    return size;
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
   * Date and time at which the group was created.
   * @return The value of the {@code createdAt} attribute
   */
  @JsonProperty("created_at")
  @Override
  public OffsetDateTime createdAt() {
    return createdAt;
  }

  /**
   * Date and time at which the group was last modified.
   * @return The value of the {@code modifiedAt} attribute
   */
  @JsonProperty("modified_at")
  @Override
  public OffsetDateTime modifiedAt() {
    return modifiedAt;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#id() id} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for id
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withId(GroupId value) {
    // Reference check first, then the null check. Because id is never null in a built instance, a
    // null argument falls through to a NullPointerException with the message "id".
    if (this.id == value) {
      return this;
    }
    GroupId newValue = requireNonNull(value, "id");
    return new GroupResultImpl(
        newValue,
        this.name,
        this.size,
        this.childGroups,
        this.autoUpdate,
        this.createdAt,
        this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#name() name} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withName(@Nullable String value) {
    if (equals(this.name, value)) {
      return this;
    }
    return new GroupResultImpl(
        this.id,
        value,
        this.size,
        this.childGroups,
        this.autoUpdate,
        this.createdAt,
        this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#size() size} attribute.
   * @param value A new value for size
   * @return A modified copy of {@code this} object
   */
  public final GroupResultImpl withSize(int value) {
    // Primitive comparison, so an equal size returns this.
    if (this.size == value) {
      return this;
    }
    return new GroupResultImpl(
        this.id,
        this.name,
        value,
        this.childGroups,
        this.autoUpdate,
        this.createdAt,
        this.modifiedAt);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupResult#childGroups() childGroups}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupResultImpl withChildGroups(GroupId... elements) {
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupResultImpl(this.id, this.name, this.size, newValue, this.autoUpdate, this.createdAt, this.modifiedAt);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupResult#childGroups() childGroups}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param elements An iterable of childGroups elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupResultImpl withChildGroups(Iterable<? extends GroupId> elements) {
    if (this.childGroups == elements) {
      return this;
    }
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupResultImpl(this.id, this.name, this.size, newValue, this.autoUpdate, this.createdAt, this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#autoUpdate() autoUpdate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for autoUpdate
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withAutoUpdate(@Nullable AutoUpdate value) {
    if (this.autoUpdate == value) {
      return this;
    }
    return new GroupResultImpl(
        this.id,
        this.name,
        this.size,
        this.childGroups,
        value,
        this.createdAt,
        this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#createdAt() createdAt} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for createdAt
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withCreatedAt(OffsetDateTime value) {
    // Only the same OffsetDateTime reference returns this; an equal but distinct value still
    // copies. A null argument throws with the message "createdAt".
    if (this.createdAt == value) {
      return this;
    }
    OffsetDateTime newValue = requireNonNull(value, "createdAt");
    return new GroupResultImpl(
        this.id,
        this.name,
        this.size,
        this.childGroups,
        this.autoUpdate,
        newValue,
        this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#modifiedAt() modifiedAt} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for modifiedAt
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withModifiedAt(OffsetDateTime value) {
    // Same rule as createdAt: reference check, then null rejected with the message "modifiedAt".
    if (this.modifiedAt == value) {
      return this;
    }
    OffsetDateTime newValue = requireNonNull(value, "modifiedAt");
    return new GroupResultImpl(
        this.id,
        this.name,
        this.size,
        this.childGroups,
        this.autoUpdate,
        this.createdAt,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code GroupResultImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only GroupResultImpl instances can compare equal; another GroupResult implementation with
    // the same values gives false.
    return another instanceof GroupResultImpl
        && equalTo((GroupResultImpl) another);
  }

  /**
   * All seven attributes take part. Set equality on childGroups ignores order.
   */
  private boolean equalTo(GroupResultImpl another) {
    return id.equals(another.id)
        && equals(name, another.name)
        && size == another.size
        && childGroups.equals(another.childGroups)
        && equals(autoUpdate, another.autoUpdate)
        && createdAt.equals(another.createdAt)
        && modifiedAt.equals(another.modifiedAt);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code name}, {@code size}, {@code childGroups}, {@code autoUpdate}, {@code createdAt}, {@code modifiedAt}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Seeded with 31 and folded with factor 17, wrapping silently on int overflow. Size is added
    // as its own value and null name or autoUpdate as 0. The first step gives 31*17 + id hash =
    // 527 + id hash.
    int h = 31;
    h = h * 17 + id.hashCode();
    h = h * 17 + hashCode(name);
    h = h * 17 + size;
    h = h * 17 + childGroups.hashCode();
    h = h * 17 + hashCode(autoUpdate);
    h = h * 17 + createdAt.hashCode();
    h = h * 17 + modifiedAt.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GroupResult} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GroupResult{"
        + "id=" + id
        + ", name=" + name
        + ", size=" + size
        + ", childGroups=" + childGroups
        + ", autoUpdate=" + autoUpdate
        + ", createdAt=" + createdAt
        + ", modifiedAt=" + modifiedAt
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GroupResult} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GroupResult instance
   */
  public static GroupResult copyOf(GroupResult instance) {
    // An instance of this class is returned as is, with no copy. Other implementations go through
    // the builder, so a missing required value or a null child group fails there.
    if (instance instanceof GroupResultImpl) {
      return instance;
    }
    return new GroupResult.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link GroupResult GroupResult}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_SIZE = 0x2L;
    private static final long INIT_BIT_CREATED_AT = 0x4L;
    private static final long INIT_BIT_MODIFIED_AT = 0x8L;
    /**
     * Each required attribute owns one bit. All four start set (0xf), and each setter clears its
     * own bit. Setting only id and size leaves 0x4 | 0x8 = 0xc, so build() reports createdAt and
     * modifiedAt as missing.
     */
    private long initBits = 0xfL;

    @Nullable
    private GroupId id;
    @Nullable
    private String name;
    private int size;
    /**
     * Kept as a list, so duplicates remain until build() collapses them into a set.
     */
    private List<GroupId> childGroups = new ArrayList<GroupId>();
    @Nullable
    private AutoUpdate autoUpdate;
    @Nullable
    private OffsetDateTime createdAt;
    @Nullable
    private OffsetDateTime modifiedAt;

    /**
     * Creates a builder for {@link GroupResult GroupResult} instances.
     * <pre>
     * new GroupResult.Builder()
     *    .id(GroupId) // required {@link GroupResult#id() id}
     *    .name(String | null) // nullable {@link GroupResult#name() name}
     *    .size(int) // required {@link GroupResult#size() size}
     *    .addChildGroup|addAllChildGroups(GroupId) // {@link GroupResult#childGroups() childGroups} elements
     *    .autoUpdate(AutoUpdate | null) // nullable {@link GroupResult#autoUpdate() autoUpdate}
     *    .createdAt(org.threeten.bp.OffsetDateTime) // required {@link GroupResult#createdAt() createdAt}
     *    .modifiedAt(org.threeten.bp.OffsetDateTime) // required {@link GroupResult#modifiedAt() modifiedAt}
     *    .build();
     * </pre>
     */
    Builder() {
      if (!(this instanceof GroupResult.Builder)) {
        throw new UnsupportedOperationException("Use: new GroupResult.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code GroupResult} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupResult.Builder using(GroupResult instance) {
      requireNonNull(instance, "instance");
      // Required attributes are copied unconditionally, so a builder filled from a valid instance
      // always passes the build check. A null name or autoUpdate keeps the builder's value, and
      // childGroups are appended.
      id(instance.id());
      String nameValue = instance.name();
      if (nameValue != null) {
        name(nameValue);
      }
      size(instance.size());
      addAllChildGroups(instance.childGroups());
      AutoUpdate autoUpdateValue = instance.autoUpdate();
      if (autoUpdateValue != null) {
        autoUpdate(autoUpdateValue);
      }
      createdAt(instance.createdAt());
      modifiedAt(instance.modifiedAt());
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#id() id} attribute.
     * @param id The value for id
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("id")
    public final GroupResult.Builder id(GroupId id) {
      // requireNonNull runs before the bit is cleared, so a null id throws and id is still
      // reported missing.
      this.id = requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#name() name} attribute.
     * @param name The value for name, may be null
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    public final GroupResult.Builder name(@Nullable String name) {
      this.name = name;
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#size() size} attribute.
     * @param size The value for size 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("size")
    public final GroupResult.Builder size(int size) {
      this.size = size;
      // Size is a primitive whose default 0 does not count as set. An explicit size(0) clears the
      // bit.
      initBits &= ~INIT_BIT_SIZE;
      return (GroupResult.Builder) this;
    }

    /**
     * Adds one element to {@link GroupResult#childGroups() childGroups} set.
     * Use instead {@link #childGroups(Iterable)}, which clears attribute values.
     * @param element A childGroups element
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupResult.Builder addChildGroup(GroupId element) {
      childGroups.add(requireNonNull(element, "childGroups element"));
      return (GroupResult.Builder) this;
    }

    /**
     * Adds elements to {@link GroupResult#childGroups() childGroups} set.
     * @param elements An array of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupResult.Builder addChildGroup(GroupId... elements) {
      for (GroupId element : elements) {
        this.childGroups.add(requireNonNull(element, "childGroups element"));
      }
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#childGroups() childGroups} set.
     * @param elements An iterable of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("child_groups")
    public final GroupResult.Builder childGroups(Iterable<? extends GroupId> elements) {
      // Clearing first makes this a replace; addAllChildGroups alone appends. A null element
      // throws after earlier elements were added.
      this.childGroups.clear();
      return addAllChildGroups(elements);
    }

    /**
     * Adds elements to {@link GroupResult#childGroups() childGroups} set.
     * @param elements An iterable of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final GroupResult.Builder addAllChildGroups(Iterable<? extends GroupId> elements) {
      for (GroupId element : elements) {
        this.childGroups.add(requireNonNull(element, "childGroups element"));
      }
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#autoUpdate() autoUpdate} attribute.
     * @param autoUpdate The value for autoUpdate, may be null
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("auto_update")
    public final GroupResult.Builder autoUpdate(@Nullable AutoUpdate autoUpdate) {
      this.autoUpdate = autoUpdate;
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#createdAt() createdAt} attribute.
     * @param createdAt The value for createdAt 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("created_at")
    public final GroupResult.Builder createdAt(OffsetDateTime createdAt) {
      this.createdAt = requireNonNull(createdAt, "createdAt");
      initBits &= ~INIT_BIT_CREATED_AT;
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#modifiedAt() modifiedAt} attribute.
     * @param modifiedAt The value for modifiedAt 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("modified_at")
    public final GroupResult.Builder modifiedAt(OffsetDateTime modifiedAt) {
      this.modifiedAt = requireNonNull(modifiedAt, "modifiedAt");
      initBits &= ~INIT_BIT_MODIFIED_AT;
      return (GroupResult.Builder) this;
    }

    /**
     * Builds a new {@link GroupResult GroupResult}.
     * @return An immutable instance of GroupResult
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public GroupResult build() {
      // Any missing required attribute fails here with IllegalStateException naming each one.
      // Name, autoUpdate and childGroups are never required; childGroups defaults to an empty set.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new GroupResultImpl(
          id,
          name,
          size,
          createUnmodifiableSet(childGroups),
          autoUpdate,
          createdAt,
          modifiedAt);
    }

    /**
     * Missing names are listed in fixed order: id, size, createdAt, modifiedAt.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_SIZE) != 0) attributes.add("size");
      if ((initBits & INIT_BIT_CREATED_AT) != 0) attributes.add("createdAt");
      if ((initBits & INIT_BIT_MODIFIED_AT) != 0) attributes.add("modifiedAt");
      return "Cannot build GroupResult, some of required attributes are not set " + attributes;
    }
  }

  /**
   * Returns its argument so the check can sit inline in assignments.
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

  private static boolean equals(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }

  /**
   * With checkNulls set, a null element throws NullPointerException with the message "element". An
   * empty collection returns the shared immutable empty list, which is only read afterwards.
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
   * Empty gives the shared empty set, one element a singleton, and more a read-only LinkedHashSet.
   * The LinkedHashSet drops duplicates and keeps first-seen order, so [g1, g2, g1] becomes {g1,
   * g2}.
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
