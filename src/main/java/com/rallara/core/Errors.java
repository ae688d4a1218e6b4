package com.rallara.core;

import com.rallara.core.model.Error;

// pushed errors are buffered and sent in the background
public class Errors {
    private Errors() { /*prevents instantiation*/}

    /**
     * Static entry point, so every caller feeds the same singleton buffer.
     */
    public static void push(Error error) {
        ErrorBuffer.INSTANCE.push(error);
    }
}
