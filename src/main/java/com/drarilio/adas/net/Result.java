package com.drarilio.adas.net;

/**
 * The successful result of a request, carrying type T.
 */
public class Result<T> {
}
