/*
 * Forwards a grid long press's position to NotesFragment.OnNoteGridItemLongClicked and returns its
 * result, so the fragment decides whether the press is consumed; its shown code always returns
 * true.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.view.View;
import android.widget.AdapterView;

class NotesFragmentNoteGridItemLongClickListener implements AdapterView.OnItemLongClickListener {

//region Fields

private NotesFragment fragment;

//endregion

//region Ctors

NotesFragmentNoteGridItemLongClickListener(NotesFragment_ViewBinding binding, NotesFragment fragment) {
    this.fragment = fragment;
}

//endregion

//region AdapterView.OnItemLongClickListener

@Override
public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
    return this.fragment.OnNoteGridItemLongClicked(position);
}

//endregion

}
