/*
 * Stand-in for the app's CMS back end (the server behind ClientConfig.rootUrl), which can't be had
 * here. It serves the API root /app/api on 127.0.0.1 only and computes every answer from a folder
 * of files:
 *
 *   GET  /app/api/dataxml/{appId}/ANDROID/?parent={parentAppId}
 *        -> <content>/data_{appId}.xml as application/xml; 404 if there is no such file.
 *   POST /app/api/mobileuser/dashboard/tiles/save   body {"appId": "...", "uid": "...", "tiles": [...]}
 *        -> stored as <content>/dashboard/{appId}/{uid}.json (replacing the previous one) and
 *           answered with the stored JSON; 400 if the body isn't JSON with appId and uid.
 *   GET  /app/api/article/{articleId}       -> <content>/article/{articleId}.json
 *   GET  /app/api/article/external?applicationId={appId}&importId={importId}
 *        -> the stored article of <content>/article/ whose "importId" is importId
 *   GET  /app/api/contact/{id}              -> <content>/contact/{id}.json
 *   GET  /app/api/generic/{sourceId}/items?ids={id,id...}
 *        -> the items of <content>/generic/{sourceId}.json (an array) whose "id" is in ids
 *   GET  /app/api/search/{appId}?query={text}
 *        -> the stored articles and contacts whose name or description contains the text, ignoring case
 *   GET  /app/api/modulelogin/{sourceId}/configuration -> <content>/login/configuration_{sourceId}.json
 *   POST /app/api/modulelogin/inapp?action={authenticate|token|logout}&lang=  (the providers' urlApiLogin)
 *        authenticate: body {"username","password"} checked against <content>/login/accounts.json
 *        ([{"username","password","profile":{...}}]); answers the account's profile (not in the
 *        envelope) with "specific": {"token": ...}, or 401 {"error":"displayable_error",
 *        "error_description": ...}. token: body {"token"} answers that account's profile, 403 when
 *        unknown. logout: answers {}.
 *   POST /app/api/modulenewsletter/{sourceId}/subscribe -> the body is added to
 *        <content>/newsletter/{sourceId}.json (an array) and answered
 *   GET  /app/api/{moduledynamic|moduledynamictile|modulesuper}/{sourceId}/{configuration|items|categories}
 *        and /app/api/moduledynamictile/{sourceId}/categories/{categoryId}/items
 *        -> <content>/{module}/{sourceId}/{that path}.json
 *   GET  /app/api/moduledynamictile/{sourceId}/categories/{categoryId}/items/{id}
 *        -> the item of that category's items whose "id" is id
 *   GET  /app/api/push/{appId}/categories, /push/{appId}/android, /push/zones/{appId}
 *        -> <content>/push/{appId}/{categories|messages|zones}.json
 *   GET  /app/api/push/{appId}/android/{id} -> that stored message
 *   POST /app/api/push/{appId}/register, /mobileuser/apps, /mobileuser/updatelocation,
 *        /mobileuser/info -> the body is kept as <content>/posted/{name}.json; answered {"data": {}}
 *   GET  /app/api/moduleappswitch/{sourceId} -> <content>/moduleappswitch/{sourceId}.json
 *   GET  /app/api/moduleemployment/{sourceId}/configuration -> stored
 *   GET  /app/api/moduleemployment/{sourceId}/jobtitles?jobTitle= -> the stored titles containing the
 *        text (case and accents ignored), 10 at most: {"jobTitles": [...]}
 *   GET  /app/api/moduleemployment/{sourceId}/search?jobTitle=&contractTypes=&limit=&page= -> the
 *        stored offers whose title contains the text and which have one of the contract types,
 *        page by page (1-based, 10 by default): {"totalResults": n, "employments": [...]}
 *   GET  /app/api/modulestaff/{sourceId} -> <content>/modulestaff/{sourceId}.json
 *   GET  /app/api/modulesocialplus/{appId}/{facebook/page|facebook/object|facebook/post|twitter/user}/{id}[/posts|/picture|/comments|/timeline]
 *        -> <content>/modulesocialplus/{facebook|twitter}/{pages|posts|objects|pictures|comments|accounts|timelines}/{id}.json
 *   GET  /app/api/modulesocialplus/{sourceId}/tile/picture/{networkId} -> <content>/modulesocialplus/tile/{networkId}.png
 *   GET  /app/api/modulevideo/{appId}/youtube/{channel|playlist}/{id}, /modulevideo/dailymotion/{channel|playlist}/{id}
 *        -> <content>/modulevideo/{youtube|dailymotion}/{channel|playlist}/{id}.json as stored (no envelope)
 *   GET  /app/api/moduleweather/{sourceId}/weather, /modulesurvey/{sourceId}/surveys -> stored
 *   GET  /app/api/modulesurvey/app/{appId}/survey/{surveyId}?type= -> <content>/modulesurvey/survey/{surveyId}.json
 *   POST /app/api/modulesurvey/app/{appId}/survey/{surveyId}/answers -> the body is added to
 *        <content>/modulesurvey/answers/{surveyId}.json (an array) and answered
 *   GET  /app/api/moduleinform/{sourceId} -> <content>/moduleinform/{sourceId}.json
 *   POST /app/api/moduleinform/{sourceId}/inform (multipart: part "issue" JSON, parts "images")
 *        -> the report is added to <content>/moduleinform/sheets.json with the configuration's first
 *           status, the current date and the images' file names; answered {}
 *   POST /app/api/signalements/secure  body {"email": ...} -> the stored sheets of that email, 403
 *        when the email is not in <content>/moduleinform/confirmed_emails.json
 *   Stored objects are answered inside the envelope {"data": ...}; 404 when nothing matches.
 *   anything else -> 404.
 *
 * Every request is appended, as "METHOD uri", to <content>/requests.log, in the order it came.
 *
 * More endpoints are added as rows of the route table in the constructor.
 *
 * Start it from the project folder (arguments: content folder, default stubs/cms/content, and port,
 * default 8080):
 *   java -cp <classes>:jackson-databind-2.17.2.jar:jackson-core-2.17.2.jar:jackson-annotations-2.17.2.jar \
 *       cms.CmsServer stubs/cms/content 8080
 * or in the same JVM: CmsServer server = CmsServer.start(contentDir, 0); ... server.rootUrl();
 * ... server.stop();
 */
