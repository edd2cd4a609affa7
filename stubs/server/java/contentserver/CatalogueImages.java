// Part of the content server stand-in: the older catalogue's page images, drawn for each request.
package contentserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * GET media/catalogues/{catalogueId}/{folder...}/{size}.jpg: a page image of the catalogue as a JPEG, 3:4, its width
 * by the size name (large.jpg 384, medium.jpg 192, any other 96), filled with a colour taken from the path.
 */
final class CatalogueImages {

    private CatalogueImages() {
    }

    static boolean matches(List<String> seg) {
        return seg.size() >= 4 && seg.get(0).equals("media") && seg.get(1).equals("catalogues")
                && seg.get(seg.size() - 1).endsWith(".jpg");
    }

    static byte[] image(List<String> seg) throws IOException {
        String name = seg.get(seg.size() - 1);
        int width = name.equals("large.jpg") ? 384 : name.equals("medium.jpg") ? 192 : 96;
        BufferedImage page = new BufferedImage(width, width * 4 / 3, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(new Color(String.join("/", seg.subList(0, seg.size() - 1)).hashCode() & 0xffffff));
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(page, "jpg", out);
        return out.toByteArray();
    }
}
