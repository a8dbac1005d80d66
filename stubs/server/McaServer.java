/*
 * Stand-in of the missed-call alert service's server, for local runs and tests; not the real
 * service. It answers the calls the app makes (form POSTs, JSON replies with string error codes)
 * from memory: users keyed by phone, OTPs it makes up and prints as its SMS gateway, tokens,
 * registration, stored contacts, a notify email with a confirm code (printed), extension numbers
 * and push tokens. Missed calls and service messages come from a JSON data file given at start
 * and are filtered by the window each call asks for. The subscriber the mobile network would
 * identify is a start option.
 *
 * Command line (plain JDK 17, single-file program):
 *   java stubs/server/McaServer.java --port 8180 --data stubs/server/sample-data.json [--msisdn 0912345678]
 * In-process (tests): McaServer.start(0, dataJson, msisdn), then port() or baseUrl(), and stop().
 */
package com.jalrolix.mca.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class McaServer {
    static final String OK = "0";
    static final String NO_DATA = "1";
    static final String FAILED = "2";
    static final String WRONG_CODE = "14";
    static final String UNAUTHENTICATED = "401";

    static final String TIME_PATTERN = "yyyy-MM-dd kk:mm:ss";
    static final String WINDOW_PATTERN = "dd/MM/yyyy kk:mm:ss";
    static final String MISS_CALL_PATTERN = "yyyy/MM/dd kk:mm:ss";
    static final String MESSAGE_WINDOW_PATTERN = "yyyyMMddkkmmss";

    static final List<String> TOKEN_CALLS = Arrays.asList("/mca/register", "/mca/unRegister",
            "/mca/getTime", "/mca/getMissCall", "/getMcaMsg", "/mca/getContacts", "/mca/setContacts",
            "/emailSearch", "/emailONOFF", "/emailConfirm", "/extSearch", "/extONOFF", "/extChange",
            "/gcmRegister");

    /** One subscriber of the service. */
    static class User {
        boolean registered;
        String otp;
        String email;
        int emailStatus;
        String emailCode;
        String pushToken;
        List<Map<String, Object>> missCalls = new ArrayList<>();
        List<Map<String, Object>> messages = new ArrayList<>();
        List<Map<String, Object>> contacts = new ArrayList<>();
        List<Map<String, Object>> extNumbers = new ArrayList<>();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private String fee;
    private String msisdn;
    private int gcmRegisterCount;
    private volatile boolean down;
    private volatile String plainReply;
    private volatile String plainReplyMethod;

    private McaServer(int port, String dataJson, String msisdn) throws IOException {
        load(dataJson);
        this.msisdn = msisdn;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets every user and token, then takes the users of dataJson (may be null). */
    public synchronized void load(String dataJson) {
        Map<String, Object> data = dataJson == null || dataJson.trim().isEmpty()
                ? new HashMap<String, Object>() : asMap(Json.parse(dataJson));
        users.clear();
        tokens.clear();
        gcmRegisterCount = 0;
        down = false;
        plainReply = null;
        fee = data.containsKey("fee") ? str(data.get("fee")) : "1000";
        for (Map<String, Object> entry : maps(data.get("users"))) {
            User user = user(normalize(str(entry.get("phone"))));
            user.registered = Boolean.TRUE.equals(entry.get("registered"));
            user.missCalls = maps(entry.get("missCalls"));
            user.messages = maps(entry.get("messages"));
            user.contacts = maps(entry.get("contacts"));
            user.extNumbers = maps(entry.get("extNumbers"));
            for (Map<String, Object> ext : user.extNumbers) {
                ext.put("extStatus", number(ext.get("extStatus")));
            }
        }
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. dataJson and msisdn may be null. */
    public static McaServer start(int port, String dataJson, String msisdn) throws IOException {
        return new McaServer(port, dataJson, msisdn);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The subscriber the mobile network identifies; null for none. */
    public synchronized void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /** For tests of the app's error paths: while down, every call answers HTTP 500 with an empty body. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** For tests of the app's reply handling: while set, every call answers HTTP 200 with this body; null ends it. */
    public synchronized void setPlainReply(String body) {
        setPlainReply(null, body);
    }

    /** As setPlainReply(body), for the calls by one HTTP method ("GET" or "POST") alone; null method: all. */
    public synchronized void setPlainReply(String method, String body) {
        this.plainReplyMethod = method;
        this.plainReply = body;
    }

    /** The OTP sent to the phone and not used yet, or null. */
    public synchronized String lastOtp(String phone) {
        return users.getOrDefault(normalize(phone), new User()).otp;
    }

    /** The code sent for the phone's email while it waits for confirmation, or null. */
    public synchronized String lastEmailCode(String phone) {
        return users.getOrDefault(normalize(phone), new User()).emailCode;
    }

    public synchronized String pushToken(String phone) {
        return users.getOrDefault(normalize(phone), new User()).pushToken;
    }

    public synchronized int gcmRegisterCount() {
        return gcmRegisterCount;
    }

    public synchronized boolean isRegistered(String phone) {
        return users.getOrDefault(normalize(phone), new User()).registered;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        String plain = plainReply;
        String plainMethod = plainReplyMethod;
        if (plain != null && (plainMethod == null || plainMethod.equals(exchange.getRequestMethod()))) {
            byte[] body = plain.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            return;
        }
        int status = 200;
        Map<String, Object> reply;
        try {
            String path = exchange.getRequestURI().getPath().trim();
            reply = dispatch(exchange.getRequestMethod(), path, params(exchange));
            if (reply == null) {
                status = 404;
                reply = reply("404", "Unknown call " + path);
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = reply("500", "Server error: " + e);
        }
        byte[] body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Map<String, Object> dispatch(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/user/getOtp":
                return getOtp(normalize(p.get("phone_number")));
            case "/user/login":
                return login(normalize(p.get("phone_number")), trim(p.get("otp")));
            case "/user/authenticate":
                return "GET".equals(method) ? msisdn() : authenticate(normalize(p.get("phone_number")));
            default:
                break;
        }
        if (!TOKEN_CALLS.contains(path)) {
            return null;
        }
        User user = tokens.get(trim(p.get("token")));
        if ("/gcmRegister".equals(path)) {
            gcmRegisterCount++;
        }
        if (user == null) {
            return reply(UNAUTHENTICATED, "Session expired, please sign in again");
        }
        switch (path) {
            case "/mca/register":
                user.registered = true;
                return reply(OK, "Registered for the missed-call alert service, fee " + fee);
            case "/mca/unRegister":
                user.registered = false;
                return reply(OK, "Unregistered from the missed-call alert service");
            case "/mca/getTime":
                return with(reply(OK, "OK"), "time", new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date()));
            case "/mca/getMissCall":
                return getMissCall(user, p);
            case "/getMcaMsg":
                return getMcaMsg(user, p);
            case "/mca/getContacts":
                return list(user.contacts, "OK", "No contacts stored");
            case "/mca/setContacts":
                return setContacts(user, p.get("contacts_list"));
            case "/emailSearch":
                return emailSearch(user);
            case "/emailONOFF":
                return emailOnOff(user, trim(p.get("email")), trim(p.get("emailStatus")));
            case "/emailConfirm":
                return emailConfirm(user, trim(p.get("confirmCode")));
            case "/extSearch":
                return list(user.extNumbers, // the app shows this message above the list
                        "Missed calls to these extension numbers are alerted too; tap one to turn it on or off",
                        "No extension numbers");
            case "/extONOFF":
                return extNumber(user, trim(p.get("extNumber")), trim(p.get("extStatus")));
            case "/extChange":
                return extNumber(user, trim(p.get("extNumber")), null);
            default:
                return gcmRegister(user, trim(p.get("gcm_token")));
        }
    }

    private Map<String, Object> getOtp(String phone) {
        if (phone.isEmpty()) {
            return reply(FAILED, "Phone number is missing");
        }
        User user = user(phone);
        user.otp = sixDigits();
        // The code only goes to standard output here; no SMS is sent, although the reply below
        // tells the app that one was.
        System.out.println("SMS to " + phone + ": OTP " + user.otp);
        // token: the id of this OTP request
        return with(reply(OK, "The OTP was sent by SMS to " + phone), "token", hex());
    }

    private Map<String, Object> login(String phone, String otp) {
        User user = users.get(phone);
        if (user == null || user.otp == null || !user.otp.equals(otp)) {
            return reply(FAILED, "Wrong or expired OTP");
        }
        user.otp = null;
        return signIn(user, "Signed in");
    }

    private Map<String, Object> msisdn() {
        if (msisdn == null || msisdn.trim().isEmpty()) {
            return reply(FAILED, "The mobile network did not identify the subscriber");
        }
        return with(reply(OK, "OK"), "msisdn", msisdn.trim());
    }

    private Map<String, Object> authenticate(String phone) {
        String subscriber = normalize(msisdn);
        if (subscriber.isEmpty()) {
            return reply(FAILED, "The mobile network did not identify the subscriber");
        }
        if (!phone.isEmpty() && !phone.equals(subscriber)) {
            return reply(FAILED, "The phone number is not the subscriber of this connection");
        }
        return signIn(user(subscriber), "Signed in by the mobile network");
    }

    private Map<String, Object> signIn(User user, String message) {
        String token = hex();
        tokens.put(token, user);
        Map<String, Object> reply = with(reply(OK, message), "token", token);
        reply.put("reg_fee", fee);
        reply.put("is_registered", user.registered ? "1" : "0");
        return reply;
    }

    private Map<String, Object> getMissCall(User user, Map<String, String> p) {
        Date begin = parse(WINDOW_PATTERN, p.get("time_begin"));
        Date end = parse(WINDOW_PATTERN, p.get("time_end"));
        if (begin == null || end == null) {
            return reply(FAILED, "time_begin and time_end are required, as " + WINDOW_PATTERN);
        }
        if (begin.after(end)) {
            return reply(FAILED, "time_begin is after time_end");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> call : user.missCalls) {
            Date at = parse(MISS_CALL_PATTERN, str(call.get("date")) + " " + str(call.get("time")));
            if (at != null && !at.before(begin) && !at.after(end)) {
                found.add(call);
            }
        }
        return list(found, "OK", "No missed calls in this period");
    }

    private Map<String, Object> getMcaMsg(User user, Map<String, String> p) {
        Date from = parse(MESSAGE_WINDOW_PATTERN, p.get("from_date"));
        Date to = parse(MESSAGE_WINDOW_PATTERN, p.get("to_date"));
        int limit;
        try {
            limit = p.containsKey("limit") ? Integer.parseInt(trim(p.get("limit"))) : Integer.MAX_VALUE;
        } catch (NumberFormatException e) {
            limit = -1;
        }
        if (from == null || to == null || limit < 0) {
            return reply(FAILED, "from_date and to_date are required, as " + MESSAGE_WINDOW_PATTERN + ", and limit is a number");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> message : user.messages) {
            Date at = parse(TIME_PATTERN, str(message.get("time")));
            if (at != null && !at.before(from) && !at.after(to)) {
                Map<String, Object> item = new LinkedHashMap<>();
                String time = str(message.get("time"));
                item.put("date", message.containsKey("date") ? str(message.get("date")) : time.substring(0, 10));
                item.put("message", str(message.get("message")));
                item.put("time", time);
                found.add(item);
            }
        }
        Collections.sort(found, (a, b) -> parse(TIME_PATTERN, str(b.get("time")))
                .compareTo(parse(TIME_PATTERN, str(a.get("time")))));
        return list(found.subList(0, Math.min(limit, found.size())), "OK", "No messages in this period");
    }

    /** Applies [{action 0 remove / 1 add / 2 update / 3 same, name, number}] to the stored list. */
    private Map<String, Object> setContacts(User user, String contactsList) {
        try {
            for (Map<String, Object> change : maps(Json.parse(contactsList == null ? "" : contactsList))) {
                int action = number(change.get("action"));
                String name = str(change.get("name"));
                String number = str(change.get("number"));
                Map<String, Object> byNumber = find(user.contacts, "phone", number);
                if (action == 0) {
                    user.contacts.remove(byNumber);
                } else if (action == 2 && byNumber != null) {
                    byNumber.put("name", name);
                } else if (action == 2 && find(user.contacts, "name", name) != null) {
                    find(user.contacts, "name", name).put("phone", number);
                } else if ((action == 1 || action == 2) && !(byNumber != null && name.equals(byNumber.get("name")))) {
                    Map<String, Object> contact = new LinkedHashMap<>();
                    contact.put("name", name);
                    contact.put("phone", number);
                    user.contacts.add(contact);
                }
            }
        } catch (RuntimeException e) {
            return reply(FAILED, "contacts_list must be a JSON list of {action, name, number}: " + e.getMessage());
        }
        return with(reply(OK, "Contacts saved"), "data", user.contacts);
    }

    private Map<String, Object> emailSearch(User user) {
        if (user.email == null) {
            return reply(NO_DATA, "No email registered");
        }
        Map<String, Object> email = new LinkedHashMap<>();
        email.put("email", user.email);
        email.put("status", user.emailStatus);
        return with(reply(OK, "OK"), "data", email);
    }

    private Map<String, Object> emailOnOff(User user, String email, String status) {
        if ("1".equals(status)) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return reply(FAILED, "Invalid email address");
            }
            user.email = email;
            user.emailStatus = 0;
            user.emailCode = sixDigits();
            // The confirmation code only goes to standard output; no email is sent, although the
            // reply tells the app that one was.
            System.out.println("Email code for " + email + ": " + user.emailCode);
            return reply(OK, "A confirmation code was sent to " + email);
        }
        if ("0".equals(status)) {
            if (user.email == null || !user.email.equalsIgnoreCase(email)) {
                return reply(FAILED, "This email is not registered");
            }
            user.email = null;
            user.emailCode = null;
            return reply(OK, "Email removed");
        }
        return reply(FAILED, "emailStatus must be 0 or 1");
    }

    private Map<String, Object> emailConfirm(User user, String code) {
        if (user.emailCode == null) {
            return reply(FAILED, "No email waits for confirmation");
        }
        if (!user.emailCode.equals(code)) {
            return reply(WRONG_CODE, "Wrong confirmation code");
        }
        user.emailStatus = 1;
        user.emailCode = null;
        return reply(OK, "Email confirmed");
    }

    /** extONOFF sets the number's status (1 on, 0 off); extChange (status null) removes it. */
    private Map<String, Object> extNumber(User user, String extNumber, String status) {
        Map<String, Object> ext = find(user.extNumbers, "extNumber", extNumber);
        if (ext == null) {
            return reply(FAILED, "Unknown extension number " + extNumber);
        }
        if (status == null) {
            user.extNumbers.remove(ext);
            return reply(OK, "Extension number " + extNumber + " removed");
        }
        if (!"0".equals(status) && !"1".equals(status)) {
            return reply(FAILED, "extStatus must be 0 or 1");
        }
        ext.put("extStatus", Integer.parseInt(status));
        return reply(OK, "Extension number " + extNumber + ("1".equals(status) ? " turned on" : " turned off"));
    }

    private Map<String, Object> gcmRegister(User user, String pushToken) {
        if (pushToken.isEmpty()) {
            return reply(FAILED, "gcm_token is missing");
        }
        user.pushToken = pushToken;
        return reply(OK, "Push token saved");
    }

    private User user(String phone) {
        return users.computeIfAbsent(phone, key -> new User());
    }

    private String sixDigits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String hex() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    static Map<String, Object> reply(String errorCode, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", errorCode);
        reply.put("message", message);
        return reply;
    }

    static Map<String, Object> with(Map<String, Object> reply, String key, Object value) {
        reply.put(key, value);
        return reply;
    }

    /** errorCode "1" with an empty list when there is nothing, as the app expects. */
    static Map<String, Object> list(List<Map<String, Object>> items, String message, String noneMessage) {
        return with(items.isEmpty() ? reply(NO_DATA, noneMessage) : reply(OK, message), "data", items);
    }

    static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) {
            if (value.equals(str(item.get(key)))) {
                return item;
            }
        }
        return null;
    }

    /** The same subscriber whether written 0912345678, 84912345678, +84912345678 or 0084912345678. */
    static String normalize(String phone) {
        return trim(phone).replaceAll("[\\s().-]", "").replaceFirst("^\\+", "").replaceFirst("^00", "")
                .replaceFirst("^84", "0");
    }

    static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(trim(str(value)));
    }

    static Date parse(String pattern, String text) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("a JSON object was expected");
        }
        return (Map<String, Object>) value;
    }

    /** A JSON list of objects; a missing value is an empty list. */
    static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (value != null && !(value instanceof List)) {
            throw new IllegalArgumentException("a JSON list was expected");
        }
        for (Object item : value == null ? Collections.emptyList() : (List<?>) value) {
            items.add(asMap(item));
        }
        return items;
    }

    /** The form parameters of the query string and of an x-www-form-urlencoded body (UTF-8). */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addForm(params, exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        addForm(params, new String(body.toByteArray(), StandardCharsets.UTF_8));
        return params;
    }

    static void addForm(Map<String, String> params, String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** A tiny JSON writer and reader: objects, lists, strings, numbers, booleans and null. */
    static class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        private static void write(StringBuilder out, Object value) {
            if (value instanceof Map) {
                out.append('{');
                for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<?, ?> entry = it.next();
                    quote(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    write(out, entry.getValue());
                    out.append(it.hasNext() ? "," : "");
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext(); ) {
                    write(out, it.next());
                    out.append(it.hasNext() ? "," : "");
                }
                out.append(']');
            } else if (value == null || value instanceof Number || value instanceof Boolean) {
                out.append(value);
            } else {
                quote(out, value.toString());
            }
        }

        private static void quote(StringBuilder out, String text) {
            out.append('"');
            for (char c : text.toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            if (json.skip() != 0) {
                throw json.error("end of text");
            }
            return value;
        }

        private Object value() {
            char c = skip();
            if (c == '{') {
                at++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (skip() == '}') {
                    at++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (next(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                at++;
                List<Object> list = new ArrayList<>();
                if (skip() == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(value());
                } while (next(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            if (number.isEmpty()) {
                throw error("a value");
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (at < text.length() && text.charAt(at) != '"') {
                char c = text.charAt(at++);
                if (c == '\\' && at < text.length()) {
                    char e = text.charAt(at++);
                    if (e == 'u' && at + 4 <= text.length()) {
                        out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                    } else {
                        int i = "bfnrt".indexOf(e);
                        out.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : e);
                    }
                } else {
                    out.append(c);
                }
            }
            expect('"');
            return out.toString();
        }

        /** Skips white space and returns the next character, or 0 at the end. */
        private char skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return at < text.length() ? text.charAt(at) : 0;
        }

        private boolean next(char c) {
            if (skip() == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw error("'" + c + "'");
            }
        }

        private IllegalArgumentException error(String expected) {
            return new IllegalArgumentException("JSON: " + expected + " expected at " + at);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8180;
        String data = null;
        String msisdn = null;
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if ("--port".equals(args[i]) && value != null) {
                port = Integer.parseInt(value);
            } else if ("--data".equals(args[i]) && value != null) {
                data = new String(Files.readAllBytes(Paths.get(value)), StandardCharsets.UTF_8);
            } else if ("--msisdn".equals(args[i]) && value != null) {
                msisdn = value;
            } else {
                System.err.println("usage: java McaServer.java [--port 8180] [--data file.json] [--msisdn phone]");
                System.exit(2);
            }
        }
        McaServer server = start(port, data, msisdn);
        System.out.println("Missed-call alert server stand-in on " + server.baseUrl()
                + (msisdn == null ? "" : ", network subscriber " + msisdn));
    }
}
