package com.evvinex.caredroid.careapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This {@link QuickReturnView} works like a {@link android.widget.Spinner}: it displays the current selected value
 * and opens a popup list to change it.
 *
 * Moreover it exposes some custom buttons on the right side. Those items can be added, removed and clicked.
 *
 * @see QuickReturnView
 */
public class QuickReturnSelectorView extends QuickReturnView implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
   /**
    * Index selected when items are set without an explicit position, and the initial value of the
    * current selection.
    */
   private static final int DEFAULT_SELECTION = 0;
   /**
    * One id shared by every custom button, so onClick tells them apart from the selector root by
    * id and then identifies the item through the view tag.
    */
   public static final int CUSTOM_SELECTOR_ITEM_VIEW_ID = ViewUtils.generateViewId();

   private ItemAdapter mAdapter;

   private List<Item> mItems;
   private HashSet<CustomItem> mCustomItems;

   private int mCurrentItemSelectedPosition = DEFAULT_SELECTION;

   private LinearLayout mCustomSelectorsRoot;
   private TextView mSelector;
   private ImageView mSelectorCarret;
   private Callback mCallback;

   private final RotateAnimation mSelectorCarretAnimationIn;
   private final RotateAnimation mSelectorCarretAnimationOut;

   /**
    * Its width is only known after the first pre-draw pass, so it stays at its default width until
    * this view has a non-zero size.
    */
   ListPopupWindow mPopupWindow;
   int mViewHeight;
   int mViewWidth;

   final View mSelectorRoot;

   /**
    * Callback allowing to specify what happens when the different items of this {@link QuickReturnSelectorView} are clicked
    *
    */
   public interface Callback
   {
      /**
       * Called when the selection is changed
       *
       * @param position The position of the newly selected item in the list of items
       */
      void onQuickReturnSelectorSelectionChanged(int position);

      /**
       * Called when one of the custom selector items is clicked
       *
       * @param itemId The identifier of the item, as defined by {@link #addCustomSelectorItem(int, int)}
       */
      void onQuickReturnSelectorItemAsked(int itemId);
   }

   public QuickReturnSelectorView(Activity activity)
   {
      this(activity, 0);
   }

   public QuickReturnSelectorView(Activity activity, int paddingTop)
   {
      super(activity, paddingTop);

      // Never null, so callbacks can be invoked without checks.
      mCallback = Fallback.instance;
      mItems = new ArrayList<Item>(5);
      mCustomItems = new HashSet<CustomItem>(5);

      // Carret Animation
      final int mediumAnimationTime = ViewUtils.getMediumAnimTime(activity);
      mSelectorCarretAnimationIn = ViewUtils.createRotateInAnimation(mediumAnimationTime);
      mSelectorCarretAnimationOut = ViewUtils.createRotateOutAnimation(mediumAnimationTime);
      // The listener is removed when the popup opens and only put back here, once the caret has
      // rotated back after dismissal, so a tap during the animation cannot reopen the list.
      mSelectorCarretAnimationIn.setAnimationListener(new Animation.AnimationListener()
      {
         @Override
         public void onAnimationStart(Animation animation)
         {
         }

         @Override
         public void onAnimationEnd(Animation animation)
         {
            // Animation end, reset the on click listener
            mSelectorRoot.setOnClickListener(QuickReturnSelectorView.this);
         }

         @Override
         public void onAnimationRepeat(Animation animation)
         {
         }
      });

      mAdapter = new ItemAdapter(getContext());
      mSelector = (TextView) findViewById(R.id.view_quick_return_selector_label);
      mSelectorCarret = (ImageView) findViewById(R.id.view_quick_return_selector_carret);
      mCustomSelectorsRoot = (LinearLayout) findViewById(R.id.view_quick_return_selector_custom_anchor);
      mPopupWindow = new ListPopupWindow(activity);
      // The popup hangs below the bottom separator, so it opens just under this view.
      mPopupWindow.setAnchorView(findViewById(R.id.view_quick_return_bottom_separator));

      // Pre-Lollipop popups need an explicit background; newer platforms use the theme's popup
      // styling.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      {
         mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.view_quick_return_popup_background));
      }

      mPopupWindow.setAnimationStyle(R.style.QuickReturnSelectorAnimation);
      mPopupWindow.setOnItemClickListener(this);
      // Dismissal starts the caret animation that restores the root click listener, so this
      // listener must stay set or the selector stops responding.
      mPopupWindow.setOnDismissListener(this);
      mPopupWindow.setAdapter(mAdapter);

      mSelectorRoot = findViewById(R.id.view_quick_return_selector_root);
      mSelectorRoot.setOnClickListener(this);

      // The ListPopupWindow only has a setWidth method, so we need width, now !
      getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
      {
         @Override
         public boolean onPreDraw()
         {
            // Runs before every draw, so the popup width follows any later resize of this view.
            mViewWidth = getWidth();
            mViewHeight = getHeight();

            // Before the first layout both sizes are zero; setting a zero width would make the
            // popup invisible.
            if (mViewWidth > 0 && mViewHeight > 0)
            {
               mPopupWindow.setWidth(mViewWidth);
            }
            // Returning true lets the current draw proceed.
            return true;
         }
      });
   }

   @Override
   protected int getLayoutId()
   {
      return R.layout.view_quick_return_selector;
   }

   /**
    * Sets a callback allowing to specify what happens when the different items of this {@link QuickReturnSelectorView} are clicked
    *
    * @param callback The callback, or {@code null} to use a callback that does nothing
    */
   public void setCallback(Callback callback)
   {
      mCallback = callback == null ? Fallback.instance : callback;
   }

   /**
    * Defines the string array to display in this selector, with the {@link #DEFAULT_SELECTION}
    *
    * @param arrayResourceId An ID indicating a string-array resource to use as list of items for this {@link QuickReturnSelectorView}
    */
   public void setItems(int arrayResourceId)
   {
      setItems(arrayResourceId, DEFAULT_SELECTION);
   }

   /**
    * Defines the string array to display in this selector, with the {@link #DEFAULT_SELECTION}
    *
    * @param items Array of {@link String} to use as list of items for this {@link QuickReturnSelectorView}
    */
   public void setItems(String[] items)
   {
      setItems(items, DEFAULT_SELECTION);
   }

   /**
    * Defines the string array to display in this selector, and the position of the
    * currently selected item
    *
    * @param stringArrayResId An ID indicating a string-array resource to use as list of items for this {@link QuickReturnSelectorView}
    * @param position         The position of the selected item.
    */
   public void setItems(int stringArrayResId, int position)
   {
      setItems(getResources().getStringArray(stringArrayResId), position);
   }

   /**
    * Defines the string array to display in this selector, and the position of the
    * currently selected item
    *
    * @param items    Array of {@link String} to use as list of items for this {@link QuickReturnSelectorView}
    * @param position The position of the selected item.
    */
   public void setItems(String[] items, int position)
   {
      // A null or empty array is ignored and keeps the previous items and selection.
      if (items != null && items.length > 0)
      {
         mItems.clear();

         for (String item : items)
         {
            mItems.add(Item.create(item));
         }

         mAdapter.setItems(mItems);
         // Forced refresh, because the label must show the new text even when the position index
         // did not change.
         setCurrentSelectedItemPosition(position, true);
      }
   }

   /**
    * Add a custom selector item, based on a drawable resource defined by its ID
    *
    * @param itemId     Identifier for the item
    * @param drawableId An ID indicating a drawable resource to use as image for this {@link QuickReturnSelectorView}'s item
    */
   public void addCustomSelectorItem(int itemId, int drawableId)
   {
      // Duplicate ids are ignored, so each itemId maps to at most one button.
      if (containsCustomItem(itemId) == null)
      {
         final ImageButton newCustomSelectorItem = setupSelectorButton();
         newCustomSelectorItem.setImageResource(drawableId);
         addNewCustomSelectorItem(itemId, newCustomSelectorItem);
      }
   }

   /**
    * Add a custom selector item, based on a drawable
    *
    * @param itemId   Identifier for the item
    * @param drawable {@link android.graphics.drawable.Drawable}
    */
   public void addCustomSelectorItem(int itemId, Drawable drawable)
   {
      if (containsCustomItem(itemId) == null)
      {
         final ImageButton customSelectorItem = setupSelectorButton();
         customSelectorItem.setImageDrawable(drawable);
         addNewCustomSelectorItem(itemId, customSelectorItem);
      }
   }

   private void addNewCustomSelectorItem(int itemId, ImageButton customSelectorItem)
   {
      View separator = setupSeparatorView();

      // Each button is preceded by its own separator, and both are removed together with the item.
      mCustomSelectorsRoot.addView(separator);
      mCustomSelectorsRoot.addView(customSelectorItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

      // CustomItem sets itself as the button's tag, which onClick reads back.
      mCustomItems.add(CustomItem.create(itemId, customSelectorItem, separator));
   }

   private View setupSeparatorView()
   {
      View separator = new View(getContext());
      separator.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_separator_width), LayoutParams.MATCH_PARENT));
      separator.setBackgroundResource(R.color.divider);
      return separator;
   }

   private ImageButton setupSelectorButton()
   {
      final ImageButton customSelectorItem = new ImageButton(getContext());
      final int pad = (int) getResources().getDimension(R.dimen.quick_return_selector_view_selector_padding);
      final int[] attrs = new int[] {
            android.R.attr.selectableItemBackground
      };
      // Resolves the theme's selectable background so the button shows touch feedback.
      final TypedArray array = getContext().obtainStyledAttributes(attrs);
      if (array != null)
      {
         ViewUtils.setBackgroundCompat(customSelectorItem, array.getDrawable(0));
         array.recycle();
      }

      // Every custom button gets this same id; see CUSTOM_SELECTOR_ITEM_VIEW_ID.
      customSelectorItem.setId(CUSTOM_SELECTOR_ITEM_VIEW_ID);
      customSelectorItem.setPadding(pad, pad, pad, pad);
      customSelectorItem.setAdjustViewBounds(true);
      customSelectorItem.setOnClickListener(this);
      return customSelectorItem;
   }

   /**
    * Remove a selector item, based on its defined identifier
    *
    * @param itemId Identifier for the item
    */
   public void removeCustomSelectorItem(int itemId)
   {
      CustomItem item = containsCustomItem(itemId);
      if (item != null)
      {
         mCustomSelectorsRoot.removeView(item.button);
         mCustomSelectorsRoot.removeView(item.separator);
         mCustomItems.remove(item);
      }
   }

   /**
    * Get the currently selected item position
    *
    * @return The currently selected item position
    */
   public int getCurrentSelectedItemPosition()
   {
      return mCurrentItemSelectedPosition;
   }

   /**
    * Define the index of the currently selected element
    *
    * @param position The position of the selected item.
    */
   public void setCurrentSelectedItemPosition(int position)
   {
      setCurrentSelectedItemPosition(position, false);
   }

   /**
    * Define the index of the currently selected element
    *
    * @param position        The position of the selected item.
    * @param isInitialOption When set to {@code true} the displayed selection is refreshed even if the position
    *                        did not change
    */
   private void setCurrentSelectedItemPosition(int position, boolean isInitialOption)
   {
      // The position is not range-checked; a value outside the item list throws when the label is
      // read, and so does any call before setItems.
      if (mCurrentItemSelectedPosition != position || isInitialOption)
      {
         mCurrentItemSelectedPosition = position;
         // Redraws the list so the check mark moves to the new row.
         mAdapter.notifyDataSetChanged();
         mSelector.setText(mItems.get(mCurrentItemSelectedPosition).text);
      }
   }

   @Override
   public void onClick(View v)
   {
      if (v.getId() == CUSTOM_SELECTOR_ITEM_VIEW_ID)
      {
         final CustomItem item = (CustomItem) v.getTag();
         mCallback.onQuickReturnSelectorItemAsked(item.itemId);
      }
      else
      {
         // Any other view using this listener with a different id is ignored.
         switch (v.getId())
         {
            case R.id.view_quick_return_selector_root:
               // Ignore clicks until the carret animation
               // restores the listener.
               mSelectorRoot.setOnClickListener(null);
               showSelectionList();
               break;
         }
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      // Goes through setSelection so the popup closes and the callback fires even when the same
      // row is tapped again.
      setSelection(position);
   }

   /**
    * Dismiss the popup, select the given item and notify the callback,
    * even if the item was already selected.
    *
    * @param position Position of the item to select
    */
   public void setSelection(int position)
   {
      // Dismissal starts the caret in-animation, which re-enables the selector root.
      dismiss();
      setCurrentSelectedItemPosition(position);
      mCallback.onQuickReturnSelectorSelectionChanged(getCurrentSelectedItemPosition());
   }

   @Override
   public void onDismiss()
   {
      mSelectorCarret.startAnimation(mSelectorCarretAnimationIn);
   }

   private void showSelectionList()
   {
      // Prevents double show while already open.
      if (!isPopupWindowShowing())
      {
         mPopupWindow.setSelection(mCurrentItemSelectedPosition);
         // Set again on each show so dismissal always reaches this view.
         mPopupWindow.setOnDismissListener(this);
         mPopupWindow.show();
         // The list view exists only after show(), so dividers can only be removed after it.
         mPopupWindow.getListView().setDivider(null);
         mPopupWindow.getListView().setDividerHeight(0);
         mSelectorCarret.startAnimation(mSelectorCarretAnimationOut);
      }
   }

   public boolean isPopupWindowShowing()
   {
      return mPopupWindow != null && mPopupWindow.isShowing();
   }

   @Override
   public Parcelable onSaveInstanceState()
   {
      final Parcelable superState = super.onSaveInstanceState();
      final State state = new State(superState);

      // Only the selected position is saved; the items themselves must be set again by the owner.
      state.selectedPosition = mCurrentItemSelectedPosition;

      return state;
   }

   @Override
   public void onRestoreInstanceState(Parcelable state)
   {
      if (!(state instanceof State))
      {
         super.onRestoreInstanceState(state);
      }
      else
      {
         final State savedState = (State) state;
         // The parent state has to be restored first, then the saved position is applied.
         super.onRestoreInstanceState(savedState.getSuperState());

         // Forced refresh; requires items already set, since the label is read from mItems.
         setCurrentSelectedItemPosition(savedState.selectedPosition, true);
      }
   }

   /**
    * Linear scan over the custom items; returns null when no item has that id.
    */
   private CustomItem containsCustomItem(int itemId)
   {
      if (mCustomItems != null && mCustomItems.size() > 0)
      {
         for (CustomItem item : mCustomItems)
         {
            if (item.itemId == itemId)
            {
               return item;
            }
         }
      }
      return null;
   }

   public void dismiss()
   {
      mPopupWindow.dismiss();
   }

   /**
    * The adapter shares the view's item list rather than a copy, so later changes to mItems show
    * up after notifyDataSetChanged.
    */
   private class ItemAdapter extends BaseAdapter
   {
      private final LayoutInflater inflater;
      private List<Item> items;
      private QuickReturnSelectorView selectorView;

      public ItemAdapter(Context context)
      {
         selectorView = QuickReturnSelectorView.this;
         inflater = CareDroidTheme.createThemedInflater(context);
      }

      public final void setItems(List<Item> items)
      {
         this.items = items;
         notifyDataSetChanged();
      }

      @Override
      public Object getItem(int position)
      {
         return items.get(position);
      }

      @Override
      public long getItemId(int position)
      {
         // The position doubles as the stable id.
         return position;
      }

      @Override
      public int getCount()
      {
         return items != null ? items.size() : 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         if (convertView == null)
         {
            convertView = inflater.inflate(R.layout.list_item_quick_return_selector, parent, false);
         }

         final Item item = items.get(position);
         CheckedTextView view = (CheckedTextView) convertView;
         view.setText(item.text);
         // The row is checked when its position matches the view's current selection, read again
         // on every bind.
         view.setChecked(selectorView.getCurrentSelectedItemPosition() == position);
         return convertView;
      }
   }

   static class State extends BaseSavedState
   {
      public static final Parcelable.Creator<State> CREATOR = new Creator() {

         @Override
         public final Object createFromParcel(Parcel in)
         {
            return new State(in);
         }

         @Override
         public final Object[] newArray(int size)
         {
            return new State[size];
         }
      };
      int selectedPosition = 0;

      private State(Parcel in)
      {
         super(in);
         // Read order must match writeToParcel: the parent state comes first, then the position.
         selectedPosition = in.readInt();
      }

      @Override
      public void writeToParcel(Parcel out, int flags)
      {
         super.writeToParcel(out, flags);
         out.writeInt(selectedPosition);
      }

      State(Parcelable superState)
      {
         super(superState);
      }
   }

   /**
    * Internal class allowing to store data.
    *
    */
   private static class Item
   {
      String text;

      private Item(String text)
      {
         this.text = text;
      }

      static Item create(String text)
      {
         return new Item(text);
      }
   }

   /**
    * Internal class allowing to store data.
    *
    */
   private static class CustomItem
   {
      int itemId;
      View button;
      View separator;

      private CustomItem(int itemId, View button, View separator)
      {
         this.itemId = itemId;
         this.button = button;
         this.separator = separator;
         // The tag links the button back to its item for click handling.
         this.button.setTag(this);
      }

      public static CustomItem create(int itemId, View button, View separator)
      {
         return new CustomItem(itemId, button, separator);
      }
   }

   /**
    * Default implementation of the {@link Callback} interface that will be called when there's no explicit one attached to this view.
    *
    * It allows avoiding null pointers worries.
    *
    */
   private static class Fallback implements Callback
   {
      /**
       * Shared stateless instance used whenever no callback is set.
       */
      private static final Callback instance = new Fallback();

      @Override
      public void onQuickReturnSelectorSelectionChanged(int position)
      {
         // Do nothing
      }

      @Override
      public void onQuickReturnSelectorItemAsked(int itemId)
      {
         // Do nothing
      }
   }
}
