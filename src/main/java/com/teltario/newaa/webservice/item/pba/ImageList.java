/*
 * Holds one image file entry (its guid, path and extension) as a Serializable bean, with Gson
 * mapping the fields to the lower-case JSON keys fileGuid, filePath and fileExt. Both constructors
 * set the fields directly, and the accessors read or replace one value at a time.
 */
package com.teltario.newaa.webservice.item.pba;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageList implements Serializable {

    /**
     * Takes the guid first and the path second, the reverse of the three-argument constructor, and
     * leaves FileExt null.
     */
    public ImageList(String fileGuid, String filePath) {
        this.FileGuid = fileGuid;
        this.FilePath = filePath;
    }
    /**
     * Takes the path first, then the id that is stored as FileGuid, then the extension.
     */
    public ImageList(String filePath, String fileId, String ext) {
        this.FilePath = filePath;
        this.FileGuid = fileId;
        this.FileExt = ext;
    }
    @SerializedName("fileGuid")
    private String FileGuid;
    @SerializedName("filePath")
    private String FilePath;
    @SerializedName("fileExt")
    @Expose
    private String FileExt;

    /**
     *
     * @return
     *     The FileGuid
     */
    public String getFileGuid() {
        return FileGuid;
    }

    /**
     *
     * @param FileGuid
     *     The fileGuid
     */
    public void setFileGuid(String FileGuid) {
        this.FileGuid = FileGuid;
    }

    /**
     *
     * @return
     *     The FilePath
     */
    public String getFilePath() {
        return FilePath;
    }

    /**
     *
     * @param FilePath
     *     The filePath
     */
    public void setFilePath(String FilePath) {
        this.FilePath = FilePath;
    }

    /**
     *
     * @return
     *     The FileExt
     */
    public String getFileExt() {
        return FileExt;
    }

    /**
     *
     * @param FileExt
     *     The fileExt
     */
    public void setFileExt(String FileExt) {
        this.FileExt = FileExt;
    }

}
