import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Util {
    private static Canvas screen;
    private static int[] fontPixels;
    private static int fontImageWidth;
    private static int glyphWidth;
    private static int glyphHeight;
    private static int glyphCount;
    private static Hashtable coloredFonts = new Hashtable();
    private static int bitmapFontEnabled;
    
    
    // Keeps the canvas whose width and height are the screen for the anchors.
    public static void init(Canvas canvas) {
        screen = canvas;
    }
    
    
    // Returns the phone font of the given face, style and size.
    public static Font createFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }
    
    
    // Sets the font the text calls of the graphics measure and draw with.
    public static void setFont(Graphics graphics, Font font) {
        graphics.setFont(font);
    }
    
    
    // Returns the font of the graphics.
    public static Font getFont(Graphics graphics) {
        return graphics.getFont();
    }
    
    
    // Sets the drawing colour from 0xRRGGBB.
    public static void setColor(Graphics graphics, int rgb) {
        graphics.setColor(rgb);
    }
    
    
    // Sets the drawing colour from its red, green and blue parts.
    public static void setRgb(Graphics graphics, int red, int green, int blue) {
        graphics.setColor(red, green, blue);
    }
    
    
    // Fills a rectangle in the drawing colour.
    public static void fillRect(Graphics graphics, int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }
    
    
    // Fills the box of a soft key that has no icon.
    public static void fillButton(Graphics graphics, int x, int y, int width, int height) {
        graphics.fillRoundRect(x, y, width, height, 6, 6);
    }
    
    
    // Returns the left edge of a thing of the given width placed at x by the anchor.
    private static int placeX(int x, int width, int anchor) {
        if ((anchor & 1) == 0) {
            return x;
        }
        if ((anchor & 4) != 0) {
            return x - width / 2;
        }
        return x + (screen.getWidth() - width) / 2;
    }
    
    
    // Returns the top edge of a thing of the given height placed at y by the anchor.
    private static int placeY(int y, int height, int anchor) {
        if ((anchor & 2) == 0) {
            return y;
        }
        if ((anchor & 4) != 0) {
            return y - height / 2;
        }
        return y + (screen.getHeight() - height) / 2;
    }
    
    
    // Draws an image placed by the anchor.
    public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawImage(image, placeX(x, image.getWidth(), anchor), placeY(y, image.getHeight(), anchor), Graphics.TOP | Graphics.LEFT);
    }
    
    
    // Draws a text placed by the anchor, with the bitmap font when it is in use.
    public static void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        Font font = graphics.getFont();
        int left = placeX(x, stringWidth(font, text), anchor);
        int top = placeY(y, fontHeight(font), anchor);
        if (!usesBitmapFont()) {
            graphics.drawString(text, left, top, Graphics.TOP | Graphics.LEFT);
            return;
        }
        Image strip = coloredFont(graphics.getColor() & 0xFFFFFF);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        for (int i = 0; i < text.length(); ++i) {
            int glyph = text.charAt(i) - 32;
            if (glyph < 0 || glyph >= glyphCount) {
                glyph = '?' - 32;
            }
            graphics.clipRect(left + i * glyphWidth, top, glyphWidth, glyphHeight);
            graphics.drawImage(strip, left + (i - glyph) * glyphWidth, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    
    // Returns the bitmap font strip in the colour, made once a colour.
    private static Image coloredFont(int color) {
        Integer key = new Integer(color);
        Image strip = (Image)coloredFonts.get(key);
        if (strip == null) {
            int[] pixels = new int[fontPixels.length];
            for (int i = 0; i < pixels.length; ++i) {
                pixels[i] = fontPixels[i] & 0xFF000000 | color;
            }
            strip = Image.createRGBImage(pixels, fontImageWidth, glyphHeight, true);
            coloredFonts.put(key, strip);
        }
        return strip;
    }
    
    
    // Draws len characters of the text from offset on, placed by the anchor.
    public static void drawSubstring(Graphics graphics, String text, int offset, int len, int x, int y, int anchor) {
        drawString(graphics, text.substring(offset, offset + len), x, y, anchor);
    }
    
    
    // Draws one character placed by the anchor.
    public static void drawChar(Graphics graphics, char c, int x, int y, int anchor) {
        drawString(graphics, String.valueOf(c), x, y, anchor);
    }
    
    
    // Returns the width of the text in the font, or in the bitmap font when it is in use.
    public static int stringWidth(Font font, String text) {
        if (usesBitmapFont()) {
            return text.length() * glyphWidth;
        }
        return font.stringWidth(text);
    }
    
    
    // Returns the width of the character in the font, or in the bitmap font when it is in use.
    public static int charWidth(Font font, char c) {
        if (usesBitmapFont()) {
            return glyphWidth;
        }
        return font.charWidth(c);
    }
    
    
    // Returns the line height of the font, or of the bitmap font when it is in use.
    public static int fontHeight(Font font) {
        if (usesBitmapFont()) {
            return glyphHeight;
        }
        return font.getHeight();
    }
    
    
    // Loads an image resource; null when it can't be read.
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        }
        catch (Exception e) {
            return null;
        }
    }
    
    
    // Loads the bitmap font: a strip of equal cells holding the characters 32..255.
    public static void loadBitmapFont(String path) {
        Image image = loadImage(path);
        if (image == null) {
            return;
        }
        fontImageWidth = image.getWidth();
        glyphHeight = image.getHeight();
        glyphCount = 224;
        glyphWidth = fontImageWidth / glyphCount;
        fontPixels = new int[fontImageWidth * glyphHeight];
        image.getRGB(fontPixels, 0, fontImageWidth, 0, 0, fontImageWidth, glyphHeight);
    }
    
    
    // Turns the use of the bitmap font for every text on or off.
    public static void enableBitmapFont(boolean enabled) {
        bitmapFontEnabled = enabled ? 1 : 0;
    }
    
    
    // Tells whether texts are drawn with the bitmap font.
    public static boolean usesBitmapFont() {
        return bitmapFontEnabled == 1 && fontPixels != null;
    }
    
    
    // Wraps the text of the view into lines of the width (a margin each side) and sets its page height.
    public static void layoutText(TextView view, int width, int height) {
        String text = view.text.toString();
        view.lineHeight = fontHeight(MainCanvas.mainFont);
        view.margin = charWidth(MainCanvas.mainFont, ' ');
        view.width = width;
        view.pageLines = height / view.lineHeight;
        view.lines = new Vector();
        view.scrollPos = 0;
        int maxWidth = width - 2 * view.margin;
        boolean bold = false;
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            StringBuffer line = new StringBuffer(bold ? "%b" : "");
            int lineStart = line.length();
            int wordStart = start;
            while (wordStart <= end) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                if (line.length() > lineStart && TextView.visibleWidth(line.toString() + " " + word) > maxWidth) {
                    view.lines.addElement(line.toString());
                    line = new StringBuffer(bold ? "%b" : "");
                    lineStart = line.length();
                }
                if (line.length() > lineStart) {
                    line.append(' ');
                }
                line.append(word);
                if (TextView.countBoldMarks(word) % 2 == 1) {
                    bold = !bold;
                }
                wordStart = wordEnd + 1;
            }
            view.lines.addElement(line.toString());
            start = end + 1;
        }
    }
    
    
    // Returns the bytes of the RMS store with the given name, or null when it has none.
    public static byte[] loadRecord(String name) {
        RecordStore store = null;
        byte[] data = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            data = store.getRecord(1);
        }
        catch (Exception e) {}
        closeStore(store);
        return data;
    }
    
    
    // Writes the bytes as the one record of the RMS store with the given name.
    public static void saveRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception e) {}
        closeStore(store);
    }
    
    
    // Closes an open RMS store.
    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (Exception e) {}
    }
}
