/*
 * Checks the rules that building an ApiConnection enforces: the default endpoint and the host
 * derived from it, and the IllegalStateException thrown when the token is absent or the endpoint's
 * scheme is neither http nor https.
 */
package com.raldania.xms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;

import org.apache.http.HttpHost;
import org.junit.jupiter.api.Test;

class ApiConnectionTest {
  @Test
  void defaultsToTheApiEndpoint() throws Exception {
    try (ApiConnection conn = ApiConnection.builder().token("t").servicePlanId("p").build()) {
      assertEquals(ApiConnection.DEFAULT_ENDPOINT, conn.endpoint());
      // DEFAULT_ENDPOINT names no port, so URI.getPort() returns -1 and endpointHost carries -1
      // rather than 443.
      assertEquals(new HttpHost("api.raldania.com", -1, "https"), conn.endpointHost());
    }
  }

  @Test
  void refusesAConnectionWithoutToken() {
    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> ApiConnection.builder().servicePlanId("p").build());

    // The test expects the message to end with the missing attribute's name in brackets.
    assertTrue(e.getMessage().endsWith("[token]"), e.getMessage());
  }

  @Test
  void refusesAnEndpointThatIsNotHttp() {
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> ApiConnection
        .builder().token("t").servicePlanId("p").endpoint(URI.create("ftp://example.com/xms"))
        .build());

    assertTrue(e.getMessage().contains("http or https"), e.getMessage());
  }
}
