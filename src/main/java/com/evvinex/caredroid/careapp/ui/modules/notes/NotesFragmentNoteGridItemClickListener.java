/*
 * Forwards a grid tap's position to NotesFragment.onNoteGridItemClicked, which looks up the note
 * at that position; the tapped view and row id play no part.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.view.View;
import android.widget.AdapterView;

class NotesFragmentNoteGridItemClickListener implements AdapterView.OnItemClickListener {

//region Fields

private NotesFragment fragment;

//endregion

//region Ctors

NotesFragmentNoteGridItemClickListener(NotesFragment_ViewBinding binding, NotesFragment fragment) {
    this.fragment = fragment;
}

//endregion

//region AdapterView.OnItemClickListener

@Override
public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    this.fragment.onNoteGridItemClicked(position);
}

//endregion

}
