/*
 * Encodes the canvas's pixelBuffer as a PNG sized to posterImage and POSTs it to the URL in the
 * app property share-link, then prints the status code and reply body, or the exception on
 * failure. The canvas's uploading flag is cleared when the thread ends, whatever the outcome.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts the poster, as PNG, to the share address of the app property "share-link". The canvas
 * has filled pixelBuffer from posterImage before this thread starts.
 */
public final class FacebookUploader extends Thread {
    private PosterCanvas canvas;

    public FacebookUploader(PosterCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        try {
            // pixelBuffer is read row by row as width times height ARGB values; a shorter buffer
            // throws here and ends as SHARE FAILED.
            byte[] pngData = PngEncoder.encode(canvas.posterImage.getWidth(), canvas.posterImage.getHeight(), canvas.pixelBuffer);
            HttpConnection connection = (HttpConnection) Connector.open(canvas.midlet.getAppProperty("share-link"));
            try {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "image/png");
                OutputStream out = connection.openOutputStream();
                out.write(pngData);
                out.close();
                StringBuffer answer = new StringBuffer().append(connection.getResponseCode()).append(" ");
                InputStream in = connection.openInputStream();
                int ch;
                while ((ch = in.read()) != -1) {
                    answer.append((char) ch);
                }
                in.close();
                System.out.println(new StringBuffer().append("SHARE ").append(answer).toString());
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SHARE FAILED ").append(e).toString());
        } finally {
            // In finally, so a thrown exception still clears the flag that the canvas and the
            // share test wait on.
            canvas.uploading = false;
        }
    }
}
