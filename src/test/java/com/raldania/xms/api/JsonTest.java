/*
 * Checks that the library's mapper turns group values into JSON and back: an update survives a
 * round trip, a result is read from snake_case keys with its timestamps and child groups, and a
 * result without its creation time is refused with a message naming that attribute.
 */
package com.raldania.xms.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.raldania.xms.ApiObjectMapper;
import com.raldania.xms.UpdateValue;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;
import org.threeten.bp.OffsetDateTime;

class JsonTest {
  private final ApiObjectMapper json = new ApiObjectMapper();

  @Test
  void groupUpdateIsWrittenAndReadBack() throws Exception {
    GroupUpdate update = GroupUpdate.builder()
        .name(UpdateValue.<String>reset())
        .autoUpdate(UpdateValue.set(AutoUpdate.builder().to("12345").add("JOIN").build()))
        .addMemberInsertion("123", "456")
        .addMemberRemoval("789")
        .addChildGroupInsertion(GroupId.of("g1"))
        .addChildGroupRemoval(GroupId.of("g2"))
        .addFromGroup(GroupId.of("g3"))
        .build();

    String text = json.writeValueAsString(update);

    // A reset name is expected as an explicit null key, not an omitted one, and the round trip
    // below then checks that it reads back equal to the reset.
    assertTrue(text.contains("\"name\":null"), text);
    assertEquals(update, json.readValue(text, GroupUpdate.class));
  }

  @Test
  void groupResultIsReadWithDatesAndChildGroups() throws Exception {
    // The keys are snake_case and the modified time carries a half second, so child_groups,
    // auto_update and the _at names must map onto the value's attributes.
    GroupResult result = json.readValue("{\"id\":\"g1\",\"name\":\"Friends\",\"size\":2,"
        + "\"child_groups\":[\"g2\",\"g3\"],\"auto_update\":{\"to\":\"12345\"},"
        + "\"created_at\":\"2026-12-01T10:15:30Z\",\"modified_at\":\"2026-12-02T08:00:00.5Z\"}",
        GroupResult.class);

    assertEquals(GroupId.of("g1"), result.id());
    assertEquals(new LinkedHashSet<>(Arrays.asList(GroupId.of("g2"), GroupId.of("g3"))),
        result.childGroups());
    assertEquals(AutoUpdate.builder().to("12345").build(), result.autoUpdate());
    // Comparing with a parsed OffsetDateTime shows that the half second is kept.
    assertEquals(OffsetDateTime.parse("2026-12-02T08:00:00.5Z"), result.modifiedAt());
  }

  @Test
  void groupResultWithoutCreatedAtIsRefused() {
    // Only modified_at is given, so the mapper must reject the JSON for lacking created_at.
    JsonMappingException e = assertThrows(JsonMappingException.class, () -> json.readValue(
        "{\"id\":\"g1\",\"size\":0,\"modified_at\":\"2026-12-02T08:00:00Z\"}", GroupResult.class));

    assertTrue(e.getMessage().contains("some of required attributes are not set [createdAt]"),
        e.getMessage());
  }
}
