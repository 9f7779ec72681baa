/*
 * Sends one framed JSON request over a new TCP socket and reads one framed reply. execute reports
 * loading on the calling thread, then queues request on the network thread. request builds the
 * JSON from buildContent plus the common content, writes header and body, reads and checks the
 * reply header, reads the body, lets MainData see the raw reply, and builds an ApiResponse from
 * the header and parseResponse. Sending and receiving each report progress through their own
 * ProgressInfo, and every report passes through UiCallback, which filters by its show flags and
 * moves to the UI thread.
 */
package com.quavozo.landlord.api;

import com.google.gson.Gson;
import com.quavozo.landlord.MainData;
import com.quavozo.landlord.soup.api.socket.Constants;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.ResponseListener;
import support.vx.soup.SimpleRequest;
import support.vx.util.CharsetUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.IoUtil;

/**
 * socket api 请求
 * <br/>在网络线程中发送一帧请求(内容为 buildContent 加上公共内容), 读取一帧应答, 用 parseResponse 解析内容,
 * 结果通过 UiCallback 在UI线程中回调
 * <br/>帧格式见 {@link Constants}
 */
public abstract class ApiRequestSocketUiCallback<T> extends SimpleRequest {

    /**
     * Written into the request header; the command in the reply header is read and stored
     * separately, not compared with this.
     */
    private final int mCommand;

    public ApiRequestSocketUiCallback(int command, Available available) {
        super(available);
        mCommand = command;
    }

    /**
     * 请求内容, 发送前会加入公共内容(MainData.appendCommonApiRequestContent)
     */
    protected abstract Map<String, Object> buildContent();

    public abstract SocketApiResponse<ApiResponse<T>> newSocketApiResponse();

    public abstract ApiResponse<T> newApiResponse();

    /**
     * 解析应答内容(UTF-8 JSON)
     */
    public abstract ApiResponse.Entity<T> parseResponse(String response) throws Exception;

    /**
     * 发起请求, 可以在任意线程调用
     */
    public void execute(final UiCallback<T> uiCallback) {
        // Reported synchronously, before the work is queued; with no progress and isEnd false,
        // UiCallback treats it as loading.
        SocketApiResponse<ApiResponse<T>> loading = newSocketApiResponse();
        loading.setFrom(SocketApiResponse.SARespFrom.NETWORK);
        uiCallback.onResponse(this, loading, false);

        SupportData.getInstance().postNetworkRunnable(new Runnable() {
            @Override
            public void run() {
                // If the request became unavailable while queued, nothing more is reported, not
                // even an end.
                if (isAvailable()) {
                    request(uiCallback);
                }
            }
        });
    }

    /**
     * 在网络线程中执行. 出错时应答为空, 异常交给 MainData.notifySocketApiRequestException
     */
    private void request(final UiCallback<T> uiCallback) {
        MainData data = (MainData) SupportData.getInstance();
        ApiResponse<T> apiResponse = null;
        Exception exception = null;
        Socket socket = null;
        try {
            Map<String, Object> content = buildContent();
            data.appendCommonApiRequestContent(content);
            // Gson's default settings leave out map entries whose value is null, so unset fields
            // are not sent at all.
            String jsonReq = new Gson().toJson(content);
            // The header length must be the byte count, not the character count: {"a":"房"} is 9
            // characters but 11 UTF-8 bytes.
            byte[] rawReq = jsonReq.getBytes(CharsetUtil.UTF8);
            Logx.d(">>>>[" + mCommand + "]>>>>" + jsonReq + ">>>>");

            // 接口服务器设置 "地址:端口", 没有设置时使用默认地址
            String address = data.getDefaultSocketApiAddress();
            int port = data.getDefaultSocketApiPort();
            String apiServer = data.getApiServer();
            if (!EmptyUtil.isEmpty(apiServer)) {
                // Splits at the last ':', e.g. "h:9000" gives address "h" and port 9000; a value
                // without ':' or with a non-numeric port throws and ends the request with that
                // exception.
                int index = apiServer.lastIndexOf(':');
                address = apiServer.substring(0, index);
                port = Integer.parseInt(apiServer.substring(index + 1));
            }
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), Constants.CONNECT_TIMEOUT);
            // Limits each blocking read, so a silent server fails the request instead of holding
            // the network thread.
            socket.setSoTimeout(Constants.READ_TIMEOUT);

            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // Header: the flag bytes, then four big-endian ints (version, command, a status of 0,
            // body length), the same layout that is read back below.
            out.write(Constants.FRAME_FLAG);
            out.writeInt(Constants.FRAME_VERSION);
            out.writeInt(mCommand);
            out.writeInt(0);
            out.writeInt(rawReq.length);
            ProgressInfo requestProgress = newProgressInfo(SocketApiProgressInfo.ProgressFrom.REQUEST, uiCallback);
            requestProgress.setMax(rawReq.length);
            IoUtil.copy(rawReq, out, this, requestProgress);
            // The stream is buffered; without this flush the server may never get the whole frame
            // and the read below would time out.
            out.flush();

            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            byte[] flag = new byte[Constants.FRAME_FLAG.length];
            in.readFully(flag);
            // A reply that does not start with the expected flag is rejected before any length
            // from it is used.
            if (!Arrays.equals(flag, Constants.FRAME_FLAG)) {
                throw new IOException("错误的帧头标识 " + Arrays.toString(flag));
            }
            int version = in.readInt();
            int command = in.readInt();
            // The status comes from the frame header, not from the JSON body.
            int statusCode = in.readInt();
            int contentLength = in.readInt();
            // Stays empty for a zero or negative length, giving an empty string and no entity.
            byte[] rawResp = new byte[0];
            // 长度为0时不能交给IoUtil读取
            if (contentLength > 0) {
                ProgressInfo responseProgress = newProgressInfo(SocketApiProgressInfo.ProgressFrom.RESPONSE, uiCallback);
                responseProgress.setMax(contentLength);
                rawResp = IoUtil.read(in, contentLength, this, responseProgress);
                // A result shorter than the header promised is treated as a failure.
                if (rawResp.length != contentLength) {
                    throw new IOException("应答内容不完整 " + rawResp.length + "/" + contentLength);
                }
            }
            String jsonResp = new String(rawResp, CharsetUtil.UTF8);
            Logx.d("<<<<[" + version + "," + command + "," + statusCode + "," + contentLength + "]<<<<" + jsonResp + "<<<<");

