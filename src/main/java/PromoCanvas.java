/*
 * Shows a promotion fetched over HTTP, or hands off to a PosterCanvas when there is nothing to
 * show. The constructor reads the last saved promotion id from the record store, builds the
 * request URL from app properties and fetches on the calling thread. fetchPromotion parses the
 * reply, stores the new id, loads the image and sets state to 1; any failure sets needsNextScreen
 * instead. paint draws according to state, touch and soft keys act on the bottom bar, and run
 * polls needsNextScreen and repaints every 80 ms.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PromoCanvas extends Canvas implements Runnable {
    /**
     * Set by fetchPromotion on any failure; only run reads it, switching to the poster screen on
     * its next tick and clearing it.
     */
    private boolean needsNextScreen = false;
    private RecordStore recordStore = null;
    private MIDlet midlet;
    private HttpConnection httpConnection = null;
    private InputStream responseStream = null;
    private Image promoImage = null;
    private String requestUrl = "http://promo.example/getpromo/getPromotion.php?";
    private String responseBody;
    /**
     * 0 shows the wait message; 1 is set only after every field and promoImage are in place, and
     * enables the promotion drawing and the Download and Skip actions.
     */
    private int state = 0;
    private int screenWidth = getWidth();
    private int screenHeight = getHeight();
    /**
     * These six fields hold fields 0 to 5 of the '~'-separated reply, in the order declared here.
     */
    private String promoId;
    private String recommendText;
    private String imageUrl;
    private String gameDescription;
    private String gameUrl;
    private String updateInfo;
    private TextRenderer fontRenderer;

    public PromoCanvas(MIDlet midlet) throws RecordStoreException {
        setFullScreenMode(true);
        fontRenderer = new TextRenderer();
        recordStore = RecordStore.openRecordStore("Myrs", true);
        this.midlet = midlet;
        // Re-read here because the field initializers ran before full-screen mode was set.
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.state = 0;
        String lastAd = "";
        try {
            if (recordStore.getNumRecords() == 0) {
                System.out.println("no record found");
            } else {
                // Reads the record whose ID equals the record count, which saveRecord's appends
                // make the newest; its bytes become the lastad query value.
                byte[] data = recordStore.getRecord(recordStore.getNumRecords());
                lastAd = new String(data, 0, data.length);
                System.out.println(lastAd);
            }
            // The query text is appended directly to the recomlink property, so that property must
            // end where parameters can follow.
            String promoUrl = new StringBuffer().append(midlet.getAppProperty("recomlink")).append("appname=").append(midlet.getAppProperty("app-name")).append("&appversion=").append(midlet.getAppProperty("app-version")).append("&lastad=").append(lastAd).toString();
            System.out.println(promoUrl);
            // The fetch runs on this thread, so constructing the canvas blocks until the reply and
            // image have been read or have failed.
            fetchPromotion(promoUrl);
        } catch (RecordStoreNotOpenException e) {
            System.out.println("INSIDE7");
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            System.out.println("INSIDE8");
            e.printStackTrace();
        } catch (RecordStoreException e) {
            System.out.println("INSIDE9");
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        switch (state) {
            case 0:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 0, 0);
                // The fixed 50-pixel offset roughly centres the text; on a 240-pixel-wide screen
                // it starts at x=70.
                g.drawString("PLEASE WAIT", (screenWidth / 2) - 50, screenHeight / 2, 0);
                break;
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Centres the heading: with a 240-pixel screen and a 100-pixel measured width,
                // x=(240-100)/2=70.
                int x = (screenWidth - TextRenderer.measureText(recommendText, 1)) / 2;
                fontRenderer.drawText(g, recommendText, x, 10, 1);
                // Draw promo image
                int w = promoImage.getWidth();
                int imgX = (screenWidth - w) / 2;
                // Image top is at y=30 and the description starts at 40 plus the image height,
                // leaving a 10-pixel gap.
                g.drawImage(promoImage, imgX, 30, 0);
                // Draw description
                fontRenderer.drawTextWordWrapped(g, gameDescription, 10, 40 + promoImage.getHeight(), getWidth() - 20, 1);
                // Draw buttons
                g.fillRect(0, screenHeight - 30, screenWidth, 30);
                // The bar was filled in black, still the current colour; red outlines it and
                // splits it at the centre into the two touch zones pointerPressed tests.
                g.setColor(255, 0, 0);
                g.drawLine(0, screenHeight - 30, screenWidth, screenHeight - 30);
                g.drawLine(screenWidth / 2, screenHeight - 30, screenWidth / 2, screenHeight);
                fontRenderer.drawTextByChar(g, "Download", 10, screenHeight - 20, 70, 1);
                fontRenderer.drawTextByChar(g, "Skip", screenWidth - 10 - TextRenderer.measureText("Skip", 1), screenHeight - 20, 70, 1);
                break;
        }
    }

    public final void pointerPressed(int x, int y) {
        // Only presses in the bottom 30-pixel bar while a promotion is shown count; the left half
        // opens gameUrl, the right half skips to the poster screen.
        if (state == 1 && y > screenHeight - 30) {
            if (x < screenWidth / 2) {
                requestUrl = gameUrl;
                try {
                    // platformRequest hands the URL to the device to open outside this canvas.
                    midlet.platformRequest(requestUrl);
                } catch (ConnectionNotFoundException e) {
                    System.out.println("INSIDE5");
                    System.out.println("conn nt found");
                    e.printStackTrace();
                }
            } else {
                PosterCanvas poster = new PosterCanvas(midlet);
                Display.getDisplay(midlet).setCurrent(poster);
                // Same hand-off as in run and keyPressed: the poster is made current, then its run
                // is started on a new thread.
                new Thread(poster).start();
            }
        }
    }

    public final void run() {
        // Never exits, so this thread polls and repaints for as long as the application runs.
        while (true) {
            try {
                Thread.sleep(80L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (needsNextScreen) {
                PosterCanvas poster = new PosterCanvas(midlet);
                Display.getDisplay(midlet).setCurrent(poster);
                new Thread(poster).start();
                needsNextScreen = false;
            }
            repaint();
        }
    }

    private void fetchPromotion(String baseUrl) {
        try {
            httpConnection = (HttpConnection) Connector.open(baseUrl);
            httpConnection.setRequestMethod("GET");
            httpConnection.getResponseMessage().toString();
            // Only a 200 reply is read; otherwise responseBody keeps its earlier value, null on a
            // first call, and the indexOf below then throws into the outer catch, setting
            // needsNextScreen.
            if (httpConnection.getResponseCode() == 200) {
                responseBody = "";
                responseStream = httpConnection.openInputStream();
                httpConnection.getLength();
                int ch;
                while ((ch = responseStream.read()) != -1) {
                    // Each byte becomes one char with no charset decoding, and the whole string is
                    // rebuilt for every byte.
                    responseBody = new StringBuffer().append(responseBody).append("").append((char) ch).toString();
                }
                responseStream.close();
                httpConnection.close();
            }
            System.out.println(new StringBuffer().append("Result=").append(baseUrl).toString());
            System.out.println(new StringBuffer().append("Result=").append(responseBody).toString());
            if (responseBody.indexOf("Could not connect") >= 0) {
                needsNextScreen = true;
                return;
            }
            try {
                // A reply with fewer than six '~' terminators makes extractField throw, caught
                // below, so the canvas falls back to the poster screen without reaching state 1.
                promoId = extractField(responseBody, "~", 0);
                recommendText = extractField(responseBody, "~", 1);
                imageUrl = extractField(responseBody, "~", 2);
                gameDescription = extractField(responseBody, "~", 3);
                gameUrl = extractField(responseBody, "~", 4);
                updateInfo = extractField(responseBody, "~", 5);
                System.out.println(new StringBuffer().append("id=").append(promoId).toString());
                System.out.println(new StringBuffer().append("recd=").append(recommendText).toString());
                System.out.println(new StringBuffer().append("imageurl=").append(imageUrl).toString());
                System.out.println(new StringBuffer().append("gamedec=").append(gameDescription).toString());
                System.out.println(new StringBuffer().append("gameurl =").append(gameUrl).toString());
                System.out.println(new StringBuffer().append("update=").append(updateInfo).toString());
                // The id is stored before the image loads, so it is saved even when the image then
                // fails.
                saveRecord(promoId);
                loadPromoImage(imageUrl);
                // Set last so that paint's state 1 branch never sees a null promoImage or text
                // field.
                state = 1;
            } catch (Exception e) {
                needsNextScreen = true;
            }
        } catch (Exception ex) {
            needsNextScreen = true;
            System.out.println("INSIDE1");
        }
    }

    private void saveRecord(String data) {
        try {
            // Open (or create) the RecordStore
            recordStore = RecordStore.openRecordStore("Myrs", true);

            try {
                // Convert String to byte[]
                byte[] recordData = data.getBytes();

                // Add record
                recordStore.addRecord(recordData, 0, recordData.length);

                // Read back the first record
                byte[] firstData = recordStore.getRecord(1);
                String firstRecord = new String(firstData, 0, firstData.length);
                System.out.println(new StringBuffer().append("new data").append(firstRecord).toString());

            } catch (RecordStoreException e) {
                System.out.println("INSIDE3");
                e.printStackTrace();
            }
        } catch (RecordStoreException ex) {
            System.out.println("INSIDE4");
            ex.printStackTrace();
        }
    }

    public final void keyPressed(int key) {
        getGameAction(key);

        if ((
                getGameAction('0') == 0)
                && (getGameAction('1') == 0)
                && (getGameAction('2') == 0)
                && (getGameAction('3') == 0)
                && (getGameAction('4') == 0)
                && (getGameAction('5') == 0)
                && (getGameAction('6') == 0)
                && (getGameAction('7') == 0)
                && (getGameAction('8') == 0)) {
            getGameAction('9');
        }
        // The soft keys mirror the touch zones: left opens gameUrl, right skips to the poster
        // screen.
        if ((state == 1) && (key == KeyCodes.getLeftSoftKey(this))) {
            requestUrl = gameUrl;
            try {
                midlet.platformRequest(requestUrl);
            } catch (ConnectionNotFoundException e) {
                System.out.println("INSIDE5");
                System.out.println("conn nt found");
                e.printStackTrace();
            }
        }
        if ((state == 1) && (key == KeyCodes.getRightSoftKey(this))) {
            PosterCanvas poster = new PosterCanvas(midlet);
            Display.getDisplay(midlet).setCurrent(poster);
            new Thread(poster).start();
        }
    }

    /**
     * Returns the text before the (fieldIndex+1)th delimiter, so every field, the last included,
     * must be followed by one. For "7~Try~img~desc~url~upd~" and index 2: start 0, end 1; then
     * start 2, end 5; then start 6, end 9, giving "img".
     */
    private String extractField(String response, String delimiter, int fieldIndex) {
        String temp = response;
        temp = temp.trim();
        responseBody = responseBody.trim();
        int startIndex = 0;
        int endIndex = temp.indexOf(delimiter);
        for (int i = 0; i < fieldIndex; i++) {
            startIndex = endIndex + 1;
            endIndex = temp.indexOf(delimiter, endIndex + 1);
        }
        // When a delimiter is missing, endIndex is -1 and substring throws
        // StringIndexOutOfBoundsException to the caller.
        return temp.substring(startIndex, endIndex);
    }

    /**
     * Reads the whole resource byte by byte into memory, then decodes it as one image into
     * promoImage.
     */
    private void loadPromoImage(String urlString) throws IOException {
        try {
            ContentConnection connection = (ContentConnection) Connector.open(urlString);
            DataInputStream inputStream = connection.openDataInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int value;
                while ((value = inputStream.read()) != -1) {
                    bos.write(value);
                }
                byte[] data = bos.toByteArray();
                bos.close();
                // Undecodable data makes createImage throw IllegalArgumentException, which
                // fetchPromotion's inner catch also turns into needsNextScreen.
                promoImage = Image.createImage(data, 0, data.length);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
        } catch (IOException ex) {
            System.out.println("INSIDE6");
            ex.printStackTrace();
            // Rethrown so fetchPromotion abandons the promotion and sets needsNextScreen, leaving
            // state at 0.
            throw ex;
        }
    }
}
