/*
 * Declares TraceManagerJus as an empty class with no members.
 */
package com.dralatro.lee.tracesplay.data;

public class TraceManagerJus {
}
