package com.velrano.zombieland.ironsource;

public final class R {
    private R() {
    }
}
