package com.raldania.xms;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.client.HttpAsyncClient;
import org.apache.http.nio.client.methods.AsyncByteConsumer;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.protocol.HttpContext;
import org.immutables.value.Value;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectReader;
import com.raldania.xms.api.BatchDeliveryReport;
import com.raldania.xms.api.BatchId;
import com.raldania.xms.api.GroupCreate;
import com.raldania.xms.api.GroupId;
import com.raldania.xms.api.GroupResult;
import com.raldania.xms.api.GroupUpdate;
import com.raldania.xms.api.ValueStylePackage;

/**
 * A connection to the XMS API: the credentials, the endpoint and the HTTP client through which the
 * requests are sent.
 */
@Value.Immutable
@ValueStylePackage
public abstract class ApiConnection implements Closeable {
  /**
   * The endpoint of the XMS API, used unless another is given.
   */
  public static final URI DEFAULT_ENDPOINT = URI.create("https://api.raldania.com/xms");

  private static final ApiObjectMapper json = new ApiObjectMapper();

  public static final class Builder extends ApiConnectionImpl.Builder {
    Builder() {}
  }

  /**
   * Creates a new {@code ApiConnection.Builder} for this type.
   * @return A new {@code ApiConnection.Builder} instance
   */
  @Nonnull
  public static final ApiConnection.Builder builder() {
    return new ApiConnection.Builder();
  }

  /**
   * The token for authenticating against the XMS API.
   * @return The token
   */
  public abstract String token();

  /**
   * The service plan identifier for the XMS API.
   * @return The service plan identifier
   */
  public abstract String servicePlanId();

  /**
   * Whether to pretty-print the JSON or not.
   * @return {@code true} for pretty-printing
   */
  @Value.Default
  public boolean prettyPrintJson() {
    return false;
  }

  /**
   * The HTTP client implementation.
   * @return The HTTP client implementation
   */
  @Value.Default
  public HttpAsyncClient httpClient() {
    return HttpAsyncClients.createDefault();
  }

  /**
   * The {@link CallbackWrapper} implementation wrapping asynchronous callbacks.
   * @return The callback implementation to use
   */
  @Value.Default
  public CallbackWrapper callbackWrapper() {
    return CallbackWrapper.EXCEPTION_DROPPER;
  }

  /**
   * The XMS server endpoint URI.
   * @return The endpoint
   */
  @Value.Default
  public URI endpoint() {
    return DEFAULT_ENDPOINT;
  }

  /**
   * The XMS server endpoint host.
   * @return The endpoint host
   */
  @Value.Derived
  protected HttpHost endpointHost() {
    return new HttpHost(endpoint().getHost(), endpoint().getPort(), endpoint().getScheme());
  }

  /**
   * Refuses an endpoint whose scheme is not HTTP or HTTPS.
   */
  @Value.Check
  protected void check() {
    String scheme = endpoint().getScheme();
    if (!"http".equals(scheme) && !"https".equals(scheme)) {
      throw new IllegalStateException("the endpoint scheme must be http or https: " + endpoint());
    }
  }

  /**
   * Starts the HTTP client, when it is one that must be started.
   */
  public void start() {
    if (httpClient() instanceof CloseableHttpAsyncClient) {
      ((CloseableHttpAsyncClient) httpClient()).start();
    }
  }

  /**
   * Closes the HTTP client, when it is one that can be closed.
   * @throws IOException if the client fails to close
   */
  @Override
  public void close() throws IOException {
    if (httpClient() instanceof CloseableHttpAsyncClient) {
      ((CloseableHttpAsyncClient) httpClient()).close();
    }
  }

  /**
   * Creates a group.
   * @param group The group to create
   * @param callback Called with the result, may be null
   * @return A future of the created group
   */
  public Future<GroupResult> createGroup(
      GroupCreate group, @Nullable FutureCallback<GroupResult> callback) {
    return send(post("groups", group), GroupResult.class, callback);
  }

  /**
   * Updates a group.
   * @param id The ID of the group to update
   * @param update The changes to make
   * @param callback Called with the result, may be null
   * @return A future of the updated group
   */
  public Future<GroupResult> updateGroup(
      GroupId id, GroupUpdate update, @Nullable FutureCallback<GroupResult> callback) {
    return send(post("groups/" + id.id(), update), GroupResult.class, callback);
  }

  /**
   * Fetches a report of the deliveries of a batch's messages.
   * @param id The ID of the batch
   * @param params Which report to fetch
   * @param callback Called with the report, may be null
   * @return A future of the report
   */
  public Future<BatchDeliveryReport> fetchDeliveryReport(BatchId id,
      BatchDeliveryReportParams params, @Nullable FutureCallback<BatchDeliveryReport> callback) {
    String query = params.query();
    String path = path("batches/" + id.id() + "/delivery_report");
    return send(new HttpGet(query.isEmpty() ? path : path + "?" + query),
        BatchDeliveryReport.class, callback);
  }

  private String path(String resource) {
    return endpoint().getPath().replaceFirst("/$", "") + "/v1/" + servicePlanId() + "/" + resource;
  }

  private HttpPost post(String resource, Object body) {
    HttpPost request = new HttpPost(path(resource));
    try {
      request.setEntity(new ByteArrayEntity(prettyPrintJson()
          ? json.writerWithDefaultPrettyPrinter().writeValueAsBytes(body)
          : json.writeValueAsBytes(body)));
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
    return request;
  }

  private <T> Future<T> send(
      HttpRequestBase request, Class<T> type, @Nullable FutureCallback<T> callback) {
    request.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + token());
    request.setHeader(HttpHeaders.CONTENT_TYPE, "application/json");
    return httpClient().execute(
        HttpAsyncMethods.create(endpointHost(), request),
        new JsonResponseConsumer<T>(json.readerFor(type)),
        callbackWrapper().wrap(callback));
  }

  /**
   * Reads a 2xx response body as JSON; any other status fails with an
   * {@link HttpResponseException} that holds the status code and the body.
   */
  private static final class JsonResponseConsumer<T> extends AsyncByteConsumer<T> {
    private final ObjectReader reader;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private int status;

    JsonResponseConsumer(ObjectReader reader) {
      this.reader = reader;
    }

    @Override
    protected void onResponseReceived(HttpResponse response) {
      status = response.getStatusLine().getStatusCode();
    }

    @Override
    protected void onByteReceived(ByteBuffer buf, IOControl ioctrl) {
      byte[] bytes = new byte[buf.remaining()];
      buf.get(bytes);
      body.write(bytes, 0, bytes.length);
    }

    @Override
    protected T buildResult(HttpContext context) throws Exception {
      if (status / 100 != 2) {
        throw new HttpResponseException(
            status, new String(body.toByteArray(), StandardCharsets.UTF_8));
      }
      return reader.readValue(body.toByteArray());
    }
  }
}
