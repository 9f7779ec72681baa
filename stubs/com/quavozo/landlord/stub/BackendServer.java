// Stand-in for the app's backend: the socket API server (frames of soup.api.socket.Constants) and the
// HTTP hosts for picture upload/delete and payment signing, on one free port of 127.0.0.1, data in memory.
package com.quavozo.landlord.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavozo.landlord.soup.api.socket.Constants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;

/**
 * The backend stand-in. {@link #start()} binds a free port of 127.0.0.1 and registers every
 * {@link Area} class of this package (each area adds its commands with {@link #on} and HTTP paths
 * with {@link #onHttp}); point the app at it with MainData.setApiServer(server.getAddress()).
 * <p>
 * Socket: one request frame per connection, one reply frame (same flag, version and command; status
 * 0 with the body {"result": ...}, or the handler's {@link Failure} status with no body). A command with no handler is
 * answered with status -1. When the store's table "app_version" holds a version newer than the
 * request's extra.version_code, the reply is command 4509 with that version instead (the upgrade
 * notice). HTTP: POST with multipart or form fields, GET; paths compare without case.
 */
public class BackendServer {

    /**
     * Answers one command; the return value becomes "result" of the reply, or {@link #PASS}.
     */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /**
     * Answers one HTTP path: a String is sent as text, byte[] as bytes, anything else as JSON.
     */
    public interface HttpHandler {
        Object handle(HttpCall call) throws Exception;
    }

    /**
     * One area's commands; public, with a no-argument constructor, in this package.
     */
    public interface Area {
        void register(BackendServer server);
    }

    /**
     * Returned by a handler that leaves the call to the next handler of the same command or path
     * (commands some Api classes share, e.g. 3007).
     */
    public static final Object PASS = new Object();

    /**
     * Thrown by a handler to answer with a status other than 0 (an HTTP status for HTTP handlers).
     */
    public static class Failure extends Exception {
        public final int status;

        public Failure(int status) {
            super("status " + status);
            this.status = status;
        }
    }

    /**
     * One received command.
     */
    public static class Call {
        public final int command;
        public final JsonObject body;
        public final BackendServer server;

        Call(int command, JsonObject body, BackendServer server) {
            this.command = command;
            this.body = body;
            this.server = server;
        }

        public String str(String field) {
            return Store.str(body, field);
        }

        /**
         * A copy of the body without the app's common "extra" part, to store as a row.
         */
        public JsonObject fields() {
            JsonObject copy = body.deepCopy();
            copy.remove("extra");
            return copy;
        }
    }

    /**
     * One received HTTP request: fields of the query, form or multipart body; files by field name.
     */
    public static class HttpCall {
        public final String method;
        public final String path;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final BackendServer server;

        HttpCall(String method, String path, BackendServer server) {
            this.method = method;
            this.path = path;
            this.server = server;
        }
    }

    private static final int COMMAND_APP_UPGRADE = 4509;

    private final ServerSocket mServerSocket;
    private Future<?> mAcceptLoop;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "backend-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final Store mStore = new Store();
    private final Map<Integer, List<Handler>> mHandlers = new HashMap<>();
    private final Map<String, List<HttpHandler>> mHttpHandlers = new HashMap<>();
    private final List<Object[]> mReceived = new ArrayList<>();
    private final Gson mGson = new Gson();

