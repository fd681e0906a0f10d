/*
 * Holds four strings for one file entry and implements Parcelable so Android can copy it between
 * components through a Parcel. CREATOR rebuilds instances through the Parcel constructor, and
 * writeToParcel and that constructor must list the fields in the same order.
 */
package com.torverio.itm;

import android.os.Parcel;
import android.os.Parcelable;

public class File implements Parcelable {
    String file_name;
    String id;
    String file;
    String description;

    public File() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public String getFile() {
        return file;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getId() {
        return id;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: file_name, id, file, description, and the Parcel
        // constructor reads the values back in exactly this sequence.
        dest.writeString(file_name);
        dest.writeString(id);
        dest.writeString(file);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        public File[] newArray(int size) {
            return new File[size];
        }
    };

    /**
     * Strings are read by position, so a field added or moved in writeToParcel must be changed
     * here too, or values land in the wrong fields.
     */
    public File(Parcel in) {
        file_name = in.readString();
        id = in.readString();
        file = in.readString();
        description = in.readString();
    }
}
