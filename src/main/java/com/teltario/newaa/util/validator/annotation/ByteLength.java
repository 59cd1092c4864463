package com.teltario.newaa.util.validator.annotation;

import com.teltario.newaa.util.validator.rule.ByteLengthRule;
import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Saripaar rule: the text takes at most max bytes in UTF-8, the size the server stores it in.
 * Register it with Validator.registerAnnotation (ValidatorUtil does).
 */
@ValidateUsing(ByteLengthRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ByteLength {
    int max() default Integer.MAX_VALUE;

    int sequence() default -1;

    int messageResId() default -1;

    String message() default "Too long";
}
