/*
 * Checks the promotion canvas with StubServer on Phone.PORT as its peer, driving keys and taps
 * directly and reading fields through Phone.field. startWithPromotion starts a server and the
 * MIDlet and requires the promotion canvas at once; the @After hook stops whichever server a test
 * left running.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

/** The promotion screen and the share, with the stub server as the peer. */
public class PromoTest {
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private PromoCanvas startWithPromotion() throws Exception {
		server = Phone.startServer();
		Phone.start();
		assertTrue(Phone.current() instanceof PromoCanvas);
		return (PromoCanvas) Phone.current();
	}

	@Test
	public void promotionIsShownAndItsIdIsSentAsLastAdOnTheNextStart() throws Exception {
		// Deleting Myrs.rs in each emulator suite folder drops the stored id, so the first request
		// matches no line and StubServer answers with the first, 101.
		for (File store : new File(System.getProperty("user.home"), ".microemulator").listFiles((dir, name) -> name.startsWith("suite-"))) {
			new File(store, "Myrs.rs").delete();
		}
		PromoCanvas promo = startWithPromotion();
		assertEquals("101", Phone.field(promo, "promoId"));
		assertEquals("We recommend", Phone.field(promo, "recommendText"));
		assertEquals("http://localhost:8380/games/101", Phone.field(promo, "gameUrl"));
		Image screen = Image.createImage(320, 240);
		promo.paint(screen.getGraphics());
		// The promotion image (100x60, orange) centred below the recommend text.
		assertEquals(0xE08020, StartTest.pixel(screen, 160, 60));
		// The wrapped description starts below the image, then the Download / Skip bar.
		assertEquals(0xFFFFFF, StartTest.pixel(screen, 11, 101));
		assertEquals(0xFFFFFF, StartTest.pixel(screen, 11, 221));

		// Each start sends the newest stored id, so the promotions come in turn.
		server.stop(0);
		// Each restart stops the old server first, since startWithPromotion binds a new one to the
		// same port; StubServer then answers with the line after the id sent.
		assertEquals("102", Phone.field(startWithPromotion(), "promoId"));
		server.stop(0);
		assertEquals("103", Phone.field(startWithPromotion(), "promoId"));
	}

	@Test
	public void downloadHandsTheGameUrlToThePhone() throws Exception {
		final List<String> messages = new ArrayList<String>();
		PromoCanvas promo = startWithPromotion();
		String gameUrl = Phone.field(promo, "gameUrl");
		// Only the URL requests count; the emulator may post other messages meanwhile.
		Message.addListener((level, title, text, error) -> {
			if (String.valueOf(text).endsWith(gameUrl)) {
				messages.add(text);
			}
		});
		// The left soft key and a bottom-left tap each open the game URL, hence two messages,
		// while the promotion canvas stays current.
		promo.keyPressed(-6);
		promo.pointerPressed(10, 230);
		Phone.waitFor(() -> messages.size() == 2);
		assertTrue(Phone.current() instanceof PromoCanvas);
	}

	@Test
	public void skipShowsThePosterFlow() throws Exception {
		// The right soft key and a bottom-right tap both skip.
		startWithPromotion().keyPressed(-7);
		Phone.waitFor(() -> Phone.current() instanceof PosterCanvas);
		server.stop(0);
		startWithPromotion().pointerPressed(310, 230);
		Phone.waitFor(() -> Phone.current() instanceof PosterCanvas);
	}

	@Test
	public void serverDownOrCouldNotConnectOrNoImageGoOnToThePosterFlow() throws Exception {
		// Nothing listens on the port yet, so the promotion request fails.
		Phone.start();
		Phone.waitFor(() -> Phone.current() instanceof PosterCanvas);

		final String[] answer = {"Could not connect to the database"};
		// Same address as StubServer; .php paths get 200 with the error text, others 404. Kept in
		// server so that @After stops it.
		server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", Phone.PORT), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".php") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Phone.start();
		Phone.waitFor(() -> Phone.current() instanceof PosterCanvas);

		// A promotion whose image can't be loaded.
		answer[0] = "104~We recommend~http://localhost:" + Phone.PORT + "/images/none.png~A game.~http://localhost/games/104~New~";
		Phone.start();
		Phone.waitFor(() -> Phone.current() instanceof PosterCanvas);
	}

	@Test
	public void shareDeliversThePosterAsPngAndClearsUploading() throws Exception {
		startWithPromotion().keyPressed(-7);
		Phone.waitFor(() -> Phone.current() instanceof PosterCanvas);
		PosterCanvas poster = (PosterCanvas) Phone.current();
		int before = Phone.SHARES.list().length;
		// State 7 is forced so that the left soft key starts a share.
		PosterCanvas.state = 7;
		poster.keyPressed(-6);
		// FacebookUploader clears uploading in finally, on success or failure.
		Phone.waitFor(() -> !poster.uploading);
		File[] shares = Phone.SHARES.listFiles();
		assertEquals(before + 1, shares.length);
		// StubServer names a share one past the folder's file count, so with n files the newest is
		// share_n.png.
		java.awt.image.BufferedImage shared = ImageIO.read(new File(Phone.SHARES, "share_" + shares.length + ".png"));
		int width = poster.posterImage.getWidth();
		assertEquals(width, shared.getWidth());
		for (int i = 0; i < poster.pixelBuffer.length; i++) {
			assertEquals(poster.pixelBuffer[i], shared.getRGB(i % width, i / width));
		}
	}
}
