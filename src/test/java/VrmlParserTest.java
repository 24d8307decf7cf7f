/*
 * Tests VRML loading. It fetches a scene and its textures over HTTP from a server that sends no
 * length, checks that each new texture node gets its own pixel arrays, and checks whether choosing
 * a file adds a scene element. A local HttpServer serves the files, with the Player class loaded
 * from it into VRMLParser.applet, which is restored afterwards.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

public class VrmlParserTest {

	@Test
	void sceneAndTexturesComeFromAServerThatSendsNoLength() throws Exception {
		File d = Files.createTempDirectory("web").toFile();
		BufferedImage bi = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 10000; i++)
			bi.setRGB(i % 100, i / 100, (int) (i * 2654435761L) & 0xffffff);
		ImageIO.write(bi, "png", new File(d, "tex.png"));
		Files.writeString(new File(d, "bad.png").toPath(), "not an image");
		Files.writeString(new File(d, "web.wrl").toPath(), "#VRML V2.0 utf8\n"
				+ "Shape { appearance Appearance { texture DEF T ImageTexture { url \"tex.png\" } } }\n"
				+ "Shape { appearance Appearance { texture DEF B ImageTexture { url \"bad.png\" } } }\n");
		// a web server that sends the player and the project without a length
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Files come from d, or otherwise from target/classes, so the Player class can load over
		// HTTP. HEAD requests and missing files get headers only, with 404 when missing. Length 0
		// sends a chunked body with no Content-Length.
		s.createContext("/", x -> {
			String n = x.getRequestURI().getPath().substring(1);
			File f = new File(d, n).exists() ? new File(d, n) : new File("target/classes", n);
			if (!f.isFile() || x.getRequestMethod().equals("HEAD"))
				x.sendResponseHeaders(f.isFile() ? 200 : 404, -1);
			else {
				x.sendResponseHeaders(200, 0);
				x.getResponseBody().write(Files.readAllBytes(f.toPath()));
			}
			x.close();
		});
		s.start();
		Applet old = VRMLParser.applet;
		try {
			URL base = new URL("http://127.0.0.1:" + s.getAddress().getPort() + "/");
			// The parent is the platform class loader, so Player comes from the server and not
			// from the test class path.
			VRMLParser.applet = (Applet) new URLClassLoader(new URL[] { base }, ClassLoader.getPlatformClassLoader())
					.loadClass("Player").getDeclaredConstructor().newInstance();
			VRMLScene sc = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new VRMLParser(base).loadScene("web.wrl"));
			// t[0][0][1] is expected to be 100. The test then polls until t[0][0][2] is 3, within
			// 20 seconds, and compares pixel (37, 42) at index 42 * 100 + 37 of t[1][0].
			int[][][] t = (int[][][]) sc.findNode("T").fields[0].getValue();
			assertEquals(100, t[0][0][1]);
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
				while (t[0][0][2] != 3)
					Thread.sleep(20);
			});
			assertEquals(bi.getRGB(37, 42), t[1][0][42 * 100 + 37]);
			assertEquals(0, ((int[][][]) sc.findNode("B").fields[0].getValue())[0][0][0]);
		} finally {
			VRMLParser.applet = old;
			s.stop(0);
		}
	}

	@Test
	void eachNewTextureHasItsOwnImage() {
		VRMLParser p = new VRMLParser(null);
		BaseNode a = p.createNode("", "PixelTexture"), b = p.createNode("", "PixelTexture");
		((int[][][]) a.fields[0].getValue())[0][0][0] = 7;
		assertEquals(0, ((int[][][]) b.fields[0].getValue())[0][0][0]);
	}

	@Test
	void onlyASceneThatLoadsAddsAnElement() throws Exception {
		File f = File.createTempFile("plain", ".wrz");
		Files.writeString(f.toPath(), "#VRML V2.0 utf8\nShape {}\n");
		// This file ends in .wrz and has a header, and the project is expected to keep its single
		// element. The headerless .wrl below is expected to add one.
		assertEquals(1, choose(f).wobs.size());
		Files.writeString(f.toPath(), "Shape { appearance Appearance { texture ImageTexture { } } }\n");
		File g = new File(f.getPath().replace(".wrz", ".wrl"));
		f.renameTo(g);
		assertEquals(2, choose(g).wobs.size());
	}

	/** A new project after adding a VRML scene element on file f in the editor. */
	static Project choose(File f) throws Exception {
		// A new project first, so the count includes only what the chooser adds.
		Project pr = Editing.newProject();
		VrmlTest.scene(f);
		return pr;
	}
}
