package com.raldania.xms;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.http.HttpHost;
import org.apache.http.nio.client.HttpAsyncClient;

@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
final class ApiConnectionImpl extends ApiConnection {
  private final String token;
  private final String servicePlanId;
  private final boolean prettyPrintJson;
  private final HttpAsyncClient httpClient;
  private final CallbackWrapper callbackWrapper;
  private final URI endpoint;
  private final HttpHost endpointHost;

  private ApiConnectionImpl(
      String token,
      String servicePlanId,
      boolean prettyPrintJson,
      HttpAsyncClient httpClient,
      CallbackWrapper callbackWrapper,
      URI endpoint) {
    this.token = requireNonNull(token, "token");
    this.servicePlanId = requireNonNull(servicePlanId, "servicePlanId");
    this.prettyPrintJson = prettyPrintJson;
    this.httpClient = requireNonNull(httpClient, "httpClient");
    this.callbackWrapper = requireNonNull(callbackWrapper, "callbackWrapper");
    this.endpoint = requireNonNull(endpoint, "endpoint");
    // The given values are stored in the shim before endpointHost is derived, so any accessor
    // called during that derivation returns them instead of running the ApiConnection
    // initializers.
    this.initShim.prettyPrintJson(this.prettyPrintJson);
    this.initShim.httpClient(this.httpClient);
    this.initShim.callbackWrapper(this.callbackWrapper);
    this.initShim.endpoint(this.endpoint);
    this.endpointHost = this.initShim.endpointHost();
    // Clearing the shim switches every accessor to the final fields, so it must come after the
    // last field assignment.
    this.initShim = null;
  }

  private ApiConnectionImpl(ApiConnectionImpl.Builder builder) {
    this.token = builder.token;
    this.servicePlanId = builder.servicePlanId;
    if (builder.prettyPrintJsonIsSet()) {
      initShim.prettyPrintJson(builder.prettyPrintJson);
    }
    if (builder.httpClient != null) {
      initShim.httpClient(builder.httpClient);
    }
    if (builder.callbackWrapper != null) {
      initShim.callbackWrapper(builder.callbackWrapper);
    }
    if (builder.endpoint != null) {
      initShim.endpoint(builder.endpoint);
    }
    // Attributes left unset on the builder fall back to the ApiConnection initializers through the
    // shim, and an initializer that reads another attribute gets the builder's value for it when
    // one was set.
    this.prettyPrintJson = initShim.prettyPrintJson();
    this.httpClient = initShim.httpClient();
    this.callbackWrapper = initShim.callbackWrapper();
    this.endpoint = initShim.endpoint();
    this.endpointHost = initShim.endpointHost();
    this.initShim = null;
  }

  // INITIALIZING marks an initializer in progress, which lets the shim detect cycles; zero is the
  // default int value, so every attribute starts UNINITIALIZED.
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // Non-null only while a constructor runs; accessors use it to choose between values still being
  // computed and the final fields.
  @SuppressWarnings("Immutable")
  private transient volatile InitShim initShim = new InitShim();

  private final class InitShim {
    private boolean prettyPrintJson;
    private int prettyPrintJsonBuildStage;

