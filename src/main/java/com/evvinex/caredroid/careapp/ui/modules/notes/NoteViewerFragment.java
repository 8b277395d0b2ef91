package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;

/**
 * The viewer a tap on a note in NotesFragment asks for: the note shown in its editor, so it can be
 * changed and saved (an update the server no longer holds is told by NotesConnector).
 */
@ModuleFragment(name = "notes", action = "viewer")
public class NoteViewerFragment extends NoteEditFragment {

    public static NoteViewerFragment newInstance(Uri uri) {
        NoteViewerFragment viewerFragment = new NoteViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        viewerFragment.setArguments(args);
        // The instance is kept over configuration changes, so its fields survive a rotation
        // instead of being rebuilt from the uri argument.
        viewerFragment.setRetainInstance(true);
        return viewerFragment;
    }
}
