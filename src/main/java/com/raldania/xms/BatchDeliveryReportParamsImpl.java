package com.raldania.xms;

import com.raldania.xms.api.DeliveryStatus;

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

@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
final class BatchDeliveryReportParamsImpl extends BatchDeliveryReportParams {
  private final @Nullable ReportType reportType;
  private final Set<DeliveryStatus> statuses;
  private final Set<Integer> codes;

  private BatchDeliveryReportParamsImpl(
      @Nullable ReportType reportType,
      Set<DeliveryStatus> statuses,
      Set<Integer> codes) {
    this.reportType = reportType;
    this.statuses = statuses;
    this.codes = codes;
  }

  /**
   * The type of report to fetch.
   * @return The report type
   */
  @Override
  @Nullable
  public ReportType reportType() {
    return reportType;
  }

  /**
   * Return a report containing messages with any of the given delivery statuses.
   * @return The delivery statuses to include
   */
  @Override
  public Set<DeliveryStatus> statuses() {
    return statuses;
  }

  /**
   * Return a report containing messages with any of the given status codes.
   * @return The codes to include
   */
  @Override
  public Set<Integer> codes() {
    return codes;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BatchDeliveryReportParams#reportType() reportType} attribute.
   * A value equality check is used to prevent copying of similar value.
   * @param value A new value for reportType (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withReportType(@Nullable ReportType value) {
    if (this.reportType == value) return this;
    return new BatchDeliveryReportParamsImpl(value, this.statuses, this.codes);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchDeliveryReportParams#statuses() statuses}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withStatuses(DeliveryStatus... elements) {
    // Null elements throw a NullPointerException, and duplicates collapse in first-seen order.
    Set<DeliveryStatus> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new BatchDeliveryReportParamsImpl(this.reportType, newValue, this.codes);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchDeliveryReportParams#statuses() statuses}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of statuses elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withStatuses(Iterable<? extends DeliveryStatus> elements) {
    // Only the same collection reference short-circuits; an equal but distinct collection is still
    // copied into a new set.
    if (this.statuses == elements) return this;
    Set<DeliveryStatus> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new BatchDeliveryReportParamsImpl(this.reportType, newValue, this.codes);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchDeliveryReportParams#codes() codes}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withCodes(int... elements) {
    // An int array cannot hold null, so the elements are boxed without a null check.
    List<Integer> wrappedList = new ArrayList<>(elements.length);
    for (int element : elements) {
      wrappedList.add(element);
    }
    Set<Integer> newValue = createUnmodifiableSet(wrappedList);
    return new BatchDeliveryReportParamsImpl(this.reportType, this.statuses, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchDeliveryReportParams#codes() codes}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of codes elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withCodes(Iterable<Integer> elements) {
    if (this.codes == elements) return this;
    Set<Integer> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new BatchDeliveryReportParamsImpl(this.reportType, this.statuses, newValue);
  }

  /**
   * This instance is equal to all instances of {@code BatchDeliveryReportParamsImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof BatchDeliveryReportParamsImpl
        && equalTo((BatchDeliveryReportParamsImpl) another);
  }

  private boolean equalTo(BatchDeliveryReportParamsImpl another) {
    // reportType may be null, so it goes through the null-tolerant helper; set equality ignores
    // element order.
    return equals(reportType, another.reportType)
        && statuses.equals(another.statuses)
        && codes.equals(another.codes);
  }

  /**
   * Computes a hash code from attributes: {@code reportType}, {@code statuses}, {@code codes}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 31;
    // A null reportType contributes 0.
    h = h * 17 + hashCode(reportType);
    h = h * 17 + statuses.hashCode();
    h = h * 17 + codes.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code BatchDeliveryReportParams} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "BatchDeliveryReportParams{"
        + "reportType=" + reportType
        + ", statuses=" + statuses
        + ", codes=" + codes
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link BatchDeliveryReportParams} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable BatchDeliveryReportParams instance
   */
  public static BatchDeliveryReportParams copyOf(BatchDeliveryReportParams instance) {
    // An instance of this class cannot change, so it is returned as is.
    if (instance instanceof BatchDeliveryReportParamsImpl) {
      return instance;
    }
    return new BatchDeliveryReportParams.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link BatchDeliveryReportParams BatchDeliveryReportParams}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {
    private @Nullable ReportType reportType;
    /**
     * The builder keeps plain lists and allows duplicates until build() turns them into sets.
     */
    private List<DeliveryStatus> statuses = new ArrayList<DeliveryStatus>();
    private List<Integer> codes = new ArrayList<Integer>();

    Builder() {
      if (!(this instanceof BatchDeliveryReportParams.Builder)) {
        throw new UnsupportedOperationException("Use: new BatchDeliveryReportParams.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code BatchDeliveryReportParams} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder using(BatchDeliveryReportParams instance) {
      requireNonNull(instance, "instance");
      // A null reportType on the source leaves any reportType already on the builder in place.
      @Nullable ReportType reportTypeValue = instance.reportType();
      if (reportTypeValue != null) {
        reportType(reportTypeValue);
      }
      // Statuses and codes are appended to those already on the builder, not replaced.
      addAllStatuses(instance.statuses());
      addAllCodes(instance.codes());
      return (BatchDeliveryReportParams.Builder) this;
    }

    /**
     * Initializes the value for the {@link BatchDeliveryReportParams#reportType() reportType} attribute.
     * @param reportType The value for reportType (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder reportType(@Nullable ReportType reportType) {
      this.reportType = reportType;
      return (BatchDeliveryReportParams.Builder) this;
    }

    /**
     * Adds one element to {@link BatchDeliveryReportParams#statuses() statuses} set.
     * @param element A statuses element
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder addStatus(DeliveryStatus element) {
      this.statuses.add(requireNonNull(element, "statuses element"));
      return (BatchDeliveryReportParams.Builder) this;
    }

    /**
     * Adds elements to {@link BatchDeliveryReportParams#statuses() statuses} set.
     * @param elements An array of statuses elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder addStatus(DeliveryStatus... elements) {
      for (DeliveryStatus element : elements) {
        this.statuses.add(requireNonNull(element, "statuses element"));
      }
      return (BatchDeliveryReportParams.Builder) this;
    }

    /**
     * Sets or replaces all elements for {@link BatchDeliveryReportParams#statuses() statuses} set.
     * @param elements An iterable of statuses elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder statuses(Iterable<? extends DeliveryStatus> elements) {
      // The list is cleared first, so if a null element throws partway through, the builder keeps
      // only the elements added before it.
      this.statuses.clear();
      return addAllStatuses(elements);
    }

    /**
     * Adds elements to {@link BatchDeliveryReportParams#statuses() statuses} set.
     * @param elements An iterable of statuses elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder addAllStatuses(Iterable<? extends DeliveryStatus> elements) {
      for (DeliveryStatus element : elements) {
        this.statuses.add(requireNonNull(element, "statuses element"));
      }
      return (BatchDeliveryReportParams.Builder) this;
    }

    /**
     * Adds one element to {@link BatchDeliveryReportParams#codes() codes} set.
     * @param element A codes element
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder addCode(int element) {
      this.codes.add(element);
      return (BatchDeliveryReportParams.Builder) this;
    }

    /**
     * Adds elements to {@link BatchDeliveryReportParams#codes() codes} set.
     * @param elements An array of codes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder addCode(int... elements) {
      for (int element : elements) {
        this.codes.add(element);
      }
      return (BatchDeliveryReportParams.Builder) this;
    }

    /**
     * Sets or replaces all elements for {@link BatchDeliveryReportParams#codes() codes} set.
     * @param elements An iterable of codes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder codes(Iterable<Integer> elements) {
      this.codes.clear();
      return addAllCodes(elements);
    }

    /**
     * Adds elements to {@link BatchDeliveryReportParams#codes() codes} set.
     * @param elements An iterable of codes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final BatchDeliveryReportParams.Builder addAllCodes(Iterable<Integer> elements) {
      for (int element : elements) {
        this.codes.add(requireNonNull(element, "codes element"));
      }
      return (BatchDeliveryReportParams.Builder) this;
    }

    /**
     * Builds a new {@link BatchDeliveryReportParams BatchDeliveryReportParams}.
     * @return An immutable instance of BatchDeliveryReportParams
     */
    public BatchDeliveryReportParams build() {
      // The built sets are new objects, so later changes to the builder's lists do not reach the
      // instance.
      return new BatchDeliveryReportParamsImpl(reportType, createUnmodifiableSet(statuses), createUnmodifiableSet(codes));
    }
  }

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
    // Null-tolerant: two nulls are equal, and a null never equals a non-null.
    return left == right || (left != null && left.equals(right));
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      // An empty collection returns the shared immutable empty list without iterating.
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<T>();
    } else {
      list = new ArrayList<T>();
    }
    for (T element : iterable) {
      // With skipNulls, nulls are dropped before the null check; with checkNulls alone, a null
      // throws a NullPointerException with message "element".
      if (skipNulls && element == null) continue;
      if (checkNulls) requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  // Picks the set by list size, duplicates included: [] gives the empty set, [A] a singleton, [A,
  // B, A] the set {A, B} in first-seen order, and [A, A] the set {A}.
  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptySet();
    case 1: return Collections.singleton(list.get(0));
    default: return Collections.unmodifiableSet(new LinkedHashSet<T>(list));
    }
  }
}
