/*
 * Declares an empty public final class with no declared members.
 */
package com.valvovik.app;

public final class WryActivityKt {
}
