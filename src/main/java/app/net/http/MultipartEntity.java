/*
 * Builds a multipart/form-data request body. addParam and addStreamParam write each part (boundary
 * line, headers, blank line, content, CRLF) straight into an in-memory buffer. addFileParam only
 * records the file with a pre-built header, and the file is read during writeTo. writeTo sends the
 * buffer, then each file part in the order added, then the closing boundary, and reports
 * cumulative byte counts to the callback's onProgress against the total from getContentLength. The
 * boundary is a random UUID fixed per instance, shared by every part header and by the
 * Content-Type header.
 */
package app.net.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import com.sdk.core.app.util.Logger;

/**
 * multipart/form-data entity built from text, stream and file parts.
 * Text and stream parts are buffered in memory, file parts are streamed on write.
 */
final class MultipartEntity implements HttpEntity {
    private static final String LOG_TAG = "HttpMultipartEntity";

    private static final byte[] CRLF = ("\r\n").getBytes();
    private static final byte[] transferEncodingHeader = ("Content-Transfer-Encoding: 8bit\r\n").getBytes();

    /**
     * Holds every text and stream part. The buffer is written before any file part, so buffered
     * parts precede file parts on the wire whatever order the add calls came in.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private List<FileParam> fileParams = new ArrayList<>();

    private String boundary = UUID.randomUUID().toString();
    private RequestCallback listener;

    /**
     * Each part opens with --boundary CRLF, and the body ends once with --boundary-- CRLF. With a
     * 36-character UUID the closing line is 2+36+2+2 = 42 bytes.
     */
    private byte[] boundaryLine = ("--" + boundary + "\r\n").getBytes();
    private byte[] closingBoundary = ("--" + boundary + "--\r\n").getBytes();

    /**
     * Both are reset by writeTo. writtenBytes accumulates through updateProgress, and totalLength
     * is the fixed denominator passed to onProgress.
     */
    private int writtenBytes;
    private int totalLength;

    MultipartEntity(RequestCallback listener) {
        this.listener = listener;
    }

    private static byte[] contentTypeHeader(String type) {
        return ("Content-Type: " + type + "\r\n").getBytes();
    }

    private static byte[] contentDisposition(String fieldName, String fileName) {
        return ("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n").getBytes();
    }

    public final void consumeContent() {
    }

    @Override
    public final InputStream getContent() {
        return new ByteArrayInputStream(this.toString().getBytes());
    }

    @Override
    public final Header getContentEncoding() {
        return null;
    }

    @Override
    public final long getContentLength() {
        // Sums the buffered parts, each file part's header plus file size plus closing CRLF, and
        // the closing boundary. For example, a 100-byte buffer and one file part with a 150-byte
        // header and a 1000-byte file give 100+150+1000+2+42 = 1294.
        long length = buffer.size();
        for (FileParam fileParam : fileParams) {
            long fileLength = fileParam.getLength();
            // A negative length from any file part makes the whole body length unknown, reported
            // as -1.
            if (fileLength < 0) {
                Logger.warn(LOG_TAG, "get FileParam length failed.");
                return -1;
            }
            length += fileLength;
        }
        length += closingBoundary.length;
        return length;
    }

