// Stand-in for the app's server (which can't be had here): the PNGs it draws, the validation code and the user's photo.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.imageio.ImageIO;

final class Images {
    // Segments a..g of a seven-segment digit, bit 0 = a; drawn with rectangles so no font is needed.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static byte[] valCode(String digits, Random rnd) throws IOException {
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 80, 30);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
            g.drawLine(rnd.nextInt(80), rnd.nextInt(30), rnd.nextInt(80), rnd.nextInt(30));
        }
        for (int i = 0; i < digits.length(); i++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            int m = SEGMENTS[digits.charAt(i) - '0'], x = 6 + i * 18, y = 4 + rnd.nextInt(4), w = 12, h = 20, t = 3;
            int[][] r = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
            for (int s = 0; s < 7; s++) if ((m & (1 << s)) != 0) g.fillRect(r[s][0], r[s][1], r[s][2], r[s][3]);
        }
        g.dispose();
        return png(img);
    }

    /** A 64x64 picture coloured from the given hex digest: a tinted square with a lighter circle. */
    static byte[] photo(String hex) throws IOException {
        Color c = new Color(Integer.parseInt(hex.substring(0, 6), 16));
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 64, 64);
        g.setColor(c.brighter());
        g.fillOval(16, 8, 32, 32);
        g.fillOval(6, 40, 52, 40);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}
