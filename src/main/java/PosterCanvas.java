/*
 * Runs the MIDlet's poster screens on one full-screen canvas. The static state field decides what
 * is shown: logos, splash, an intro screen, a placement screen where the photo is moved and
 * enlarged under a poster template, the finished poster, and a saved-file screen. run is the
 * render thread: it leaves the logo screen after two seconds, feeds held-pointer positions to
 * dragPhoto while placing, and asks for a repaint about every 80 ms. pointerPressed marks buttons
 * as pressed, and pointerReleased or keyPressed then act on them, change state or hand the display
 * to menuScreen as state 3. composePoster fills the template's magenta pixels with the gray photo,
 * and savePhoto or startFacebookShare read the result through the shared pixelBuffer.
 */
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class PosterCanvas extends Canvas implements Runnable {
	boolean lowQualityFlag = false;
	private boolean unusedFlag = false;
	private boolean sharingFlag = false;
	private TextRenderer textPainter;
	/**
	 * Scale below which run sets lowScale; the constructor leaves scale at exactly 400, so
	 * lowScale starts out false.
	 */
	private int zoomThreshold = 400;
	MIDlet midlet;
	Image photoImage;
	Image posterImage;
	/**
	 * Index into the six loadingFrames. paint increments it before drawing and wraps it after 5,
	 * so the first frame shown is index 1.
	 */
	private int loaderFrame = 0;
	/**
	 * Layout reads these fixed 320x240 values, not getWidth/getHeight. Only the logo screen and
	 * frameCounter use the canvas's real size.
	 */
	private int screenWidth = 320;
	private int screenHeight = 240;
	/**
	 * Fixed-point width. The constructor sets it to 320*500/2 = 80000, and isPhotoInsideFrame
	 * divides baseWidth*scale by 1000*1000, so at scale 400 the frame is 32 pixels wide.
	 */
	private int baseWidth;
	/**
	 * Set to baseWidth*1150/1000 = 92000, which gives 36 pixels at scale 400 (36.8 truncated).
	 */
	private int baseHeight;
	/**
	 * Zoom factor in steps of 10. It is 400 after construction, grows only while
	 * isPhotoInsideFrame still holds, and resets to 200 when state 4 or 8 returns to the menu.
	 */
	private int scale;
	private int scaledWidth;
	private int scaledHeight;
	private int repeatCount = 0;
	/**
	 * Last position handled by dragPhoto. isPhotoInsideFrame also uses it as the frame's top-left
	 * reference.
	 */
	private int anchorX;
	private int anchorY;
	/**
	 * ARGB poster pixels. composePoster fills and then releases it, and savePhoto and
	 * startFacebookShare refill it from posterImage before use.
	 */
	int[] pixelBuffer;
	private int[] photoPixels;
	private int scaleDenominator = 1000;
	/**
	 * Screen state shared by all instances: -2 logos, -1 loader, 0 splash, 1 intro, 3 menu screen
	 * shown, 4 placing the photo, 7 finished poster, 8 save result; 5 and 6 have their own paint
	 * and input cases. It starts at -2.
	 */
	static int state = -2;
	private String statusText;
	private boolean readyFlag = false;
	/**
	 * Per-mille ratios. isPhotoInsideFrame scales them by scaledWidth to extend the frame on each
	 * side, and frameHeightRatio derives baseHeight from baseWidth.
	 */
	private int frameHeightRatio = 1150;
	private int frameSideRatio = 250;
	private int frameTopRatio = 1100;
	private int frameBottomRatio = 800;
	private int frameRightRatio = 600;
	private Image splashImage;
	private Image topLogoImage;
	private Image bottomLogoImage;
	private Image backgroundImage;
	private Image bottomBarImage;
	private Image titleImage;
	private Image outlineImage;
	private Image topImage;
	private Image topBarImage;
	private Image nextOffImage;
	private Image nextOnImage;
	private Image backOffImage;
	private Image backOnImage;
	private Image zoomInOnImage;
	private Image zoomOutOnImage;
	private Image okOffImage;
	private Image okOnImage;
	private Image topExitOffImage;
	private Image topExitOnImage;
	private Image cameraOffImage;
	private Image cameraOnImage;
	private Image saveOffImage;
	private Image saveOnImage;
	private Image fbIconImage;
	private Image fbIconPressedImage;
	private Image[] loadingFrames;
	private Image faceImage;
	private Image submitImage;
    /**
     * Drawn word-wrapped to the right of faceImage on the state 1 screen.
     */
    private String hintText = "Take your Camera Photo which can fit inside this gap. Also take your face with tilt at left side.";
	private boolean blinkPhase = false;
	private boolean toggleFlag = false;
	/**
	 * Top-left corners of the buttons, used for drawing and for the hit tests. The constructor
	 * sets them, except okX/okY, which each state 4 paint recomputes.
	 */
	private int nextX;
	private int backX;
	private int nextY;
	private int backY;
	private int exitX;
	private int exitY;
	private int okX;
	private int okY;
	private int saveX;
	private int saveY;
	private int cameraX;
	private int cameraY;
	private int sampleX;
	private int sampleY;
	private int sampleStartX;
	private int sampleStartY;
	private int fbX;
	private int fbY;
	/**
	 * Press flags. pointerPressed sets them when a touch lands on a button and pointerReleased
	 * clears them after acting, so paint shows the On image while the finger is down.
	 */
	private boolean sampleStartTapped = false;
	private boolean sampleTapped = false;
	private boolean nextPressed = false;
	private boolean backPressed = false;
	private boolean zoomInPressed = false;
	private boolean okPressed = false;
	private boolean exitPressed = false;
	private boolean savePressed = false;
	private boolean cameraPressed = false;
	/**
	 * Shown on the state 8 screen. A failed savePhoto replaces them with "Handset Not Supported"
	 * and "Null".
	 */
	private String fileName = "";
	private String filePath = "";
	private boolean fbPressed = false;
	private MenuScreen menuScreen;
	private int unusedCounterL = 0;
	/**
	 * Photo-to-template shift in pixels. The preview draws the photo at 0,0 and the template at
	 * this offset, and composePoster reads photo pixel (col+offsetX, row+offsetY) for template
	 * pixel (col, row).
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int unusedCounterO = 0;
	/**
	 * Toggled between 0 and 1 by the left soft key or the top-left tap in state 4, and reset to 0
	 * by run during the loader state.
	 */
	private int zoomLevel = 0;
	private boolean lowScale = false;
	/**
	 * True between pointerPressed and pointerReleased; run re-applies the last pointer position
	 * only while it holds.
	 */
	private boolean pointerDown = false;
	private int lastPointerX;
	private int lastPointerY;
	/**
	 * 7 on a 320x240 canvas (7*76800/76800). run adds one every second tick while a finger is held
	 * in state 4 and resets it otherwise.
	 */
	private int frameCounter = 7 * getWidth() * getHeight() / 76800;
	private int dragX;
	private int dragY;
	/**
	 * Last movement key. A different key resets repeatCount, so only repeated presses of the same
	 * direction speed up.
	 */
	private int lastKey = 0;
	private int unusedCounterW = 0;
	/**
	 * Set by startFacebookShare. While true, share requests are ignored and paint shows the loader
	 * in states 7 and 8.
	 */
	boolean uploading = false;
	/**
	 * Rebuilt before each VservManager call on the exit paths.
	 */
	static Hashtable  configHashTable;

	/**
	 * @return the screenWidth
	 */
	public final int getScreenWidth() {
		return this.screenWidth;
	}

	/**
	 * Supplies the photo that state 4 draws and composePoster samples. isPhotoInsideFrame reads
	 * its size, so it must be set before any zoom.
	 */
	public final void setPhotoImage(final Image image) {
		this.photoImage = image;
	}

	/**
	 * Sizes the frame at scale 500 and then switches scale to 400 for zooming. It loads all image
	 * resources and places the buttons against the bottom bar.
	 */
	public PosterCanvas(MIDlet midlet) {
		this.textPainter = new TextRenderer();
		this.menuScreen = new MenuScreen(midlet, this);
		this.midlet = midlet;
		this.statusText = "";
		this.setFullScreenMode(true);
		this.scale = 500;
		this.baseWidth = this.screenWidth * this.scale / 2;
		this.baseHeight = this.baseWidth * this.frameHeightRatio / this.scaleDenominator;
		this.anchorX = 50;
		this.anchorY = 100;
		this.scale = 400;

		// All loading and layout share one try block. If any resource fails, the later images and
		// button positions are never set and the exception is only logged.
		try {
			this.splashImage = Image.createImage("/SplashScreen.png");
			this.topLogoImage = Image.createImage("/indiagames_logo.png");
			this.bottomLogoImage = Image.createImage("/twist_logo.png");
			this.faceImage = Image.createImage("/face.png");
			this.submitImage = Image.createImage("/submit.png");
			this.posterImage = Image.createImage("/postermake1.png");
			this.backgroundImage = Image.createImage("/Background.png");
			this.bottomBarImage = Image.createImage("/Bottombar.png");
			this.titleImage = Image.createImage("/title.png");
			this.outlineImage = Image.createImage("/OutlineImages.png");
			this.topImage = Image.createImage("/top_Images.png");
			this.topBarImage = Image.createImage("/top_Bar.png");
			System.out.println("TESTER -1");
			this.nextOffImage = Image.createImage("/NextOff.png");
			this.backOffImage = Image.createImage("/BackOff.png");
			this.nextOnImage = Image.createImage("/NextOn.png");
			this.backOnImage = Image.createImage("/BackOn.png");
			this.okOffImage = Image.createImage("/OkOff.png");
			this.okOnImage = Image.createImage("/OkOn.png");
			this.topExitOffImage = Image.createImage("/TopExitOff.png");
			this.topExitOnImage = Image.createImage("/TopExitOn.png");
			this.cameraOffImage = Image.createImage("/CamraButtonOff.png");
			this.cameraOnImage = Image.createImage("/CamraButtonOn.png");
			System.out.println("TESTER1");
			this.saveOffImage = Image.createImage("/SaveOff.png");
			this.saveOnImage = Image.createImage("/SaveOn.png");
			this.fbIconImage = Image.createImage("/fbIcon.png");
			this.fbIconPressedImage = Image.createImage("/fbIcon.png");
			Image.createImage("/arrow.png");
			System.out.println("TESTER2");
			this.zoomInOnImage = Image.createImage("/ZoomInOn.png");
			this.zoomOutOnImage = Image.createImage("/ZoomOutOn.png");
			Image.createImage("/ZoomInOff.png");
			Image.createImage("/ZoomOutOff.png");
			this.loadingFrames = new Image[6];
			this.loadingFrames[0] = Image.createImage("/load0.png");
			this.loadingFrames[1] = Image.createImage("/load1.png");
			this.loadingFrames[2] = Image.createImage("/load2.png");
			this.loadingFrames[3] = Image.createImage("/load3.png");
			this.loadingFrames[4] = Image.createImage("/load4.png");
			this.loadingFrames[5] = Image.createImage("/load5.png");

			System.out.println("TESTER3");

			// margin is half the width left beside the bottom bar. Buttons sit 2 pixels inside it
			// from the screen edges: with a 300-pixel bar, margin is 10 and nextX = 320-12-width.
			int margin = (this.screenWidth - this.bottomBarImage.getWidth()) / 2;
			this.nextX = this.screenWidth - margin - 2 - this.nextOffImage.getWidth();
			this.nextY = this.screenHeight - margin - 2 - this.nextOffImage.getHeight();
             
			System.out.println("startNextX  " + nextX + "  startNextY " + nextY);
			
			this.backX = margin + 2;
			this.backY = this.screenHeight - margin - 2 - this.nextOffImage.getHeight();
			this.saveX = (this.screenWidth - this.saveOffImage.getWidth()) / 2;
			margin = (this.screenWidth - this.bottomBarImage.getWidth()) / 2;
			// Save and the share icon are lifted by the zoom button's height, not their own, so
			// they share one row.
			this.saveY = this.screenHeight - margin - this.zoomInOnImage.getHeight() - 2;
			margin = (this.screenWidth - this.bottomBarImage.getWidth()) / 2;
			this.fbY = this.screenHeight - margin - this.zoomInOnImage.getHeight() - 2;
			this.fbX = this.screenWidth - this.fbIconImage.getWidth() - margin - 2;
			this.cameraX = margin + 2;
			this.cameraY = this.screenHeight - margin - 2 - this.nextOffImage.getHeight();
			// The exit button hugs the top-right corner; pointerPressed hit-tests it from y = 0 in
			// every state.
			this.exitX = this.screenWidth - this.topExitOffImage.getWidth();
			this.exitY = 0;
		} catch (Exception e) {
			System.out.println("FUNNY2");
		}

	}

	/**
	 * The bottom bar and outline are placed by their lower edge. The top bar starts at
	 * screenHeight*40/640, which is 15 on a 240-pixel screen.
	 */
	private void drawBackground(Graphics g) {

		// Later draws cover earlier ones: background, top art, centred top bar, bottom bar,
		// outline, then the title centred vertically within the top bar.
		final int topBarY = this.screenHeight * 40 / 640;
		g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.topBarImage, (this.screenWidth - this.topBarImage.getWidth()) / 2, topBarY, Graphics.TOP | Graphics.LEFT);
		final int margin = (this.screenWidth - this.bottomBarImage.getWidth()) / 2;
		g.drawImage(this.bottomBarImage, margin, this.screenHeight - margin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(this.outlineImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(this.titleImage, (this.screenWidth - this.titleImage.getWidth()) / 2,
				topBarY + (this.topBarImage.getHeight() - this.titleImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

	}

	private void drawFbIcon(Graphics g) {
		if (this.fbPressed) {
			g.drawImage(this.fbIconPressedImage, this.fbX, this.fbY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.fbIconImage, this.fbX, this.fbY, Graphics.TOP | Graphics.LEFT);
		}

	}

	private void drawBackButton(Graphics g) {
		if (this.backPressed) {
			g.drawImage(this.backOnImage, this.backX, this.backY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.backOffImage, this.backX, this.backY, Graphics.TOP | Graphics.LEFT);
		}

	}

	private void drawNextButton(Graphics g) {

		if (this.nextPressed) {
			g.drawImage(this.nextOnImage, this.nextX, this.nextY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.nextOffImage, this.nextX, this.nextY, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Draws the current state. Afterwards the exit button with a "#" label is drawn over every
	 * state except 0, 3 and -2, matching the KEY_POUND exit in keyPressed.
	 */
	public final void paint(Graphics g) {
		int value;
		int count;
		int margin;
		switch (state) {
		case -2:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// Splits the leftover height into three gaps: above, between and below the logos. For
			// a 240 height with logos of 60 and 40, the gap is 46, the top logo sits at 46 and the
			// bottom one at 152.
			value = (this.getHeight() - (this.topLogoImage.getHeight() + this.bottomLogoImage.getHeight())) / 3;
			g.drawImage(this.topLogoImage, (this.getWidth() - this.topLogoImage.getWidth()) / 2, value, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.bottomLogoImage, (this.getWidth() - this.bottomLogoImage.getWidth()) / 2,
					value * 2 + this.topLogoImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			break;
		case -1:
			this.drawBackground(g);
			g.setColor(255, 255, 255);
			// Each repaint shows the next loading frame, so at run's roughly 80 ms cadence the six
			// frames cycle about twice a second.
			++this.loaderFrame;
			if (this.loaderFrame > 5) {
				this.loaderFrame = 0;
			}

			g.drawImage(this.loadingFrames[this.loaderFrame],
					(this.screenWidth - this.loadingFrames[this.loaderFrame].getWidth()) / 2,
					this.screenHeight / 2 + 15, 0);
			// The percentage shown is always 0%.
			value = 0;
			this.textPainter.drawText(g, new StringBuffer().append(value).append("%").toString(),
					(this.screenWidth - TextRenderer.measureText(new StringBuffer().append(value).append("%").toString(), 1)) / 2,
					this.screenHeight / 2 + 30, 1);
			break;
		case 0:
			// The logos are never drawn again after this state, so their references are dropped to
			// free memory.
			this.topLogoImage = null;
			this.bottomLogoImage = null;
			g.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			this.splashImage = null;
			this.drawBackground(g);
			this.drawNextButton(g);
			g.drawImage(this.faceImage, 10, this.screenHeight / 5, 0);
			g.drawImage(this.submitImage, (this.screenWidth - this.submitImage.getWidth()) / 2,
					this.screenHeight / 5 + this.faceImage.getHeight() + 10, 0);
			this.textPainter.drawTextWordWrapped(g, this.hintText, this.faceImage.getWidth() + 15, this.screenHeight / 5,
					this.screenWidth - this.faceImage.getWidth() - 20, 1);
			break;
		case 4:
			g.setColor(255, 0, 0);
			this.drawBackground(g);

			// If photoImage is null, drawImage throws and the template draw is skipped too,
			// leaving just the background.
			try {
				g.drawImage(this.photoImage, 0, 0, 0);
				g.drawImage(this.posterImage, this.offsetX, this.offsetY, 0);
			} catch (Exception e) {
				;
			}

			// OK is centred vertically on the zoom-button row and horizontally in the span between
			// 10+zoomWidth and screenWidth-margin-zoomWidth-5.
			margin = (this.screenWidth - this.bottomBarImage.getWidth()) / 2;
			this.okY = this.screenHeight - margin - this.zoomInOnImage.getHeight() - 2;
			this.okY += (this.zoomInOnImage.getHeight() - this.okOffImage.getHeight()) / 2;
			this.okX = 10 + this.zoomOutOnImage.getWidth() + (this.screenWidth - this.zoomOutOnImage.getWidth()
					- margin - (15 + this.zoomOutOnImage.getWidth()) - this.okOffImage.getWidth()) / 2;
			if (!this.okPressed) {
				g.drawImage(this.okOffImage, this.okX, this.okY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(this.okOnImage, this.okX, this.okY, Graphics.TOP | Graphics.LEFT);
			}

			this.drawBackButton(g);
			count = 0;
			if (count < 2 && this.lowScale) {
				;
			}
			break;
		case 5:
			this.drawBackground(g);
			margin = (this.screenWidth - ((Image) null).getWidth()) / 2;
			this.sampleY = this.screenHeight / 2;
			this.sampleX = margin;
			if (this.sampleTapped) {
				g.drawImage(null, this.sampleX, this.sampleY, Graphics.TOP | Graphics.LEFT);
				if (this.toggleFlag) {
					g.drawImage(null, 0,
							this.screenHeight - ((Image) null).getHeight(), Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(null, 0,
							this.screenHeight - ((Image) null).getHeight(), Graphics.TOP | Graphics.LEFT);
				}
			} else {
				g.drawImage(null, this.sampleX, this.sampleY, Graphics.TOP | Graphics.LEFT);
			}

			margin = (this.screenWidth - ((Image) null).getWidth()) / 2;
			this.sampleStartY = this.screenHeight / 2
					+ (((Image) null).getHeight() << 1);
			this.sampleStartX = margin;
			if (this.toggleFlag) {
				this.toggleFlag = false;
			} else {
				this.toggleFlag = true;
			}

			if (this.sampleStartTapped) {
				g.drawImage(null, this.sampleStartX,
						this.sampleStartY, Graphics.TOP | Graphics.LEFT);
				if (this.toggleFlag) {
					g.drawImage(null, 0, this.screenHeight
							- ((Image) null).getHeight(), Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(null, 0, this.screenHeight
							- ((Image) null).getHeight(), Graphics.TOP | Graphics.LEFT);
				}
			} else {
				g.drawImage(null, this.sampleStartX,
						this.sampleStartY, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 6:
			this.drawBackground(g);
			this.drawNextButton(g);
			this.drawBackButton(g);
			break;
		case 7:
			this.drawBackground(g);

			// Shows the composed poster at the origin. After composePoster this is the RGB image,
			// not the preview template.
			try {
				g.drawImage(this.posterImage, 0, 0, 0);
			} catch (Exception e) {
				;
			}

			if (this.savePressed) {
				g.drawImage(this.saveOnImage, this.saveX, this.saveY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(this.saveOffImage, this.saveX, this.saveY, Graphics.TOP | Graphics.LEFT);
			}

			this.drawFbIcon(g);
			this.drawBackButton(g);
			// While uploading, a loader frame is drawn centred, 20 pixels above the Next row.
			if (this.uploading) {
				++this.loaderFrame;
				if (this.loaderFrame > 5) {
					this.loaderFrame = 0;
				}

				g.drawImage(this.loadingFrames[this.loaderFrame],
						(this.screenWidth - this.loadingFrames[this.loaderFrame].getWidth()) / 2, this.nextY - 20, 0);

			}
			break;
		case 8:
			this.drawBackground(g);
			g.setColor(255, 255, 255);
			g.drawImage(this.saveOnImage, this.saveX, this.saveY - (this.saveOffImage.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
			this.textPainter.drawTextByChar(g,
					new StringBuffer().append("Loc: ").append(this.filePath).toString(), 20,
					this.saveY - this.saveOffImage.getHeight() - this.saveOffImage.getHeight() * 5, this.screenWidth - 40,
					1);
			this.textPainter.drawTextByChar(g,
					new StringBuffer().append("File: ").append(this.fileName).toString(), 20,
					this.saveY - this.saveOffImage.getHeight() - this.saveOffImage.getHeight() * 5 + 40,
					this.screenWidth - 40, 1);
			if (this.cameraPressed) {
				g.drawImage(this.cameraOnImage, this.cameraX, this.cameraY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(this.cameraOffImage, this.cameraX, this.cameraY, Graphics.TOP | Graphics.LEFT);
			}

			this.drawFbIcon(g);
			if (this.uploading) {
				++this.loaderFrame;
				if (this.loaderFrame > 5) {
					this.loaderFrame = 0;
				}

				g.drawImage(this.loadingFrames[this.loaderFrame],
						(this.screenWidth - this.loadingFrames[this.loaderFrame].getWidth()) / 2, this.nextY - 20, 0);

			}
			break;

		}

		if (state != 0 && state != 3 && state != -2) {
			if (this.exitPressed) {
				g.drawImage(this.topExitOnImage, this.exitX, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(this.topExitOffImage, this.exitX, 0, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(255, 255, 255);
			this.textPainter.drawText(g, "#", this.exitX + 10, this.topExitOffImage.getHeight(),
					1);
		}

	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * Held keys act as repeated presses, so in state 4 repeatCount grows and each repeat moves the
	 * photo further.
	 */
	public final void keyRepeated(int keyCode) {
		this.keyPressed(keyCode);
	}

	/**
	 * Buttons fire on release, using the flags pointerPressed set. The exit flag wins over every
	 * state and hands a fresh config table to VservManager.
	 */
	public final void pointerReleased(int x, int y) {
		this.pointerDown = false;
		if (this.exitPressed) {
			this.menuScreen = null;
			
			configHashTable = new Hashtable();
			configHashTable.put("showAt", "both");
			configHashTable.put("appId_end", "YOUR_APP_ID");
			configHashTable.put("categoryId", "20");
			configHashTable.put("viewMandatory_end", "true");
			VservManager vserv = new VservManager(midlet,configHashTable);
			vserv.showAtEnd();
		} else {
			switch (state) {
			case 1:
				// Next only fires if the press started on the button or a drag entered it.
				if (this.nextPressed) {
					this.nextPressed = false;
					Display
							.getDisplay(midlet).setCurrent(
									this.menuScreen);
					this.menuScreen.activate();
					state = 3;
				}
				break;
			case 4:
				this.nextPressed = false;
				// Each zoom release adds 10 more, undone if the larger frame would leave the
				// photo.
				if (this.zoomInPressed) {
					this.scale += 10;
					if (!this.isPhotoInsideFrame()) {
						this.scale -= 10;
					}

					this.zoomInPressed = false;
				}

				// Finalises the placement: recompute the frame size, fill the template from the
				// photo, then show the result.
				if (this.okPressed) {
					this.recalcScale();
					this.composePoster();
					state = 7;
					this.okPressed = false;
				}

				// Back is tested against the release point, so the finger must still be over the
				// button.
				if (this.backX < x && this.backX + this.backOffImage.getWidth() > x && this.backY < y
						&& this.backY + this.backOffImage.getHeight() > y) {
					Display.getDisplay(
							this.midlet).setCurrent(this.menuScreen);
					this.menuScreen.activate();
					state = 3;
					this.backPressed = false;
				}
				break;
			case 5:
				this.sampleTapped = false;
				this.sampleStartTapped = false;
				state = 7;
				break;
			case 6:
				if (this.backPressed) {
					// Returning from state 6 to placement folds the vertical offset into anchorY.
					this.anchorY += this.offsetY;
					this.sampleTapped = false;
					this.sampleStartTapped = false;
					this.backPressed = false;
					state = 4;
				}

				if (this.nextPressed) {
					this.nextPressed = false;
					state = 7;
				}
				break;
			case 7:
				// A second tap during an upload is ignored until uploading clears.
				if (this.fbPressed && !this.uploading) {
					this.startFacebookShare();
					this.fbPressed = false;
				}

				if (this.backPressed) {
					// composePoster replaced posterImage with the finished poster, so the preview
					// template is reloaded before going back to placement.
					try {
						this.posterImage = Image.createImage("/postermake1.png");
					} catch (Exception e) {
						;
					}

					this.backPressed = false;
					state = 4;
				}

				// filePath first takes the photos-folder property, then savePhoto may change it to
				// a root folder or the failure text. State 8 is entered even if an exception skips
				// the save.
				if (this.savePressed) {
					try {
						FileSystemRegistry.listRoots()
								.nextElement().toString();
						String photosDir = System.getProperty("fileconn.dir.photos");
						Random random = new Random();
						this.filePath = photosDir;
						this.fileName = new StringBuffer("XRAYEffect_").append(
								Math.abs(random.nextInt()) / 10000).toString();
						this.fileName = new StringBuffer().append("DELHI_BELLY_").append(Math.abs(random.nextInt()))
								.toString();
						this.savePhoto(photosDir, this.fileName);
					} catch (Exception e) {
						;
					}

					state = 8;
					this.savePressed = false;
				}
				break;
			case 8:
				// Starting over resets the frame anchor and scale before handing the display to
				// the menu.
				if (this.cameraPressed) {
					this.anchorX = 50;
					this.anchorY = 100;
					this.scale = 200;
					Display
							.getDisplay(midlet).setCurrent(
									this.menuScreen);
					this.menuScreen.activate();
					state =  3;
					this.cameraPressed = false;
				}

				if (this.fbPressed && !this.uploading) {
					this.startFacebookShare();
					this.fbPressed = false;
				}
				break;
			}
		}

	}

	/**
	 * Tracks the finger. In state 1, dragging onto Next arms it; in state 4 the photo follows, and
	 * each drag event adds 10 to scale while zoomInPressed is held.
	 */
	public final void pointerDragged(int x, int y) {
		this.lastPointerX = x;
		this.lastPointerY = y;
		switch (state) {
		case 1:
			if (x > this.nextX && x < this.nextX + this.nextOffImage.getWidth() && y > this.nextY
					&& y < this.nextY + this.nextOffImage.getHeight()) {
				this.nextPressed = true;
			}
			break;
		case 4:
			this.dragPhoto(x, y);
			if (this.zoomInPressed) {
				this.scale += 10;
				if (!this.isPhotoInsideFrame()) {
					this.scale -= 10;
				}
			}
		}

	}

	/**
	 * Marks which button a touch landed on; most actions wait for pointerReleased. The exit hit
	 * test runs before the state switch, so it applies in every state.
	 */
	public final void pointerPressed(int x, int y) {
		this.pointerDown = true;
		this.lastPointerX = x;
		this.lastPointerY = y;
		if (this.exitX < x && this.exitX + this.topExitOffImage.getWidth() > x && y > 0
				&& 0 + this.topExitOffImage.getHeight() > y) {
			this.exitPressed = true;
		}

		switch (state) {
		case 0:
			// Any tap on the splash moves on to the intro screen.
			state = 1;
			this.splashImage = null;
			System.gc();
			break;
		case 1:
			if (x > this.nextX && x < this.nextX + this.nextOffImage.getWidth() && y > this.nextY
					&& y < this.nextY + this.nextOffImage.getHeight()) {
				this.nextPressed = true;
			}

			// In state 1 any tap opens the menu at once, whether or not it hit Next.
			Display.getDisplay(midlet).setCurrent(this.menuScreen);
			this.menuScreen.activate();
			state = 3;
			break;
		case 3:
			break;
		case 4:
			// A press 10 or more pixels from the last anchor only re-anchors, so touching down
			// elsewhere does not jump the photo.
			this.dragPhoto(x, y);
			// Both zoom regions start at 0,0 with their own image sizes. A tap inside both toggles
			// zoomLevel and also arms zoomInPressed.
			if (x > 0 && 0 + this.zoomInOnImage.getWidth() > x && y > 0
					&& 0 + this.zoomInOnImage.getHeight() > y) {
				++this.zoomLevel;
				if (this.zoomLevel > 1) {
					this.zoomLevel = 0;
				}
			}

			if (x > 0 && 0 + this.zoomOutOnImage.getWidth() > x && y > 0
					&& 0 + this.zoomOutOnImage.getHeight() > y) {
				this.zoomInPressed = true;
			}

			if (this.okX < x && this.okX + this.okOffImage.getWidth() > x && this.okY < y
					&& this.okY + this.okOffImage.getHeight() > y) {
				this.okPressed = true;
			}

			if (this.backX < x && this.backX + this.backOffImage.getWidth() > x && this.backY < y
					&& this.backY + this.backOffImage.getHeight() > y) {
				this.backPressed = true;
			}
			break;
		case 5:
			if (this.sampleX < x && this.sampleX + ((Image) null).getWidth() > x && this.sampleY < y
					&& this.sampleY + ((Image) null).getHeight() > y) {
				this.sampleTapped = true;
			}

			if (this.sampleStartX < x && this.sampleStartX + ((Image) null).getWidth() > x
					&& this.sampleStartY < y
					&& this.sampleStartY + ((Image) null).getHeight() > y) {
				this.sampleStartTapped = true;
			}
			break;
		case 6:
			if (this.backX < x && this.backX + this.backOffImage.getWidth() > x && this.backY < y
					&& this.backY + this.backOffImage.getHeight() > y) {
				this.backPressed = true;
			}

			if (x > this.nextX && x < this.nextX + this.nextOffImage.getWidth() && y > this.nextY
					&& y < this.nextY + this.nextOffImage.getHeight()) {
				this.nextPressed = true;
			}
			break;
		case 7:
			if (this.backX < x && this.backX + this.backOffImage.getWidth() > x && this.backY < y
					&& this.backY + this.backOffImage.getHeight() > y) {
				this.backPressed = true;
			}

			if (this.saveX < x && this.saveX + this.saveOffImage.getWidth() > x && this.saveY < y
					&& this.saveY + this.saveOffImage.getHeight() > y) {
				this.savePressed = true;
			}

			if (this.fbX < x && this.fbX + this.fbIconImage.getWidth() > x && this.fbY < y
					&& this.fbY + this.fbIconImage.getHeight() > y) {
				this.fbPressed =  true;
			}
			break;
		case 8:
			if (this.cameraX < x && this.cameraX + this.cameraOffImage.getWidth() > x && this.cameraY < y
					&& this.cameraY + this.cameraOffImage.getHeight() > y) {
				this.cameraPressed = true;
			}

			if (this.fbX < x && this.fbX + this.fbIconImage.getWidth() > x && this.fbY < y
					&& this.fbY + this.fbIconImage.getHeight() > y) {
				this.fbPressed = true;
			}
			break;
		}

	}

	/**
	 * Moves the photo by the pointer's step only when the step is short. From anchor (50,100), a
	 * move to (53,104) is 5 away, so the offset grows by (3,4). A jump to (200,100) only moves the
	 * anchor.
	 */
	private void dragPhoto(int x, int y) {
		this.dragX = x;
		this.dragY = y;
		// Only follow small movements; larger jumps just move the anchor.
		if (DistanceUtil.sqrt(
				(this.dragX - this.anchorX) * (this.dragX - this.anchorX) + (this.dragY - this.anchorY)
						* (this.dragY - this.anchorY)) < 10) {
			this.offsetX += this.dragX - this.anchorX;
			this.offsetY += this.dragY - this.anchorY;
		}

		this.anchorX = x;
		this.anchorY = y;
	}

	/**
	 * Tests whether the frame, widened by the ratios, lies strictly inside the photo at its
	 * current offset. With scale 400 and anchor (50,100), width is 32 and height 36. That gives
	 * left 50-8+3 = 45, right 50+32+19+8-3 = 106, top 100-35 = 65 and bottom 100+36+25 = 161. The
	 * photo must extend beyond all four.
	 */
	private boolean isPhotoInsideFrame() {
		this.scaledWidth = this.baseWidth * this.scale / (this.scaleDenominator * this.scaleDenominator);
		this.scaledHeight = this.baseHeight * this.scale / (this.scaleDenominator * this.scaleDenominator);
		int left = this.anchorX - this.scaledWidth * this.frameSideRatio / this.scaleDenominator + 3;
		int right = this.anchorX + this.scaledWidth + this.scaledWidth * this.frameRightRatio / this.scaleDenominator
				+ this.scaledWidth * this.frameSideRatio / this.scaleDenominator - 3;
		int top = this.anchorY - this.scaledWidth * this.frameTopRatio / this.scaleDenominator;
		int bottom = this.anchorY + this.scaledHeight + this.scaledWidth * this.frameBottomRatio / this.scaleDenominator;
		if (left > this.offsetX && right < this.offsetX + this.photoImage.getWidth() && top > this.offsetY
				&& bottom < this.offsetY + this.photoImage.getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Refreshes scaledWidth and scaledHeight for the current scale without the bounds test.
	 */
	private void recalcScale() {
		this.scaledWidth = this.baseWidth * this.scale / (this.scaleDenominator * this.scaleDenominator);
		this.scaledHeight = this.baseHeight * this.scale / (this.scaleDenominator * this.scaleDenominator);
	}

	/**
	 * Keypad control. "#" exits from any state, and the other keys mirror the touch buttons per
	 * state.
	 */
	public final void keyPressed(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		// The '#' key leads to the same exit flow as the on-screen exit button.
		if (keyCode == KEY_POUND) {
		   configHashTable = new Hashtable();
		   configHashTable.put("showAt", "both");
		   configHashTable.put("appId_end", "YOUR_APP_ID");
		   configHashTable.put("categoryId", "20");
		   configHashTable.put("viewMandatory_end", "true");
		   VservManager vserv = new VservManager(midlet,configHashTable);
		   vserv.showAtEnd();
		} else {
			int step;
			switch (state) {
			case 0:
				state = 1;
				this.splashImage = null;
				System.gc();
				break;
			case 1:
				// In state 1 only the left soft key opens the menu.
				if (keyCode == KeyCodes.getLeftSoftKey(this)) {
					Display
							.getDisplay(midlet).setCurrent(
									this.menuScreen);
					this.menuScreen.activate();
					state = 3;
				}
				break;
			case 3:
				break;
			case 4:
				// Right soft key in placement resets anchor and scale and returns to the menu.
				if (keyCode == KeyCodes.getRightSoftKey(this)) {
					this.anchorX = 50;
					this.anchorY = 100;
					this.scale = 200;
					this.menuScreen.activate();
					Display
							.getDisplay(midlet).setCurrent(
									this.menuScreen);
					state = 3;
				}

				if (keyCode == KeyCodes.getLeftSoftKey(this)) {
					++this.zoomLevel;
					if (this.zoomLevel > 1) {
						this.zoomLevel = 0;
					}
				}

				// Key 7 zooms in by 10 if the frame still fits.
				if (keyCode == KEY_NUM7) {
					this.scale += 10;
					if (!this.isPhotoInsideFrame()) {
						this.scale -= 10;
					}
				}

				if (this.lastKey != keyCode) {
					this.repeatCount = 0;
				}

				// Each repeated press of the same direction moves the photo a bit further.
				if (keyCode == KEY_NUM2 || gameAction == UP) {
					int startY = this.anchorY;
					// Stepping one pixel per dragPhoto call keeps each step under the 10-pixel
					// limit, so the offset follows. From anchorY 100 with repeatCount 0, the loop
					// visits 100 then 99, moving the photo 1 pixel; the next press of the same key
					// moves it 2.
					for (step = startY; step > startY
							- (2 + this.repeatCount); --step) {
						this.dragPhoto(this.anchorX, step);
					}

					++this.repeatCount;
					this.lastKey = KEY_NUM2;
				}

				if (keyCode == KEY_NUM8 || gameAction == DOWN) {
					int startY = this.anchorY;
					for (step = startY; step < startY
							+ (2 + this.repeatCount); ++step) {
						this.dragPhoto(this.anchorX, step);
					}

					++this.repeatCount;
					this.lastKey = KEY_NUM8;
					// The anchor already equals this point, so this call leaves the offset
					// unchanged.
					this.dragPhoto(this.anchorX, this.anchorY);
				}

				if (keyCode == KEY_NUM4 || gameAction == LEFT) {
					int startX = this.anchorX;
					for (step = startX; step > startX
							- (2 + this.repeatCount); --step) {
						this.dragPhoto(step, this.anchorY);
					}

					++this.repeatCount;
					this.lastKey = KEY_NUM4;
				}

				if (keyCode == KEY_NUM6 || gameAction == RIGHT) {
					int startX = this.anchorX;
					for (step = startX; step < startX
							+ (2 + this.repeatCount); ++step) {
						this.dragPhoto(step, this.anchorY);
					}

					++this.repeatCount;
					this.lastKey = KEY_NUM6;
				}

				// Fire or select finalises the placement like the OK button.
				if (gameAction == FIRE || keyCode ==  KeyCodes.getSelectKey(this)) {
					this.okPressed = true;
					this.recalcScale();
					this.composePoster();
					 state = 7;
					this.okPressed = false;
				}
				break;
			case 6:
				if (keyCode == KEY_NUM6 || gameAction == RIGHT) {
					 state = 7;
				}

				if (keyCode == KEY_NUM4 || gameAction == LEFT) {
					this.anchorY += this.offsetY;
					 state = 4;
				}
				break;
			case 7:
				// The right soft key goes back to placement after restoring the preview template.
				if (keyCode == KeyCodes.getRightSoftKey(this)) {
					try {
						this.posterImage = Image
								.createImage("/postermake1.png");
					} catch (Exception e) {
						;
					}

					state = 4;
				}

				if (keyCode == KeyCodes.getLeftSoftKey(this)) {
					this.fbPressed = true;
					if (!this.uploading) {
						this.startFacebookShare();
					}

					this.fbPressed = false;
				}

				// Saves like the Save button, except filePath is left to savePhoto. State 8
				// follows even when saving throws.
				if (gameAction == FIRE || keyCode == KeyCodes.getSelectKey(this)) {
					try {
						FileSystemRegistry.listRoots()
								.nextElement().toString();
						String photosDir = System
								.getProperty("fileconn.dir.photos");
						Random random = new Random();
						this.fileName = new StringBuffer("XRAYEffect_").append(
								Math.abs(random.nextInt()) / 10000).toString();
						this.fileName = new StringBuffer().append("DELHI_BELLY_").append(Math.abs(random.nextInt()))
								.toString();
						this.savePhoto(photosDir, this.fileName);
					} catch (Exception e) {
						;
					}

					 state = 8;
				}
				break;
			case 8:
				// The right soft key restarts from the menu with the default anchor and scale.
				if (keyCode == KeyCodes.getRightSoftKey(this)) {
					this.anchorX = 50;
					this.anchorY = 100;
					this.scale = 200;
					this.menuScreen.activate();
					Display
							.getDisplay(midlet).setCurrent(
									this.menuScreen);
					state = 3;
				}

				if (keyCode == KeyCodes.getLeftSoftKey(this)) {
					this.fbPressed = true;
					if (!this.uploading) {
						this.startFacebookShare();
					}

					this.fbPressed = false;
				}
				break;
			}
		}

	}

	/**
	 * Render and timing loop; it runs until an exception ends it through the exit flow.
	 */
	public final void run() {
		int tick = 0;

		while (true) {
			// The logo screen stays for two seconds, then the splash follows.
			if (-2 == state) {
				try {
					Thread.sleep(2000L);
				} catch (Exception e) {
					;
				}

				 state = 0;
			}

			// While a finger is held during placement, the last pointer position is re-applied on
			// each tick and frameCounter grows on every second tick.
			if (4 == state) {
				if (this.pointerDown) {
					if (tick % 2 == 0) {
						++this.frameCounter;
					}

					this.dragPhoto(
							this.lastPointerX,
							this.lastPointerY);
				} else {
					this.frameCounter = 7
							* this
									.getWidth()
							* this
									.getHeight()
							/ 76800;
				}

				++tick;
			}

			if (this.scale >= this.zoomThreshold) {
				this.lowScale = false;
			} else {
				this.lowScale = true;
			}

			try {
				if (this.blinkPhase) {
					this.blinkPhase = false;
				} else {
					this.blinkPhase = true;
				}

				// While the loader shows and a photo is present, zoom and OK are reset.
				if (-1 == state
						&& this.photoImage != null) {
					this.zoomLevel =0;
					this.okPressed = false;
				}

				// An interrupted sleep lands in the catch, which starts the exit flow and returns,
				// ending the loop.
				Thread.sleep(80L);
				this.repaint();
			} catch (Exception e) {
				configHashTable = new Hashtable();
				configHashTable.put("showAt", "both");
				configHashTable.put("appId_end", "YOUR_APP_ID");
				configHashTable.put("categoryId", "20");
				configHashTable.put("viewMandatory_end", "true");
				VservManager vserv = new VservManager(midlet,configHashTable);
				vserv.showAtEnd();
				return;
			}
		}
	}
	/**
	 * Encodes the current poster as PNG and writes it to folder + name + "_1.png".
	 */
	private boolean savePhoto(String folder, String name) {
		try {
			FileConnection connection = null;
			try {
				System.out.println(new StringBuffer().append("Current Memory ")
						.append(Runtime.getRuntime().freeMemory()).toString());
				System.out.println(new StringBuffer().append("FINAL IMAGE=")
						.append(this.photoImage.getHeight()).append("   ")
						.append(this.photoImage.getWidth()).toString());
				// The poster's ARGB pixels go through PngEncoder into one byte array before any
				// file is opened.
				this.pixelBuffer = new int[this.posterImage.getWidth() * this.posterImage.getHeight()];
				this.posterImage.getRGB(this.pixelBuffer, 0, this.posterImage.getWidth(), 0, 0,
						this.posterImage.getWidth(), this.posterImage.getHeight());
				byte[] pngData = PngEncoder.encode(this.posterImage.getWidth(),
						this.posterImage.getHeight(), this.pixelBuffer);
				System.out.println(new StringBuffer().append(folder).append(name).append(".png").toString());
				OutputStream stream;
				// Fall back to the first file system root when the photos folder is unknown.
				if (folder == null || folder.equals("null") || folder.equals("")) {
					String root = (String) FileSystemRegistry.listRoots().nextElement();
					folder = new StringBuffer().append("file:///").append(root).toString();
				}

				this.filePath = folder;
				// create() needs READ_WRITE. It throws if the file already exists, and that lands
				// in the failure branch.
				connection = (FileConnection) Connector.open(
						new StringBuffer().append(folder).append(name).append("_1.png")
								.toString(),
						Connector.READ_WRITE);
				// The stream and connection are closed only on success; on failure the catch
				// closes the connection.
				connection.create();
				stream = connection.openOutputStream();
				stream.write(pngData);
				stream.close();
				connection.close();
			} catch (Exception e) {
				// These texts replace the path and name on the state 8 screen.
				this.filePath = "Handset Not Supported";
				this.fileName = "Null";
				try {
					// If the failure happened before Connector.open, connection is null and this
					// close attempt's exception is swallowed.
					connection.close();
				} catch (Exception closeError) {
					;
				}
			}

			return false;
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Marks the upload as running first, then fills pixelBuffer with the poster's ARGB pixels and
	 * starts FacebookUploader with this canvas.
	 */
	private void startFacebookShare() {
		System.gc();
		System.out.println("INSIDE FACEBOOK");
		this.uploading = true;

		this.pixelBuffer = new int[this.posterImage.getWidth() * this.posterImage.getHeight()];
		this.posterImage.getRGB(this.pixelBuffer, 0, this.posterImage.getWidth(), 0, 0, this.posterImage.getWidth(),
				this.posterImage.getHeight());
		new FacebookUploader(this).start();

	}

	/**
	 * Builds the final poster from the template "/postermake.png". Every magenta pixel (255,0,255)
	 * becomes the gray of the photo pixel at the same spot shifted by offsetX and offsetY. Magenta
	 * pixels that map outside the photo keep their color.
	 */
	private void composePoster() {
		try {
			int row = 0;
			int col = 0;
			// The photo's pixels are read once into photoPixels, so the loop indexes arrays
			// instead of calling the image.
			this.photoPixels = new int[this.photoImage.getWidth() * this.photoImage.getHeight()];
			this.photoImage.getRGB(this.photoPixels, 0, this.photoImage.getWidth(), 0, 0, this.photoImage.getWidth(),
					this.photoImage.getHeight());
			// The finished poster is built from this template, not from the preview's
			// postermake1.png.
			this.posterImage = Image.createImage("/postermake.png");
			this.pixelBuffer = new int[this.posterImage.getWidth() * this.posterImage.getHeight()];
			this.posterImage.getRGB(this.pixelBuffer, 0, this.posterImage.getWidth(), 0, 0, this.posterImage.getWidth(),
					this.posterImage.getHeight());

			// Magenta pixels of the template are replaced by the grayscale photo pixel beneath them.
			for (row = 0; row < this.posterImage.getHeight(); ++row) {
				for (col = 0; col < this.posterImage.getWidth(); ++col) {
					int pixel = this.pixelBuffer[row * this.posterImage.getWidth() + col];
					// Only exact magenta (red 255, green 0, blue 255) is replaced; alpha is
					// ignored.
					if (((pixel >> 16) & 255) == 255 && ((pixel >> 8) & 255) == 0 && (pixel & 255) == 255) {
						int dx = this.offsetX;
						int dy = this.offsetY;
						if (col + dx >= 0 && col + dx < this.photoImage.getWidth() && row + dy >= 0
								&& row + dy < this.photoImage.getHeight()) {
							int gray = this.photoPixels[(row + dy) * this.photoImage.getWidth()
									+ (col + dx)];
							// Gray is the mean of the three channels. For photo pixel 0xFF336699:
							// (51+102+153)/3 = 102, so the output is 0xFF666666.
							gray = (((gray >> 16) & 255) + (gray & 255) + ((gray >> 8) & 255)) / 3;
							if (gray > 255) {
								gray = 255;
							}

							// OR-ing in -16777216 (0xFF000000) makes the written pixel fully
							// opaque.
							this.pixelBuffer[row * this.posterImage.getWidth() + col] = gray << 16 | gray << 8 | gray
									| -16777216;
						}
					}
				}
			}

			// With processAlpha false the new image is opaque, so the template's transparency is
			// not kept.
			this.posterImage = Image.createRGBImage(
					this.pixelBuffer,
					this.posterImage.getWidth(),
					this.posterImage
							.getHeight(), false);
			// The large arrays are released right away, since savePhoto and startFacebookShare
			// refill pixelBuffer when needed.
			this.pixelBuffer = null;
			this.photoPixels = null;
			System.gc();
		} catch (Exception e) {
			;
		}

	}
}
