package com.raldania.xms;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.apache.http.HttpHost;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.nio.client.HttpAsyncClient;
import org.immutables.value.Value;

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

  @Override
  public void close() throws IOException {
  }
}
