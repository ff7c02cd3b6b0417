package com.raldania.xms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.threetenbp.ThreeTenModule;

/**
 * The JSON mapper for the API's requests and responses: dates and times are read and written as
 * ISO-8601 text.
 */
public class ApiObjectMapper extends ObjectMapper {
  private static final long serialVersionUID = 1L;

  /**
   * Creates a mapper set up for the API's JSON.
   */
  public ApiObjectMapper() {
    registerModule(new ThreeTenModule());
    disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
  }
}
