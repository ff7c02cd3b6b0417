package com.raldania.xms.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.immutables.value.Value;
import org.immutables.value.Value.Style.BuilderVisibility;
import org.immutables.value.Value.Style.ImplementationVisibility;

/**
 * The Immutables style of the library's value types: a package-private {@code *Impl} class, built
 * through the public {@code Builder} nested in the abstract type, with {@code using} to copy from
 * another instance and singular {@code add} methods for collection elements.
 */
@Target({ElementType.PACKAGE, ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
@Value.Style(
    typeImmutable = "*Impl",
    visibility = ImplementationVisibility.PACKAGE,
    builderVisibility = BuilderVisibility.PACKAGE,
    overshadowImplementation = true,
    builder = "new",
    from = "using",
    depluralize = true,
    depluralizeDictionary = "status:statuses",
    jdkOnly = true)
public @interface ValueStylePackage {
}
