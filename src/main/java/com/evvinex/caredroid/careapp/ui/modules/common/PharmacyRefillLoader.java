package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Content operation that reads the stored server options for the pharmacy refill offer: the offer
 * a refill button opens, the button's label, and the utm values that tell where it was tapped.
 */
public class PharmacyRefillLoader implements RunnableExt {

  /** Where the refill offer is shown. */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({TYPE_ORDER_REFILL_CARD, TYPE_MEDICATION_VIEWER, TYPE_TRACKING_BANNER, TYPE_ADHERENCE_BANNER, TYPE_MEDICATIONS_LIST})
  public @interface Type {}

  /**
   * The values index CAMPAIGNS; keep both in the same order.
   */
  public static final int TYPE_ORDER_REFILL_CARD = 0;
  public static final int TYPE_MEDICATION_VIEWER = 1;
  public static final int TYPE_TRACKING_BANNER = 2;
  public static final int TYPE_ADHERENCE_BANNER = 3;
  public static final int TYPE_MEDICATIONS_LIST = 4;

  /** The utm campaign of each type, by its value. */
  private static final String[] CAMPAIGNS = {"order_refill_card", "medication_details", "tracking_banner", "adherence_banner", "medications_list"};

  @Type
  private final int mType;
  /**
   * volatile, so options written by run() on one thread are seen by the getters on another.
   */
  private volatile Options mOptions;

  public PharmacyRefillLoader(@Type int type) {
    mType = type;
  }

  @Override
  public void run() {
    // Replaces any earlier options on every run, with null when none are stored.
    mOptions = ((MetadataDao) Content.getInstance().getDao(Metadata.class)).getOptions();
  }

  /**
   * @return the options read by {@link #run()}, or null before it ran or when none are stored
   */
  public Options getOptions() {
    return mOptions;
  }

  /**
   * @return the name of the refill offer, or null when the options carry none
   */
  public String getOfferName() {
    // Read once, so the null check and the use see the same object.
    final Options options = mOptions;
    return options != null && options.mPharmacyRefill != null ? options.mPharmacyRefill.mOfferName : null;
  }

  public String getOfferSource() {
    return Options.PHARMACY_REFILL;
  }

  public String getOfferMedium() {
    return "app_module";
  }

  public String getOfferCampaign() {
    // A type outside 0..4 throws ArrayIndexOutOfBoundsException.
    return CAMPAIGNS[mType];
  }

  /**
   * @return the server's label for the button (its form label on a medication, its list label
   * elsewhere), or the app's own label when the server gives none
   */
  public String getRefillButtonString(Context context) {
    final Options options = mOptions;
    String label = null;
    if (options != null && options.mPharmacyRefill != null) {
      // Only the medication viewer uses the form label; every other type uses the list label.
      label = mType == TYPE_MEDICATION_VIEWER ? options.mPharmacyRefill.mMedicationFormLabel
          : options.mPharmacyRefill.mMedicationListLabel;
    }
    // An empty label from the server counts as none.
    return !TextUtils.isEmpty(label) ? label : context.getString(R.string.pharmacy_refill_button);
  }
}
