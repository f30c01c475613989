import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextView {
    public int scrollPos;
    public StringBuffer text = new StringBuffer();
    public Vector lines = new Vector();
    public int lineHeight;
    public int pageLines;
    public int margin;
    public int width;
    
    
    // Empties the text and its lines.
    public void clear() {
        text.setLength(0);
        lines.removeAllElements();
        scrollPos = 0;
    }
    
    
    // Adds to the text; Util.layoutText wraps it into lines.
    public void append(String more) {
        text.append(more);
    }
    
    
    // Draws a page of lines from scrollPos on; %b turns bold on and off and is not shown.
    public void paint(Graphics graphics, boolean showScrollMarks, boolean centerLines) {
        for (int row = 0; row < pageLines && scrollPos + row < lines.size(); ++row) {
            String line = (String)lines.elementAt(scrollPos + row);
            int x = margin;
            if (centerLines) {
                x = (width - visibleWidth(line)) / 2;
            }
            boolean bold = false;
            int start = 0;
            while (start <= line.length()) {
                int end = line.indexOf("%b", start);
                if (end < 0) {
                    end = line.length();
                }
                String part = line.substring(start, end);
                Util.drawString(graphics, part, x, row * lineHeight, 0);
                if (bold) {
                    Util.drawString(graphics, part, x + 1, row * lineHeight, 0);
                }
                x += Util.stringWidth(MainCanvas.mainFont, part);
                bold = !bold;
                start = end + 2;
            }
        }
        if (showScrollMarks) {
            int half = margin / 2;
            if (scrollPos > 0) {
                graphics.fillTriangle(width - margin, half + margin, width - half, half, width, half + margin);
            }
            if (scrollPos + pageLines < lines.size()) {
                int bottom = pageLines * lineHeight - half;
                graphics.fillTriangle(width - margin, bottom - margin, width - half, bottom, width, bottom - margin);
            }
        }
    }
    
    
    // Returns how many bold marks the text holds.
    public static int countBoldMarks(String text) {
        int marks = 0;
        for (int i = text.indexOf("%b"); i >= 0; i = text.indexOf("%b", i + 2)) {
            ++marks;
        }
        return marks;
    }
    
    
    // Returns the width of a line, its bold marks left out.
    public static int visibleWidth(String line) {
        return Util.stringWidth(MainCanvas.mainFont, line) - countBoldMarks(line) * Util.stringWidth(MainCanvas.mainFont, "%b");
    }
    
    
    // Moves the page by the given lines, within the text.
    public void scroll(int count) {
        scrollPos = Math.max(0, Math.min(scrollPos + count, lines.size() - pageLines));
    }
    
    
    // Moves one page up.
    public void pageUp() {
        scroll(-pageLines);
    }
    
    
    // Moves one page down.
    public void pageDown() {
        scroll(pageLines);
    }
}
