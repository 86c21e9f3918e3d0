package com.galravio.cloud_comm.bsj.bean;

/**
 * A downloaded photo shown in the photo list: creation time, size and the image bytes.
 * Sorts newest first.
 */
public class PhotoFileList implements Comparable<PhotoFileList> {
    private String crateTime;
    private String size;
    private byte[] imgUrl;

    public String getCrateTime() {
        return crateTime;
    }

    public void setCrateTime(String crateTime) {
        this.crateTime = crateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public byte[] getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(byte[] imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Both crateTime values must be non-null, or compareTo throws a NullPointerException.
     */
    @Override
    public int compareTo(PhotoFileList another) {
        // The operands are swapped so that newer entries sort first. The comparison is textual, so
        // times must share one width: "9" sorts after "10".
        return another.crateTime.compareTo(crateTime);
    }
}
