/*
 * Passes a URL to ARequest and names MaxVersion as its analyse class; toString returns the same
 * fixed label.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.MaxVersion;

public class TeacherVersionRequest extends ARequest {
    public TeacherVersionRequest(String url) {
        super(url);
    }

    @Override
    public Class<?> getAnalyseClass() {
        return MaxVersion.class;
    }

    @Override
    public String toString() {
        return "PageRequest test";
    }
}
