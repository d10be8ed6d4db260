package com.rallaria.pandora.imagepicker;

/** Receives each picker result, as the JSON that the game's object also gets. */
public interface AndroidGalleryListener {
    void onCallback(String json);
}
