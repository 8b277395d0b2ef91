package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells which fields of a person's profile are filled in: the name and address of the contact, the
 * birth date, gender, allergies and conditions of the dossier; parcelable so it can be handed to
 * the onboarding profile module.
 */
public final class ProfileCompletion implements Parcelable {

  /** The fields a complete profile has, by the keys isCompleted answers for. */
  private static final String[] KEYS = {"name", "address", "born_on", "gender", "allergies", "conditions"};

  /**
   * Keys in the order first marked, never twice, so the size is at most KEYS.length.
   */
  private final List<String> mCompleted = new ArrayList<>();

  public ProfileCompletion() {}

  public void reset() {
    mCompleted.clear();
  }

  /**
   * Records the contact's name and address when they are filled in.
   */
  public void mark(Contact contact) {
    // A null contact leaves the earlier marks as they are.
    if (contact != null) {
      set("name", contact.getFullName());
      set("address", contact.getAddress());
    }
  }

  /**
   * Records the dossier's birth date, gender, allergies and conditions when they are filled in.
   */
  public void mark(Dossier dossier) {
    if (dossier != null) {
      set("born_on", dossier.getBirthDate());
      set("gender", dossier.getGender());
      set("allergies", dossier.getAllergies());
      set("conditions", dossier.getConditions());
    }
  }

  private void set(String key, String value) {
    // An empty value removes the key, so a field cleared since the last mark lowers the
    // completion.
    if (TextUtils.isEmpty(value)) {
      mCompleted.remove(key);
    } else if (!mCompleted.contains(key)) {
      mCompleted.add(key);
    }
  }

  public boolean isCompleted(String key) {
    return mCompleted.contains(key);
  }

  /**
   * @return the part of the fields filled in, from 0 to 1
   */
  public float getPercentage() {
    // 4 of 6 fields give 0.667.
    return (float) mCompleted.size() / KEYS.length;
  }

  /**
   * @return the percentage of the fields filled in, rounded to a whole number
   */
  public int getRoundedPercentage() {
    // 4 of 6 fields give 67.
    return Math.round(getPercentage() * 100);
  }

  /**
   * True from a rounded 90 percent on.
   */
  public boolean isCompletedEnough() {
    // With 6 keys, 5 filled give only 83, so only all 6 reach 90.
    return getRoundedPercentage() >= 90;
  }

  /**
   * True when every field is filled in.
   */
  public boolean isReallyCompleted() {
    return mCompleted.size() == KEYS.length;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The list alone is written; the Parcel constructor reads it back in the same form.
    dest.writeStringList(mCompleted);
  }

  protected ProfileCompletion(Parcel in) {
    // Fills the list created with the field, which starts empty.
    in.readStringList(mCompleted);
  }

  public static final Creator<ProfileCompletion> CREATOR = new Creator<ProfileCompletion>() {
    @Override
    public ProfileCompletion createFromParcel(Parcel source) {return new ProfileCompletion(source);}

    @Override
    public ProfileCompletion[] newArray(int size) {return new ProfileCompletion[size];}
  };
}
