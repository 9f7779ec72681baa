/*
 * Constant endpoints for APK download, house picture upload and delete, user logo upload and a
 * payment signing service, plus a default socket host and port.
 */
package com.quavozo.landlord;

public interface Host {

    String APP_DOWNLOAD_URL = "http://appu.rentapp.example/apk/tenant.apk";
    String HOUSE_PICTURE_UPLOAD_URL = "http://imgupload.rentapp.example/tximages/renthouse/upload.ashx";
    String HOUSE_PICTURE_DELET_URL = "http://imgupload.rentapp.example/tximages/RentHouse/delete.ashx";
    String PICTURE_TYPE_LOGO_URL = "http://imgupload.rentapp.example/TXImages/User/Upload.ashx";

    //Qmoney支付相关地址
    String QMONEY_PAY_HTTP_URL = "http://203.0.113.2:8080/billPay/getSignInfo";

    String DEFAULT_SOCKET_API_ADDRESS = "203.0.113.1";
    int DEFAULT_SOCKET_API_PORT = 8801;
}
