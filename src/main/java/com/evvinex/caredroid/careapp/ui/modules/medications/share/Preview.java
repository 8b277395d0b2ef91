/*
 * Holds the data needed to show and download one medication share document for a person. The
 * preview and download URLs are built once, at creation, from the configured domain, the person id
 * and a URL segment. An instance travels in two forms: as a JSON action-parameter string through
 * Gson, and as a Parcelable. Parcel writes and reads must stay in the same field order.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Preview implements Parcelable {

    public static Preview create(final Person person, final String docUrlSegment, final @StringRes int titleResId) {
        return new Preview(person, docUrlSegment, titleResId);
    }

    /**
     * URL-decodes the string before parsing, so it accepts escaped JSON as well as plain JSON.
     */
    public static Preview fromActionParameters(final String actionParameters) {
        return GsonFactory.getCacheFactory().fromJson(Uri.decode(actionParameters), Preview.class);
    }

    /**
     * Serializes every public field, including the cached title and both flags, with the cache
     * Gson instance.
     */
    public final String toActionParameters() {
        return GsonFactory.getCacheFactory().toJson(this);
    }

    public Person      mPerson;
    public String      mPersonBestName;
    public String      mDocUrlSegment;
    /**
     * This class never sets mAvailable or m500Error itself; it only carries them through the
     * parcel and JSON forms.
     */
    public boolean     mAvailable;
    public String      mPreviewUri;
    public String      mDownloadUri;
    public String      mDocumentTitle;
    public @StringRes int mTitleResId;
    public boolean      m500Error;

    /**
     * The person's best name is copied here so the file name can be built without touching the
     * Person again.
     */
    private Preview(final Person person, final String docUrlSegment, final @StringRes int titleResId) {
        mPerson = person;
        mPersonBestName = person.getContact().getBestName();
        mDocUrlSegment = docUrlSegment;
        mTitleResId = titleResId;

        // Example: domain D, person id 42 and segment "list" give D/people/42/medications/list for
        // the preview, and the same URL with ".pdf" appended for the download.
        mPreviewUri = buildUri(false);
        mDownloadUri = buildUri(true);

    }

    public final Uri getPreviewUri() {
        return Uri.parse(mPreviewUri);
    }

    public final Uri getDownloadUri() {
        return Uri.parse(mDownloadUri);
    }

    /**
     * The name is built on the first call and then cached in mDocumentTitle, which is also
     * parceled and serialized. A name made on one day is therefore reused on later days. Spaces
     * are removed from the person name and the title, and the date uses the default locale's month
     * abbreviation.
     */
    public final String getDocumentFileName(Context context) {
        Resources resources = context.getResources();
        if (TextUtils.isEmpty(mDocumentTitle)) {
            mDocumentTitle =
                    resources.getString(R.string.module_medication_share_document_name, //
                            mPersonBestName.replace(" ", ""), resources.getString(mTitleResId).replace(" ", ""), //
                            new SimpleDateFormat("MMM_dd_yyyy").format(new Date()));
        }
        return mDocumentTitle;
    }

    // ---------------------------------------------
    // Builder
    // ---------------------------------------------

    private String buildUri(final boolean download) {

        // Compute full resource uri
        final StringBuilder result = new StringBuilder();
        // The domain is read when the URL is built, so a later domain change does not alter stored
        // URIs.
        result.append(SettingsController.getInstance().getDomain())
              .append("/people")
              .append("/").append(mPerson.getId())
              .append("/medications")
              .append("/").append(mDocUrlSegment);

        // Download url points to the PDF document
        result.append(download ? ".pdf" : "");
        return result.toString();

    }

    // ---------------------------------------------
    // Parcelable Implementation
    // ---------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in Preview(Parcel).
        dest.writeParcelable(this.mPerson, flags);
        dest.writeString(this.mPersonBestName);
        dest.writeString(this.mDocUrlSegment);
        dest.writeByte(this.mAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPreviewUri);
        dest.writeString(this.mDownloadUri);
        dest.writeString(this.mDocumentTitle);
        dest.writeInt(this.mTitleResId);
        dest.writeByte(this.m500Error ? (byte) 1 : (byte) 0);
    }

    protected Preview(Parcel in) {
        // Reads use the same order writeToParcel used; each boolean comes back from a byte.
        this.mPerson = in.readParcelable(Person.class.getClassLoader());
        this.mPersonBestName = in.readString();
        this.mDocUrlSegment = in.readString();
        this.mAvailable = in.readByte() != 0;
        this.mPreviewUri = in.readString();
        this.mDownloadUri = in.readString();
        this.mDocumentTitle = in.readString();
        this.mTitleResId = in.readInt();
        this.m500Error = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<Preview> CREATOR = new Parcelable.Creator<Preview>() {
        public Preview createFromParcel(Parcel source) {
            return new Preview(source);
        }

        public Preview[] newArray(int size) {
            return new Preview[size];
        }
    };

}
