package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

/**
 * Grid of one person's notes, each with its title, last update and the avatar and name of its
 * author. Rows come from the loader as ExpandedNote, built by PostProcessor.
 */
public class NotesAdapter extends BaseArrayAdapter<ExpandedNote> {

    public NotesAdapter(Context context) {
        super(context);
    }

    /**
     * Shows the ExpandedNote rows that PostProcessor made of the loaded data.
     */
    @Override
    public void swapResult(LoaderResult result) {
        // The processed ExpandedNote list replaces the raw notes. A null result is passed on as
        // null.
        super.swapResult(result == null ? null : new LoaderResult<>(result.getProcessedData()));
    }

    @Override
    protected View getView(ExpandedNote instance, View view, ViewGroup parent) {
        if (view == null) {
            view = getInflater().inflate(R.layout.list_item_note, parent, false);
        }
        final Context context = getContext();
        ViewUtils.setTextById(view, R.id.list_item_note_title, instance.mParent.getTitle());
        ViewUtils.setTextById(view, R.id.list_item_note_updated_at, instance.mParent.lastUpdatedAtPhrase(context));
        // Unlocked notes have their lock icon gone rather than invisible.
        ViewUtils.setVisibilityById(view, R.id.list_item_note_locked, instance.mParent.isLocked() ? View.VISIBLE : View.GONE);

        // Notes whose author has no contact row show no author.
        final boolean hasAuthor = instance.mAuthorContact != null;
        ViewUtils.setTextById(view, R.id.list_item_note_author, hasAuthor ? instance.getNameOfLastUpdatingAuthor(context) : null);
        final AvatarCircleView avatar = ViewUtils.findView(view, R.id.list_item_note_avatar);
        // The avatar is loaded only for a known author. Otherwise it is made invisible, keeping
        // its space, and is not reloaded.
        if (hasAuthor) {
            avatar.load(instance.getAvatarOfLastUpdatingAuthor(), instance.getAvatarOfLastUpdatingAuthorId());
        }
        avatar.setVisibility(hasAuthor ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    /**
     * Turns the loaded notes into ExpandedNote rows, each paired with its author's contact.
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor {

        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            // Pairing notes with contacts is done in NoteQuery. This class only hooks it to the
            // loader.
            return NoteQuery.getExpandedNoteResults(loaderResult);
        }
    }
}
