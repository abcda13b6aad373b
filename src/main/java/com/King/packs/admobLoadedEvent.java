/*
 * A single-method Java interface; Kotlin callers can hand it a lambda.
 */
package com.King.packs;

public interface admobLoadedEvent {
    void setLoadedEvent();
}
