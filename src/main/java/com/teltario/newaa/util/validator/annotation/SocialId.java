package com.teltario.newaa.util.validator.annotation;

import com.teltario.newaa.util.validator.rule.SocialIdRule;
import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Saripaar rule: the text is a Taiwan national ID number (one letter, 1 or 2, eight digits, with
 * its check digit). Register it with Validator.registerAnnotation (ValidatorUtil does).
 */
@ValidateUsing(SocialIdRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SocialId {
    int sequence() default -1;

    int messageResId() default -1;

    String message() default "Invalid ID number";
}
