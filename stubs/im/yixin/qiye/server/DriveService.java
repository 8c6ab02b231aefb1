// Part of the stand-in for the app's own server (see QiyeServer): the cloud drive service under /drive/ on the
// same host, with the files part's data (FilesHandler). api/group/file?method=upload takes a team file's bytes
// (the raw stream FileRequestBody sends, or the file part of a multipart body; transmitId resumes an open
// upload) and answers {"transmitId"}; method=read and api/group/preview?method=convert give a version's bytes
// back. Both need the ticket of the team (x_groupId, x_ticket). file/<id>/<key>/<version> is a cloud storage
// file at the address the file-url command gave. Errors are the drive's {"error": n} with an HTTP error status.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

class DriveService implements HttpHandler {

    private final FilesHandler files;

    DriveService(FilesHandler files) {
        this.files = files;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/drive/".length());
            String method = QiyeServer.query(exchange, "method");
            if (path.startsWith("file/")) {
                storageFile(exchange, path.substring("file/".length()).split("/"));
            } else if (!ticketOk(exchange)) {
                error(exchange, 403, FilesHandler.TICKET_ERROR);
            } else if ("api/group/file".equals(path) && "upload".equals(method) && "POST".equals(exchange.getRequestMethod())) {
                upload(exchange);
            } else if (("api/group/file".equals(path) && "read".equals(method))
                    || ("api/group/preview".equals(path) && "convert".equals(method))) {
                read(exchange);
            } else {
                System.out.println("qiye server: unknown drive request " + path + " " + method);
                error(exchange, 404, FilesHandler.NOT_EXIST);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(exchange, 400, 0);
        }
    }

    private boolean ticketOk(HttpExchange exchange) {
        String ticket = QiyeServer.query(exchange, "x_ticket");
        String groupId = QiyeServer.query(exchange, "groupId");
        return ticket != null && groupId != null && groupId.equals(files.tickets.get(ticket))
                && groupId.equals(QiyeServer.query(exchange, "x_groupId"));
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = QiyeServer.readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            body = filePart(body, type);
            if (body == null) {
                error(exchange, 400, 0);
                return;
            }
        }
        String transmitId = QiyeServer.query(exchange, "transmitId");
        if (transmitId != null) {
            byte[] held = files.blobs.get(transmitId);
            if (held == null) {
                error(exchange, 404, FilesHandler.NOT_EXIST);
                return;
            }
            byte[] joined = Arrays.copyOf(held, held.length + body.length);
            System.arraycopy(body, 0, joined, held.length, body.length);
            body = joined;
        } else {
            transmitId = UUID.randomUUID().toString().replace("-", "");
        }
        files.blobs.put(transmitId, body);
        JSONObject reply = new JSONObject();
        reply.put("transmitId", transmitId);
        reply.put("size", body.length);
        Headers h = new Headers();
        h.add("Content-Type", "application/json;charset=UTF-8");
        QiyeServer.send(exchange, 200, h, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the first part that carries a file name. */
    private static byte[] filePart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(b + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(mark); at >= 0; ) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + mark, headersEnd < 0 ? at : headersEnd);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(at, headersEnd).contains("filename=")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(body, headersEnd + 4, next - headersEnd - 4);
                return out.toByteArray();
            }
            at = next + 2;
        }
        return null;
    }

    private void read(HttpExchange exchange) throws IOException {
        String groupId = QiyeServer.query(exchange, "groupId");
        String version = QiyeServer.query(exchange, "version");
        FilesHandler.TeamFile f = files.revision(Long.parseLong(QiyeServer.query(exchange, "fileId")),
                version == null ? 0 : Integer.parseInt(version));
        byte[] bytes = f == null || f.dir || !f.groupId.equals(groupId) ? null : files.blobs.get(f.transmitId);
        if (bytes == null) {
            error(exchange, 404, FilesHandler.NOT_EXIST);
            return;
        }
        Headers h = new Headers();
        h.add("Content-Type", "application/octet-stream");
        QiyeServer.send(exchange, 200, h, bytes);
    }

    private void storageFile(HttpExchange exchange, String[] parts) throws IOException {
        FilesHandler.DiskFile f = parts.length == 3 ? files.diskFiles.get(Long.parseLong(parts[0])) : null;
        if (f == null || f.state == 2 || !f.key.equals(parts[1]) || f.blob == null) {
            error(exchange, 404, FilesHandler.NOT_EXIST);
            return;
        }
        Headers h = new Headers();
        h.add("Content-Type", "application/octet-stream");
        QiyeServer.send(exchange, 200, h, files.blobs.get(f.blob));
    }

    private static void error(HttpExchange exchange, int status, int error) throws IOException {
        JSONObject e = new JSONObject();
        e.put("error", error);
        Headers h = new Headers();
        h.add("Content-Type", "application/json;charset=UTF-8");
        QiyeServer.send(exchange, status, h, e.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
