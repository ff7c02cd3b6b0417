/*
 * Sends real requests through ApiConnection to an ApiServerStub and checks group creation and
 * update, the delivery-report query, and how failures and throwing callbacks reach the caller.
 * Each test gets a new stub and a started connection from start, and stop closes both afterwards.
 * Every request waits on its future for at most 10 seconds, so a request that never completes
 * fails the test with a timeout instead of hanging it.
 */
package com.raldania.xms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldania.xms.BatchDeliveryReportParams.ReportType;
import com.raldania.xms.api.AutoUpdate;
import com.raldania.xms.api.BatchDeliveryReport;
import com.raldania.xms.api.BatchId;
import com.raldania.xms.api.DeliveryStatus;
import com.raldania.xms.api.GroupCreate;
import com.raldania.xms.api.GroupId;
import com.raldania.xms.api.GroupResult;
import com.raldania.xms.api.GroupUpdate;
import com.raldania.xms.stubs.ApiServerStub;

import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpResponseException;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RequestsTest {
  private ApiServerStub stub;
  private ApiConnection conn;

  @BeforeEach
  void start() throws Exception {
    stub = new ApiServerStub(0, "secret", "plan1", Paths.get("stubs/batches.json"));
    // The token and plan id match those given to the stub, so each request carries "Bearer secret"
    // and goes to a path ending in /v1/plan1/<resource>.
    conn = ApiConnection.builder().token("secret").servicePlanId("plan1")
        .endpoint(stub.endpoint()).build();
    // The default client from HttpAsyncClients.createDefault is a CloseableHttpAsyncClient, which
    // must be started before it can execute requests.
    conn.start();
  }

  @AfterEach
  void stop() throws Exception {
    conn.close();
    stub.close();
  }

  /**
   * Any non-2xx answer makes get throw an ExecutionException that wraps an HttpResponseException.
   */
  private GroupResult create(String name, String... members) throws Exception {
    return conn.createGroup(GroupCreate.builder().name(name).addMember(members).build(), null)
        .get(10, TimeUnit.SECONDS);
  }

  @Test
  void createsAGroup() throws Exception {
    AutoUpdate autoUpdate = AutoUpdate.builder().to("12345").add("JOIN").remove("STOP").build();
    GroupResult group = conn.createGroup(GroupCreate.builder().name("Friends")
        .addMember("123", "456").autoUpdate(autoUpdate).build(), null).get(10, TimeUnit.SECONDS);

    assertEquals("Friends", group.name());
    assertEquals(2, group.size());
    assertEquals(autoUpdate, group.autoUpdate());
    // The test expects a new group's creation and modification times to be equal.
    assertEquals(group.createdAt(), group.modifiedAt());
  }

  @Test
  void anEndpointWithATrailingSlashReachesTheSameApi() throws Exception {
    // path strips one trailing slash from the endpoint's path, so both forms give the same request
    // path. The copy gets its own client: otherwise it would share conn's client, and closing it
    // here would close the client conn still uses.
    try (ApiConnection slashed = ApiConnection.builder().using(conn)
        .endpoint(URI.create(stub.endpoint() + "/")).httpClient(HttpAsyncClients.createDefault())
        .build()) {
      slashed.start();
      assertEquals("Friends", slashed.createGroup(GroupCreate.builder().name("Friends").build(),
          null).get(10, TimeUnit.SECONDS).name());
    }
  }

  @Test
  void updatesAGroup() throws Exception {
    GroupResult group = create("Friends", "123", "456");
    GroupResult other = create("Family", "456", "789", "111");

    // The reset writes "name": null, because the property's NON_NULL rule only drops a missing
    // UpdateValue and the @JsonValue of a reset is null.
    GroupResult updated = conn.updateGroup(group.id(), GroupUpdate.builder()
        .name(UpdateValue.<String>reset())
        .addMemberInsertion("222")
        .addMemberRemoval("123")
        .addFromGroup(other.id())
        .build(), null).get(10, TimeUnit.SECONDS);

    assertEquals(group.id(), updated.id());
    assertNull(updated.name());
    // {123, 456} plus 222, minus 123, plus Family's {456, 789, 111} leaves {456, 222, 789, 111},
    // which is 4 members.
    assertEquals(4, updated.size());
    assertEquals(group.createdAt(), updated.createdAt());
  }

  @Test
  void anUnknownGroupFailsTheFutureAndTheCallback() throws Exception {
    CompletableFuture<Exception> failure = new CompletableFuture<>();
    // For "nope" the test expects a 404, which JsonResponseConsumer.buildResult turns into an
    // HttpResponseException holding the status and the response body.
    Future<GroupResult> future = conn.updateGroup(GroupId.of("nope"),
        GroupUpdate.builder().addMemberInsertion("123").build(), new FutureCallback<GroupResult>() {
          @Override
          public void completed(GroupResult result) {}

          @Override
          public void failed(Exception ex) {
            failure.complete(ex);
          }

          @Override
          public void cancelled() {}
        });

    ExecutionException e = assertThrows(ExecutionException.class,
        () -> future.get(10, TimeUnit.SECONDS));
    HttpResponseException cause = (HttpResponseException) e.getCause();
    assertEquals(404, cause.getStatusCode());
    assertTrue(cause.getMessage().contains("No group nope"), cause.getMessage());
    // Both the future and the wrapped callback receive the same exception instance.
    assertSame(cause, failure.get(10, TimeUnit.SECONDS));
  }

  @Test
  void aThrowingCallbackDoesNotStopTheConnection() throws Exception {
    CompletableFuture<GroupResult> completed = new CompletableFuture<>();
    List<String> calls = new ArrayList<>();
    FutureCallback<GroupResult> faulty = new FutureCallback<GroupResult>() {
      @Override
      public void completed(GroupResult result) {
        completed.complete(result);
        throw new IllegalStateException("faulty callback");
      }

      @Override
      public void failed(Exception ex) {
        calls.add("failed");
        throw new IllegalStateException("faulty callback");
      }

      @Override
      public void cancelled() {
        calls.add("cancelled");
        throw new IllegalStateException("faulty callback");
      }
    };

    // completed throws after recording the result, and EXCEPTION_DROPPER drops that exception. The
    // second request succeeding shows that the connection still works.
    conn.createGroup(GroupCreate.builder().name("First").build(), faulty);
    assertEquals("First", completed.get(10, TimeUnit.SECONDS).name());
    assertEquals("Second", create("Second").name());

    // failed and cancelled are called on the wrapper directly. The recorded calls prove the inner
    // callback ran, and the test would fail if an exception escaped the wrapper.
    FutureCallback<GroupResult> wrapped = conn.callbackWrapper().wrap(faulty);
    wrapped.failed(new Exception("lost"));
    wrapped.cancelled();
    assertEquals(Arrays.asList("failed", "cancelled"), calls);
  }

  /**
   * Leaving out recipients gives an empty set, which matches a summary report's statuses.
   */
  private BatchDeliveryReport.Status status(
      int code, DeliveryStatus status, int count, String... recipients) {
    return BatchDeliveryReport.Status.builder().code(code).status(status).count(count)
        .addRecipients(recipients).build();
  }

  @Test
  void fetchesAFullReportFilteredByStatus() throws Exception {
    // The query sent is built from the type and the statuses, for example
    // type=full&status=Delivered,Failed.
    BatchDeliveryReport report = conn.fetchDeliveryReport(BatchId.of("batch1"),
        BatchDeliveryReportParams.builder().reportType(ReportType.FULL)
            .addStatus(DeliveryStatus.DELIVERED, DeliveryStatus.FAILED).build(), null)
        .get(10, TimeUnit.SECONDS);

    assertEquals(BatchId.of("batch1"), report.batchId());
    // The expected total of 6 is more than the filtered counts, which add up to 5.
    assertEquals(6, report.totalMessageCount());
    assertEquals(Arrays.asList(
        status(0, DeliveryStatus.DELIVERED, 2, "46700000001", "46700000003"),
        status(401, DeliveryStatus.FAILED, 2, "46700000002", "46700000006"),
        status(402, DeliveryStatus.FAILED, 1, "46700000005")), report.statuses());
  }

  @Test
  void fetchesASummaryFilteredByCode() throws Exception {
    // The query here is just code=401. Since no type is given, the expected status has no
    // recipients.
    BatchDeliveryReport report = conn.fetchDeliveryReport(BatchId.of("batch1"),
        BatchDeliveryReportParams.builder().addCode(401).build(), null)
        .get(10, TimeUnit.SECONDS);

    assertEquals(Collections.singletonList(status(401, DeliveryStatus.FAILED, 2)),
        report.statuses());
  }
}