    boolean prettyPrintJson() {
      // Re-entering an attribute while its initializer is running means it depends on itself,
      // directly or through other attributes; without this check the recursion would overflow the
      // stack.
      if (prettyPrintJsonBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (prettyPrintJsonBuildStage == STAGE_UNINITIALIZED) {
        prettyPrintJsonBuildStage = STAGE_INITIALIZING;
        this.prettyPrintJson = ApiConnectionImpl.super.prettyPrintJson();
        prettyPrintJsonBuildStage = STAGE_INITIALIZED;
      }
      return this.prettyPrintJson;
    }

    /**
     * An explicit value marks the attribute as initialized, so the ApiConnection initializer never
     * runs for it.
     */
    void prettyPrintJson(boolean prettyPrintJson) {
      this.prettyPrintJson = prettyPrintJson;
      prettyPrintJsonBuildStage = STAGE_INITIALIZED;
    }

    private HttpAsyncClient httpClient;
    private int httpClientBuildStage;

    HttpAsyncClient httpClient() {
      if (httpClientBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (httpClientBuildStage == STAGE_UNINITIALIZED) {
        httpClientBuildStage = STAGE_INITIALIZING;
        // The ApiConnection initializer must not return null; a null fails here with a
        // NullPointerException naming the attribute.
        this.httpClient = requireNonNull(ApiConnectionImpl.super.httpClient(), "httpClient");
        httpClientBuildStage = STAGE_INITIALIZED;
      }
      return this.httpClient;
    }

    void httpClient(HttpAsyncClient httpClient) {
      this.httpClient = httpClient;
      httpClientBuildStage = STAGE_INITIALIZED;
    }

    private CallbackWrapper callbackWrapper;
    private int callbackWrapperBuildStage;

    CallbackWrapper callbackWrapper() {
      if (callbackWrapperBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (callbackWrapperBuildStage == STAGE_UNINITIALIZED) {
        callbackWrapperBuildStage = STAGE_INITIALIZING;
        this.callbackWrapper = requireNonNull(ApiConnectionImpl.super.callbackWrapper(), "callbackWrapper");
        callbackWrapperBuildStage = STAGE_INITIALIZED;
      }
      return this.callbackWrapper;
    }

    void callbackWrapper(CallbackWrapper callbackWrapper) {
      this.callbackWrapper = callbackWrapper;
      callbackWrapperBuildStage = STAGE_INITIALIZED;
    }

    private URI endpoint;
    private int endpointBuildStage;

    URI endpoint() {
      if (endpointBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (endpointBuildStage == STAGE_UNINITIALIZED) {
        endpointBuildStage = STAGE_INITIALIZING;
        this.endpoint = requireNonNull(ApiConnectionImpl.super.endpoint(), "endpoint");
        endpointBuildStage = STAGE_INITIALIZED;
      }
      return this.endpoint;
    }

    void endpoint(URI endpoint) {
      this.endpoint = endpoint;
      endpointBuildStage = STAGE_INITIALIZED;
    }

    private HttpHost endpointHost;
    private int endpointHostBuildStage;

    /**
     * endpointHost has no setter, so it is always derived and is computed only after the other
     * attributes are settled.
     */
    HttpHost endpointHost() {
      if (endpointHostBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (endpointHostBuildStage == STAGE_UNINITIALIZED) {
        endpointHostBuildStage = STAGE_INITIALIZING;
        this.endpointHost = requireNonNull(ApiConnectionImpl.super.endpointHost(), "endpointHost");
        endpointHostBuildStage = STAGE_INITIALIZED;
      }
      return this.endpointHost;
    }

    /**
     * Lists every attribute in progress at the moment of failure, e.g. "...form cycle[endpoint,
     * endpointHost]" when each initializer reads the other.
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (prettyPrintJsonBuildStage == STAGE_INITIALIZING) attributes.add("prettyPrintJson");
      if (httpClientBuildStage == STAGE_INITIALIZING) attributes.add("httpClient");
      if (callbackWrapperBuildStage == STAGE_INITIALIZING) attributes.add("callbackWrapper");
      if (endpointBuildStage == STAGE_INITIALIZING) attributes.add("endpoint");
      if (endpointHostBuildStage == STAGE_INITIALIZING) attributes.add("endpointHost");
      return "Cannot build ApiConnection, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * The token for authenticating against the XMS API.
   * @return The token
   */
  @Override
  public String token() {
    return token;
  }

  /**
   * The service plan identifier for the XMS API.
   * @return The service plan identifier
   */
  @Override
  public String servicePlanId() {
    return servicePlanId;
  }

  /**
   * Whether to pretty-print the JSON or not.
   * @return {@code true} for pretty-printing
   */
  @Override
  public boolean prettyPrintJson() {
    // The volatile field is read once, so the null check and the read that follows see the same
    // shim.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.prettyPrintJson()
        : this.prettyPrintJson;
  }

  /**
   * The HTTP client implementation.
   * @return The HTTP client implementation
   */
  @Override
  public HttpAsyncClient httpClient() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.httpClient()
        : this.httpClient;
  }

  /**
   * The {@link CallbackWrapper} implementation wrapping asynchronous callbacks.
   * @return The callback implementation to use
   */
  @Override
  public CallbackWrapper callbackWrapper() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.callbackWrapper()
        : this.callbackWrapper;
  }

  /**
   * The XMS server endpoint URI.
   * @return The endpoint
   */
  @Override
  public URI endpoint() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.endpoint()
        : this.endpoint;
  }

  /**
   * The XMS server endpoint host.
   * @return The endpoint host
   */
  @Override
  protected HttpHost endpointHost() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.endpointHost()
        : this.endpointHost;
  }

  /**
   * This instance is equal to all instances of {@code ApiConnectionImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ApiConnectionImpl
        && equalTo((ApiConnectionImpl) another);
  }

  // Every field is non-null after construction, so the fields are compared directly; httpClient
  // and callbackWrapper are compared with their own equals.
  private boolean equalTo(ApiConnectionImpl another) {
    return token.equals(another.token)
        && servicePlanId.equals(another.servicePlanId)
        && prettyPrintJson == another.prettyPrintJson
        && httpClient.equals(another.httpClient)
        && callbackWrapper.equals(another.callbackWrapper)
        && endpoint.equals(another.endpoint)
        && endpointHost.equals(another.endpointHost);
  }

  /**
   * Computes a hash code from attributes: {@code token}, {@code servicePlanId}, {@code prettyPrintJson}, {@code httpClient}, {@code callbackWrapper}, {@code endpoint}, {@code endpointHost}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Starts at 31 and folds in each field as h * 17 + hash, wrapping on int overflow; true and
    // false contribute 1231 and 1237, the same values as Boolean.hashCode.
    int h = 31;
    h = h * 17 + token.hashCode();
    h = h * 17 + servicePlanId.hashCode();
    h = h * 17 + (prettyPrintJson ? 1231 : 1237);
    h = h * 17 + httpClient.hashCode();
    h = h * 17 + callbackWrapper.hashCode();
    h = h * 17 + endpoint.hashCode();
    h = h * 17 + endpointHost.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ApiConnection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ApiConnection{"
        + "token=" + token
        + ", servicePlanId=" + servicePlanId
        + ", prettyPrintJson=" + prettyPrintJson
        + ", httpClient=" + httpClient
        + ", callbackWrapper=" + callbackWrapper
        + ", endpoint=" + endpoint
        + ", endpointHost=" + endpointHost
        + "}";
  }

  /**
   * Construct a new immutable {@code ApiConnection} instance.
   * @param token The value for the {@code token} attribute
   * @param servicePlanId The value for the {@code servicePlanId} attribute
   * @param prettyPrintJson The value for the {@code prettyPrintJson} attribute
   * @param httpClient The value for the {@code httpClient} attribute
   * @param callbackWrapper The value for the {@code callbackWrapper} attribute
   * @param endpoint The value for the {@code endpoint} attribute
   * @return An immutable ApiConnection instance
   */
  public static ApiConnection of(String token, String servicePlanId, boolean prettyPrintJson, HttpAsyncClient httpClient, CallbackWrapper callbackWrapper, URI endpoint) {
    // check() runs on the finished instance, so when it throws, no instance is returned.
    return validate(new ApiConnectionImpl(token, servicePlanId, prettyPrintJson, httpClient, callbackWrapper, endpoint));
  }

  private static ApiConnectionImpl validate(ApiConnectionImpl instance) {
    instance.check();
    return instance;
  }

  /**
   * Builds instances of type {@link ApiConnection ApiConnection}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {
    /**
     * The two INIT bits and the OPT bit belong to different words, so the OPT bit can reuse 0x1
     * without clashing.
     */
    private static final long INIT_BIT_TOKEN = 0x1L;
    private static final long INIT_BIT_SERVICE_PLAN_ID = 0x2L;
    private static final long OPT_BIT_PRETTY_PRINT_JSON = 0x1L;
    /**
     * Starts with both required bits set (0x3); each required setter clears its bit, and build()
     * requires the word to reach zero.
     */
    private long initBits = 0x3L;
    private long optBits;

    private @Nullable String token;
    private @Nullable String servicePlanId;
    private boolean prettyPrintJson;
    private @Nullable HttpAsyncClient httpClient;
    private @Nullable CallbackWrapper callbackWrapper;
    private @Nullable URI endpoint;

    Builder() {
      // Only ApiConnection.Builder may be created, which keeps every (ApiConnection.Builder) this
      // cast valid.
      if (!(this instanceof ApiConnection.Builder)) {
        throw new UnsupportedOperationException("Use: new ApiConnection.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code ApiConnection} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ApiConnection.Builder using(ApiConnection instance) {
      // Copies every settable attribute, including the current prettyPrintJson, so the new
      // instance does not re-run those initializers.
      requireNonNull(instance, "instance");
      token(instance.token());
      servicePlanId(instance.servicePlanId());
      prettyPrintJson(instance.prettyPrintJson());
      httpClient(instance.httpClient());
      callbackWrapper(instance.callbackWrapper());
      endpoint(instance.endpoint());
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#token() token} attribute.
     * @param token The value for token
     * @return {@code this} builder for use in a chained invocation
     */
    public final ApiConnection.Builder token(String token) {
      this.token = requireNonNull(token, "token");
      initBits &= ~INIT_BIT_TOKEN;
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#servicePlanId() servicePlanId} attribute.
     * @param servicePlanId The value for servicePlanId
     * @return {@code this} builder for use in a chained invocation
     */
    public final ApiConnection.Builder servicePlanId(String servicePlanId) {
      this.servicePlanId = requireNonNull(servicePlanId, "servicePlanId");
      initBits &= ~INIT_BIT_SERVICE_PLAN_ID;
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#prettyPrintJson() prettyPrintJson} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ApiConnection#prettyPrintJson() prettyPrintJson}.</em>
     * @param prettyPrintJson The value for prettyPrintJson 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ApiConnection.Builder prettyPrintJson(boolean prettyPrintJson) {
      this.prettyPrintJson = prettyPrintJson;
      optBits |= OPT_BIT_PRETTY_PRINT_JSON;
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#httpClient() httpClient} attribute.
     * @param httpClient The value for httpClient
     * @return {@code this} builder for use in a chained invocation
     */
    public final ApiConnection.Builder httpClient(HttpAsyncClient httpClient) {
      this.httpClient = requireNonNull(httpClient, "httpClient");
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#callbackWrapper() callbackWrapper} attribute.
     * @param callbackWrapper The value for callbackWrapper
     * @return {@code this} builder for use in a chained invocation
     */
    public final ApiConnection.Builder callbackWrapper(CallbackWrapper callbackWrapper) {
      this.callbackWrapper = requireNonNull(callbackWrapper, "callbackWrapper");
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#endpoint() endpoint} attribute.
     * @param endpoint The value for endpoint
     * @return {@code this} builder for use in a chained invocation
     */
    public final ApiConnection.Builder endpoint(URI endpoint) {
      this.endpoint = requireNonNull(endpoint, "endpoint");
      return (ApiConnection.Builder) this;
    }

    /**
     * Builds a new {@link ApiConnection ApiConnection}.
     * @return An immutable instance of ApiConnection
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ApiConnection build() {
      // A missing token or servicePlanId fails here, before any initializer runs.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ApiConnectionImpl.validate(new ApiConnectionImpl(this));
    }

    /**
     * Separates an explicit false from never set, because the field alone defaults to false.
     */
    private boolean prettyPrintJsonIsSet() {
      return (optBits & OPT_BIT_PRETTY_PRINT_JSON) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_TOKEN) != 0) attributes.add("token");
      if ((initBits & INIT_BIT_SERVICE_PLAN_ID) != 0) attributes.add("servicePlanId");
      return "Cannot build ApiConnection, some of required attributes are not set " + attributes;
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }
}
