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
 * 上传logo (Host.PICTURE_TYPE_LOGO_URL): a user's picture (contract signature page, bill...) with
 * the guid it belongs to, the picture type and the most pictures of that type the guid may hold,
 * as a multipart form.
 * <br/>The server answers one line that Picture reads: the picture, "error", or "exceedmaxnum" when
 * the guid already holds maxnum pictures of the type.
 */
public class UploadLogoApi extends ApiRequestHttpUiCallback<Picture> {
    private String guid;
    private int maxnum;
    private String pictureType;
    private String filePath;

    public UploadLogoApi(Available available) {
        super(Host.PICTURE_TYPE_LOGO_URL, available);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected RequestBody buildRequestBody() throws Exception {
        // new File throws NullPointerException if setFilePath was never called. The file itself is
        // read only when OkHttp writes the body.
        File file = new File(filePath);
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        builder.addFormDataPart("guid", guid);
        builder.addFormDataPart("pictureType", pictureType);
        // maxnum defaults to 0 when unset and is sent as the text "0".
        builder.addFormDataPart("maxnum", String.valueOf(maxnum));
        // The part is always labelled image/jpeg, whatever the file holds. Only the last path
        // segment is sent as the file name.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        return builder.build();
    }

    @Override
    protected Picture parseResponse(String response) throws Exception {
        // trim drops surrounding whitespace such as a trailing newline, so "error" and
        // "exceedmaxnum" can match. A null reply throws here.
        Picture picture = new Picture(response.trim(), pictureType);
        // The request values are copied onto the result, so the caller can tell which upload it
        // answers.
        picture.guid = guid;
        picture.pictureType = pictureType;
        picture.maxnum = maxnum;
        picture.filePath = filePath;
        return picture;
    }
}