package cms;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmsServer {

    public static final String API_ROOT = "/app/api";

    /** Ids used as file names: letters, digits, '_', '-', '.', not starting with '.'. */
    private static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");

    private interface Handler {
        void handle(HttpExchange exchange, Matcher path) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String pathRegex, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(pathRegex);
            this.handler = handler;
        }
    }

    private final File contentDir;
    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Route> routes = new ArrayList<>();

    private CmsServer(File contentDir, int port) throws IOException {
        this.contentDir = contentDir;
        // Paths below are relative to API_ROOT.
        routes.add(new Route("GET", "/dataxml/([A-Za-z0-9_-]+)/ANDROID/?", this::getDataXml));
        routes.add(new Route("POST", "/mobileuser/dashboard/tiles/save/?", this::saveDashboardTiles));
        routes.add(new Route("GET", "/article/external/?", this::getArticleByImportId));
        routes.add(new Route("GET", "/(article|contact)/([A-Za-z0-9_-]+)/?", this::getStored));
        routes.add(new Route("GET", "/generic/([0-9]+)/items/?", this::getGenericItems));
        routes.add(new Route("GET", "/search/([0-9]+)/?", this::search));
        routes.add(new Route("GET", "/(moduledynamic|moduledynamictile|modulesuper|moduleemployment|moduleweather|modulesurvey)/([0-9]+)/"
                + "(configuration|items|categories|categories/[A-Za-z0-9_-]+/items|weather|surveys)/?", this::getModuleFile));
        routes.add(new Route("GET", "/moduledynamictile/([0-9]+)/categories/([A-Za-z0-9_-]+)/items/([A-Za-z0-9_-]+)/?", this::getTileItem));
        routes.add(new Route("GET", "/push/([0-9]+)/(categories)/?", this::getPushFile));
        routes.add(new Route("GET", "/push/([0-9]+)/android/?", (exchange, path) -> sendStoredData(exchange, "push/" + path.group(1) + "/messages.json")));
        routes.add(new Route("GET", "/push/zones/([0-9]+)/?", (exchange, path) -> sendStoredData(exchange, "push/" + path.group(1) + "/zones.json")));
        routes.add(new Route("GET", "/push/([0-9]+)/android/([0-9]+)/?", this::getPushMessage));
        routes.add(new Route("POST", "/(push)/[0-9]+/(register)/?", this::keepPosted));
        routes.add(new Route("POST", "/(mobileuser)/(apps|updatelocation|info)/?", this::keepPosted));
        routes.add(new Route("GET", "/moduleappswitch/([0-9]+)/?", (exchange, path) -> sendStoredData(exchange, "moduleappswitch/" + path.group(1) + ".json")));
        routes.add(new Route("GET", "/moduleemployment/([0-9]+)/jobtitles/?", this::getJobTitles));
        routes.add(new Route("GET", "/moduleemployment/([0-9]+)/search/?", this::searchEmployments));
        routes.add(new Route("GET", "/modulestaff/([0-9]+)/?", (exchange, path) -> sendStoredData(exchange, "modulestaff/" + path.group(1) + ".json")));
        routes.add(new Route("GET", "/modulesocialplus/[0-9]+/(facebook/page|facebook/object|facebook/post|twitter/user)/([A-Za-z0-9_.-]+)(/posts|/picture|/comments|/timeline)?/?", this::getSocialFile));
        routes.add(new Route("GET", "/modulesocialplus/[0-9]+/tile/picture/([0-9]+)/?", this::getSocialTilePicture));
        routes.add(new Route("GET", "/modulevideo/(?:[0-9]+/)?(youtube|dailymotion)/(channel|playlist)/([A-Za-z0-9_-]+)/?", this::getVideoFile));
        routes.add(new Route("GET", "/modulesurvey/app/[0-9]+/survey/([0-9]+)/?", (exchange, path) -> sendStoredData(exchange, "modulesurvey/survey/" + path.group(1) + ".json")));
        routes.add(new Route("POST", "/modulesurvey/app/[0-9]+/survey/([0-9]+)/answers/?", this::keepSurveyAnswers));
        routes.add(new Route("GET", "/moduleinform/([0-9]+)/?", (exchange, path) -> sendStoredData(exchange, "moduleinform/" + path.group(1) + ".json")));
        routes.add(new Route("POST", "/moduleinform/([0-9]+)/inform/?", this::postInformSheet));
        routes.add(new Route("POST", "/signalements/secure/?", this::getInformSheets));
        routes.add(new Route("GET", "/modulelogin/([0-9]+)/configuration/?", this::getLoginConfiguration));
        routes.add(new Route("POST", "/modulelogin/inapp/?", this::inAppLogin));
        routes.add(new Route("POST", "/modulenewsletter/([0-9]+)/subscribe/?", this::subscribeNewsletter));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static CmsServer start(File contentDir, int port) throws IOException {
        CmsServer cms = new CmsServer(contentDir, port);
        cms.server.start();
        return cms;
    }

    /** The API root, e.g. http://127.0.0.1:8080/app/api. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File contentDir = new File(args.length > 0 ? args[0] : "stubs/cms/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        CmsServer cms = start(contentDir, port);
        System.out.println(cms.rootUrl());
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Files.write(new File(contentDir, "requests.log").toPath(), (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n")
                    .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            if (path.startsWith(API_ROOT + "/")) {
                String relative = path.substring(API_ROOT.length());
                for (Route route : routes) {
                    Matcher matcher = route.path.matcher(relative);
                    if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                        route.handler.handle(exchange, matcher);
                        return;
                    }
                }
            }
            sendText(exchange, 404, "Not found");
        } catch (RuntimeException | IOException e) {
            try {
                sendText(exchange, 500, "Server error: " + e);
            } catch (RuntimeException | IOException alreadySent) {
                // The answer had started; closing the exchange is all that is left.
            }
        } finally {
            exchange.close();
        }
    }

    // GET /dataxml/{appId}/ANDROID/?parent={parentAppId}: the parent parameter is accepted and
    // not used, as there is one content folder.
    private void getDataXml(HttpExchange exchange, Matcher path) throws IOException {
        File file = new File(contentDir, "data_" + path.group(1) + ".xml");
        if (!file.isFile()) {
            sendText(exchange, 404, "No configuration for app " + path.group(1));
            return;
        }
        send(exchange, 200, "application/xml; charset=UTF-8", Files.readAllBytes(file.toPath()));
    }

    // POST /mobileuser/dashboard/tiles/save: stores the body per app and user.
    private void saveDashboardTiles(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode body;
        try (InputStream in = exchange.getRequestBody()) {
            body = mapper.readTree(in);
        } catch (JsonProcessingException e) {
            sendText(exchange, 400, "Body is not JSON");
            return;
        }
        String appId = idField(body, "appId");
        String uid = idField(body, "uid");
        if (appId == null || uid == null) {
            sendText(exchange, 400, "Body needs appId and uid");
            return;
        }
        byte[] json = mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(body);
        writeStored(new File(contentDir, "dashboard/" + appId + "/" + uid + ".json"), json);
        send(exchange, 200, "application/json; charset=UTF-8", json);
    }

    // GET /{kind}/{id}: the stored object <content>/{kind}/{id}.json.
    private void getStored(HttpExchange exchange, Matcher path) throws IOException {
        sendStoredData(exchange, path.group(1) + "/" + path.group(2) + ".json");
    }

    // GET /article/external?importId=: the stored article with that import id.
    private void getArticleByImportId(HttpExchange exchange, Matcher path) throws IOException {
        String importId = query(exchange, "importId");
        File[] files = new File(contentDir, "article").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            JsonNode article = readStored(file);
            if (importId != null && article != null && importId.equals(article.path("importId").asText(null))) {
                sendData(exchange, article);
                return;
            }
        }
        sendText(exchange, 404, "No article with import id " + importId);
    }

    // GET /generic/{sourceId}/items?ids=: the source's stored items whose id is listed.
    private void getGenericItems(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode items = readStored(new File(new File(contentDir, "generic"), path.group(1) + ".json"));
        if (items == null || !items.isArray()) {
            sendText(exchange, 404, "No items for source " + path.group(1));
            return;
        }
        List<String> ids = List.of(String.valueOf(query(exchange, "ids")).split(","));
        ArrayNode selected = mapper.createArrayNode();
        for (JsonNode item : items) {
            if (ids.contains(item.path("id").asText())) {
                selected.add(item);
            }
        }
        sendData(exchange, selected);
    }

    // GET /search/{appId}?query=: stored items whose name or description contains the query.
    private void search(HttpExchange exchange, Matcher path) throws IOException {
        String query = String.valueOf(query(exchange, "query")).toLowerCase(Locale.ROOT);
        ArrayNode found = mapper.createArrayNode();
        for (String kind : new String[]{"article", "contact"}) {
            File[] files = new File(contentDir, kind).listFiles((dir, name) -> name.endsWith(".json"));
            Arrays.sort(files == null ? new File[0] : files);
            for (File file : files == null ? new File[0] : files) {
                JsonNode item = readStored(file);
                String text = item.path("name").asText("") + " " + item.path("description").asText("");
                if (text.toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(item);
                }
            }
        }
        sendData(exchange, found);
    }

    // GET /{module}/{sourceId}/{path}: the module's stored file for that path.
    private void getModuleFile(HttpExchange exchange, Matcher path) throws IOException {
        sendStoredData(exchange, path.group(1) + "/" + path.group(2) + "/" + path.group(3) + ".json");
    }

    // GET /moduledynamictile/{sourceId}/categories/{categoryId}/items/{id}: one item of the category.
    private void getTileItem(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode items = readStored(new File(contentDir, "moduledynamictile/" + path.group(1) + "/categories/" + path.group(2) + "/items.json"));
        for (JsonNode item : items == null ? mapper.createArrayNode() : items) {
            if (path.group(3).equals(item.path("id").asText())) {
                sendData(exchange, item);
                return;
            }
        }
        sendText(exchange, 404, "No item " + path.group(3));
    }

    private void getPushFile(HttpExchange exchange, Matcher path) throws IOException {
        sendStoredData(exchange, "push/" + path.group(1) + "/" + path.group(2) + ".json");
    }

    private void getPushMessage(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode messages = readStored(new File(contentDir, "push/" + path.group(1) + "/messages.json"));
        for (JsonNode message : messages == null ? mapper.createArrayNode() : messages) {
            if (path.group(2).equals(message.path("id").asText())) {
                sendData(exchange, message);
                return;
            }
        }
        sendText(exchange, 404, "No message " + path.group(2));
    }

    // POST of the device's registration, apps, location and information: the last body is kept.
    private synchronized void keepPosted(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode body = readBody(exchange);
        File file = new File(contentDir, "posted/" + path.group(1) + "_" + path.group(2) + ".json");
        writeStored(file, mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(body));
        sendData(exchange, mapper.createObjectNode());
    }

    private void sendStoredData(HttpExchange exchange, String relativePath) throws IOException {
        JsonNode stored = readStored(new File(contentDir, relativePath));
        if (stored == null) {
            sendText(exchange, 404, "Nothing stored for " + exchange.getRequestURI().getPath());
            return;
        }
        sendData(exchange, stored);
    }

    private static String folded(String text) {
        return Normalizer.normalize(String.valueOf(text), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // GET /moduleemployment/{sourceId}/jobtitles?jobTitle=: suggestions for the typed text.
    private void getJobTitles(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode titles = readStored(new File(contentDir, "moduleemployment/" + path.group(1) + "/jobtitles.json"));
        String text = folded(query(exchange, "jobTitle")).trim();
        ArrayNode found = mapper.createArrayNode();
        for (JsonNode title : titles == null ? mapper.createArrayNode() : titles) {
            if (!text.isEmpty() && found.size() < 10 && folded(title.path("label").asText()).contains(text)) {
                found.add(title);
            }
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.set("jobTitles", found);
        sendData(exchange, answer);
    }

    // GET /moduleemployment/{sourceId}/search: one page of the matching offers.
    private void searchEmployments(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode offers = readStored(new File(contentDir, "moduleemployment/" + path.group(1) + "/offers.json"));
        String text = query(exchange, "jobTitle") == null ? "" : folded(query(exchange, "jobTitle")).trim();
        List<String> types = new ArrayList<>();
        for (String type : String.valueOf(query(exchange, "contractTypes")).split(",")) {
            if (!type.trim().isEmpty() && !"null".equals(type.trim())) {
                types.add(type.trim());
            }
        }
        List<JsonNode> matching = new ArrayList<>();
        for (JsonNode offer : offers == null ? mapper.createArrayNode() : offers) {
            boolean typed = types.isEmpty();
            for (JsonNode type : offer.path("contractTypeIds")) {
                typed |= types.contains(type.asText());
            }
            if (typed && folded(offer.path("title").asText()).contains(text)) {
                matching.add(offer);
            }
        }
        int limit = parseOr(query(exchange, "limit"), 10);
        limit = limit > 0 ? limit : 10;
        int page = Math.max(1, parseOr(query(exchange, "page"), 1));
        ArrayNode employments = mapper.createArrayNode();
        for (int i = (page - 1) * limit; i < Math.min(page * limit, matching.size()); i++) {
            employments.add(matching.get(i));
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put("totalResults", matching.size());
        answer.set("employments", employments);
        sendData(exchange, answer);
    }

    private static int parseOr(String value, int otherwise) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // GET /modulesocialplus/{appId}/{kind}/{id}[/{part}]: the stored page, post list, object,
    // picture, comments, account or timeline.
    private void getSocialFile(HttpExchange exchange, Matcher path) throws IOException {
        String part = path.group(3) == null ? "" : path.group(3);
        String folder;
        switch (path.group(1) + part) {
            case "facebook/page": folder = "facebook/pages"; break;
            case "facebook/page/posts": folder = "facebook/posts"; break;
            case "facebook/object": folder = "facebook/objects"; break;
            case "facebook/object/picture": folder = "facebook/pictures"; break;
            case "facebook/post/comments": folder = "facebook/comments"; break;
            case "twitter/user": folder = "twitter/accounts"; break;
            case "twitter/user/timeline": folder = "twitter/timelines"; break;
            default: folder = null;
        }
        if (folder == null) {
            sendText(exchange, 404, "Not found");
            return;
        }
        sendStoredData(exchange, "modulesocialplus/" + folder + "/" + path.group(2) + ".json");
    }

    private void getSocialTilePicture(HttpExchange exchange, Matcher path) throws IOException {
        File picture = new File(contentDir, "modulesocialplus/tile/" + path.group(1) + ".png");
        if (!picture.isFile()) {
            sendText(exchange, 404, "No picture");
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
    }

    private void getVideoFile(HttpExchange exchange, Matcher path) throws IOException {
        File file = new File(contentDir, "modulevideo/" + path.group(1) + "/" + path.group(2) + "/" + path.group(3) + ".json");
        if (!file.isFile()) {
            sendText(exchange, 404, "No videos for " + path.group(3));
            return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", Files.readAllBytes(file.toPath()));
    }

    private synchronized void keepSurveyAnswers(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode body = readBody(exchange);
        appendStored(new File(contentDir, "modulesurvey/answers/" + path.group(1) + ".json"), body);
        sendData(exchange, body);
    }

    // POST /moduleinform/{sourceId}/inform: keeps the report of the "issue" part and the images' names.
    private synchronized void postInformSheet(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode configuration = readStored(new File(contentDir, "moduleinform/" + path.group(1) + ".json"));
        if (configuration == null) {
            sendText(exchange, 404, "No inform source " + path.group(1));
            return;
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        JsonNode issue = null;
        ArrayNode images = mapper.createArrayNode();
        if (at >= 0) {
            String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                if (part.contains("name=\"issue\"") && start >= 0) {
                    String json = new String(part.substring(start + 4).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    issue = mapper.readTree(json.trim());
                } else if (part.contains("name=\"images\"") && start >= 0) {
                    images.add(part.substring(0, start).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                }
            }
        }
        if (issue == null) {
            sendText(exchange, 400, "No issue part");
            return;
        }
        ObjectNode sheet = mapper.createObjectNode();
        sheet.put("email", issue.path("email").asText());
        sheet.put("sourceId", Long.parseLong(path.group(1)));
        sheet.put("category", parseOr(issue.path("category").asText(), 0));
        sheet.put("subCategory", parseOr(issue.path("subCategory").asText(), 0));
        sheet.put("comment", issue.path("comment").asText());
        sheet.put("address", issue.path("address").asText());
        sheet.put("latitude", issue.path("latitude").asDouble());
        sheet.put("longitude", issue.path("longitude").asDouble());
        sheet.put("status", configuration.path("statuses").path(0).path("key").asText("NEW"));
        sheet.put("creationDate", java.time.Instant.now().toString());
        sheet.set("images", images);
        appendStored(new File(contentDir, "moduleinform/sheets.json"), sheet);
        send(exchange, 200, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
    }

    // POST /signalements/secure: the sheets of a confirmed email.
    private void getInformSheets(HttpExchange exchange, Matcher path) throws IOException {
        String email = readBody(exchange).path("email").asText("");
        JsonNode confirmed = readStored(new File(contentDir, "moduleinform/confirmed_emails.json"));
        boolean known = false;
        for (JsonNode address : confirmed == null ? mapper.createArrayNode() : confirmed) {
            known |= address.asText().equalsIgnoreCase(email);
        }
        if (!known) {
            sendText(exchange, 403, "Email not confirmed");
            return;
        }
        JsonNode sheets = readStored(new File(contentDir, "moduleinform/sheets.json"));
        ArrayNode found = mapper.createArrayNode();
        for (JsonNode sheet : sheets == null ? mapper.createArrayNode() : sheets) {
            if (sheet.path("email").asText().equalsIgnoreCase(email)) {
                found.add(sheet);
            }
        }
        sendData(exchange, found);
    }

    private void getLoginConfiguration(HttpExchange exchange, Matcher path) throws IOException {
        sendStoredData(exchange, "login/configuration_" + path.group(1) + ".json");
    }

    // POST /modulelogin/inapp?action=: the in-app login API of the stored accounts.
    private void inAppLogin(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode body = readBody(exchange);
        JsonNode accounts = readStored(new File(new File(contentDir, "login"), "accounts.json"));
        String action = String.valueOf(query(exchange, "action"));
        if ("logout".equals(action)) {
            send(exchange, 200, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (JsonNode account : accounts == null ? mapper.createArrayNode() : accounts) {
            String username = account.path("username").asText();
            boolean matches = "token".equals(action)
                    ? tokenOf(username).equals(body.path("token").asText())
                    : username.equals(body.path("username").asText()) && account.path("password").asText().equals(body.path("password").asText());
            if (matches) {
                ObjectNode profile = account.path("profile").deepCopy();
                profile.put("username", username);
                profile.putObject("specific").put("token", tokenOf(username));
                send(exchange, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(profile));
                return;
            }
        }
        if ("token".equals(action)) {
            sendText(exchange, 403, "Unknown token");
            return;
        }
        ObjectNode error = mapper.createObjectNode();
        error.put("error", "displayable_error");
        error.put("error_description", "Wrong username or password.");
        send(exchange, 401, "application/json; charset=UTF-8", mapper.writeValueAsBytes(error));
    }

    private static String tokenOf(String username) {
        return "token-" + username;
    }

    // POST /modulenewsletter/{sourceId}/subscribe: keeps every subscription of the source.
    private synchronized void subscribeNewsletter(HttpExchange exchange, Matcher path) throws IOException {
        JsonNode body = readBody(exchange);
        appendStored(new File(contentDir, "newsletter/" + path.group(1) + ".json"), body);
        send(exchange, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(body));
    }

    private JsonNode readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JsonNode body = mapper.readTree(in);
            return body == null ? mapper.createObjectNode() : body;
        }
    }

    /** Adds the entry to the stored array of the file (created when missing). */
    private synchronized void appendStored(File file, JsonNode entry) throws IOException {
        JsonNode stored = readStored(file);
        ArrayNode entries = stored instanceof ArrayNode ? (ArrayNode) stored : mapper.createArrayNode();
        entries.add(entry);
        writeStored(file, mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(entries));
    }

    // Written aside, then moved in place, so that a reader never sees a file half written.
    private static void writeStored(File file, byte[] content) throws IOException {
        Files.createDirectories(file.getParentFile().toPath());
        Path tmp = Files.createTempFile(file.getParentFile().toPath(), file.getName(), ".tmp");
        Files.write(tmp, content);
        Files.move(tmp, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private JsonNode readStored(File file) throws IOException {
        return file.isFile() ? mapper.readTree(file) : null;
    }

    private void sendData(HttpExchange exchange, JsonNode data) throws IOException {
        ObjectNode envelope = mapper.createObjectNode();
        envelope.set("data", data);
        send(exchange, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(envelope));
    }

    /** The decoded value of a query parameter, or null. */
    private static String query(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The field as text if the body is an object and it is a string or number usable as a file name. */
    private static String idField(JsonNode body, String name) {
        if (body == null || !body.isObject()) {
            return null;
        }
        JsonNode value = body.get(name);
        if (value == null || !(value.isTextual() || value.isIntegralNumber())) {
            return null;
        }
        String text = value.asText();
        return SAFE_ID.matcher(text).matches() ? text : null;
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
