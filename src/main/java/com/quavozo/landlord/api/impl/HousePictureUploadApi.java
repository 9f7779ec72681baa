package com.quavozo.landlord.api.impl;

import com.quavozo.landlord.Host;
import com.quavozo.landlord.api.ApiRequestHttpUiCallback;
import com.quavozo.landlord.api.impl.entity.Picture;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;

import support.vx.lang.Available;

/**
 * 房源图片上传 (Host.HOUSE_PICTURE_UPLOAD_URL): the picture file with the guid of the house it
 * belongs to, the city and the picture type, as a multipart form.
 * <br/>The server answers one line: "thumbUrl,id,count,url", or "error", or "exceedmaxnum" when
 * the guid already holds as many pictures as it may; Picture reads it.
 */
public class HousePictureUploadApi extends ApiRequestHttpUiCallback<Picture> {
    private String guid;
    private String cityId;
    private String pictureType;
    private String filePath;

    public HousePictureUploadApi(Available available) {
        super(Host.HOUSE_PICTURE_UPLOAD_URL, available);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected RequestBody buildRequestBody() throws Exception {
        // The file is not checked here. A missing or unreadable file fails when the body is
        // written on the network thread and becomes the end exception.
        File file = new File(filePath);
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        builder.addFormDataPart("guid", guid);
        // a city may be unknown yet (no city chosen); the part is then left out
        if (cityId != null) {
            builder.addFormDataPart("cityId", cityId);
        }
        builder.addFormDataPart("pictureType", pictureType);
        // The part is always labelled image/jpeg, whatever the file holds.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        return builder.build();
    }

    /**
     * The picture keeps what it was uploaded with, so it can be deleted again (guid, type, id).
     */
    @Override
    protected Picture parseResponse(String response) throws Exception {
        // trim drops the line end around the one-line answer. This is called only for status 200.
        Picture picture = new Picture(response.trim(), pictureType);
        // These are the same values that were sent, so a delete can send them back unchanged.
        picture.guid = guid;
        picture.pictureType = pictureType;
        picture.cityId = cityId;
        picture.filePath = filePath;
        return picture;
    }
}