    private BackendServer() throws IOException {
        mServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer();
        server.registerAreas();
        server.mAcceptLoop = server.mExecutor.submit(server::acceptLoop);
        return server;
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /**
     * "127.0.0.1:port", the value for MainData.setApiServer.
     */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public Store store() {
        return mStore;
    }

    /**
     * Handlers of one command are asked in the order they were added until one does not {@link #PASS}.
     */
    public synchronized void on(int command, Handler handler) {
        mHandlers.computeIfAbsent(command, c -> new ArrayList<>()).add(handler);
    }

    /**
     * A path ending with "/" answers every path below it.
     */
    public synchronized void onHttp(String path, HttpHandler handler) {
        mHttpHandlers.computeIfAbsent(path.toLowerCase(), p -> new ArrayList<>()).add(handler);
    }

    /**
     * Bodies of the commands received so far (socket: the JSON body; HTTP: the path's fields as JSON), oldest first.
     */
    public synchronized List<JsonObject> received(int command) {
        return received((Object) command);
    }

    public synchronized List<JsonObject> received(String httpPath) {
        return received((Object) httpPath.toLowerCase());
    }

    private List<JsonObject> received(Object key) {
        List<JsonObject> result = new ArrayList<>();
        for (Object[] entry : mReceived) {
            if (entry[0].equals(key)) {
                result.add((JsonObject) entry[1]);
            }
        }
        return result;
    }

    /**
     * Returns once the port is no longer listened on: the accept loop has ended.
     */
    public void close() {
        try {
            mServerSocket.close();
            mAcceptLoop.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mExecutor.shutdownNow();
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                mExecutor.execute(() -> serve(socket));
            } catch (Exception e) {
                if (!mServerSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30 * 1000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            byte[] flag = new byte[Constants.FRAME_FLAG.length];
            in.readFully(flag);
            if (Arrays.equals(flag, Constants.FRAME_FLAG)) {
                serveFrame(in, out, flag);
            } else {
                serveHttp(in, out, new String(flag, StandardCharsets.ISO_8859_1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- socket frames

    private void serveFrame(DataInputStream in, OutputStream out, byte[] flag) throws IOException {
        int version = in.readInt();
        int command = in.readInt();
        in.readInt(); // status code, unused in requests
        byte[] raw = new byte[in.readInt()];
        in.readFully(raw);
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        List<Handler> handlers;
        synchronized (this) {
            mReceived.add(new Object[]{command, body});
            handlers = new ArrayList<>(mHandlers.getOrDefault(command, new ArrayList<>()));
        }

        int replyCommand = command;
        int status = 0;
        JsonElement result = JsonNull.INSTANCE;
        JsonObject upgrade = newerAppVersion(body);
        if (upgrade != null) {
            replyCommand = COMMAND_APP_UPGRADE;
            result = upgrade;
        } else {
            Object answer = PASS;
            try {
                for (int i = 0; i < handlers.size() && answer == PASS; i++) {
                    answer = handlers.get(i).handle(new Call(command, body, this));
                }
                if (answer == PASS) {
                    System.out.println("backend stand-in: no handler for command " + command);
                    status = -1;
                } else {
                    result = mGson.toJsonTree(answer);
                }
            } catch (Failure f) {
                status = f.status;
            } catch (Exception e) {
                e.printStackTrace();
                status = -1;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        byte[] replyRaw = status == 0 ? reply.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.write(flag);
        dataOut.writeInt(version);
        dataOut.writeInt(replyCommand);
        dataOut.writeInt(status);
        dataOut.writeInt(replyRaw.length);
        dataOut.write(replyRaw);
        dataOut.flush();
    }

    /**
     * The newest row of table "app_version" whose versionCode is above the request's extra.version_code.
     */
    private JsonObject newerAppVersion(JsonObject body) {
        JsonElement extra = body.get("extra");
        if (extra == null || !extra.isJsonObject()) {
            return null;
        }
        String current = Store.str(extra.getAsJsonObject(), "version_code");
        JsonObject newest = null;
        for (JsonObject row : mStore.find("app_version")) {
            try {
                if (Long.parseLong(Store.str(row, "versionCode")) > Long.parseLong(current)
                        && (newest == null || Long.parseLong(Store.str(row, "versionCode")) > Long.parseLong(Store.str(newest, "versionCode")))) {
                    newest = row;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return newest;
    }

    // ---------------------------------------------------------------- HTTP

    private void serveHttp(DataInputStream in, OutputStream out, String start) throws IOException {
        String requestLine = start + readLine(in);
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        in.readFully(body);

        String[] parts = requestLine.split(" ");
        String target = parts[1];
        int query = target.indexOf('?');
        HttpCall call = new HttpCall(parts[0], query < 0 ? target : target.substring(0, query), this);
        if (query >= 0) {
            parseForm(target.substring(query + 1), call.fields);
        }
        String contentType = headers.getOrDefault("content-type", "");
        if (contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), call);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), call.fields);
        }

        List<HttpHandler> handlers = new ArrayList<>();
        synchronized (this) {
            String key = call.path.toLowerCase();
            mReceived.add(new Object[]{key, mGson.toJsonTree(call.fields)});
            handlers.addAll(mHttpHandlers.getOrDefault(key, new ArrayList<>()));
            for (Map.Entry<String, List<HttpHandler>> entry : mHttpHandlers.entrySet()) {
                if (entry.getKey().endsWith("/") && key.startsWith(entry.getKey())) {
                    handlers.addAll(entry.getValue());
                }
            }
        }
        int status = 200;
        byte[] reply = new byte[0];
        String replyType = "text/plain; charset=utf-8";
        Object result = PASS;
        try {
            for (int i = 0; i < handlers.size() && result == PASS; i++) {
                result = handlers.get(i).handle(call);
            }
            if (result == PASS) {
                status = 404;
            } else if (result instanceof byte[]) {
                reply = (byte[]) result;
                replyType = "application/octet-stream";
            } else if (result instanceof String) {
                reply = ((String) result).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = mGson.toJson(result).getBytes(StandardCharsets.UTF_8);
                replyType = "application/json; charset=utf-8";
            }
        } catch (Failure f) {
            status = f.status;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + replyType + "\r\n"
                + "Content-Length: " + reply.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> fields) throws IOException {
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Parts are split at "--boundary"; a part with a filename goes to files, others to fields.
     */
    private static void parseMultipart(byte[] body, String boundary, HttpCall call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length + 2; // skip "\r\n" (or "--" at the end)
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String partHeaders = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // drop "\r\n" before the delimiter
            String name = headerParam(partHeaders, "name");
            if (headerParam(partHeaders, "filename") != null) {
                call.files.put(name, content);
            } else {
                call.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int start = headers.indexOf(key);
        if (start < 0) {
            key = ";" + param + "=\"";
            start = headers.indexOf(key);
        }
        return start < 0 ? null : headers.substring(start + key.length(), headers.indexOf('"', start + key.length()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- areas

    /**
     * Registers every public Area class found beside this class (directory or jar), in name order.
     */
    private void registerAreas() throws Exception {
        String packageName = getClass().getPackage().getName();
        URL self = getClass().getResource(getClass().getSimpleName() + ".class");
        List<String> names = new ArrayList<>();
        if ("jar".equals(self.getProtocol())) {
            String prefix = packageName.replace('.', '/') + "/";
            Enumeration<JarEntry> entries = ((JarURLConnection) self.openConnection()).getJarFile().entries();
            for (JarEntry entry : Collections.list(entries)) {
                String name = entry.getName();
                if (name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0) {
                    names.add(name.substring(prefix.length()));
                }
            }
        } else {
            names.addAll(Arrays.asList(new File(self.toURI()).getParentFile().list()));
        }
        Collections.sort(names);
        for (String name : names) {
            if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName(packageName + "." + name.substring(0, name.length() - 6), true, getClass().getClassLoader());
                if (Area.class.isAssignableFrom(type) && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
                    ((Area) type.getDeclaredConstructor().newInstance()).register(this);
                }
            }
        }
    }
}