    @Override
    public final Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + this.boundary);
    }

    public final boolean isChunked() {
        return false;
    }

    @Override
    public final boolean isRepeatable() {
        return true;
    }

    public final boolean isStreaming() {
        return false;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        writtenBytes = 0;
        // The total is computed before anything is written, so the listener gets one fixed total
        // for the whole transfer; a -1 passes through as that total.
        totalLength = (int) this.getContentLength();

        buffer.writeTo(outputStream);
        updateProgress(buffer.size());

        for (FileParam fileParam : fileParams) {
            fileParam.writeTo(outputStream);
        }
        outputStream.write(closingBoundary);
        updateProgress(closingBoundary.length);
    }

    final void addParam(String paramName, String value) {
        try {
            // Part layout: boundary line, Content-Disposition with the field name only, a
            // text/plain UTF-8 type, a blank line, the value bytes, then a CRLF ending the part.
            buffer.write(boundaryLine);

            // Headers
            buffer.write(("Content-Disposition: form-data; name=\"" + paramName + "\"\r\n").getBytes());
            buffer.write(contentTypeHeader("text/plain; charset=UTF-8"));
            buffer.write(CRLF);

            // Params
            buffer.write(value.getBytes());
            buffer.write(CRLF);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "addParam to RequestParamBufferStream exception", e);
        }
    }

    final void addFileParam(String paramName, File file, String fileName, String mimeType) {
        fileParams.add(new FileParam(paramName, file, fileName, mimeType));
    }

    /**
     * Unlike addParam, this part carries a filename and an 8bit transfer-encoding header, and an
     * IOException from reading the stream reaches the caller.
     */
    final void addStreamParam(String paramName, String fileName, InputStream stream, String type) throws IOException {
        buffer.write(boundaryLine);

        // Headers
        buffer.write(contentDisposition(paramName, fileName));
        buffer.write(contentTypeHeader(type));
        buffer.write(transferEncodingHeader);
        buffer.write(CRLF);

        // Params
        final byte[] tmp = new byte[4096];
        int l;
        while ((l = stream.read(tmp)) != -1) {
            buffer.write(tmp, 0, l);
        }
        buffer.write(CRLF);
        buffer.flush();
        try {
            // The stream is closed only after it has been fully consumed; a close failure is just
            // logged because the data is already buffered.
            stream.close();
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Cannot close input stream", e);
        }
    }

    /**
     * Adds count to the running total and, when a listener is set, reports the cumulative bytes
     * and totalLength.
     */
    private void updateProgress(int count) {
        writtenBytes += count;
        if (listener != null) {
            listener.onProgress(writtenBytes, totalLength);
        }
    }

    /**
     * File part whose header bytes are built once at add time, while the file itself is opened
     * only in writeTo, so its size and contents at send time are what get sent.
     */
    private final class FileParam {
        private byte[] headerBytes;
        private File file;

        public FileParam(String paramName, File file, String fileName, String mimeType) {
            this.headerBytes = this.createHeader(paramName, fileName, mimeType);
            this.file = file;
        }

        private byte[] createHeader(String paramName, String fileName, String mimeType) {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            try {
                boas.write(boundaryLine);
                boas.write(contentDisposition(paramName, fileName));
                boas.write(contentTypeHeader(mimeType));
                boas.write(transferEncodingHeader);
                boas.write(CRLF);
            } catch (IOException e) {
                Logger.error(LOG_TAG, "FileParam createHeader to RequestParamBufferStream exception", e);
            }
            return boas.toByteArray();
        }

        public final long getLength() {
            // Header plus current file size plus the CRLF that closes the part; this must match
            // what writeTo emits for the declared length to be exact.
            return file.length() + CRLF.length + headerBytes.length;
        }

        public final void writeTo(OutputStream outputStream) throws IOException {
            outputStream.write(headerBytes);
            updateProgress(headerBytes.length);

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(this.file);
                byte[] tmp = new byte[4096];
                int l;
                while ((l = inputStream.read(tmp)) != -1) {
                    outputStream.write(tmp, 0, l);
                    // Progress is reported per chunk read, so the listener sees file uploads
                    // advance gradually rather than in one step.
                    updateProgress(l);
                }
                outputStream.write(CRLF);
                updateProgress(CRLF.length);
                outputStream.flush();
            } catch (Throwable e) {
                e.printStackTrace();
                // a file that cannot be read leaves the body short: the request fails
                throw e;
            } finally {
                // Closing runs on both success and failure, and a close error is only logged, so
                // it never replaces an exception already being thrown.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.error(LOG_TAG, "Cannot close input stream", e);
                    }
                }
            }
        }
    }
}
