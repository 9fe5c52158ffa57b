import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts PosterMidlet in MicroEmulator, headless and in this JVM, as start.sh does in a window,
 * with its app properties pointed at a stub server on a test port.
 */
final class Phone {
	static final int PORT = 18380;
	static final File SHARES = new File("target/test-shares");
	static final File PHOTOS = new File(System.getProperty("user.home"), ".microemulator/filesystem/photos");

	static HttpServer startServer() throws Exception {
		return StubServer.start(PORT, SHARES);
	}

	static void start() throws Exception {
		String jad = new String(Files.readAllBytes(new File("PosterMidlet.jad").toPath()), "UTF-8").replace(":8380/", ":" + PORT + "/");
		File testJad = new File("target/test.jad");
		FileOutputStream out = new FileOutputStream(testJad);
		out.write(jad.getBytes("UTF-8"));
		out.close();
		PHOTOS.mkdirs();
		PosterCanvas.state = -2;
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "file", "--device", "org/microemu/device/resizable/phone320x240.xml",
				"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "--propertiesjad", testJad.getPath(), "PosterMidlet"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != before && current() != null);
	}

	/**
	 * The poster canvas once its logos have given way to the splash. Canvas threads of earlier
	 * starts in this JVM share the static state and leave the logos too, so they are given time.
	 */
	static PosterCanvas posterAtSplash() throws Exception {
		waitFor(() -> current() instanceof PosterCanvas);
		waitFor(() -> PosterCanvas.state == 0);
		Thread.sleep(300);
		return (PosterCanvas) current();
	}

	static Displayable current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out on " + current() + " in state " + PosterCanvas.state);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
