/*
 * Lists the PNG and JPG files of the device photos folder and, when one is chosen, loads it as an
 * Image into the poster canvas. activate must run first, since it sets the folder that
 * commandAction joins to the chosen name. A chosen photo sets the canvas state to -1 and shows the
 * canvas; this screen is also the timer listener, and its onTimer sets state 4.
 */
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The photo menu: lists the .png and .jpg files of the photos folder. Choosing one hands the
 * photo to the poster canvas, which shows the loader until onTimer moves it on to placement.
 */
public final class MenuScreen extends List implements CommandListener, TimerListener {
    private MIDlet midlet;
    private PosterCanvas poster;
    private String folder;

    public MenuScreen(MIDlet midlet, PosterCanvas poster) {
        super("Photos", List.IMPLICIT);
        this.midlet = midlet;
        this.poster = poster;
        setCommandListener(this);
    }

    public final void activate() {
        // Cleared first so that a repeated activate doesn't list the files twice.
        deleteAll();
        try {
            // The same rule as PosterCanvas.savePhoto: the photos folder, else the first root.
            folder = System.getProperty("fileconn.dir.photos");
            // The literal text "null" and an empty value count as no property.
            if (folder == null || folder.equals("null") || folder.equals("")) {
                // With no roots nextElement throws; the catch prints it and the list stays empty.
                folder = new StringBuffer().append("file:///").append(FileSystemRegistry.listRoots().nextElement()).toString();
            }
            FileConnection connection = (FileConnection) Connector.open(folder, Connector.READ);
            Enumeration files = connection.list();
            while (files.hasMoreElements()) {
                String name = (String) files.nextElement();
                String lower = name.toLowerCase();
                if (lower.endsWith(".png") || lower.endsWith(".jpg")) {
                    append(name, null);
                }
            }
            connection.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("MENU ").append(e).toString());
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // An IMPLICIT list sends SELECT_COMMAND on a choice; any other command, or no selection,
        // is ignored.
        if (command != List.SELECT_COMMAND || getSelectedIndex() < 0) {
            return;
        }
        try {
            FileConnection connection = (FileConnection) Connector.open(
                    new StringBuffer().append(folder).append(getString(getSelectedIndex())).toString(), Connector.READ);
            InputStream stream = connection.openInputStream();
            Image image;
            try {
                image = Image.createImage(stream);
            } finally {
                stream.close();
                connection.close();
            }
            poster.setPhotoImage(image);
            PosterCanvas.state = -1;
            Display.getDisplay(midlet).setCurrent(poster);
            DelayedTask.schedule(System.currentTimeMillis(), this, 500);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("PHOTO ").append(e).toString());
        }
    }

    public final void onTimer() {
        PosterCanvas.state = 4;
    }
}
