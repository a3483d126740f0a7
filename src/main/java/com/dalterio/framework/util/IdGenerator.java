package com.dalterio.framework.util;

import java.util.UUID;

public class IdGenerator {
    /**
     * Returns a random UUID with its hyphens removed, which leaves 32 lowercase hex characters.
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
