package com.dorlevo.nettool;

public final class R {
    private R() {
    }
}
