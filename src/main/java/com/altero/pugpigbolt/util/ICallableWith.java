package com.altero.pugpigbolt.util;

/**
 * A function of one value.
 */
public interface ICallableWith<A, R> {
    R call(A a);
}
