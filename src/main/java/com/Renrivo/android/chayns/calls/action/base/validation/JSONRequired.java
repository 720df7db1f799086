package com.Renrivo.android.chayns.calls.action.base.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a call (or of an object nested in a call) that the page's JSON must carry,
 * with a value other than null. {@link com.Renrivo.android.chayns.calls.ChaynsCalls} checks it
 * before the call runs and answers a missing field with
 * {@link com.Renrivo.android.chayns.calls.ChaynsCalls#ERROR_REQUIRED_FIELD_MISSING}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONRequired {
}
