package com.vk.api.sdk.auth;

/** Stand-in for the VK SDK's access scopes (a sign-in service). */
public enum VKScope {
    NOTIFY, FRIENDS, PHOTOS, AUDIO, VIDEO, STORIES, PAGES, STATUS, NOTES, MESSAGES, WALL, ADS, OFFLINE,
    DOCS, GROUPS, NOTIFICATIONS, STATS, EMAIL, MARKET
}
