/*
 * Sorts cards into insurance, driver's license and other groups using CardsResolver label checks,
 * and sets a flag for each group that has at least one card. mark fills the lists and flags and
 * orders each list newest first; the is... queries then only read the flags. Cards whose label
 * matches no group are dropped. The flags and lists survive a trip through a Parcel. Calling mark
 * twice appends to the existing lists rather than replacing them.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CardsCompletion implements Parcelable {

  public List<Card> mCards = new ArrayList<>();
  public List<Card> mDriversLicenseCards = new ArrayList<>();
  public List<Card> mOtherCards = new ArrayList<>();
  public boolean mInsuranceCardScanCompleted;
  public boolean mDriverLicenseCardScanCompleted;
  public boolean mOtherCardScanCompleted;
  public boolean mOneCardScanCompleted;

  public CardsCompletion() {}

  /**
   * Insurance is tested before driver's license and other, so each card lands in one list at most;
   * "Health" and "Medicare" labels both go to mCards.
   */
  public void mark(Context context, List<Card> cards) {
    final CardsResolver cardsResolver = new CardsResolver(context);
    for (final Card card : cards) {
      if (cardsResolver.isInsuranceCard(card.mLabel)) {
        mInsuranceCardScanCompleted = true;
        mCards.add(card);
      } else if (cardsResolver.isDriverLicenseCard(card.mLabel)) {
        mDriverLicenseCardScanCompleted = true;
        mDriversLicenseCards.add(card);
      } else if (cardsResolver.isOtherCard(card.mLabel)) {
        mOtherCardScanCompleted = true;
        mOtherCards.add(card);
      }
    }

    // Sort by most recent
    final Comparator<Card> comparator =
        Collections.reverseOrder(Comparator.comparing(c -> c.mCreatedAt == null ? "" : c.mCreatedAt, String::compareTo));
    // The comparator compares mCreatedAt as plain strings in reverse, with null treated as "".
    // Null timestamps therefore sort last, and the order is newest first only when the strings
    // sort chronologically: "2020-03-01" comes before "2020-01-15".
    Collections.sort(mCards, comparator);
    Collections.sort(mDriversLicenseCards, comparator);
    Collections.sort(mOtherCards, comparator);

    // True as soon as any one group has a card, so a single Medicare card is enough.
    mOneCardScanCompleted = mInsuranceCardScanCompleted || mDriverLicenseCardScanCompleted || mOtherCardScanCompleted;
  }

  public boolean isInsuranceCardScanCompleted() {
    return mInsuranceCardScanCompleted;
  }

  public boolean isDriverLicenseCardScanCompleted() {
    return mDriverLicenseCardScanCompleted;
  }

  public boolean isOtherCardScanCompleted() {
    return mOtherCardScanCompleted;
  }

  public boolean isAllScanCompleted() {
    return isInsuranceCardScanCompleted() && isDriverLicenseCardScanCompleted() && isOtherCardScanCompleted();
  }

  public boolean isMandatoryScanCompleted() {
    return isInsuranceCardScanCompleted() && isDriverLicenseCardScanCompleted() && isOtherCardScanCompleted();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each boolean is written as one byte, and the Parcel constructor reads the values back in
    // exactly this order: four flags, then the three lists.
    dest.writeByte(mInsuranceCardScanCompleted ? (byte) 1 : (byte) 0);
    dest.writeByte(mDriverLicenseCardScanCompleted ? (byte) 1 : (byte) 0);
    dest.writeByte(mOtherCardScanCompleted ? (byte) 1 : (byte) 0);
    dest.writeByte(mOneCardScanCompleted ? (byte) 1 : (byte) 0);
    dest.writeTypedList(mCards);
    dest.writeTypedList(mDriversLicenseCards);
    dest.writeTypedList(mOtherCards);
  }

  protected CardsCompletion(Parcel in) {
    mInsuranceCardScanCompleted = in.readByte() != 0;
    mDriverLicenseCardScanCompleted = in.readByte() != 0;
    mOtherCardScanCompleted = in.readByte() != 0;
    mOneCardScanCompleted = in.readByte() != 0;
    // readTypedList fills the empty lists made by the field initializers, which run before this
    // constructor body.
    in.readTypedList(mCards, Card.CREATOR);
    in.readTypedList(mDriversLicenseCards, Card.CREATOR);
    in.readTypedList(mOtherCards, Card.CREATOR);
  }

  public static final Creator<CardsCompletion> CREATOR = new Creator<CardsCompletion>() {
    @Override
    public CardsCompletion createFromParcel(Parcel source) {return new CardsCompletion(source);}

    @Override
    public CardsCompletion[] newArray(int size) {return new CardsCompletion[size];}
  };
}
