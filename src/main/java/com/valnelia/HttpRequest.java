package com.valnelia;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class HttpRequest {
}
