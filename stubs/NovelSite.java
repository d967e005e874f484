/*
 * NovelSite: a small stand-in of the novel website that the app reads, for runs and tests on this
 * machine. It serves the books kept as text files in stubs/books (search, book pages, chapters and
 * covers, in the markup that the app parses) on 127.0.0.1.
 *
 * Start: java stubs/NovelSite.java [port [stubs folder]]   (port 0 takes a free one)
 * It prints "NovelSite http://127.0.0.1:PORT" once it listens; point the app at that address with
 * the system property handnovel.site.
 *
 * A book file: "书名: ", "作者: ", "状态: " and "简介: " lines, then each chapter as a line
 * "== <title>" followed by its text lines.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class NovelSite {
    static final Pattern BOOK = Pattern.compile("/book/(\\w+)/");
    static final Pattern CHAPTER = Pattern.compile("/book/(\\w+)/(\\d+)\\.html");
    static final Pattern COVER = Pattern.compile("/cover/(\\w+)\\.jpg");

    static class Book {
        final String id;
        final Map<String, String> info = new LinkedHashMap<>();
        final List<String> titles = new ArrayList<>();
        final List<List<String>> texts = new ArrayList<>();

        Book(String id, List<String> lines) {
            this.id = id;
            for (String line : lines) {
                if (line.startsWith("== ")) {
                    titles.add(line.substring(3).trim());
                    texts.add(new ArrayList<>());
                } else if (!texts.isEmpty()) {
                    if (!line.isBlank()) texts.get(texts.size() - 1).add(line.trim());
                } else if (line.contains(": ")) {
                    info.put(line.substring(0, line.indexOf(": ")), line.substring(line.indexOf(": ") + 2).trim());
                }
            }
        }

        String title() { return info.get("书名"); }

        boolean has(int chapter) { return chapter >= 1 && chapter <= titles.size(); }

        int words() {
            int n = 0;
            for (List<String> text : texts) {
                for (String line : text) n += line.replaceAll("\\s", "").length();
            }
            return n;
        }
    }

    final Map<String, Book> books = new LinkedHashMap<>();
    final byte[] cover;

    NovelSite(Path stubs) throws IOException {
        try (Stream<Path> files = Files.list(stubs.resolve("books"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".txt")).sorted().toList()) {
                String id = file.getFileName().toString().replace(".txt", "");
                books.put(id, new Book(id, Files.readAllLines(file, StandardCharsets.UTF_8)));
            }
        }
        cover = Files.readAllBytes(stubs.resolve("cover.png"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        NovelSite site = new NovelSite(Path.of(args.length > 1 ? args[1] : "stubs"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                site.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("NovelSite http://127.0.0.1:" + server.getAddress().getPort());
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Matcher m;
        if (path.equals("/modules/article/search.php") && exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            html(exchange, search(base, form(body).getOrDefault("searchkey", "")));
        } else if ((m = CHAPTER.matcher(path)).matches() && books.containsKey(m.group(1))
                && books.get(m.group(1)).has(Integer.parseInt(m.group(2)))) {
            html(exchange, chapter(books.get(m.group(1)), Integer.parseInt(m.group(2))));
        } else if ((m = BOOK.matcher(path)).matches() && books.containsKey(m.group(1))) {
            html(exchange, bookPage(base, books.get(m.group(1))));
        } else if ((m = COVER.matcher(path)).matches() && books.containsKey(m.group(1))) {
            send(exchange, 200, "image/png", cover);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The result table: a centred header row, then one row per book whose title holds the key. */
    String search(String base, String key) {
        StringBuilder out = new StringBuilder("<html><body><table>\n<tr align=\"center\"><th>文章名称</th><th>最新章节</th>"
                + "<th>作者</th><th>字数</th><th>状态</th></tr>\n");
        for (Book book : books.values()) {
            if (!book.title().contains(key)) continue;
            int last = book.titles.size();
            out.append("<tr><td class=\"even\"><a target=\"_blank\" href=\"").append(base).append("/book/").append(book.id)
                    .append("/\">").append(esc(book.title())).append("</a></td>")
                    .append("<td class=\"odd\"><a href=\"/book/").append(book.id).append('/').append(last).append(".html\">")
                    .append(esc(book.titles.get(last - 1))).append("</a></td>")
                    .append("<td class=\"even\">").append(esc(book.info.get("作者"))).append("</td>")
                    .append("<td class=\"odd\">").append(book.words()).append("</td>")
                    .append("<td class=\"odd\">").append(esc(book.info.get("状态"))).append("</td></tr>\n");
        }
        return out.append("</table></body></html>").toString();
    }

    /** Cover, description and author as meta tags, the nine newest chapter links, then all in order. */
    String bookPage(String base, Book book) {
        StringBuilder out = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(book.title())).append("</title>\n")
                .append("<meta property=\"og:image\" content=\"").append(base).append("/cover/").append(book.id).append(".jpg\"/>\n")
                // the description keeps its <br/> tags, as the real site writes them
                .append("<meta property=\"og:description\" content=\"").append(book.info.get("简介").replace("&", "&amp;").replace("\"", "&quot;")).append("\"/>\n")
                .append("<meta property=\"og:novel:author\" content=\"").append(esc(book.info.get("作者"))).append("\"/>\n")
                .append("</head><body><div id=\"list\"><dl>\n<dt>最新章节</dt>\n");
        int count = book.titles.size();
        for (int n = count; n > Math.max(0, count - 9); n--) link(out, book, n);
        out.append("<dt>正文</dt>\n");
        for (int n = 1; n <= count; n++) link(out, book, n);
        return out.append("</dl></div></body></html>").toString();
    }

    static void link(StringBuilder out, Book book, int n) {
        out.append("<dd><a href=\"/book/").append(book.id).append('/').append(n).append(".html\">")
                .append(esc(book.titles.get(n - 1))).append("</a></dd>\n");
    }

    static String chapter(Book book, int n) {
        StringBuilder out = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n<h1>")
                .append(esc(book.titles.get(n - 1))).append("</h1>\n<div id=\"content\">");
        for (String line : book.texts.get(n - 1)) out.append(esc(line)).append("<br>");
        return out.append("</div>\n</body></html>").toString();
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void html(HttpExchange exchange, String page) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
