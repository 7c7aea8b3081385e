/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.dralatro.oneononetutor.notification;

public class a {
}
