package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of the people a calendar event is assigned to; each row shows a name and a small
 * avatar.
 */
public class CalendarAssignedAdapter extends ArrayAdapter<CalendarEvent.ResponsiblePerson>
{
    // region Fields
    private final LayoutInflater mInflater;
    // endregion

    // region Constructors
    public CalendarAssignedAdapter(final Context context, final int resource)
    {
        // Starts with an empty mutable list so that later refresh calls can clear it and add to
        // it.
        this(context, resource, new ArrayList<CalendarEvent.ResponsiblePerson>());
    }

    public CalendarAssignedAdapter(final Context context, final int resource, final List<CalendarEvent.ResponsiblePerson> data)
    {
        super(context, resource, data);
        mInflater = CareDroidTheme.createThemedInflater(context);
    }
    // endregion

    // region Public API
    public void refresh(final List<CalendarEvent.ResponsiblePerson> data)
    {
        // Replaces the whole contents; a null list passed in is not guarded against here.
        clear();
        addAll(data);
    }
    // endregion

    // region Override ArrayAdapter<ResponsiblePerson>
    @Override
    public boolean isEnabled(final int position)
    {
        // Rows only display information, so none of them can be clicked or selected.
        return false;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View view = convertView;
        // Recycled rows are reused as they are; a new row is inflated only when none is handed in.
        if (convertView == null)
        {
            view = mInflater.inflate(R.layout.list_item_responsible_person, null);
        }

        final CalendarEvent.ResponsiblePerson person = getItem(position);
        final TextView ownerName = (TextView) view.findViewById(R.id.list_item_beloved_name);
        ownerName.setText(person.getBestNameOrYou());
        final AvatarCircleView ownerAvatar = (AvatarCircleView) view.findViewById(R.id.list_item_beloved_avatar);
        final String avatar = person.getAvatarSmaller();
        // An empty or invalid avatar URL is passed on as null, so the avatar view draws one. The
        // responsible person carries no local id, so the drawn avatar is not tied to a person.
        ownerAvatar.load(TextUtils.isEmpty(avatar) || GsonFactory.isInvalidAvatar(avatar) ? null : avatar, 0L);
        return view;
    }

    // endregion
}
