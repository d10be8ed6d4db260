/*
 * Entry activity. It fills in the inherited resource-decompress flow with an event handler and
 * with the layout, view and string resources its screen uses, then starts that flow. Both fields
 * are assigned before startResourceDecompresss is called, so they are already set when the flow
 * starts.
 */
package com.garlavel.allstar;

import android.os.Bundle;

import com.garlavel.resources.IResourceDecompressEventHandler;
import com.garlavel.resources.IResourceDecompressViewProvider;
import com.garlavel.resources.ResourceDecompressActivity;

/**
 * The app's entry: unpacks the game's resources when needed, then starts the game engine.
 */
public class LauncherActivity extends ResourceDecompressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain instance of the handler class with nothing overridden, so its own handling
        // applies.
        eventHandler = new IResourceDecompressEventHandler();
        // Each getter returns a resource id from this app's R: the screen layout, the progress
        // container, bar and number views, and the error dialog's title, message and confirm text.
        viewProvider = new IResourceDecompressViewProvider() {
            @Override
            public int GetContainer() {
                return R.layout.activity_extractor;
            }

            @Override
            public int GetProgressBarContainer() {
                return R.id.extractor_progress_container;
            }

            @Override
            public int GetProgressBar() {
                return R.id.extractor_progress_bar;
            }

            @Override
            public int GetProgressBarNum() {
                return R.id.extractor_progress_number;
            }

            @Override
            public int GetErrorDialogTitle() {
                return R.string.extractor_error_dialog_title;
            }

            @Override
            public int GetErrorDialogMessage() {
                return R.string.extractor_error_dialog_message;
            }

            @Override
            public int GetErrorDialogConfirm() {
                return R.string.extractor_error_dialog_positive_btn;
            }
        };
        // Called last, so both fields are already set when it runs.
        startResourceDecompresss();
    }
}
