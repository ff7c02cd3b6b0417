/*
 * Stand-in for the XMS messaging API's server, which can't be had here: it serves the API's group
 * requests from memory, and delivery reports of the batches in a JSON file, over HTTP on
 * 127.0.0.1, for the tests and for trying the library. It reads and writes JSON with the library's
 * own value types and mapper.
 */
package com.raldania.xms.stubs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.raldania.xms.ApiObjectMapper;
import com.raldania.xms.UpdateValue;
import com.raldania.xms.api.AutoUpdate;
import com.raldania.xms.api.BatchDeliveryReport;
import com.raldania.xms.api.BatchId;
import com.raldania.xms.api.DeliveryStatus;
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * The stand-in API server. It answers under {@code /xms}, as the API's own endpoint does.
 */
public final class ApiServerStub implements Closeable {
  private static final Pattern GROUPS = Pattern.compile("/xms/v1/([^/]+)/groups(?:/([^/]+))?");
  private static final Pattern REPORT =
      Pattern.compile("/xms/v1/([^/]+)/batches/([^/]+)/delivery_report");

  private final ApiObjectMapper json = new ApiObjectMapper();
  private final String token;
  private final String servicePlanId;
  private final Map<GroupId, GroupResult> groups = new HashMap<>();
  private final Map<GroupId, Set<String>> members = new HashMap<>();
  private final Map<String, List<Message>> batches;
  private final HttpServer server;

  /**
   * Starts serving.
   * @param port The port to listen on, 0 for any free one
   * @param token The token that every request must bear
   * @param servicePlanId The service plan that the paths must name
   * @param batchesFile A JSON file that maps each batch id to its messages
   * @throws IOException if the file can't be read or the server can't listen on the port
   */
  public ApiServerStub(int port, String token, String servicePlanId, Path batchesFile)
      throws IOException {
    this.token = token;
    this.servicePlanId = servicePlanId;
    this.batches = json.readValue(batchesFile.toFile(),
        new TypeReference<Map<String, List<Message>>>() {});
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/xms", this::handle);
    server.start();
  }

  /**
   * Starts the stand-in from the command line.
   * @param args The port, the token, the service plan id and the batches file
   * @throws IOException if the file can't be read or the server can't listen on the port
   */
  public static void main(String[] args) throws IOException {
    ApiServerStub stub =
        new ApiServerStub(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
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
      Matcher reportPath = REPORT.matcher(exchange.getRequestURI().getPath());
      if (reportPath.matches() && reportPath.group(1).equals(servicePlanId)
          && "GET".equals(method)) {
        reply(exchange, 200, report(reportPath.group(2), exchange.getRequestURI().getQuery()));
      } else if (!groupPath.matches() || !groupPath.group(1).equals(servicePlanId)
          || !"POST".equals(method)) {
        throw new Failure(404, "Not found");
      } else if (groupPath.group(2) == null) {
        reply(exchange, 201,
            createGroup(json.readValue(exchange.getRequestBody(), GroupCreate.class)));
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

  private BatchDeliveryReport report(String batchId, @Nullable String query) throws Failure {
    List<Message> messages = batches.get(batchId);
    if (messages == null) {
      throw new Failure(404, "No batch " + batchId);
    }
    Map<String, List<String>> params = new HashMap<>();
    for (String param : query == null ? new String[0] : query.split("&")) {
      String[] nameAndValues = param.split("=", 2);
      params.put(nameAndValues[0], Arrays.asList(nameAndValues[1].split(",")));
    }
    Map<List<Object>, List<Message>> counted = new LinkedHashMap<>();
    for (Message message : messages) {
      if (allows(params, "status", message.status) && allows(params, "code", message.code)) {
        counted.computeIfAbsent(Arrays.<Object>asList(message.code, message.status),
            key -> new ArrayList<>()).add(message);
      }
    }
    boolean full = params.getOrDefault("type", Collections.<String>emptyList()).contains("full");
    BatchDeliveryReport.Builder report = BatchDeliveryReport.builder()
        .batchId(BatchId.of(batchId))
        .totalMessageCount(messages.size());
    for (List<Message> group : counted.values()) {
      BatchDeliveryReport.Status.Builder status = BatchDeliveryReport.Status.builder()
          .code(group.get(0).code)
          .status(group.get(0).status)
          .count(group.size());
      for (Message message : full ? group : Collections.<Message>emptyList()) {
        status.addRecipient(message.recipient);
      }
      report.addStatus(status.build());
    }
    return report.build();
  }

  /** Whether a filter of the query lets the value through; an absent filter lets all through. */
  private static boolean allows(Map<String, List<String>> params, String name, Object value) {
    List<String> allowed = params.get(name);
    return allowed == null || allowed.contains(String.valueOf(value));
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

  /** One message of a batch, as the batches file gives it. */
  private static final class Message {
    public String recipient;
    public DeliveryStatus status;
    public int code;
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
