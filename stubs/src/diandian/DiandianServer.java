/*
 * 替身：diandian.com 的替代服务器（原站已关闭）。
 * 供测试和启动命令在本进程内启动，监听 127.0.0.1:80，
 * 从博客数据文件（默认 stubs/diandian.txt，系统属性 diandian.data 可另指）生成应用读取的页面：
 * /wall（编辑推荐与随便看看）、/tag/分类（分类博客列表）、头像与图片（自绘 PNG）。
 * 数据文件每行一个博客，以制表符分隔：域名、名称、分类、编辑推荐(1/0)、简介、文章标题（以 | 分隔，可为空）。
 */
package diandian;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class DiandianServer {
	private static final String SITE = "http://www.diandian.com";
	private static HttpServer server;

	/** 每个 JVM 启动一次；端口已被本服务占用时不再启动 */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", DiandianServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			List<String[]> blogs = load();
			byte[] body = null;
			String type = "text/html; charset=utf-8";
			if (path.equals("/wall")) {
				body = wall(blogs).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/tag/")) {
				body = tag(blogs, path.substring(5)).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith(".png") && exists(blogs, path)) {
				body = png(path);
				type = "image/png";
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static List<String[]> load() throws Exception {
		List<String[]> blogs = new ArrayList<String[]>();
		String file = System.getProperty("diandian.data", "stubs/diandian.txt");
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				blogs.add(line.split("\t", -1));
			}
		}
		return blogs;
	}

	private static String[] titles(String[] blog) {
		return blog[5].split("\\|", -1);
	}

	private static String photo(String[] blog, int n) {
		return SITE + "/photo/" + blog[0] + "/" + n + ".png";
	}

	/** 编辑推荐（editor-info 链接），以及 recwall.init 之后所有博客的文章 */
	private static String wall(List<String[]> blogs) {
		StringBuilder sb = new StringBuilder("<html><head><title>点点</title></head><body>\n<ul>\n");
		for (String[] b : blogs) {
			if (b[3].equals("1")) {
				sb.append("\t<li><a class=\"editor-info\" href=\"http://").append(b[0]).append("/\"><s style=\"background-image:url(")
						.append(SITE).append("/avatar/").append(b[0]).append(".png)\"></s>").append(b[1].replace("&", "&amp;"))
						.append("</a></li>\n");
			}
		}
		sb.append("</ul>\n<script>\nrecwall.init([");
		String sep = "";
		for (String[] b : blogs) {
			String[] titles = titles(b);
			for (int n = 0; n < titles.length; n++) {
				sb.append(sep).append("{\"content\":").append(json(photo(b, n))).append(",\"url\":")
						.append(json("http://" + b[0] + "/post/" + n)).append(",\"title\":").append(json(titles[n]))
						.append(",\"blog\":").append(json(b[1])).append("}");
				sep = ",\n";
			}
		}
		return sb.append("]);\n</script>\n</body></html>\n").toString();
	}

	/** 分类页：blogList = [...] 然后 S.ready */
	private static String tag(List<String[]> blogs, String category) {
		StringBuilder sb = new StringBuilder("<html><head><title>").append(category).append("</title></head><body>\n<script>\nvar blogList = [");
		String sep = "";
		for (int i = 0; i < blogs.size(); i++) {
			String[] b = blogs.get(i);
			if (b[2].equals(category)) {
				sb.append(sep).append("{\"id\":").append(i + 1).append(",\"name\":").append(json(b[1])).append(",\"bio\":")
						.append(json(b[4])).append(",\"blogCname\":").append(json(b[0])).append(",\"avatar200\":")
						.append(json(SITE + "/avatar200/" + b[0] + ".png")).append(",\"avatar\":")
						.append(json(SITE + "/avatar/" + b[0] + ".png")).append("}");
				sep = ",\n";
			}
		}
		return sb.append("];\nS.ready(function(){});\n</script>\n</body></html>\n").toString();
	}

	/** 只有数据中存在的博客头像和文章图片才有 */
	private static boolean exists(List<String[]> blogs, String path) {
		for (String[] b : blogs) {
			if (path.equals("/avatar/" + b[0] + ".png") || path.equals("/avatar200/" + b[0] + ".png")) {
				return true;
			}
			for (int n = 0; n < titles(b).length; n++) {
				if ((SITE + path).equals(photo(b, n))) {
					return true;
				}
			}
		}
		return false;
	}

	/** 自绘 PNG：每个地址一种颜色，大小按种类 */
	private static byte[] png(String path) throws Exception {
		int size = path.startsWith("/avatar/") ? 48 : path.startsWith("/avatar200/") ? 200 : 160;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, size, size);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
