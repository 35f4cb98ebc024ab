/*
 * Parcelable, so it can travel in intents and bundles. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.web.browser.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download as broadcast by DownloadService: its notification id, file name, target directory
 * and progress in percent.
 */
public class DownloadData implements Parcelable {
    public int notificationId;
    public String fileName;
    public String directory;
    public int progress;

    public DownloadData(int notificationId, String fileName, String directory) {
        this(notificationId, fileName, directory, 0);
    }

    /**
     * For a download known only by name: notification id 0, no directory and progress 0.
     */
    public DownloadData(String fileName) {
        this(0, fileName, null, 0);
    }

    public DownloadData(int notificationId, String fileName, String directory, int progress) {
        this.notificationId = notificationId;
        this.fileName = fileName;
        this.directory = directory;
        this.progress = progress;
    }

    /**
     * The order must match writeToParcel: int, string, string, int. Changing one side without the
     * other mixes up the fields.
     */
    protected DownloadData(Parcel in) {
        this.notificationId = in.readInt();
        this.fileName = in.readString();
        this.directory = in.readString();
        this.progress = in.readInt();
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.notificationId);
        dest.writeString(this.fileName);
        dest.writeString(this.directory);
        dest.writeInt(this.progress);
    }

    /**
     * The Parcelable contract looks this field up by the name CREATOR, so it must stay public
     * static final.
     */
    public static final Creator<DownloadData> CREATOR = new Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel source) {
            return new DownloadData(source);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };
}
