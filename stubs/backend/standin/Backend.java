/*
 * Backend stand-in: replaces the app's remote HTTP backend, which is not served here. A small server on
 * loopback (JDK com.sun.net.httpserver) answering every endpoint the app calls, in the app's envelope
 * ({"RequestData": AES} in, {"ResponseData": AES} out, as app.network.AesCipher does it), with real work
 * on data kept in memory: members, sessions, enquiries, documents and CV files. Places and categories
 * come from stubs/backend-data.json; host, port and key from stubs/backend.properties (also read by the
 * native library stand-in). Issued passwords are printed, its stand-in for SMS/mail, and kept in an
 * outbox that tests read like a person reads their phone: lastPassword(mobile).
 * Started in-process by the tests and the start command: Backend.start().
 */
package standin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {
    // Kept in system properties: a Robolectric sandbox may load this class again in its own class loader.
    private static final String STARTED = "standin.backend.started", OUTBOX = "standin.backend.sms.";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Member> members = new LinkedHashMap<>(); // by mobile number
    private static final List<Doc> documents = new ArrayList<>();
    private static final List<Enquiry> enquiries = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>(); // by path under serverPath
    private static int nextId = 1;
    private static byte[] key;
    private static String base;
    private static JsonObject data;
    private static JsonArray states, districts, cities;
    private static byte[] defaultImage;

    private static final class Member { int id; String password, secret = "", cv = ""; JsonObject reg; }
    private static final class Doc { int id, owner; String name, path; }
    private static final class Enquiry { int owner; JsonObject item; }

    private Backend() {
    }

    /** Starts the server once per JVM (daemon threads), on serverPath's host and port. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                Properties settings = new Properties();
                try (Reader in = Files.newBufferedReader(Paths.get("stubs", "backend.properties"))) {
                    settings.load(in);
                }
                URI server = URI.create(settings.getProperty("serverPath"));
                key = Arrays.copyOf(settings.getProperty("encryptionKey").getBytes(UTF_8), 16);
                base = server.getPath();
                data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs", "backend-data.json")), UTF_8)).getAsJsonObject();
                states = data.getAsJsonArray("States");
                districts = children(states, "Districts");
                cities = children(districts, "Cities");
                defaultImage = png(96, 0x9E9E9E);
                HttpServer http = HttpServer.create(new InetSocketAddress(server.getHost(), server.getPort()), 0);
                http.createContext(base, Backend::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                Thread starter = new Thread(http::start); // the dispatcher thread inherits daemon from it
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty(STARTED, server.toString());
                System.out.println("[backend] listening on " + server);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
    }

    /** The "SMS outbox": the last password sent to this mobile number, or null. */
    public static String lastPassword(String mobile) {
        return System.getProperty(OUTBOX + mobile);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(base.length());
            byte[] body = exchange.getRequestBody().readAllBytes(), out;
            String type;
            if ("GET".equals(exchange.getRequestMethod())) {
                out = name.equals("defaultImage") ? defaultImage : file(name);
                type = name.equals("defaultImage") ? "image/png" : URLConnection.guessContentTypeFromName(name);
            } else {
                JsonObject answer = answer(name, body);
                out = answer == null ? null : envelope(answer);
                type = "application/json; charset=UTF-8";
            }
            if (out == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
        } finally {
            exchange.close();
        }
    }

    private static synchronized byte[] file(String name) {
        return files.get(name);
    }

    private static synchronized JsonObject answer(String name, byte[] body) {
        JsonObject outer, in;
        try {
            outer = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, UTF_8)).getAsJsonObject();
            in = body.length == 0 ? new JsonObject() : new JsonParser().parse(decrypt(outer.get("RequestData").getAsString())).getAsJsonObject();
        } catch (RuntimeException | GeneralSecurityException e) {
            return invalid("The request could not be read.");
        }
        try {
            return endpoint(name, in, outer);
        } catch (RuntimeException e) {
            return invalid("The request is incomplete or malformed.");
        }
    }

    private static JsonObject endpoint(String name, JsonObject in, JsonObject outer) {
        switch (name) {
            case "authorisedUser": return login(in);
            case "checkUserNameExist": {
                JsonObject r = ok();
                r.addProperty("IsExistUserName", members.containsKey(str(in, "UserName")));
                return r;
            }
            case "sendForgotPassword": {
                Member m = members.get(str(in, "UserName"));
                JsonObject r = ok();
                r.addProperty("IsSend", m != null);
                if (m != null) issuePassword(m);
                r.addProperty("Message", m != null ? "A new password has been sent to your mobile by SMS." : "This mobile number is not registered.");
                return r;
            }
            case "userRegistrationInBJPYNR": return register(in, outer);
            case "jobSearchingFor": return list("JobSearchingFor", data.getAsJsonArray("JobSearchingFor"), "JobName");
            case "companyTypes": return list("CompanyTypes", data.getAsJsonArray("CompanyTypes"), "Name");
            case "states": return list("States", states, "Name");
            case "districtsByStateId": return places(find(states, in.get("StateId").getAsString()), "Districts", "Districts");
            case "citiesByDistrictId": return places(find(districts, in.get("DistrictId").getAsString()), "Cities", "Cities");
            case "areasByCityId": return places(find(cities, in.get("CityId").getAsString()), "Areas", "AreaList");
            case "changePassword": case "userProfile": case "allDocumentsByLoginId": case "uploadFile": case "oneDeleteDocument":
            case "inquiryMessageCategories": case "saveInquiry": case "allInquiryDetail": case "allJobDetails":
                break;
            default: return null;
        }
        Member m = null;
        for (Member each : members.values())
            if (String.valueOf(each.id).equals(str(in, "UId")) && !each.secret.isEmpty() && each.secret.equals(str(in, "ApiSecret"))) m = each;
        boolean guest = (name.equals("inquiryMessageCategories") || name.equals("saveInquiry")) && str(in, "UId").isEmpty();
        JsonObject r = ok();
        r.addProperty("IsAuthorisedUser", m != null || guest);
        if (m == null && !guest) {
            if (name.equals("allJobDetails")) r.addProperty("IsValid", false); // the app reads no IsAuthorisedUser there
            r.addProperty("Message", "Your session has ended. Please log in again.");
            return r;
        }
        switch (name) {
            case "changePassword": {
                boolean right = m.password.equals(str(in, "Password")) && !str(in, "NewPassword").isEmpty();
                if (right) m.password = str(in, "NewPassword");
                r.addProperty("IsSuccess", right);
                r.addProperty("Message", right ? "Your password has been changed." : "The old password is wrong.");
                return r;
            }
            case "userProfile": return profile(m, r);
            case "allDocumentsByLoginId": {
                JsonArray list = new JsonArray();
                for (Doc d : documents) {
                    if (d.owner != m.id) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("Id", d.id);
                    item.addProperty("Name", d.name);
                    item.addProperty("Path", d.path);
                    list.add(item);
                }
                r.addProperty("Documents", list.toString());
                return r;
            }
            case "uploadFile": {
                byte[] bytes = Base64.getMimeDecoder().decode(outer.get("FileByteArray").getAsString());
                String fileName = str(in, "FileName");
                if (bytes.length == 0 || !fileName.matches("[\\w.-]+\\.\\w+") || !str(in, "URL").startsWith("~/")) {
                    r.addProperty("IsValid", false);
                    r.addProperty("Message", "No file, or a file name without an extension.");
                    return r;
                }
                Doc d = new Doc();
                d.id = nextId++;
                d.owner = m.id;
                d.name = str(in, "DocName");
                d.path = str(in, "URL") + fileName;
                documents.add(d);
                files.put(relative(d.path), bytes);
                r.addProperty("Message", d.name + " uploaded.");
                return r;
            }
            case "oneDeleteDocument": {
                Doc found = null;
                for (Doc d : documents) if (d.owner == m.id && d.id == in.get("DocumentId").getAsInt()) found = d;
                if (found != null) {
                    documents.remove(found);
                    files.remove(relative(found.path));
                }
                r.addProperty("Message", found != null ? found.name + " deleted." : "No such document.");
                return r;
            }
            case "inquiryMessageCategories": {
                r.add("MessageCategories", list("MessageCategories", data.getAsJsonArray("MessageCategories"), "Name").get("MessageCategories"));
                return r;
            }
            case "saveInquiry": {
                JsonObject category = find(data.getAsJsonArray("MessageCategories"), str(in, "MessageCategoryId"));
                String refusal = category == null || str(in, "Message").isEmpty() ? "Choose a message category and write a message."
                        : str(in, "Message").length() > 500 ? "Please keep the message within 500 characters." : null;
                r.addProperty("IsSaved", refusal == null);
                if (refusal != null) {
                    r.addProperty("Message", refusal);
                    return r;
                }
                Enquiry e = new Enquiry();
                e.owner = m == null ? 0 : m.id;
                e.item = new JsonObject();
                put(e.item, "Id", String.valueOf(nextId++), "Name", str(in, "Name"), "ContactNo", str(in, "ContactNo"),
                        "Email", str(in, "Email"), "MessageCategory", str(category, "Name"),
                        "AddedDt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")),
                        "Status", "Pending", "InquiryFor", str(category, "Name"), "Message", str(in, "Message"));
                enquiries.add(e);
                r.addProperty("Message", "Your enquiry has been received. Number: " + str(e.item, "Id"));
                return r;
            }
            case "allInquiryDetail": {
                int page = Math.max(1, in.get("skipSize").getAsInt()), size = in.get("pageSize").getAsInt();
                JsonArray list = new JsonArray();
                int seen = 0;
                for (Enquiry e : enquiries)
                    if (e.owner == m.id && seen++ >= (page - 1) * size && list.size() < size) list.add(e.item);
                r.addProperty("InquiryData", list.toString());
                return r;
            }
            default: { // allJobDetails: members registered with a job category and a CV
                String wanted = str(in, "JobCategoryId");
                JsonArray list = new JsonArray();
                for (Member c : members.values()) {
                    String job = str(c.reg, "JobSearchingFor");
                    JsonObject category = find(data.getAsJsonArray("JobSearchingFor"), job);
                    if (category == null || c.cv.isEmpty() || !(wanted.isEmpty() || wanted.equals("0") || wanted.equals(job))) continue;
                    JsonObject item = new JsonObject();
                    put(item, "Id", String.valueOf(c.id), "Name", fullName(c), "JobName", str(category, "JobName"),
                            "Achivement", str(c.reg, "Achievement"), "Path", c.cv, "MobileNo", str(c.reg, "UserName"),
                            "Qualification", str(c.reg, "Qualificatioin"), "City", place(str(c.reg, "AreaId"))[2]);
                    list.add(item);
                }
                r.addProperty("JobData", list.toString());
                return r;
            }
        }
    }

    private static JsonObject login(JsonObject in) {
        Member m = members.get(str(in, "UserName"));
        boolean right = m != null && m.password.equals(str(in, "Password"));
        JsonObject user = new JsonObject(), r = ok();
        user.addProperty("IsAuthorised", right);
        if (right) {
            m.secret = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            put(user, "ApiSecret", m.secret, "UId", String.valueOf(m.id));
            user.addProperty("MemberRoleId", 2);
            put(user, "FullName", fullName(m), "Email", str(m.reg, "Email"), "UserName", str(m.reg, "UserName"));
            user.addProperty("IsVerified", true); // the password reached this number by SMS
            user.addProperty("Image", "");
        }
        String message = right ? "Welcome, " + fullName(m) + "." : m == null ? "This mobile number is not registered." : "The password is wrong.";
        user.addProperty("Message", message);
        r.addProperty("Message", message);
        r.addProperty("AuthorizedUser", user.toString());
        return r;
    }

    private static JsonObject register(JsonObject in, JsonObject outer) {
        String mobile = str(in, "UserName");
        JsonObject r = ok();
        boolean saved = mobile.matches("[6-9][0-9]{9}") && !members.containsKey(mobile);
        r.addProperty("IsSaved", saved);
        if (!saved) {
            r.addProperty("Message", members.containsKey(mobile) ? "This mobile number is already registered. Please log in." : "Enter a valid 10-digit mobile number.");
            return r;
        }
        Member m = new Member();
        m.id = nextId++;
        m.reg = in;
        if (!str(outer, "Filename").isEmpty()) {
            byte[] cv = Base64.getMimeDecoder().decode(str(outer, "Filename"));
            String head = new String(cv, 0, Math.min(4, cv.length), ISO_8859_1);
            m.cv = "~/Uploads/CV/CV_" + m.id + (head.startsWith("%PDF") ? ".pdf" : head.startsWith("PK") ? ".docx" : head.startsWith("\u00D0\u00CF") ? ".doc" : ".txt");
            files.put(relative(m.cv), cv);
        }
        members.put(mobile, m);
        issuePassword(m);
        r.addProperty("Message", "Registration successful. Your password has been sent to your mobile by SMS.");
        return r;
    }

    private static JsonObject profile(Member m, JsonObject r) {
        JsonObject g = m.reg;
        String[] place = place(str(g, "AreaId"));
        String[] dob = str(g, "DOB").trim().split("\\s+");
        JsonObject companyType = find(data.getAsJsonArray("CompanyTypes"), str(g, "CompanyTypeId"));
        String code = str(g, "LandLineCode"), landline = str(g, "LandLineNo");
        put(r, "FirstName", str(g, "FirstName"), "LastName", str(g, "LastName"), "UserName", str(g, "UserName"));
        r.addProperty("IsTruckOperator", false);
        put(r, "PANNo", str(g, "PanNo"), "LandLineNo", code.isEmpty() || landline.isEmpty() ? landline : code + "-" + landline,
                "TinNo", "", "Website", str(g, "WebSite"), "Email", str(g, "Email"),
                "AddressLine1", str(g, "AddressLine1"), "AddressLine2", str(g, "AddressLine2"), "PinCode", "",
                "State", place[0], "District", place[1], "City", place[2], "Area", place[3], "Country", "India",
                "TransportName", str(g, "CompanyName"), "CompanyType", companyType == null ? "" : str(companyType, "Name"),
                "ServiceTaxNo", str(g, "ServiceTaxNo"), "YearOfEstablished", "", "FatherName", str(g, "FatherName"),
                "MotherName", str(g, "MotherName"), "SonName", str(g, "SonName"), "DaughterName", str(g, "DaughterName"),
                "MaritalStatus", str(g, "MaritalStatus"), "Qualification", str(g, "Qualificatioin"),
                "DOB", dob.length == 3 && str(g, "DOB").matches("[\\d\\s]+")
                        ? String.format("%04d-%02d-%02dT00:00:00", Integer.parseInt(dob[2]), Integer.parseInt(dob[0]), Integer.parseInt(dob[1])) : "",
                "Achievement", str(g, "Achievement"), "VoterId", str(g, "VoterId"), "WardNo", str(g, "WardNo"),
                "AadharCard", str(g, "AadharCard"), "PartyId", str(g, "AlternateMobileNo"), // shown as the alternate contact
                "Nationality", str(g, "IsIndian"), "Gender", str(g, "Gender"), "CurrentStatus", str(g, "CurrentStatus"));
        return r;
    }

    private static void issuePassword(Member m) {
        String mobile = str(m.reg, "UserName");
        m.password = String.format("%06d", RANDOM.nextInt(1_000_000));
        System.setProperty(OUTBOX + mobile, m.password);
        System.out.println("[backend] password for " + mobile + ": " + m.password);
    }

    // ---- places and lists from backend-data.json

    private static JsonObject places(JsonObject parent, String childKey, String answerKey) {
        return parent == null ? invalid("Unknown place.") : list(answerKey, parent.getAsJsonArray(childKey), "Name");
    }

    private static JsonObject list(String answerKey, JsonArray source, String label) {
        JsonArray list = new JsonArray();
        for (JsonElement e : source) {
            JsonObject item = new JsonObject();
            put(item, label, str(e.getAsJsonObject(), label), "Id", str(e.getAsJsonObject(), "Id"));
            list.add(item);
        }
        JsonObject r = ok();
        r.addProperty(answerKey, list.toString());
        return r;
    }

    private static JsonArray children(JsonArray parents, String key) {
        JsonArray all = new JsonArray();
        for (JsonElement p : parents) all.addAll(p.getAsJsonObject().getAsJsonArray(key));
        return all;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement e : items) if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** State, district, city and area names of an area id. */
    private static String[] place(String areaId) {
        for (JsonElement s : states)
            for (JsonElement d : s.getAsJsonObject().getAsJsonArray("Districts"))
                for (JsonElement c : d.getAsJsonObject().getAsJsonArray("Cities"))
                    if (find(c.getAsJsonObject().getAsJsonArray("Areas"), areaId) != null)
                        return new String[] {name(s), name(d), name(c), str(find(c.getAsJsonObject().getAsJsonArray("Areas"), areaId), "Name")};
        return new String[] {"", "", "", ""};
    }

    // ---- small helpers

    private static String name(JsonElement e) {
        return str(e.getAsJsonObject(), "Name");
    }

    private static String fullName(Member m) {
        return (str(m.reg, "FirstName") + " " + str(m.reg, "LastName")).trim();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void put(JsonObject o, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
    }

    private static String relative(String path) { // the app's rule: "~/Uploads/x.pdf" -> "Uploads/x.pdf"
        return path.substring(path.lastIndexOf("~") + 2);
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("IsValid", true);
        return r;
    }

    private static JsonObject invalid(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("IsValid", false);
        r.addProperty("Message", message);
        return r;
    }

    // ---- crypto as app.network.AesCipher: AES/CBC/PKCS5Padding, key = IV = first 16 bytes of the key text

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return c;
    }

    private static String decrypt(String base64) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64)), UTF_8);
    }

    private static byte[] envelope(JsonObject answer) {
        try {
            JsonObject out = new JsonObject();
            out.addProperty("ResponseData", Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(answer.toString().getBytes(UTF_8))));
            return out.toString().getBytes(UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the default avatar: a solid-colour PNG

    private static byte[] png(int size, int rgb) throws IOException {
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int i = 0; i < raw.length; i++) {
            int column = i % (1 + 3 * size);
            raw[i] = column == 0 ? 0 : (byte) (rgb >> (8 * (2 - (column - 1) % 3)));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw);
        }
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt(content.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
