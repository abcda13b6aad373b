/*
 * A single-method Java interface, so Kotlin callers can pass a lambda.
 */
package com.King.packs;

public interface admobCloseEvent {
    void setAdmobCloseEvent();
}
