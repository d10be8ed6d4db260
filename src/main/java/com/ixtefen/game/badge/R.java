package com.ixtefen.game.badge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}
