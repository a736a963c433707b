// Stand-in for the image service's anime effect: fewer colours and dark edges, computed from the posted picture.
package stubserver;

import java.awt.image.BufferedImage;

final class Cartoon {
    private Cartoon() {
    }

    static BufferedImage of(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] rgb = src.getRGB(0, 0, w, h, null, 0, w);
        int[] lum = new int[w * h];
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i];
            lum[i] = (299 * (c >> 16 & 0xff) + 587 * (c >> 8 & 0xff) + 114 * (c & 0xff)) / 1000;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Sobel gradient of the luminance
                int gx = l(lum, w, h, x + 1, y - 1) + 2 * l(lum, w, h, x + 1, y) + l(lum, w, h, x + 1, y + 1)
                        - l(lum, w, h, x - 1, y - 1) - 2 * l(lum, w, h, x - 1, y) - l(lum, w, h, x - 1, y + 1);
                int gy = l(lum, w, h, x - 1, y + 1) + 2 * l(lum, w, h, x, y + 1) + l(lum, w, h, x + 1, y + 1)
                        - l(lum, w, h, x - 1, y - 1) - 2 * l(lum, w, h, x, y - 1) - l(lum, w, h, x + 1, y - 1);
                int c = rgb[y * w + x];
                int v = gx * gx + gy * gy > 160 * 160 ? 0x202020
                        : poster(c >> 16 & 0xff) << 16 | poster(c >> 8 & 0xff) << 8 | poster(c & 0xff);
                out.setRGB(x, y, v);
            }
        }
        return out;
    }

    private static int l(int[] lum, int w, int h, int x, int y) {
        return lum[Math.min(h - 1, Math.max(0, y)) * w + Math.min(w - 1, Math.max(0, x))];
    }

    /** Four levels per channel. */
    private static int poster(int v) {
        return v / 64 * 64 + 32;
    }
}
