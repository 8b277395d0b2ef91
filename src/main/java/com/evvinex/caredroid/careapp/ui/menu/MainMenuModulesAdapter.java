/*
 * A list adapter that shows the modules for one person in the main menu, or in the everyone menu
 * when switched. The selected row is drawn in the beloved color and the other rows in gray.
 * Setting the person or the everyone flag rebuilds the list from ModulesProvider: it filters by
 * menu visibility and places the person's chosen modules by their index in that person's list. The
 * rebuild writes positions into the shared ModuleConfig objects, so a static identity map keeps
 * each config's first-seen position as its base. Until a person is set the list is empty and the
 * count is zero.
 */
package com.evvinex.caredroid.careapp.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.ModuleSettings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class MainMenuModulesAdapter extends BaseAdapter
{
    private final Context             mContext;
    private final LayoutInflater      mInflater;
    private List<ModuleConfig>        mModuleConfigList;
    private Person                    mPerson;
    private boolean                   mIsSwitchedToEveryone;
    private int                       mSelectedPosition;
    private final int                 mColorGray;
    private int                       mColorBeloved;
    /**
     * Keyed by object identity, not equality, and static, so base positions last across adapter
     * instances and rebuilds.
     */
    private static final Map<ModuleConfig, Integer> sBasePositions = new IdentityHashMap<ModuleConfig, Integer>();
    
    public MainMenuModulesAdapter(final Context mContext) {
        super();
        this.mContext = mContext;
        this.mInflater = CareDroidTheme.createThemedInflater(mContext);
        // With a null person, rebuildList returns an empty list, so a new adapter shows nothing.
        this.mModuleConfigList = rebuildList(null, false);
        this.mColorGray = ResourcesCompat.getColor(mContext.getResources(), R.color.grey_600, mContext.getTheme());
        this.mColorBeloved = CareDroidTheme.getInstance().getDefaultTheme().primaryColor;
    }
    
    /**
     * Records a config's position the first time it is seen and returns that stored value
     * afterwards, so later setPosition calls never move the base.
     */
    private static int getBasePosition(final ModuleConfig moduleConfig) {
        Integer base = sBasePositions.get(moduleConfig);
        if (base == null) {
            base = moduleConfig.getPosition();
            sBasePositions.put(moduleConfig, base);
        }
        return base;
    }

    private static List<ModuleConfig> rebuildList(final Person person, final boolean everyone) {
        final List<ModuleConfig> allModules = ModulesProvider.getInstance().get();
        final ArrayList<ModuleConfig> result = new ArrayList<ModuleConfig>();
        if (person != null) {
            final List<String> modulesList = person.getModulesList();
            // With no chosen modules, each config visible in the target menu is kept except the
            // one named resources, and no positions are changed.
            if (modulesList == null || modulesList.size() <= 0) {
                for (final ModuleConfig moduleConfig : allModules) {
                    if ((everyone ? moduleConfig.showsInEveryoneMenu() : moduleConfig.showsInMainMenu()) && !moduleConfig.getName().equals("resources")) {
                        result.add(moduleConfig);
                    }
                }
            }
            else {
                for (final ModuleConfig moduleConfig : allModules) {
                    if (everyone ? moduleConfig.showsInEveryoneMenu() : moduleConfig.showsInMainMenu()) {
                        final String name = moduleConfig.getName();
                        final boolean isResources = name.equals("resources");
                        // Read before setPosition below, so the first call for each config records
                        // its untouched provider position.
                        final int basePosition = getBasePosition(moduleConfig);
                        // Example: for the list [b, a], module a gets position 1 and b gets 0.
                        if (modulesList.contains(name)) {
                            // setPosition changes the shared ModuleConfig from the provider. Any
                            // later rebuild starts from the position recorded before the first change.
                            moduleConfig.setPosition(modulesList.indexOf(name));
                            result.add(moduleConfig);
                        }
                        else {
                            // Modules not in the person's list are placed before or after it by their relative position
                            moduleConfig.setPosition(((moduleConfig.getRelativePosition() == ModuleConfig.RelativePosition.HEADER) ? (-modulesList.size()) : ((moduleConfig.getRelativePosition() == ModuleConfig.RelativePosition.FOOTER) ? modulesList.size() : 0)) + basePosition);
                            // The resources config still gets a position here, but it is left out
                            // when the person has not chosen it.
                            if (!isResources) {
                                result.add(moduleConfig);
                            }
                        }
                    }
                }
            }
            // Sorting uses the provider's comparator and happens only when a person is given;
            // otherwise the empty list is returned as it is.
            Collections.sort(result, new ModulesProvider.ModuleComparator());
        }
        return result;
    }
    
    public int getSelectedPosition() {
        return this.mSelectedPosition;
    }
    
    /**
     * There is no range check, so an index outside the list highlights no row.
     */
    public void setSelectedPosition(final int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
        this.notifyDataSetChanged();
    }
    
    public Person getPerson() {
        return this.mPerson;
    }
    
    public void setPerson(final Person mPerson, final boolean mIsSwitchedToEveryone) {
        this.mPerson = mPerson;
        this.mIsSwitchedToEveryone = mIsSwitchedToEveryone;
        this.mModuleConfigList = rebuildList(this.mPerson, this.mIsSwitchedToEveryone);
        // The everyone view does not change the current beloved; otherwise mPerson must not be
        // null, since getLocalId is called on it.
        if (!mIsSwitchedToEveryone) {
            SettingsController.getInstance().setCurrentBelovedId(mPerson.getLocalId());
        }
        this.notifyDataSetChanged();
    }
    
    public void setModuleColor(final int mColorBeloved) {
        this.mColorBeloved = mColorBeloved;
        this.notifyDataSetChanged();
    }
    
    public boolean isSwitchedToEveryone() {
        return this.mIsSwitchedToEveryone;
    }
    
    public void setSwitchedToEveryone(final boolean mIsSwitchedToEveryone) {
        this.mIsSwitchedToEveryone = mIsSwitchedToEveryone;
        // If no person has been set, this rebuild gives an empty list.
        this.mModuleConfigList = rebuildList(this.mPerson, this.mIsSwitchedToEveryone);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup viewGroup) {
        View inflate;
        // A recycled row view is reused as it is; every field set below is rewritten, so nothing
        // from its earlier row is left.
        if (view == null) {
            inflate = this.mInflater.inflate(R.layout.list_item_module, viewGroup, false);
        }
        else {
            inflate = view;
        }
        final Resources resources = this.mContext.getResources();
        final ModuleConfig moduleConfig = this.mModuleConfigList.get(position);
        final TextView textView = (TextView)inflate.findViewById(R.id.list_item_module_name);
        final ImageView imageView = (ImageView)inflate.findViewById(R.id.list_item_module_icon);
        imageView.setImageDrawable(moduleConfig.getIcon());
        int color;
        if (this.mSelectedPosition == position) {
            color = this.mColorBeloved;
        }
        else {
            color = this.mColorGray;
        }
        textView.setTextColor(color);
        imageView.setColorFilter(color);
        textView.setText(moduleConfig.getTitle());
        // Uses mPerson with no null check, which depends on getCount returning 0 until a person is
        // set.
        final ModuleSettings moduleSettings = this.mPerson.getModuleSettings();
        // Only the resources module takes its icon, title and font color from the person's
        // settings.
        if (moduleSettings != null && moduleConfig.getName().equals("resources")) {
            final String iconName = this.mPerson.getModuleSettings().getResources().getIconName();
            if (!TextUtils.isEmpty(iconName)) {
                final int identifier = resources.getIdentifier(iconName, "drawable", this.mContext.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, so the config's icon set
                // above stays.
                if (identifier > 0) {
                    imageView.setImageResource(identifier);
                }
            }
            textView.setText(moduleSettings.getResources().getTitle());
            final Integer fontColor = moduleSettings.getResources().getFontColor();
            if (fontColor != null) {
                // OR-ing 0xFF000000 forces full opacity, so 0x336699 becomes 0xFF336699.
                textView.setTextColor(fontColor | 0xFF000000);
            }
        }
        return inflate;
    }

    @Override
    public int getCount() {
        int size;
        // Returns 0 until a person is set, even though the constructor already built a list.
        if (this.mPerson != null && this.mModuleConfigList != null) {
            size = this.mModuleConfigList.size();
        }
        else {
            size = 0;
        }
        return size;
    }

    @Override
    public Object getItem(final int index) {
        return this.mModuleConfigList.get(index);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    /**
     * Matches by reference, like the identity map, and returns -1 when the config is not in the
     * current list.
     */
    public int indexOf(final ModuleConfig moduleConfig) {
        for (int i = 0; i < this.mModuleConfigList.size(); ++i) {
            if (this.mModuleConfigList.get(i) == moduleConfig) {
                return i;
            }
        }
        return -1;
    }
}
