/*
 * Carries one downloadable media entry as plain fields with getters and setters: its link, naming,
 * author, caption, quality, thumbnail, duration, size and type. It can pass between Android
 * components as a Parcelable, where the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. It can also go through Java serialization, since every field is a
 * primitive or a String. Only getTitle adds logic, substituting a fallback text for a missing
 * title.
 */
package app.tweet.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DownloadItem implements Serializable,
        Parcelable {
    /**
     * Used by CREATOR. Values are read by position, so each read must match the type and place of
     * its write in writeToParcel, or every later field shifts and gets the wrong value. A new
     * field must go in at the same position in both methods.
     */
    protected DownloadItem(Parcel in) {
        this.id = in.readInt();
        this.displayName = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.fileName = in.readString();
        this.postId = in.readString();
        this.title = in.readString();
        this.thumbnail = in.readString();
        this.sourceUrl = in.readString();
        this.author = in.readString();
        this.quality = in.readString();
        this.caption = in.readString();
        this.extra = in.readString();
        this.durationMs = in.readLong();
        this.fileSize = in.readLong();
        this.mediaType = in.readInt();
        this.source = in.readString();
        this.subtitle = in.readString();

    }

    private int id;
    private String displayName;
    /**
     * text and extra have no getter or setter in this class; they travel only through the parcel.
     */
    private String text;
    private String url;
    private String fileName;
    private String postId;
    private String title;
    private String thumbnail;
    private String sourceUrl;
    private String author;
    private String caption;
    private String subtitle;
    private String quality;
    private String extra;
    /**
     * Milliseconds; stays 0 unless set.
     */
    private long durationMs;
    private long fileSize;
    private int mediaType;
    private String source;


    /**
     * No-argument constructor for building an item setter by setter; every field starts as null or
     * 0.
     */
    public DownloadItem() {
    }


    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }


    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {

        // A null title reads as "Not Found", so this never returns null, though an empty string
        // still passes through unchanged.
        return title == null ? "Not Found" : title;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbnail() {
        return thumbnail;

    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAuthor() {

        return author;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only ints, longs and strings, with no file descriptors.
        return 0;
    }


    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getPostId() {
        return postId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getQuality() {
        return quality;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order is the wire format the Parcel constructor reads back: id, then the twelve
        // strings from displayName through extra, then durationMs, fileSize and mediaType, then
        // source and subtitle.
        dest.writeInt(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.fileName);
        dest.writeString(this.postId);
        dest.writeString(this.title);
        dest.writeString(this.thumbnail);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.author);
        dest.writeString(this.quality);
        dest.writeString(this.caption);
        dest.writeString(this.extra);
        dest.writeLong(this.durationMs);
        dest.writeLong(this.fileSize);
        dest.writeInt(this.mediaType);
        dest.writeString(this.source);
        dest.writeString(this.subtitle);
    }

    /**
     * The Parcelable contract requires this so Android can rebuild single items and arrays of
     * items from a Parcel.
     */
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel source) {
            return new DownloadItem(source);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    public String getDisplayName() {
        return displayName;
    }
}
