// Stand-in for com.theartofdev.edmodo.cropper.CropImageOptions (Android-Image-Cropper, not served by
// the registry): the output settings a crop screen is started with.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CropImageOptions implements Parcelable {

    /** Format the cropped image is saved in. */
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;

    /** Quality (0-100) the cropped image is saved with. */
    public int outputCompressQuality = 90;

    /** Where the cropped image is saved; Uri.EMPTY lets the crop screen choose. */
    public Uri outputUri = Uri.EMPTY;

    /** When set, the crop screen returns the crop area only and saves no image. */
    public boolean noOutputImage;

    /** Degrees one rotate step turns the image by. */
    public int rotationDegrees = 90;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        noOutputImage = in.readByte() != 0;
        rotationDegrees = in.readInt();
    }

    /** Throws IllegalArgumentException for a setting out of range. */
    public void validate() {
        if (outputCompressQuality < 0 || outputCompressQuality > 100) {
            throw new IllegalArgumentException("Cannot set output compress quality out of 0-100 range");
        }
        if (rotationDegrees < 0 || rotationDegrees > 360) {
            throw new IllegalArgumentException("Cannot set rotation degrees value out of 0-360 range");
        }
        if (outputUri == null) {
            throw new IllegalArgumentException("Cannot set a null output uri; use Uri.EMPTY");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeParcelable(outputUri, flags);
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeInt(rotationDegrees);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
