package com.solrotra.sdk.libs;

public final class R {
    private R(){}
}
