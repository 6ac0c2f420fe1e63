/*
 * Stand-in for the lambda helper library, which no registry serves. rethrow hands on to jOOλ, so a
 * checked exception thrown inside the function reaches the caller unwrapped.
 */
package com.zoho.commons.function;

import java.util.function.Function;

import org.jooq.lambda.Sneaky;
import org.jooq.lambda.fi.util.function.CheckedFunction;

public class LuckyLambdas {

    public static <T, R> Function<T, R> rethrow(CheckedFunction<T, R> function) {
        return Sneaky.function(function);
    }
}
