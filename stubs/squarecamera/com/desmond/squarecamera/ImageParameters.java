/*
 * Stand-in for the square camera library's ImageParameters, which no registry here serves: a
 * small replacement written from the app's calls, holding only what the app sets and passes on.
 */
package com.desmond.squarecamera;

import android.os.Parcel;
import android.os.Parcelable;

/** What the camera knew about a picture when it was taken; travels in a fragment's arguments. */
public class ImageParameters implements Parcelable {
    public boolean mIsPortrait;

    public ImageParameters() {
    }

    protected ImageParameters(Parcel in) {
        mIsPortrait = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsPortrait ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageParameters> CREATOR = new Creator<ImageParameters>() {
        @Override
        public ImageParameters createFromParcel(Parcel in) {
            return new ImageParameters(in);
        }

        @Override
        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };
}
