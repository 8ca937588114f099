package com.umeng.message;

/**
 * Stand-in for Umeng's push entry class, which the SDK only looks up by name
 * (AppUtils.checkHasUm) to learn that Umeng is present. The served push 6.0.1 AAR's PushAgent
 * fails bytecode verification on the JVM (VerifyError: no stackmap frames), so it cannot load
 * under Robolectric.
 */
public class PushAgent {

    private PushAgent() {
    }
}
