// Stand-in (stubs/): replaces outside code that cannot be had here; see the class comment and README.
package tasksserver;

import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Tasks server, which can't be had here: an in-memory HTTP server on
 * 127.0.0.1 doing the REST calls of the Tasks API v1 that the sync makes (task lists: list, get
 * with "@default", insert, update, delete; tasks: list with showCompleted, insert, update, delete).
 * It keeps "updated" times; a change to a task also updates its list.
 */
public class GoogleTasksServer {

    static final String LISTS = "/tasks/v1/users/@me/lists", TASKS = "/tasks/v1/lists/";

    public final Map<String, JsonObject> lists = new LinkedHashMap<>();
    public final Map<String, Map<String, JsonObject>> tasks = new LinkedHashMap<>();
    HttpServer server;

    /** Starts on the given port (0 picks a free one) with the default list "My Tasks". */
    public static GoogleTasksServer start(int port) throws IOException {
        GoogleTasksServer s = new GoogleTasksServer();
        s.insertList("My Tasks");
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject insertList(String title) {
        JsonObject tl = new JsonObject();
        tl.addProperty("kind", "tasks#taskList");
        tl.addProperty("id", UUID.randomUUID().toString());
        tl.addProperty("title", title);
        touch(tl);
        lists.put(tl.get("id").getAsString(), tl);
        tasks.put(tl.get("id").getAsString(), new LinkedHashMap<String, JsonObject>());
        return tl;
    }

    /**
     * The parent and previous query parameters, which the Tasks API uses to place a new task, are
     * never read here, so a new task is just appended to its list's map.
     */
    public synchronized JsonObject insertTask(String listId, JsonObject t) {
        t.addProperty("kind", "tasks#task");
        t.addProperty("id", UUID.randomUUID().toString());
        if (!t.has("status"))
            t.addProperty("status", "needsAction");
        tasks.get(listId).put(t.get("id").getAsString(), t);
        touch(t);
        touch(lists.get(listId));
        return t;
    }

    public static void touch(JsonObject o) {
        o.addProperty("updated", new DateTime(System.currentTimeMillis()).toStringRfc3339());
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery(), method = ex.getRequestMethod();
        InputStream in = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
        JsonObject body = method.equals("POST") || method.equals("PUT")
                ? new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class) : null;
        Object res = null;
        int code = 200;
        if (path.startsWith(LISTS)) {
            String id = path.length() > LISTS.length() ? path.substring(LISTS.length() + 1) : null;
            if (id != null && id.equals("@default"))
                id = lists.keySet().iterator().next();
            if (id == null && method.equals("GET"))
                res = items("tasks#taskLists", lists.values(), false);
            else if (id == null && method.equals("POST"))
                res = insertList(body.get("title").getAsString());
            else if (!lists.containsKey(id))
                code = 404;
            else if (method.equals("GET"))
                res = lists.get(id);
            else if (method.equals("PUT")) {
                lists.get(id).addProperty("title", body.get("title").getAsString());
                touch(lists.get(id));
                res = lists.get(id);
            } else if (method.equals("DELETE")) {
                lists.remove(id);
                tasks.remove(id);
                code = 204;
            }
        } else if (path.startsWith(TASKS)) {
            String[] parts = path.substring(TASKS.length()).split("/");
            String listId = parts[0].equals("@default") ? lists.keySet().iterator().next() : parts[0];
            String id = parts.length > 2 ? parts[2] : null;
            Map<String, JsonObject> listTasks = tasks.get(listId);
            if (listTasks == null || (id != null && !listTasks.containsKey(id)))
                code = 404;
            else if (id == null && method.equals("GET"))
                res = items("tasks#tasks", listTasks.values(), query != null && query.contains("showCompleted=false"));
            else if (id == null && method.equals("POST"))
                res = insertTask(listId, body);
            else if (method.equals("GET"))
                res = listTasks.get(id);
            else if (method.equals("PUT")) {
                body.addProperty("id", id);
                touch(body);
                listTasks.put(id, body);
                touch(lists.get(listId));
                res = body;
            } else if (method.equals("DELETE")) {
                listTasks.remove(id);
                touch(lists.get(listId));
                code = 204;
            }
        } else
            code = 404;

        // Error statuses such as 404 go out here with no body, whereas Google APIs answer errors
        // with a JSON error object.
        byte[] out = res == null ? new byte[0] : res.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * All matching items go into one response with no nextPageToken, unlike the Tasks API, which
     * pages its list results (20 per page by default).
     */
    static JsonObject items(String kind, Iterable<JsonObject> all, boolean skip_completed) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        JsonArray arr = new JsonArray();
        for (JsonObject item : all)
            if (!skip_completed || !item.has("status") || !item.get("status").getAsString().equals("completed"))
                arr.add(item);
        o.add("items", arr);
        return o;
    }
}
