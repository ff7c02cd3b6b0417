/*
 * Stand-in for the XMS messaging API's server, which can't be had here: it serves the API's group
 * requests from memory over HTTP on 127.0.0.1, for the tests and for trying the library. It reads
 * and writes JSON with the library's own value types and mapper.
 */
package com.raldania.xms.stubs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.raldania.xms.ApiObjectMapper;
import com.raldania.xms.UpdateValue;
import com.raldania.xms.api.AutoUpdate;
import com.raldania.xms.api.GroupCreate;
import com.raldania.xms.api.GroupId;
import com.raldania.xms.api.GroupResult;
import com.raldania.xms.api.GroupUpdate;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * The stand-in API server. It answers under {@code /xms}, as the API's own endpoint does.
 */
public final class ApiServerStub implements Closeable {
  private static final Pattern GROUPS = Pattern.compile("/xms/v1/([^/]+)/groups(?:/([^/]+))?");

  private final ApiObjectMapper json = new ApiObjectMapper();
  private final String token;
  private final String servicePlanId;
  private final Map<GroupId, GroupResult> groups = new HashMap<>();
  private final Map<GroupId, Set<String>> members = new HashMap<>();
  private final HttpServer server;

  /**
   * Starts serving.
   * @param port The port to listen on, 0 for any free one
   * @param token The token that every request must bear
   * @param servicePlanId The service plan that the paths must name
   * @throws IOException if the server can't listen on the port
   */
  public ApiServerStub(int port, String token, String servicePlanId) throws IOException {
    this.token = token;
    this.servicePlanId = servicePlanId;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/xms", this::handle);
    server.start();
  }

  /**
   * Starts the stand-in from the command line.
   * @param args The port, the token and the service plan id
   * @throws IOException if the server can't listen on the port
   */
  public static void main(String[] args) throws IOException {
    ApiServerStub stub = new ApiServerStub(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("The stand-in XMS API serves at " + stub.endpoint());
  }

  /**
   * The endpoint to give to an {@code ApiConnection}.
   * @return The endpoint URI
   */
  public URI endpoint() {
    return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/xms");
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        throw new Failure(401, "Unauthorized");
      }
      String method = exchange.getRequestMethod();
      Matcher groupPath = GROUPS.matcher(exchange.getRequestURI().getPath());
      if (!groupPath.matches() || !groupPath.group(1).equals(servicePlanId)
          || !"POST".equals(method)) {
        throw new Failure(404, "Not found");
      }
      if (groupPath.group(2) == null) {
        reply(exchange, 201, createGroup(json.readValue(exchange.getRequestBody(), GroupCreate.class)));
      } else {
        reply(exchange, 200, updateGroup(GroupId.of(groupPath.group(2)),
            json.readValue(exchange.getRequestBody(), GroupUpdate.class)));
      }
    } catch (Failure e) {
      send(exchange, e.status, "text/plain", e.getMessage());
    } catch (JsonProcessingException e) {
      send(exchange, 400, "text/plain", "Bad request: " + e.getOriginalMessage());
    }
  }

  private GroupResult createGroup(GroupCreate create) {
    GroupId id = GroupId.of("group" + (groups.size() + 1));
    members.put(id, new LinkedHashSet<>(create.members()));
    OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
    return store(id, GroupResult.builder()
        .id(id)
        .name(create.name())
        .childGroups(create.childGroups())
        .autoUpdate(create.autoUpdate())
        .createdAt(now)
        .modifiedAt(now));
  }

  private GroupResult updateGroup(GroupId id, GroupUpdate update) throws Failure {
    GroupResult group = find(id);
    Set<String> added = update.addFromGroup() == null
        ? new LinkedHashSet<String>() : members.get(find(update.addFromGroup()).id());
    Set<String> removed = update.removeFromGroup() == null
        ? new LinkedHashSet<String>() : members.get(find(update.removeFromGroup()).id());
    Set<String> groupMembers = members.get(id);
    groupMembers.addAll(update.memberInsertions());
    groupMembers.removeAll(update.memberRemovals());
    groupMembers.addAll(added);
    groupMembers.removeAll(removed);
    Set<GroupId> childGroups = new LinkedHashSet<>(group.childGroups());
    childGroups.addAll(update.childGroupInsertions());
    childGroups.removeAll(update.childGroupRemovals());
    UpdateValue<String> name = update.name();
    UpdateValue<AutoUpdate> autoUpdate = update.autoUpdate();
    return store(id, GroupResult.builder()
        .using(group)
        .name(name == null ? group.name() : name.value())
        .autoUpdate(autoUpdate == null ? group.autoUpdate() : autoUpdate.value())
        .childGroups(childGroups)
        .modifiedAt(OffsetDateTime.now(ZoneOffset.UTC)));
  }

  private GroupResult find(GroupId id) throws Failure {
    GroupResult group = groups.get(id);
    if (group == null) {
      throw new Failure(404, "No group " + id.id());
    }
    return group;
  }

  private GroupResult store(GroupId id, GroupResult.Builder group) {
    GroupResult result = group.size(members.get(id).size()).build();
    groups.put(id, result);
    return result;
  }

  private void reply(HttpExchange exchange, int status, Object body) throws IOException {
    send(exchange, status, "application/json", json.writeValueAsString(body));
  }

  private static void send(HttpExchange exchange, int status, String contentType, String body)
      throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** An error answer: its status and its short text. */
  private static final class Failure extends Exception {
    private static final long serialVersionUID = 1L;
    final int status;

    Failure(int status, String message) {
      super(message);
      this.status = status;
    }
  }
}
