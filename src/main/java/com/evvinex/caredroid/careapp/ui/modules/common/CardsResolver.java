/*
 * Maps the fixed label strings stored on cards to numeric card types, and maps those types to
 * localized titles from string resources. Lookups run label to type to title; the reverse path
 * runs from a title's position in getTitles back to its label. Both maps are LinkedHashMaps, so
 * titles come out in insertion order: health, Medicare, driver's license, other. A label missing
 * from the map resolves to CARD_TYPE_UNKNOWN, for which the title and label lookups return null.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Card;

import java.util.LinkedHashMap;
import java.util.Map;

public class CardsResolver {
  public static final Integer CARD_TYPE_UNKNOWN = -1;
  public static final Integer CARD_TYPE_HEALTH = 0;
  public static final Integer CARD_TYPE_MEDICARE = 2;
  public static final Integer CARD_TYPE_DRIVER_LICENSE = 3;
  public static final Integer CARD_TYPE_OTHER = 4;
  /**
   * Labels are matched exactly and case-sensitively, so "health" resolves to CARD_TYPE_UNKNOWN.
   */
  public final Map<String, Integer> mLabelsMap = new LinkedHashMap<>();
  public final Map<Integer, String> mTitlesMap = new LinkedHashMap<>();

  public CardsResolver(Context context) {
    final Resources resources = context.getResources();
    mLabelsMap.put("Health", CARD_TYPE_HEALTH);
    mLabelsMap.put("Medicare", CARD_TYPE_MEDICARE);
    mLabelsMap.put("Driver's License", CARD_TYPE_DRIVER_LICENSE);
    mLabelsMap.put("Other", CARD_TYPE_OTHER);

    mTitlesMap.put(CARD_TYPE_HEALTH, resources.getString(R.string.card_title_health));
    mTitlesMap.put(CARD_TYPE_MEDICARE, resources.getString(R.string.card_title_medicare));
    mTitlesMap.put(CARD_TYPE_DRIVER_LICENSE, resources.getString(R.string.card_title_driver_license));
    mTitlesMap.put(CARD_TYPE_OTHER, resources.getString(R.string.card_title_other));
  }

  /**
   * An unknown label gives type -1, which has no entry in mTitlesMap, so the result is null.
   */
  public String getTitle(String label) {
    return mTitlesMap.get(getType(label));
  }

  /**
   * Positions follow mTitlesMap insertion order, so index 2 holds the driver's license title.
   */
  public String[] getTitles() {
    final String[] titles = new String[mTitlesMap.size()];
    int index = 0;
    for (final Map.Entry<Integer, String> entry : mTitlesMap.entrySet()) {
      titles[index] = entry.getValue();
      index++;
    }
    return titles;
  }

  /**
   * Scans every entry and keeps the last type whose title equals the one at the index, so if two
   * types shared the same text the later one would win. An index outside 0 to 3 throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getTypeFromTitle(int index) {
    int val = CARD_TYPE_UNKNOWN;
    final String title = getTitles()[index];
    for (final Map.Entry<Integer, String> entry : mTitlesMap.entrySet()) {
      val = TextUtils.equals(title, entry.getValue()) ? entry.getKey() : val;
    }
    return val;
  }

  /**
   * Example: index 1 gives the Medicare title, then type 2, then the label "Medicare".
   */
  public String getLabelFromTitleIndex(int index) {
    final int type = getTypeFromTitle(index);
    return getLabel(type);
  }

  public int getType(String label) {
    int cardType = CARD_TYPE_UNKNOWN;
    if (mLabelsMap.containsKey(label)) {
      cardType = mLabelsMap.get(label);
    }
    return cardType;
  }

  /**
   * Returns null when no label maps to the type, as with CARD_TYPE_UNKNOWN; each Integer value is
   * unboxed for the == comparison.
   */
  public String getLabel(int cardType) {
    String label = null;
    for (final Map.Entry<String, Integer> entry : mLabelsMap.entrySet()) {
      label = entry.getValue() == cardType ? entry.getKey() : label;
    }
    return label;
  }

  public String getHealthLabel() {
    return getLabel(CARD_TYPE_HEALTH);
  }

  public String getMedicareLabel() {
    return getLabel(CARD_TYPE_MEDICARE);
  }

  public String getDriverLicenseLabel() {
    return getLabel(CARD_TYPE_DRIVER_LICENSE);
  }

  public String getOtherLabel() {
    return getLabel(CARD_TYPE_OTHER);
  }

  public String getHealthTitle() {
    return getTitle(getHealthLabel());
  }

  public String getMedicareTitle() {
    return getTitle(getMedicareLabel());
  }

  public String getDriverLicenseTitle() {
    return getTitle(getDriverLicenseLabel());
  }

  public String getOtherTitle() {
    return getTitle(getOtherLabel());
  }

  public boolean isInsuranceCard(Card card) {
    return isInsuranceCard(card.mLabel);
  }

  public boolean isDriverLicenseCard(Card card) {
    return isDriverLicenseCard(card.mLabel);
  }

  public boolean isOtherCard(Card card) {
    return isOtherCard(card.mLabel);
  }

  /**
   * Health and Medicare cards both count as insurance.
   */
  public boolean isInsuranceCard(String label) {
    return isTypeHealth(label) || isTypeMedicare(label);
  }

  public boolean isDriverLicenseCard(String label) {
    return isTypeDriverLicense(label);
  }

  public boolean isOtherCard(String label) {
    return isTypeOtherCard(label);
  }

  /**
   * Calling equals on the constant avoids unboxing a null map result, so an unknown label returns
   * false instead of throwing.
   */
  private boolean isTypeHealth(String label) {
    return CARD_TYPE_HEALTH.equals(mLabelsMap.get(label));
  }

  private boolean isTypeMedicare(String label) {
    return CARD_TYPE_MEDICARE.equals(mLabelsMap.get(label));
  }

  private boolean isTypeDriverLicense(String label) {
    return CARD_TYPE_DRIVER_LICENSE.equals(mLabelsMap.get(label));
  }

  private boolean isTypeOtherCard(String label) {
    return CARD_TYPE_OTHER.equals(mLabelsMap.get(label));
  }
}
