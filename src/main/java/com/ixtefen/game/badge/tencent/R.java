package com.ixtefen.game.badge.tencent;

public final class R {
    private R() {
    }
}
