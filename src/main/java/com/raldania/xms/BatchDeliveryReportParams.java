package com.raldania.xms;

import com.raldania.xms.api.DeliveryStatus;
import com.raldania.xms.api.ValueStylePackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * Which report of a batch's deliveries to fetch.
 */
@Value.Immutable
@ValueStylePackage
public abstract class BatchDeliveryReportParams {
  /**
   * The kinds of delivery report.
   */
  public enum ReportType {
    /** Counts of messages for each status and code. */
    SUMMARY,
    /** The counts together with the recipients. */
    FULL
  }

  public static final class Builder extends BatchDeliveryReportParamsImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code BatchDeliveryReportParams.Builder} for this type.
   * @return A new {@code BatchDeliveryReportParams.Builder} instance
   */
  @Nonnull
  public static final BatchDeliveryReportParams.Builder builder() {
    return new BatchDeliveryReportParams.Builder();
  }

  /**
   * The type of report to fetch.
   * @return The report type
   */
  @Nullable
  public abstract ReportType reportType();

  /**
   * Return a report containing messages with any of the given delivery statuses.
   * @return The delivery statuses to include
   */
  public abstract Set<DeliveryStatus> statuses();

  /**
   * Return a report containing messages with any of the given status codes.
   * @return The codes to include
   */
  public abstract Set<Integer> codes();

  /**
   * The query of the report's request, for example {@code type=full&status=Delivered,Failed}.
   */
  String query() {
    List<String> query = new ArrayList<>();
    if (reportType() != null) {
      query.add("type=" + reportType().name().toLowerCase(Locale.ROOT));
    }
    if (!statuses().isEmpty()) {
      query.add("status=" + join(statuses()));
    }
    if (!codes().isEmpty()) {
      query.add("code=" + join(codes()));
    }
    return String.join("&", query);
  }

  private static String join(Set<?> values) {
    return values.stream().map(String::valueOf).collect(Collectors.joining(","));
  }
}
