/*
 * Deletes one picture through an HTTP form post rather than the socket channel. The three setters
 * fill guid, pictureType and id, buildRequestBody form-encodes them, and parseResponse keeps the
 * raw reply text as the result.
 */
package com.quavozo.landlord.api.impl;

import com.quavozo.landlord.Host;
import com.quavozo.landlord.api.ApiRequestHttpUiCallback;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import support.vx.lang.Available;

/**
 * 房源图片删除 (Host.HOUSE_PICTURE_DELET_URL): one uploaded picture, named by the guid it was
 * uploaded under, its type and its id. The server answers "true" when it was removed.
 */
public class PictureDeleteApi extends ApiRequestHttpUiCallback<SimpleResult> {
    private String guid;
    private String pictureType;
    private String id;

    public PictureDeleteApi(Available available) {
        super(Host.HOUSE_PICTURE_DELET_URL, available);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected RequestBody buildRequestBody() throws Exception {
        // Fields are added as they stand, without the empty-string substitution QMoneyPayApi uses,
        // so all three setters should be called first.
        return new FormEncodingBuilder()
                .add("guid", guid)
                .add("pictureType", pictureType)
                .add("id", id)
                .build();
    }

    @Override
    protected SimpleResult parseResponse(String response) throws Exception {
        SimpleResult result = new SimpleResult();
        // Trimming strips surrounding whitespace, so a reply of true followed by a newline becomes
        // exactly true.
        result.result = response.trim();
        return result;
    }
}
