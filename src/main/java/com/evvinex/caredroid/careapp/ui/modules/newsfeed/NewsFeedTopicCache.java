/*
 * Holds news feed topics keyed by integer in insertion order, each paired with the selection it
 * started with and its current selection. changeState edits only the current selection. isChanged
 * reports whether any entry now differs from its original, which tells callers whether the user
 * made an edit.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.utils.MutablePairCompat;
import com.evvinex.caredroid.careapp.utils.PairCompat;

import java.util.LinkedHashMap;
import java.util.Map;

public class NewsFeedTopicCache extends LinkedHashMap<Integer, NewsFeedTopicCache.Value> {

   public boolean isTopicExists(NewsFeedTopic topic) {
      for (Map.Entry<Integer, NewsFeedTopicCache.Value> entry : entrySet()) {
         // Compares topics by their mTopic text, so two null texts count as a match.
         if (TextUtils.equals(entry.getValue().getTopic().mTopic, topic.mTopic)) {
            return true;
         }
      }
      return false;
   }

   public void changeState(NewsFeedTopic topic, boolean modifiedState) {
      for (Map.Entry<Integer, NewsFeedTopicCache.Value> entry : entrySet()) {
         // Matches by reference, so only the exact instance stored in the cache is updated. An
         // equal copy, or a topic not in the cache, changes nothing.
         if (entry.getValue().getTopic() == topic) {
            entry.getValue().setSelected(modifiedState);
            break;
         }
      }
   }

   public boolean isChanged() {
      for(NewsFeedTopicCache.Value value : values()) {
         // Toggling a topic and then toggling it back restores equality, so isChanged returns
         // false again.
         if (value.isOriginallySelected() != value.isSelected()) {
            return true;
         }
      }
      return false;
   }

   /**
    * first holds the original state and is never changed by these methods, and second is the
    * editable one. The getters unbox, so a null passed to the constructor throws
    * NullPointerException when read.
    */
   public static class State extends MutablePairCompat<Boolean, Boolean> {

      public State(Boolean originalState, Boolean modifiedState) {
         super(originalState, modifiedState);
      }

      public boolean getOriginalState() {
         return first;
      }

      public boolean getModifiedState() {
         return second;
      }

      public void setModifiedState(boolean modifiedState) {
         second = modifiedState;
      }
   }

   public static class Value extends PairCompat<NewsFeedTopic, State> {

      public Value(NewsFeedTopic newsFeedTopic, State state) {
         super(newsFeedTopic, state);
      }

      public NewsFeedTopic getTopic() {
         return first;
      }

      public boolean isOriginallySelected() {
         return second.getOriginalState();
      }

      public boolean isSelected() {
         return second.getModifiedState();
      }

      public void setSelected(boolean selected) {
         second.setModifiedState(selected);
      }
   }
}
