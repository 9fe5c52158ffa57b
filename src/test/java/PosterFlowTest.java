/*
 * Runs the poster flow in the headless emulator, calling key, pointer and command handlers
 * directly and reading private fields through Phone.field. The class setup leaves a 320x240
 * gradient PNG, a .png holding text and an empty .txt in the photos folder. Each test starts the
 * MIDlet anew; placePhoto reaches the menu, chooses photo.png and waits for the static state to
 * reach 4.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The poster flow from the photo menu to the saved poster, with photos in the phone's folder. */
public class PosterFlowTest {
	@BeforeClass
	public static void putPhotos() throws Exception {
		// Emptied so that files from earlier runs don't show in the menu.
		Phone.PHOTOS.mkdirs();
		for (File file : Phone.PHOTOS.listFiles()) {
			file.delete();
		}
		BufferedImage photo = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// Red rises 0..255 across the width, green is y and blue (x*y)&255, so
				// neighbouring pixels differ: x 319, y 10 gives 255, 10, 118.
				photo.setRGB(x, y, (x * 255 / 319) << 16 | y << 8 | (x * y) & 255);
			}
		}
		ImageIO.write(photo, "png", new File(Phone.PHOTOS, "photo.png"));
		FileOutputStream out = new FileOutputStream(new File(Phone.PHOTOS, "broken.png"));
		out.write("no picture here".getBytes());
		out.close();
		new File(Phone.PHOTOS, "notes.txt").createNewFile();
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	/**
	 * Selects the entry with this name, then calls commandAction as the implicit list would.
	 */
	private static void choose(String name) {
		MenuScreen menu = (MenuScreen) Phone.current();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(name)) {
				menu.setSelectedIndex(i, true);
			}
		}
		menu.commandAction(List.SELECT_COMMAND, menu);
	}

	private static PosterCanvas openMenu() throws Exception {
		Phone.start();
		PosterCanvas poster = Phone.posterAtSplash();
		// KEY_NUM5 leaves the splash, then -6, the left soft key fallback in KeyCodes.
		poster.keyPressed(53);
		poster.keyPressed(-6);
		Phone.waitFor(() -> Phone.current() instanceof MenuScreen);
		return poster;
	}

	private static PosterCanvas placePhoto() throws Exception {
		PosterCanvas poster = openMenu();
		choose("photo.png");
		Phone.waitFor(() -> PosterCanvas.state == 4);
		return poster;
	}

	@Test
	public void choosingAPhotoShowsTheLoaderThenPlacementAndAFileThatIsNoImageLeavesTheMenu() throws Exception {
		PosterCanvas poster = openMenu();
		MenuScreen menu = (MenuScreen) Phone.current();
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			names.add(menu.getString(i));
		}
		assertTrue(names.contains("photo.png") && names.contains("broken.png") && !names.contains("notes.txt"));
		choose("broken.png");
		assertEquals(3, PosterCanvas.state);
		assertNull(poster.photoImage);

		choose("photo.png");
		// -1 is set at once; state 4 comes only after the delayed onTimer.
		assertEquals(-1, PosterCanvas.state);
		Phone.waitFor(() -> Phone.current() == poster);
		Phone.waitFor(() -> PosterCanvas.state == 4);
		assertEquals(320, poster.photoImage.getWidth());
	}

	@Test
	public void keysAndDragMoveTheFrameAndZoomStopsWhereTheFrameWouldLeaveThePhoto() throws Exception {
		PosterCanvas poster = placePhoto();
		// A press moves one pixel more than the one before in the same direction.
		poster.keyPressed(54);
		assertEquals(1, (int) Phone.field(poster, "offsetX"));
		poster.keyPressed(54);
		assertEquals(3, (int) Phone.field(poster, "offsetX"));
		poster.keyPressed(-2);
		assertEquals(1, (int) Phone.field(poster, "offsetY"));
		// After the keys offsetX is 3 and offsetY 1; the drag of 4, 3 adds the pointer delta,
		// giving 7 and 4.
		poster.pointerPressed(100, 100);
		poster.pointerDragged(104, 103);
		poster.pointerReleased(104, 103);
		assertEquals(7, (int) Phone.field(poster, "offsetX"));
		assertEquals(4, (int) Phone.field(poster, "offsetY"));

		poster.keyPressed(55);
		assertEquals(410, (int) Phone.field(poster, "scale"));
		for (int i = 0; i < 100; i++) {
			poster.keyPressed(55);
		}
		int scale = Phone.field(poster, "scale");
		assertTrue(scale < 1410);
		// Zoom is held at the last scale that keeps the frame on the photo, so one more press
		// changes nothing.
		poster.keyPressed(55);
		assertEquals(scale, (int) Phone.field(poster, "scale"));
	}

	@Test
	public void okTurnsEveryMagentaPixelIntoThePhotosGrayAndBackRestoresTheFrame() throws Exception {
		PosterCanvas poster = placePhoto();
		// Move the frame up and left so that the photo's first row and column lie under magenta.
		for (int i = 0; i < 11; i++) {
			poster.keyPressed(52);
		}
		for (int i = 0; i < 8; i++) {
			poster.keyPressed(50);
		}
		int dx = Phone.field(poster, "offsetX");
		int dy = Phone.field(poster, "offsetY");
		// Steps grow by one per press: 11 presses give 1+2+...+11 = 66 and 8 give 36, past the
		// bounds checked.
		assertTrue(dx <= -60 && dy <= -30);
		int[] photo = pixels(poster.photoImage);
		int[] template = pixels(Image.createImage("/postermake.png"));

		poster.keyPressed(-5);
		assertEquals(7, PosterCanvas.state);
		int[] poster7 = pixels(poster.posterImage);
		for (int i = 0; i < template.length; i++) {
			// Template pixel i maps to photo pixel (i % 200 + dx, i / 200 + dy); template row 0
			// has y = dy, at most -30, so all of it is off the photo and keeps the template pixel.
			int x = i % 200 + dx;
			int y = i / 200 + dy;
			int expected = template[i];
			if ((template[i] & 0xFFFFFF) == 0xFF00FF && x >= 0 && x < 320 && y >= 0 && y < 240) {
				int p = photo[y * 320 + x];
				// Integer mean of R, G and B with full alpha: 255, 10, 118 gives 383 / 3 = 127, so
				// 0xFF7F7F7F.
				int gray = (((p >> 16) & 255) + ((p >> 8) & 255) + (p & 255)) / 3;
				expected = 0xFF000000 | gray << 16 | gray << 8 | gray;
			}
			assertEquals("pixel " + i, expected, poster7[i]);
		}

		// The right soft key (-7) goes back to placement; the poster pixel at x 70, y 40 must then
		// be fully transparent.
		poster.keyPressed(-7);
		assertEquals(4, PosterCanvas.state);
		assertEquals(0, pixels(poster.posterImage)[40 * 200 + 70] >>> 24);
		// A tap that moves the photo doesn't make the poster: OK was pressed by key, not by tap.
		poster.pointerPressed(250, 150);
		poster.pointerReleased(250, 150);
		assertEquals(4, PosterCanvas.state);
	}

	@Test
	public void saveWritesThePosterAsPngAndAFailedWriteSaysHandsetNotSupported() throws Exception {
		PosterCanvas poster = placePhoto();
		// The first select composes (state 7), the second saves (state 8); composed is read
		// between them and compared as ARGB, alpha included.
		poster.keyPressed(-5);
		int[] composed = pixels(poster.posterImage);
		poster.keyPressed(-5);
		assertEquals(8, PosterCanvas.state);
		assertEquals("file:///photos/", Phone.field(poster, "filePath"));
		BufferedImage saved = ImageIO.read(new File(Phone.PHOTOS, Phone.field(poster, "fileName") + "_1.png"));
		for (int i = 0; i < composed.length; i++) {
			assertEquals(composed[i], saved.getRGB(i % 200, i / 200));
		}

		// A folder that doesn't exist makes the write fail; finally restores the photos folder for
		// later starts in this JVM.
		System.setProperty("fileconn.dir.photos", "file:///missing/");
		try {
			// Forced back to 7 so the select key saves again without recomposing.
			PosterCanvas.state = 7;
			poster.keyPressed(-5);
		} finally {
			System.setProperty("fileconn.dir.photos", "file:///photos/");
		}
		assertEquals(8, PosterCanvas.state);
		assertEquals("Handset Not Supported", Phone.field(poster, "filePath"));
	}

	@Test
	public void cameraButtonResetsAnchorAndScaleAndShowsTheMenu() throws Exception {
		PosterCanvas poster = placePhoto();
		// 56 and 55 are KEY_NUM8 and KEY_NUM7; the two selects then compose and save.
		poster.keyPressed(56);
		poster.keyPressed(55);
		poster.keyPressed(-5);
		poster.keyPressed(-5);
		assertEquals(8, PosterCanvas.state);
		poster.pointerPressed(20, 210);
		poster.pointerReleased(20, 210);
		assertEquals(3, PosterCanvas.state);
		assertEquals(50, (int) Phone.field(poster, "anchorX"));
		assertEquals(100, (int) Phone.field(poster, "anchorY"));
		assertEquals(200, (int) Phone.field(poster, "scale"));
		Phone.waitFor(() -> Phone.current() instanceof MenuScreen);
	}
}
