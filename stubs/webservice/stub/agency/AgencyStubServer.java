/*
 * Stand-in for the agency's web service, which can't be had here. It is written from the calls of
 * WebServiceDataProcessor alone: HTTPS on localhost, one path per server (production, staging, dev,
 * training) followed by the request name, a JSON body in, a JSON answer out with Status (0 for
 * success), Msg and SystemMsg ("null" when there is none) and Data. Its data, agency-data.json
 * beside this file, is loaded at start and changed by the requests; documents are served from
 * files/ beside it and images are drawn at the asked size.
 *
 * Run alone: see the README. The tests start it in their own JVM.
 */
package stub.agency;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AgencyStubServer {

    public static final int PORT = 48443;
    public static final String[] SERVERS = {"production", "staging", "dev", "training"};

    private static final Path HOME = Paths.get("stubs", "webservice");
    private static AgencyStubServer sRunning;

    private final HttpsServer mServer;
    private JSONObject mData;
    private final Map<String, String> mSessions = new HashMap<>();
    private final Set<String> mRegistrationIds = new HashSet<>();
    private final List<String> mRequestLog = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Agency stub web service on https://localhost:" + PORT + "/{production,staging,dev,training}/");
    }

    /** Starts the server once per JVM, or answers the one already started. */
    public static synchronized AgencyStubServer start() throws Exception {
        if (sRunning == null) {
            sRunning = new AgencyStubServer();
        }
        return sRunning;
    }

    private AgencyStubServer() throws Exception {
        reset();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-localhost.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (String server : SERVERS) {
            mServer.createContext("/" + server + "/", this::handle);
        }
        mServer.start();
    }

    /** Back to the data file's state: sessions, registrations and changes are dropped. */
    public synchronized void reset() throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(HOME.resolve("agency-data.json")), StandardCharsets.UTF_8));
        mSessions.clear();
        mRegistrationIds.clear();
        mRequestLog.clear();
    }

    /** Each request served, as "server/request". */
    public List<String> requestLog() {
        return new ArrayList<>(mRequestLog);
    }

    public synchronized Set<String> registrationIds() {
        return new HashSet<>(mRegistrationIds);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String request = path.length > 2 ? path[2] : "";
        mRequestLog.add(path[1] + "/" + request);
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = answer(request, body);
            }
        } catch (JSONException e) {
            answer = status(3, "The request could not be read", e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String request, JSONObject body) throws JSONException, IOException {
        if (!mData.getString("Company_ID").equals(body.optString("Company_ID"))) {
            return status(1, "This app is not registered with the agency", "Unknown Company_ID");
        }
        JSONObject data = body.has("Data") ? body.getJSONObject("Data") : body.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        if (request.equals("login")) {
            return login(data);
        }
        if (request.equals("forgotPass")) {
            return forgotPassword(data);
        }
        String member = mSessions.get(body.optString("session_key"));
        if (member == null) {
            return status(2, "Your session has ended. Please log in again.", "No live session_key");
        }
        switch (request) {
            case "logout":
                mSessions.remove(body.getString("session_key"));
                return success(null);
            case "portfolio":
                JSONArray properties = new JSONArray();
                JSONArray ids = member(member).getJSONArray("Properties");
                for (int i = 0; i < ids.length(); i++) {
                    properties.put(propertyAnswer(ids.getString(i)));
                }
                return success(new JSONObject().put("Properties", properties));
            case "RegisterAndroidRegistrationID":
                mRegistrationIds.remove(data.optString("OldRegistrationId"));
                mRegistrationIds.add(data.getString("NewRegistrationId"));
                return success(null);
            case "image":
                return image(data);
            case "file":
                return file(member, data);
            default:
                return propertyRequest(request, member, data);
        }
    }

    private JSONObject propertyRequest(String request, String member, JSONObject data) throws JSONException {
        String propertyId = data.optString("property_id");
        if (!ownsProperty(member, propertyId)) {
            return status(1, "That property is not in your portfolio", "Unknown property_id " + propertyId);
        }
        JSONObject property = mData.getJSONObject("Properties").getJSONObject(propertyId);
        long now = System.currentTimeMillis() / 1000;
        switch (request) {
            case "property":
                return success(new JSONObject().put("Property", propertyAnswer(propertyId)));
            case "MarketingImages":
                return success(new JSONObject().put("MarketingImages", property.getJSONArray("MarketingImages")));
            case "DocumentsForProperty":
            case "InspectionsForProperty":
                return success(new JSONObject().put("Tabs", tabs(propertyId, request.startsWith("Inspections"))));
            case "propertyteam":
                JSONArray team = new JSONArray();
                JSONArray contactIds = property.getJSONArray("Team");
                for (int i = 0; i < contactIds.length(); i++) {
                    team.put(mData.getJSONObject("Contacts").getJSONObject(contactIds.getString(i)));
                }
                return success(new JSONObject().put("TeamMembers", team));
            case "SetPropertyNotification":
                int type = data.getInt("NotificationTypeID");
                JSONObject master = masterNotification(type);
                if (master == null) {
                    return status(1, "That notification is not known", "Unknown NotificationTypeID " + type);
                }
                if (master.optBoolean("Locked")) {
                    return status(1, "The " + master.getString("Description") + " notification can't be changed", "Locked notification");
                }
                property.getJSONObject("NotificationSettings").put(Integer.toString(type), data.getString("enabled").equals("true"));
                return success(null);
            case "SetPropertyNotificationsToMatchMaster":
                property.put("NotificationSettings", new JSONObject());
                return success(null);
            case "requestsalesappraisal":
                property.put("Last_Sales_Appraisal", now);
                return status(0, "Your request for a sales appraisal has been sent to your property manager.", "null");
            case "RequestPropertyManagementAppraisal":
                property.put("Last_Switch_Request", now);
                return status(0, "Thank you. Your agency will contact you about managing another property.", "null");
            default:
                return status(3, "The request is not known", "Unknown request " + request);
        }
    }

    private JSONObject login(JSONObject data) throws JSONException {
        String memberId = data.optString("Member_ID");
        JSONObject member = mData.getJSONObject("Members").optJSONObject(memberId);
        if (member == null || !member.getString("Password").equals(data.optString("Password"))) {
            return status(1, "The member id or password is incorrect", "Login refused for " + memberId);
        }
        String sessionKey = UUID.randomUUID().toString();
        mSessions.put(sessionKey, memberId);
        return success(new JSONObject().put("Session_Key", sessionKey));
    }

    private JSONObject forgotPassword(JSONObject data) throws JSONException {
        JSONObject member = mData.getJSONObject("Members").optJSONObject(data.optString("member_id"));
        if (member == null) {
            return status(1, "That member id is not known to the agency", "Unknown member_id");
        }
        return status(0, "Your password has been sent to " + member.getString("Email"), "null");
    }

    private JSONObject image(JSONObject data) throws JSONException, IOException {
        String color = mData.getJSONObject("Images").optString(data.optString("document_id"), null);
        int width = data.optInt("width");
        int height = data.optInt("height");
        if (color == null || width <= 0 || height <= 0) {
            return status(1, "The image is not available", "Unknown document_id or size");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return success(new JSONObject().put("Base_64", Base64.getEncoder().encodeToString(png.toByteArray()))
                .put("MimeType", "image/png"));
    }

    private JSONObject file(String member, JSONObject data) throws JSONException, IOException {
        JSONObject document = mData.getJSONObject("Documents").optJSONObject(data.optString("document_id"));
        if (document == null || !ownsProperty(member, document.getString("Property_ID"))) {
            return status(1, "The document is not available", "Unknown document_id");
        }
        byte[] bytes = Files.readAllBytes(HOME.resolve("files").resolve(document.getString("File")));
        return success(new JSONObject().put("Base_64", Base64.getEncoder().encodeToString(bytes))
                .put("MimeType", document.getString("MimeType")));
    }

    /** The tabs with their documents for a property: Inspections alone, or every other tab. */
    private JSONArray tabs(String propertyId, boolean inspections) throws JSONException {
        JSONArray tabs = new JSONArray();
        JSONArray allTabs = mData.getJSONArray("Tabs");
        for (int i = 0; i < allTabs.length(); i++) {
            JSONObject tab = allTabs.getJSONObject(i);
            if (tab.getString("Name").equals("Inspections") != inspections) {
                continue;
            }
            JSONArray rows = new JSONArray();
            Iterator<String> ids = mData.getJSONObject("Documents").keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject document = mData.getJSONObject("Documents").getJSONObject(id);
                if (document.getString("Property_ID").equals(propertyId) && document.getString("Tab").equals(tab.getString("Name"))) {
                    rows.put(new JSONObject().put("Document_ID", id).put("Text", document.getJSONArray("Text"))
                            .put("LastModified", document.getLong("LastModified")));
                }
            }
            JSONObject table = new JSONObject().put("Titles", tab.getJSONArray("Titles"))
                    .put("Justifications", tab.getJSONArray("Justifications"))
                    .put("Widths", tab.getJSONArray("Widths")).put("Rows", rows);
            tabs.put(new JSONObject().put("Name", tab.getString("Name")).put("JumpTag", tab.getString("JumpTag")).put("Table", table));
        }
        return tabs;
    }

    /** A property as the service sends it: its fields, with its notifications over the master ones. */
    private JSONObject propertyAnswer(String propertyId) throws JSONException {
        JSONObject property = mData.getJSONObject("Properties").getJSONObject(propertyId);
        JSONObject answer = new JSONObject(property.toString());
        answer.remove("MarketingImages");
        answer.remove("Team");
        answer.remove("NotificationSettings");
        answer.put("Property_ID", propertyId);
        JSONArray notifications = new JSONArray();
        JSONArray masters = mData.getJSONArray("MasterNotifications");
        for (int i = 0; i < masters.length(); i++) {
            JSONObject master = masters.getJSONObject(i);
            String type = Integer.toString(master.getInt("NotificationTypeID"));
            notifications.put(new JSONObject().put("NotificationTypeID", master.getInt("NotificationTypeID"))
                    .put("Description", master.getString("Description"))
                    .put("Enabled", property.getJSONObject("NotificationSettings").optBoolean(type, master.getBoolean("Enabled"))));
        }
        return answer.put("Notifications", notifications);
    }

    private JSONObject masterNotification(int type) throws JSONException {
        JSONArray masters = mData.getJSONArray("MasterNotifications");
        for (int i = 0; i < masters.length(); i++) {
            if (masters.getJSONObject(i).getInt("NotificationTypeID") == type) {
                return masters.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject member(String memberId) throws JSONException {
        return mData.getJSONObject("Members").getJSONObject(memberId);
    }

    private boolean ownsProperty(String memberId, String propertyId) throws JSONException {
        JSONArray ids = member(memberId).getJSONArray("Properties");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(propertyId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        JSONObject answer = status(0, "null", "null");
        return data == null ? answer : answer.put("Data", data);
    }

    private static JSONObject status(int status, String msg, String systemMsg) {
        try {
            return new JSONObject().put("Status", status).put("Msg", msg).put("SystemMsg", systemMsg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