            // Called with the raw reply before parsing, so it sees replies even when parseResponse
            // later throws.
            data.interceptSocketApiResponse(rawResp, flag, version, command, statusCode, contentLength);

            ApiResponse<T> response = newApiResponse();
            response.setFlag(flag);
            response.setVersion(version);
            response.setCommand(command);
            response.setStatusCode(statusCode);
            response.setContentLength(contentLength);
            // Replies with no body keep a null entity; callers read the status code instead.
            if (contentLength > 0) {
                response.setEntity(parseResponse(jsonResp));
            }
            apiResponse = response;
        } catch (Exception e) {
            Logx.e("socket api [" + mCommand + "] " + e);
            // apiResponse stays null even when the header was read, so on failure the end report
            // carries only the exception; MainData is told as well.
            exception = e;
            data.notifySocketApiRequestException(e);
        } finally {
            // Runs on success and failure alike.
            IoUtil.close(socket);
        }

        SocketApiResponse<ApiResponse<T>> end = newSocketApiResponse();
        end.setResponse(apiResponse);
        end.setException(exception);
        end.setFrom(SocketApiResponse.SARespFrom.NETWORK);
        uiCallback.onResponse(this, end, true);
    }

    private ProgressInfo newProgressInfo(SocketApiProgressInfo.ProgressFrom from, final UiCallback<T> uiCallback) {
        // REQUEST or RESPONSE tells the UI whether bytes are being sent or received; each update
        // becomes a progress report with isEnd false.
        return new SocketApiProgressInfo(from) {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                SocketApiResponse<ApiResponse<T>> progress = newSocketApiResponse();
                progress.setProgressInfo(this);
                progress.setFrom(SocketApiResponse.SARespFrom.NETWORK);
                uiCallback.onResponse(ApiRequestSocketUiCallback.this, progress, false);
            }
        };
    }

    /**
     * UI线程回调
     * <br/>setFlagShow: 1 显示加载中, 2 显示进度, 4 显示结束, 默认 1|4
     * <br/>请求不可用(isAvailable 为 false)后不再回调
     */
    public static class UiCallback<T> implements ResponseListener<ApiRequestSocketUiCallback<T>, SocketApiResponse<ApiResponse<T>>> {
        private static final int FLAG_SHOW_LOADING = 1;
        private static final int FLAG_SHOW_PROGRESS = 1 << 1;
        private static final int FLAG_SHOW_END = 1 << 2;

        private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_END;

        public void setFlagShow(int flagShow) {
            mFlagShow = flagShow;
        }

        /**
         * 在请求线程中调用, 按照设置转到UI线程
         */
        @Override
        public void onResponse(final ApiRequestSocketUiCallback<T> request, final SocketApiResponse<ApiResponse<T>> response, final boolean isEnd) {
            // Same filtering as the HTTP callback: dropped here if already unavailable, dropped if
            // its kind's bit is missing from mFlagShow (default 5, so progress is hidden), and
            // checked again on the UI thread.
            if (!request.isAvailable()) {
                return;
            }
            final int flag;
            if (isEnd) {
                flag = FLAG_SHOW_END;
            } else if (response.getProgressInfo() != null) {
                flag = FLAG_SHOW_PROGRESS;
            } else {
                flag = FLAG_SHOW_LOADING;
            }
            if ((mFlagShow & flag) != flag) {
                return;
            }
            SupportData.getInstance().postUiRunnable(new Runnable() {
                @Override
                public void run() {
                    if (request.isAvailable()) {
                        if (flag == FLAG_SHOW_END) {
                            onShowEnd(response.getResponse(), response.getException(), response.getFrom());
                        } else if (flag == FLAG_SHOW_PROGRESS) {
                            onShowProgress(response.getResponse(), response.getProgressInfo(), response.getException(), response.getFrom());
                        } else {
                            onShowLoading(response.getResponse(), response.getException(), response.getFrom());
                        }
                    }
                }
            });
        }

        protected void onShowLoading(ApiResponse<T> response, Exception e, SocketApiResponse.SARespFrom from) {
        }

        protected void onShowProgress(ApiResponse<T> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
        }

        protected void onShowEnd(ApiResponse<T> response, Exception e, SocketApiResponse.SARespFrom from) {
        }
    }
}
