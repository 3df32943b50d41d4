// Stand-in for a map tile server, for machines that can't reach the real ones.
// It listens on 127.0.0.1 only and answers GET /{z}/{x}/{y}.png (the form a layer link
// "http://127.0.0.1:PORT/${z}/${x}/${y}.png" gives) with a 256x256 PNG drawn for that request:
// a plain fill, a border and the tile's z/x/y. Run: java stubs/TileServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer {

	private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		if (args.length != 1) {
			System.err.println("usage: java stubs/TileServer.java PORT");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", TileServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("Tile server stand-in on http://127.0.0.1:" + port + "/{z}/{x}/{y}.png");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
			if (!"GET".equals(exchange.getRequestMethod()) || !m.matches()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			int z = Integer.parseInt(m.group(1));
			long x = Long.parseLong(m.group(2));
			long y = Long.parseLong(m.group(3));
			if (z > 30 || x >= (1L << z) || y >= (1L << z)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] png = drawTile(z, x, y);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] drawTile(int z, long x, long y) throws IOException {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// neighbouring tiles get different shades, so the grid is visible
		g.setColor((x + y) % 2 == 0 ? new Color(222, 236, 214) : new Color(206, 224, 236));
		g.fillRect(0, 0, 256, 256);
		g.setColor(new Color(120, 120, 120));
		g.setStroke(new BasicStroke(2));
		g.drawRect(1, 1, 253, 253);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		g.drawString("z " + z, 16, 100);
		g.drawString("x " + x, 16, 130);
		g.drawString("y " + y, 16, 160);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}
}
