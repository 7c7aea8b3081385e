package com.github.ppamorim.dragger;

/**
 * Stand-in for Dragger's DraggerPosition (com.github.ppamorim.dragger, not served by any
 * registry): the edge a dragged screen leaves by.
 */
public enum DraggerPosition {
    LEFT, RIGHT, TOP, BOTTOM
}
