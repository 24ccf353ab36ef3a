package cz.jalsanex.spagetka.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class TextImageGenerator {

	public enum VERTICAL_ALIGNMENT {
		TOP, CENTER, BOTTOM
	}

	/**
	 * Render multi-line text into an auto-fitted BufferedImage.
	 *
	 * @param lines
	 *            lines of text (HTML not supported). Each line is drawn on its own
	 *            baseline, centered horizontally.
	 * @param width
	 *            final image width in px
	 * @param height
	 *            final image height in px
	 * @param fontFamily
	 *            preferred font family (e.g. "Arial"). Falls back to Arial if
	 *            missing.
	 * @param fontStyle
	 *            Font.PLAIN, Font.BOLD, Font.ITALIC, etc.
	 * @param basePointSize
	 *            starting font point size; shrinks until fit
	 * @param minPointSize
	 *            smallest allowed size (e.g. 10-12)
	 * @param paddingPx
	 *            inner padding (all sides) in px
	 * @param verticalAlignment
	 *            if text height < available height, align block TOP/CENTER/BOTTOM
	 * @return rendered image (RGB)
	 */
	public static BufferedImage renderTextImage(String[] lines, int width, int height, String fontFamily, int fontStyle,
			int basePointSize, int minPointSize, int paddingPx, VERTICAL_ALIGNMENT verticalAlignment) {

		// Invalid sizes are rejected, while negative padding and null lines are quietly
		// normalised.
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException("Invalid image size.");
		if (paddingPx < 0)
			paddingPx = 0;
		if (lines == null)
			lines = new String[0];

		// TYPE_INT_RGB has no alpha channel, which is why the background is painted white first.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics();

		try {
			// Rendering hints for crisp text
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// Fill background white (no transparency)
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, width, height);

			// Available drawing area after padding
			int availW = Math.max(1, width - 2 * paddingPx);
			// Padding wider than the image still leaves an area of at least 1px.
			int availH = Math.max(1, height - 2 * paddingPx);

			// Font selection with fallbacks
			Font baseFont = new Font("Arial", Font.PLAIN, 1);
			// If neither the requested family nor Arial is installed, AWT substitutes its own
			// default font.
			if (fontExists(fontFamily))
				baseFont = new Font(fontFamily, Font.PLAIN, 1);

			// Auto-fit loop: decrement size until all lines fit width and total block fits
			// height
			int pointSize = Math.max(minPointSize, basePointSize);
			while (true) {
				// The style is applied here because the base font is always created as PLAIN.
				Font font = baseFont.deriveFont(fontStyle, pointSize);
				LayoutResult lr = layoutLines(g2, lines, font, availW);
				List<TextLayout> layouts = lr.layouts;
				float totalTextHeight = lr.totalHeight;
				boolean fitsHorizontally = lr.allLinesFitWidth;

				// Once pointSize reaches minPointSize, the text is drawn even if it does not fit,
				// so it may be clipped.
				if ((fitsHorizontally && totalTextHeight <= availH) || pointSize <= minPointSize) {
					// Use this size
					System.out.println("Final font size used: " + pointSize + " pt");

					// Compute starting Y by alignment
					float y = switch (verticalAlignment) {
					case TOP -> paddingPx;
					case CENTER -> paddingPx + Math.max(0, (availH - totalTextHeight) / 2f);
					// If the text is taller than availH, BOTTOM yields a y above the padding,
					// while CENTER clamps to the top. A null alignment throws from the switch.
					case BOTTOM -> height - paddingPx - totalTextHeight;
					};

					// Draw each line centered within availW
					g2.setColor(Color.BLACK);
					for (TextLayout layout : layouts) {
						float x = paddingPx + Math.max(0, (availW - layout.getAdvance()) / 2f);
						// TextLayout draws from baseline: y is baseline, so set y at current top then
						// add ascent
						y += layout.getAscent();
						layout.draw(g2, x, y);
						// Move y to next line top, minus ascent (already counted)
						y += layout.getDescent() + layout.getLeading();
					}
					break;
				}

				pointSize--;
			}

		} finally {
			g2.dispose();
		}

		return img;
	}

	private static boolean fontExists(String family) {
		String[] available = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (String f : available) {
			if (f.equalsIgnoreCase(family))
				return true;
		}
		return false;
	}

	private record LayoutResult(List<TextLayout> layouts, float totalHeight, boolean allLinesFitWidth) {
	}

	private static LayoutResult layoutLines(Graphics2D g2, String[] lines, Font font, int availW) {
		FontRenderContext frc = g2.getFontRenderContext();
		List<TextLayout> layouts = new ArrayList<>(lines.length);
		boolean allFit = true;
		float totalH = 0f;

		for (String raw : lines) {
			String s = (raw == null) ? "" : raw;
			// Each line as its own TextLayout for precise metrics
			TextLayout layout = new TextLayout(s.isEmpty() ? " " : s, font, frc);
			layouts.add(layout);
			// The 0.01 tolerance absorbs float rounding in the advance.
			if (layout.getAdvance() > availW + 0.01f) {
				allFit = false;
			}
			// Vertical space for this line: ascent + descent + leading
			totalH += (layout.getAscent() + layout.getDescent() + layout.getLeading());
		}

		return new LayoutResult(layouts, totalH, allFit);
	}

	public static void main(String[] args) throws Exception {
		String[] lines = { "Se \u0161pen\u00e1tem", "a ku\u0159ec\u00edm masem" };
		int width = 300;
		int height = 150;
		byte[] imageBytes = getImageBytesForText(lines, width, height);

		// Save to file
		try (FileOutputStream fos = new FileOutputStream(new File(
				"C:\\Users\\user\\Downloads\\" + String.join(" ", lines).replace(" ", "-") + "_image.png"))) {
			fos.write(imageBytes);
		}

		System.out.println("Saved to text_image.png");
	}

	public static byte[] getImageBytesForText(String[] lines, int width, int height) throws IOException {
		// Font and layout settings
		String fontFamily = "DejaVu Sans";
		int fontStyle = Font.BOLD;
		int basePointSize = 46;
		int minPointSize = 10;
		// Fixed settings: bold text shrinks from 46pt down to a 10pt floor, with no padding,
		// aligned to the top.
		int paddingPx = 0;

		BufferedImage img = renderTextImage(lines, width, height, fontFamily, fontStyle,
				basePointSize, minPointSize, paddingPx, VERTICAL_ALIGNMENT.TOP);

		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			ImageIO.write(img, "png", baos);
			return baos.toByteArray();
		}
	}

}
