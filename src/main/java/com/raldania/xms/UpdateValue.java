package com.raldania.xms;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.raldania.xms.api.ValueStylePackage;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * A new value for one attribute in an update: either a value to {@link #set(Object) set}, or a
 * {@link #reset()} that takes the attribute back to none. In JSON a set value is written as the
 * value itself and a reset as {@code null}.
 * @param <T> The type of the attribute
 */
@JsonDeserialize(using = UpdateValue.Deserializer.class)
@Value.Immutable
@ValueStylePackage
public abstract class UpdateValue<T> {
  public static final class Builder<T> extends UpdateValueImpl.Builder<T> {
    Builder() {}
  }

  /**
   * Creates a new {@code UpdateValue.Builder} for this type.
   * @param <T> The type of the attribute
   * @return A new {@code UpdateValue.Builder} instance
   */
  @Nonnull
  public static final <T> UpdateValue.Builder<T> builder() {
    return new UpdateValue.Builder<T>();
  }

  /**
   * An update that sets the attribute to the given value.
   * @param <T> The type of the attribute
   * @param value The new value
   * @return An update setting the value
   */
  @Nonnull
  public static <T> UpdateValue<T> set(T value) {
    return UpdateValue.<T>builder().value(value).build();
  }

  /**
   * An update that takes the attribute back to none.
   * @param <T> The type of the attribute
   * @return An update resetting the value
   */
  @Nonnull
  public static <T> UpdateValue<T> reset() {
    return UpdateValue.<T>builder().build();
  }

  /**
   * The new value.
   * @return The value, or null for a reset
   */
  @JsonValue
  @Nullable
  public abstract T value();

  /**
   * Reads an update value of the type that the property declares; a JSON {@code null} is a
   * reset.
   */
  static final class Deserializer extends JsonDeserializer<UpdateValue<?>>
      implements ContextualDeserializer {
    @Nullable
    private final JavaType valueType;

    Deserializer() {
      this(null);
    }

    private Deserializer(@Nullable JavaType valueType) {
      this.valueType = valueType;
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
      return new Deserializer(ctxt.getContextualType().containedTypeOrUnknown(0));
    }

    @Override
    public UpdateValue<?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
      return set(ctxt.readValue(p, valueType));
    }

    @Override
    public UpdateValue<?> getNullValue(DeserializationContext ctxt) {
      return reset();
    }
  }
}
