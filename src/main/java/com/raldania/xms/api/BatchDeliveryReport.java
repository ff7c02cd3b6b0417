package com.raldania.xms.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * A report of the deliveries of a batch's messages, counted by status and code.
 */
@JsonDeserialize(builder = BatchDeliveryReport.Builder.class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Value.Immutable
@ValueStylePackage
public abstract class BatchDeliveryReport {
  public static final class Builder extends BatchDeliveryReportImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code BatchDeliveryReport.Builder} for this type.
   * @return A new {@code BatchDeliveryReport.Builder} instance
   */
  @Nonnull
  public static final BatchDeliveryReport.Builder builder() {
    return new BatchDeliveryReport.Builder();
  }

  /**
   * The ID of the batch.
   * @return The batch ID
   */
  @JsonProperty("batch_id")
  public abstract BatchId batchId();

  /**
   * The number of messages in the batch.
   * @return The message count
   */
  @JsonProperty("total_message_count")
  public abstract int totalMessageCount();

  /**
   * The messages counted by delivery status and code.
   * @return A list of counts
   */
  @JsonProperty("statuses")
  public abstract List<Status> statuses();

  /**
   * The messages of one delivery status and code.
   */
  @JsonDeserialize(builder = BatchDeliveryReport.Status.Builder.class)
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Value.Immutable
  @ValueStylePackage
  public abstract static class Status {
    public static final class Builder extends StatusImpl.Builder {
      Builder() {}
    }

    /**
     * Creates a new {@code BatchDeliveryReport.Status.Builder} for this type.
     * @return A new {@code BatchDeliveryReport.Status.Builder} instance
     */
    @Nonnull
    public static final BatchDeliveryReport.Status.Builder builder() {
      return new BatchDeliveryReport.Status.Builder();
    }

    /**
     * The delivery status code.
     * @return The code
     */
    @JsonProperty("code")
    public abstract int code();

    /**
     * The delivery status.
     * @return The status
     */
    @JsonProperty("status")
    public abstract DeliveryStatus status();

    /**
     * The number of messages with this status and code.
     * @return The count
     */
    @JsonProperty("count")
    public abstract int count();

    /**
     * The recipients of these messages; only a full report holds them.
     * @return A set of recipients
     */
    @JsonProperty("recipients")
    public abstract Set<String> recipients();
  }
}
