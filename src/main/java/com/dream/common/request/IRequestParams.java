/*
 * Contract for objects that supply raw-typed parameter and header maps.
 */
package com.dream.common.request;

import java.util.HashMap;

public interface IRequestParams {
    public abstract HashMap getParams();

    public abstract HashMap getHead();
}
