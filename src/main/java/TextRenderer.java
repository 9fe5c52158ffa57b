/*
 * Draws and measures text with glyphs cut from three bitmap font strips, one per style 0, 1 and 2.
 * Each style has three parallel tables indexed alike: character code to match, glyph width, and
 * the glyph's x offset in its strip. drawText copies a slice two pixels wider than the glyph for
 * each character and advances by the same amount; measureText and measureChar add up those
 * advances, and the two wrapping methods use them to place pieces of text through drawText, always
 * in style 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    /**
     * Strip for style 2; fontImage1 serves style 0 and fontImage2 style 1.
     */
    private Image fontImage3;
    private Image fontImage1;
    private Image fontImage2;
    /**
     * Entry i of glyphCodes3, glyphWidths3 and glyphOffsets3 describes one glyph, so the three
     * arrays must keep the same length and order: a match in the code table indexes the other two.
     */
    private static int[] glyphCodes3 = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 33, 40, 41, 44, 46, 45, 39, 34, 124, 92, 47, 61, 37, 35, 36, 126, 43, 60, 62, 63, 58, 59, 91, 93, 123, 125, 64, 94, 95, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
    private static int[] glyphWidths3 = {5, 4, 4, 4, 4, 4, 4, 4, 5, 3, 4, 4, 5, 4, 4, 4, 5, 4, 4, 5, 4, 5, 5, 5, 5, 4, 5, 4, 4, 4, 4, 4, 4, 4, 3, 3, 4, 3, 5, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 4, 1, 3, 3, 2, 2, 3, 2, 3, 1, 5, 5, 5, 6, 5, 4, 5, 5, 4, 4, 4, 2, 2, 3, 3, 3, 3, 5, 5, 5, 5, 5, 4, 4, 5, 3, 4, 4, 4, 4};
    private static int[] glyphOffsets3 = {0, 7, 14, 20, 27, 34, 41, 48, 54, 62, 68, 75, 82, 88, 95, 102, 109, 116, 122, 129, 136, 143, 150, 156, 163, 170, 177, 184, 190, 197, 204, 211, 218, 224, 231, 238, 245, 252, 258, 265, 272, 279, 286, 292, 299, 306, 313, 320, 326, 333, 340, 347, 356, 362, 368, 375, 382, 389, 395, 402, 410, 415, 422, 428, 435, 443, 450, 457, 464, 470, 477, 484, 492, 499, 506, 512, 519, 526, 532, 538, 545, 552, 559, 567, 573, 579, 587, 593, 601, 606, 613};
    /**
     * Tables for style 0, read together with fontImage1.
     */
    private static int[] glyphCodes1 = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 33, 40, 41, 44, 46, 45, 39, 34, 124, 92, 47, 61, 37, 35, 36, 126, 43, 60, 62, 63, 58, 59, 91, 93, 123, 125, 64, 94, 95, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
    private static int[] glyphWidths1 = {7, 6, 7, 7, 6, 5, 7, 7, 1, 5, 7, 6, 7, 7, 7, 6, 7, 7, 6, 7, 7, 7, 11, 7, 7, 7, 5, 5, 4, 5, 5, 4, 5, 5, 1, 2, 5, 1, 9, 5, 5, 5, 5, 3, 5, 3, 5, 5, 9, 5, 5, 5, 1, 3, 3, 1, 1, 3, 1, 3, 1, 3, 3, 6, 9, 7, 5, 6, 5, 5, 5, 5, 1, 1, 2, 2, 3, 3, 11, 5, 7, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5};
    private static int[] glyphOffsets1 = {0, 10, 21, 32, 44, 54, 63, 75, 86, 91, 100, 110, 120, 131, 143, 154, 164, 176, 187, 197, 207, 217, 227, 240, 250, 259, 269, 279, 288, 297, 306, 314, 321, 330, 340, 344, 350, 359, 364, 378, 387, 396, 406, 415, 422, 430, 436, 445, 452, 464, 471, 478, 487, 492, 498, 505, 510, 515, 522, 528, 534, 538, 544, 549, 560, 572, 582, 592, 601, 611, 620, 629, 639, 644, 650, 654, 659, 667, 673, 687, 694, 704, 714, 723, 733, 742, 751, 761, 770, 780, 789};
    /**
     * Tables for style 1, read together with fontImage2; they hold the same values as the style 0
     * tables but map onto a separate strip.
     */
    private static int[] glyphCodes2 = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 33, 40, 41, 44, 46, 45, 39, 34, 124, 92, 47, 61, 37, 35, 36, 126, 43, 60, 62, 63, 58, 59, 91, 93, 123, 125, 64, 94, 95, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
    private static int[] glyphWidths2 = {7, 6, 7, 7, 6, 5, 7, 7, 1, 5, 7, 6, 7, 7, 7, 6, 7, 7, 6, 7, 7, 7, 11, 7, 7, 7, 5, 5, 4, 5, 5, 4, 5, 5, 1, 2, 5, 1, 9, 5, 5, 5, 5, 3, 5, 3, 5, 5, 9, 5, 5, 5, 1, 3, 3, 1, 1, 3, 1, 3, 1, 3, 3, 6, 9, 7, 5, 6, 5, 5, 5, 5, 1, 1, 2, 2, 3, 3, 11, 5, 7, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5};
    private static int[] glyphOffsets2 = {0, 10, 21, 32, 44, 54, 63, 75, 86, 91, 100, 110, 120, 131, 143, 154, 164, 176, 187, 197, 207, 217, 227, 240, 250, 259, 269, 279, 288, 297, 306, 314, 321, 330, 340, 344, 350, 359, 364, 378, 387, 396, 406, 415, 422, 430, 436, 445, 452, 464, 471, 478, 487, 492, 498, 505, 510, 515, 522, 528, 534, 538, 544, 549, 560, 572, 582, 592, 601, 611, 620, 629, 639, 644, 650, 654, 659, 667, 673, 687, 694, 704, 714, 723, 733, 742, 751, 761, 770, 780, 789};

    /**
     * Each strip loads separately; a failure is only logged and leaves that image null, so drawing
     * any glyph in that style would then throw NullPointerException at getHeight.
     */
    public TextRenderer() {
        try {
            this.fontImage1 = Image.createImage("/font1.png");
        } catch (Exception e) {
            System.out.println("FONT STRIP LOAD ERROR font1");
        }
        try {
            this.fontImage2 = Image.createImage("/font2.png");
        } catch (Exception e) {
            System.out.println("FONT STRIP LOAD ERROR font2");
        }
        try {
            this.fontImage3 = Image.createImage("/font3.png");
        } catch (Exception e) {
            System.out.println("FONT STRIP LOAD ERROR font3");
        }
    }

    public final void drawText(Graphics g, String str, int x, int y, int style) {
        int cursorX = x;
        // Styles 0 and 2 add 2 pixels per space and style 1 adds 4, before the lookup; each lookup
        // scans the code table from the start.
        if (style == 0) {
            for (int i2 = 0; i2 < str.length(); i2++) {
                if (str.charAt(i2) == ' ') {
                    cursorX += 2;
                }
                int i3 = 0;
                while (true) {
                    if (i3 >= glyphCodes1.length) {
                        break;
                    } else if (glyphCodes1[i3] == str.charAt(i2)) {
                        // ':' is found in the table but is neither drawn nor advances the cursor
                        // in styles 0 and 2.
                        if (str.charAt(i2) != ':') {
                            // Copies a strip slice starting at the glyph's offset, glyph width
                            // plus 2 wide and full strip height, untransformed, anchored top-left
                            // at the cursor.
                            g.drawRegion(this.fontImage1, glyphOffsets1[i3], 0, glyphWidths1[i3] + 2, this.fontImage1.getHeight(), 0, cursorX, y, 0);
                            // A glyph of width 5 moves the cursor 7 pixels right, matching the
                            // slice just drawn.
                            cursorX += glyphWidths1[i3] + 2;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // A character absent from the table draws nothing and moves the cursor
                        // only if it is a space.
                        i3++;
                    }
                }
            }
        }
        if (style == 1) {
            for (int i4 = 0; i4 < str.length(); i4++) {
                if (str.charAt(i4) == ' ') {
                    cursorX += 4;
                }
                for (int i5 = 0; i5 < glyphCodes2.length; i5++) {
                    if (glyphCodes2[i5] == str.charAt(i4)) {
                        g.drawRegion(this.fontImage2, glyphOffsets2[i5], 0, glyphWidths2[i5] + 2, this.fontImage2.getHeight(), 0, cursorX, y, 0);
                        cursorX += glyphWidths2[i5] + 2;
                        break;
                    }
                }
            }
        }
        if (style == 2) {
            for (int i6 = 0; i6 < str.length(); i6++) {
                if (str.charAt(i6) == ' ') {
                    cursorX += 2;
                }
                int i7 = 0;
                while (true) {
                    if (i7 >= glyphCodes3.length) {
                        break;
                    } else if (glyphCodes3[i7] == str.charAt(i6)) {
                        if (str.charAt(i6) != ':') {
                            g.drawRegion(this.fontImage3, glyphOffsets3[i7], 0, glyphWidths3[i7] + 2, this.fontImage3.getHeight(), 0, cursorX, y, 0);
                            cursorX += glyphWidths3[i7] + 2;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        i7++;
                    }
                }
            }
        }
    }

    /**
     * Measures and draws in style 1. Text wider than len is drawn one character at a time, moving
     * down 15 pixels once the running width passes len.
     */
    final void drawTextByChar(Graphics g, String str, int x, int y, int len, int style) {
        if (measureText(str, 1) > len) {
            measureText(str, 1);
            int tempWidth = 0;
            int height = 0;
            for (int i = 0; i < str.length(); i++) {
                drawText(g, new StringBuffer().append("").append(str.charAt(i)).toString(), x + tempWidth, y + height, 1);
                tempWidth += measureChar(str.charAt(i), 1);
                // The check follows the draw, so a line can run past len by up to one glyph before
                // the next one wraps.
                if (tempWidth > len) {
                    tempWidth = 0;
                    height += 15;
                }
            }
            return;
        }
        drawText(g, str, x, y, 1);
    }

    /**
     * Text wider than len is split at spaces and laid out word by word in style 1, each word
     * taking its width plus one space; lines are 15 pixels apart.
     */
    final void drawTextWordWrapped(Graphics g, String str, int x, int y, int len, int style) {
        if (measureText(str, 1) > len) {
            int tempWidth = 0;
            int height = 0;
            int i = 0;
            while (i < str.length()) {
                String word;
                try {
                    // With no space left, indexOf returns -1 and substring throws, so the catch
                    // takes the rest of the string as the last word.
                    word = str.substring(i, str.indexOf(" ", i));
                } catch (Exception e) {
                    // Last word has no trailing space
                    word = str.substring(i, str.length());
                }
                // Skips the word and its following space; two adjacent spaces give an empty word
                // that still takes one space's width.
                i += word.length() + 1;
                tempWidth += measureText(word, 1) + measureChar(' ', 1);
                // With len 100 and word slots of 60 then 50: after the first word the total is 60,
                // after the second 110, which exceeds 100, so the second word starts a new line
                // with total 50.
                if (tempWidth > len) {
                    tempWidth = measureText(word, 1) + measureChar(' ', 1);
                    height += 15;
                }
                // tempWidth marks the end of the word's slot, so subtracting the slot width draws
                // the word at the slot's start.
                drawText(g, word, x + tempWidth - (measureText(word, 1) + measureChar(' ', 1)), y + height, 1);
            }
            return;
        }
        drawText(g, str, x, y, 1);
    }

    /**
     * Sums the same advances drawText uses: each matched glyph adds its width plus 2, and each
     * space adds 2 in styles 0 and 2 or 4 in style 1. For a two-glyph word with table widths 5 and
     * 3 in style 1 the result is (5+2)+(3+2)=12. Characters absent from the tables add nothing,
     * and any other style returns 0.
     */
    public static int measureText(String str, int style) {
        int iWidth = 0;
        if (style == 0) {
            for (int i2 = 0; i2 < str.length(); i2++) {
                if (str.charAt(i2) == ' ') {
                    iWidth += 2;
                }
                int i3 = 0;
                while (true) {
                    if (i3 >= glyphCodes1.length) {
                        break;
                    } else if (glyphCodes1[i3] == str.charAt(i2)) {
                        iWidth += glyphWidths1[i3] + 2;
                        break;
                    } else {
                        i3++;
                    }
                }
            }
        }
        if (style == 2) {
            for (int i4 = 0; i4 < str.length(); i4++) {
                if (str.charAt(i4) == ' ') {
                    iWidth += 2;
                }
                int i5 = 0;
                while (true) {
                    if (i5 >= glyphCodes3.length) {
                        break;
                    } else if (glyphCodes3[i5] == str.charAt(i4)) {
                        iWidth += glyphWidths3[i5] + 2;
                        break;
                    } else {
                        i5++;
                    }
                }
            }
        }
        if (style == 1) {
            for (int i6 = 0; i6 < str.length(); i6++) {
                if (str.charAt(i6) == ' ') {
                    iWidth += 4;
                }
                for (int i7 = 0; i7 < glyphCodes2.length; i7++) {
                    if (glyphCodes2[i7] == str.charAt(i6)) {
                        iWidth += glyphWidths2[i7] + 2;
                        break;
                    }
                }
            }
        }
        return iWidth;
    }

    /**
     * A space starts at 4 pixels in every style; a character found in the style's table then adds
     * its glyph width plus 2.
     */
    private static int measureChar(char ch, int style) {
        int iWidth = 0;
        if (style == 0) {
            if (ch == ' ') {
                iWidth = 4;
            }
            for (int i2 = 0; i2 < glyphCodes1.length; i2++) {
                if (glyphCodes1[i2] == ch) {
                    iWidth += glyphWidths1[i2] + 2;
                    break;
                }
            }
        }
        if (style == 2) {
            if (ch == ' ') {
                iWidth += 4;
            }
            for (int i3 = 0; i3 < glyphCodes3.length; i3++) {
                if (glyphCodes3[i3] == ch) {
                    iWidth += glyphWidths3[i3] + 2;
                    break;
                }
            }
        }
        if (style == 1) {
            if (ch == ' ') {
                iWidth += 4;
            }
            for (int i4 = 0; i4 < glyphCodes2.length; i4++) {
                if (glyphCodes2[i4] == ch) {
                    iWidth += glyphWidths2[i4] + 2;
                    break;
                }
            }
        }
        return iWidth;
    }
}
