/*
 * Event with no fields; subscribers select it only by its class.
 */
package com.melsavio.phone.event.model;

public class DismissEvent {
}
