package com.bridetia.phaseout.networking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a single @Body value that is sent as a one-property JSON object named by value(), for
 * example {"gameId":5}. SimpleConverterFactory reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BodyProp {
    String value();
}
