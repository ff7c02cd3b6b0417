/*
 * An example of the library's use, not a test: it creates a group, updates it and fetches a
 * batch's delivery report. The README says how to run it against the stand-in API server.
 */
package com.raldania.xms.example;

import com.raldania.xms.ApiConnection;
import com.raldania.xms.BatchDeliveryReportParams;
import com.raldania.xms.UpdateValue;
import com.raldania.xms.api.BatchId;
import com.raldania.xms.api.GroupCreate;
import com.raldania.xms.api.GroupResult;
import com.raldania.xms.api.GroupUpdate;

import java.net.URI;

/**
 * Takes the endpoint, the token, the service plan id and a batch id as its arguments.
 */
public final class Example {
  private Example() {}

  /**
   * Runs the example.
   * @param args The endpoint, the token, the service plan id and a batch id
   * @throws Exception if a request fails
   */
  public static void main(String[] args) throws Exception {
    try (ApiConnection conn = ApiConnection.builder()
        .endpoint(URI.create(args[0]))
        .token(args[1])
        .servicePlanId(args[2])
        .build()) {
      conn.start();

      GroupResult group = conn.createGroup(GroupCreate.builder()
          .name("Friends")
          .addMember("46700000001", "46700000002")
          .build(), null).get();
      System.out.println("Created: " + group);

      System.out.println("Updated: " + conn.updateGroup(group.id(), GroupUpdate.builder()
          .addMemberInsertion("46700000003")
          .addMemberRemoval("46700000001")
          .name(UpdateValue.<String>reset())
          .build(), null).get());

      System.out.println("Report: " + conn.fetchDeliveryReport(BatchId.of(args[3]),
          BatchDeliveryReportParams.builder()
              .reportType(BatchDeliveryReportParams.ReportType.FULL)
              .build(), null).get());
    }
  }
}
