package com.raldania.xms;

import com.raldania.xms.api.DeliveryStatus;
import com.raldania.xms.api.ValueStylePackage;

import java.util.Set;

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
}
