import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the poster flow's first screens and the exit, with no promotion server up. */
public class StartTest {
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void logosThenSplashThenTheIntroWithItsHintThenTheMenu() throws Exception {
		Phone.start();
		Phone.waitFor(() -> Phone.current() instanceof PosterCanvas);
		PosterCanvas poster = (PosterCanvas) Phone.current();
		assertEquals(-2, PosterCanvas.state);
		Phone.posterAtSplash();
		poster.keyPressed(53);
		assertEquals(1, PosterCanvas.state);
		Image screen = Image.createImage(320, 240);
		poster.paint(screen.getGraphics());
		// The hint text starts beside the face picture, in white glyphs; Next sits bottom right.
		assertEquals(0xFFFFFF, pixel(screen, 96, 50));
		assertEquals(0x3070C0, pixel(screen, 250, 204));

		poster.keyPressed(-6);
		assertEquals(3, PosterCanvas.state);
		Phone.waitFor(() -> Phone.current() instanceof MenuScreen);
	}

	@Test
	public void poundKeyEndsTheApp() throws Exception {
		Phone.start();
		Phone.waitFor(() -> Phone.current() instanceof PosterCanvas);
		((PosterCanvas) Phone.current()).keyPressed(35);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof PosterMidlet));
	}

	@Test
	public void bitmapTextMeasuresAndWrapsByWordAndByChar() {
		assertEquals(9 + 8, TextRenderer.measureText("AB", 1));
		TextRenderer text = new TextRenderer();
		Image image = Image.createImage(100, 40);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 100, 40);
		// "AAAA AAAA" is 76 wide: the second word goes to the next line, 15 lower.
		text.drawTextWordWrapped(g, "AAAA AAAA", 0, 0, 50, 1);
		assertEquals(0xFFFFFF, pixel(image, 5, 5));
		assertEquals(0, pixel(image, 45, 5));
		assertEquals(0xFFFFFF, pixel(image, 5, 20));

		g.fillRect(0, 0, 100, 40);
		// By char: four glyphs of 9 fill the 30 pixels, the fifth starts the next line.
		text.drawTextByChar(g, "AAAAAAAA", 0, 0, 30, 1);
		assertEquals(0xFFFFFF, pixel(image, 30, 5));
		assertEquals(0, pixel(image, 40, 5));
		assertEquals(0xFFFFFF, pixel(image, 5, 20));
	}
}
